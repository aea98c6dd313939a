/*
 * Lets the user turn notifications on or off and pick Arabic or English. onCreateView applies the
 * shared typeface, makes sure AppConfig.prefs exists and pre-checks the radio buttons from the
 * stored notification flag and the in-memory language flag. Tapping save calls saveSettings, which
 * writes only values that differ from what is stored, joins or leaves the "global" messaging
 * topic, shows a toast and returns home.
 */
package app.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorneto.kwendeals.MainTab;
import com.lorneto.kwendeals.R;

import app.config.AppConfig;

public class SettingsFragment extends Fragment implements View.OnClickListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_settings, container, false);

        ((TextView)rootView.findViewById(R.id.txt_settings_notif)).setTypeface(MainTab.arabicTypeface);
        ((TextView)rootView.findViewById(R.id.txt_settings_title)).setTypeface(MainTab.arabicTypeface);
        ((TextView)rootView.findViewById(R.id.txt_settings_lang)).setTypeface(MainTab.arabicTypeface);
        ((RadioButton)rootView.findViewById(R.id.radioB_settings_on)).setTypeface(MainTab.arabicTypeface);
        ((RadioButton)rootView.findViewById(R.id.radioB_settings_off)).setTypeface(MainTab.arabicTypeface);
        ((RadioButton)rootView.findViewById(R.id.radioB_settings_ar)).setTypeface(MainTab.arabicTypeface);
        ((RadioButton)rootView.findViewById(R.id.radioB_settings_en)).setTypeface(MainTab.arabicTypeface);
        ((TextView)rootView.findViewById(R.id.txt_settings_save)).setTypeface(MainTab.arabicTypeface);

        rootView.findViewById(R.id.setting_save_layout).setOnClickListener(this);

        // Preferences are opened lazily here; saveSettings reads AppConfig.prefs without this
        // check, so it depends on this view having been created.
        if(AppConfig.prefs == null)  AppConfig.prefs = MainTab.instance.getSharedPreferences(getResources().getString(R.string.gcm_app_Name), Context.MODE_PRIVATE);

        // Defaults to true, so with no stored value the "on" button is checked.
        boolean notifFlag = AppConfig.prefs.getBoolean("notification",true);
        RadioButton radioButton;

        if(notifFlag) {
            radioButton = (RadioButton) rootView.findViewById(R.id.radioB_settings_on);
        }
        else {
            radioButton = (RadioButton) rootView.findViewById(R.id.radioB_settings_off);
        }

        radioButton.setChecked(true);

        // The language button follows the in-memory flag, not the stored "english" value.
        if(AppConfig.englishLanguage) radioButton = (RadioButton) rootView.findViewById(R.id.radioB_settings_en);
        else radioButton = (RadioButton) rootView.findViewById(R.id.radioB_settings_ar);
        radioButton.setChecked(true);

        return  rootView;
    }


    /**
     * Update shared preferences values
     */

    public void saveSettings() {
        // getView() is non-null only while the view exists, which holds for clicks coming from
        // that view.
        RadioGroup radioGroup = (RadioGroup) this.getView().findViewById(R.id.radioG_settings_lang);
        int languageId = radioGroup.getCheckedRadioButtonId();

        radioGroup = (RadioGroup) this.getView().findViewById(R.id.radioG_settings_notif);
        int notifId = radioGroup.getCheckedRadioButtonId();
        // Writes only on a change: with "on" checked and true already stored, nothing is saved,
        // subscribed or logged.
        if(notifId == R.id.radioB_settings_on && !AppConfig.prefs.getBoolean("notification",true)) {
            SharedPreferences.Editor editor = AppConfig.prefs.edit();
            editor.putBoolean("notification",true);
            editor.apply();
            FirebaseMessaging.getInstance().subscribeToTopic("global");


            // A failure in analytics is caught, so the saved preference and subscription still
            // stand.
            try {
                MainTab.analytics.logEvent("Notif_on",Bundle.EMPTY);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(notifId == R.id.radioB_settings_off && AppConfig.prefs.getBoolean("notification",true)) {
            SharedPreferences.Editor editor = AppConfig.prefs.edit();
            editor.putBoolean("notification",false);
            editor.apply();
            AppConfig.notificationsEnabled = false;
            FirebaseMessaging.getInstance().unsubscribeFromTopic("global");


            try {
                MainTab.analytics.logEvent("Notif_off",Bundle.EMPTY);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Both the stored value and AppConfig.englishLanguage change together, keeping the flag
        // that onCreateView reads in step with preferences.
        if(languageId == R.id.radioB_settings_ar && AppConfig.englishLanguage) {
            SharedPreferences.Editor editor = AppConfig.prefs.edit();
            editor.putBoolean("english",false);
            editor.apply();
            AppConfig.englishLanguage = false;
        }

        if(languageId == R.id.radioB_settings_en && !AppConfig.englishLanguage) {
            SharedPreferences.Editor editor = AppConfig.prefs.edit();
            editor.putBoolean("english",true);
            editor.apply();
            AppConfig.englishLanguage = true;
        }

        // The toast and the return home happen even when nothing changed.
        Toast.makeText(MainTab.instance,getResources().getString(R.string.settings_saved),Toast.LENGTH_LONG).show();
        MainTab.instance.openHome(false);
    }

    @Override
    public void onClick(View v) {
        saveSettings();
    }
}
