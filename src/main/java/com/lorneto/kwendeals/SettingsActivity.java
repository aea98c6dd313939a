package com.lorneto.kwendeals;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.h;
import com.google.android.gms.analytics.k;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorneto.kwendeals.util.AppSettings;

/**
 * Edits the notification and language choices kept in the "QT_Offers" preferences under the keys
 * "notification" and "english".
 */
public class SettingsActivity extends Activity implements View.OnClickListener {
	/**
	 * When set, saving settings restarts the main screen
	 */
	public static boolean restartPending = false;
	private k tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		try {
			tracker = ((OffersApplication) getApplication()).getTracker();
			tracker.n0("Settings Screen");
			tracker.k0(new h().a());
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		((TextView) findViewById(R.id.txt_settings_notif))
				.setTypeface(MainTab.typeface);
		((TextView) findViewById(R.id.txt_settings_title))
				.setTypeface(MainTab.typeface);
		((TextView) findViewById(R.id.txt_settings_lang))
				.setTypeface(MainTab.typeface);
		((RadioButton) findViewById(R.id.radioB_settings_on))
				.setTypeface(MainTab.typeface);
		((RadioButton) findViewById(R.id.radioB_settings_off))
				.setTypeface(MainTab.typeface);
		((RadioButton) findViewById(R.id.radioB_settings_ar))
				.setTypeface(MainTab.typeface);
		((RadioButton) findViewById(R.id.radioB_settings_en))
				.setTypeface(MainTab.typeface);
		((TextView) findViewById(R.id.txt_settings_save))
				.setTypeface(MainTab.typeface);
		findViewById(R.id.setting_save_layout)
				.setOnClickListener(this);

		// In restart mode the notification controls are hidden and saveSettings ignores them. Only
		// the language is applied.
		if (restartPending) {
			findViewById(R.id.layout_settings_noti).setVisibility(View.INVISIBLE);
			findViewById(R.id.txt_settings_restart).setVisibility(View.INVISIBLE);
		}

		if (AppSettings.preferences == null) {
			// saveSettings uses AppSettings.preferences without a null check, so it is opened here
			// when nothing has set it yet.
			AppSettings.preferences = this.getSharedPreferences("QT_Offers", MODE_PRIVATE);
		}
		
		// A missing key counts as enabled.
		boolean notifStatus = AppSettings.preferences.getBoolean("notification", true); 
		View notifButton = notifStatus ? findViewById(R.id.radioB_settings_on) : 
					findViewById(R.id.radioB_settings_off);
		((RadioButton) notifButton).setChecked(true);

		View langButton = AppSettings.englishLanguage ? findViewById(R.id.radioB_settings_en) :
				findViewById(R.id.radioB_settings_ar);
		((RadioButton) langButton).setChecked(true);
	}

	public void saveSettings() {
		// The language is read in both modes, unlike the notification choice.
		int chosenLanguage = ((RadioGroup) findViewById(R.id.radioG_settings_lang))
							.getCheckedRadioButtonId();
		if (!restartPending) {
			int chosenNoti = ((RadioGroup) findViewById(R.id.radioG_settings_notif))
					.getCheckedRadioButtonId();
			if (chosenNoti == R.id.radioB_settings_on) {
				// Enable notifications
				if (!AppSettings.preferences.getBoolean("notification", true)) {
					// Acts only when the choice differs from the stored value, so the "global"
					// call and the analytics event fire once per switch.
					SharedPreferences.Editor editor = AppSettings.preferences.edit();
					editor.putBoolean("notification", true);
					editor.apply();
					FirebaseMessaging.a().b("global");
					try {
						com.google.android.gms.analytics.e_2 event = 
								new com.google.android.gms.analytics.e_2();
				        event.d("Action");
				        event.c("notifi_On");
				        tracker.k0(event.a());
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			else if (chosenNoti == R.id.radioB_settings_off) {
				// Disable
				if (AppSettings.preferences.getBoolean("notification", true)) {
					// Same rule when switching off. Here the in-memory notificationsEnabled flag
					// is also cleared.
					SharedPreferences.Editor editor = AppSettings.preferences.edit();
					editor.putBoolean("notification", false);
					editor.apply();
					AppSettings.notificationsEnabled = false;
					FirebaseMessaging.a().c("global");
					try {
						com.google.android.gms.analytics.e_2 event = 
								new com.google.android.gms.analytics.e_2();
				        event.d("Action");
				        event.c("notifi_Off");
				        tracker.k0(event.a());
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		
		// English or Arabic
		if (chosenLanguage == R.id.radioB_settings_ar) {
			// Arabic chosen while English was active, save preference
			if (AppSettings.englishLanguage) {
				SharedPreferences.Editor editor = AppSettings.preferences.edit();
				editor.putBoolean("english", false);
				editor.apply();
				AppSettings.englishLanguage = false;
			}
		}
		if (chosenLanguage == R.id.radioB_settings_en) {
			// English chosen while Arabic was active, save preference
			if (!AppSettings.englishLanguage) {
				SharedPreferences.Editor editor = AppSettings.preferences.edit();
				editor.putBoolean("english", true);
				editor.apply();
				AppSettings.englishLanguage = true;
			}
		}

		// The flag is cleared before MainTab starts again, so the next visit shows the
		// notification controls.
		if (restartPending) {
			restartPending = false;
			finish();
			Intent intent = new Intent(this, MainTab.class);
			startActivity(intent);
		}
		else {
			Toast.makeText(this, 
					this.getResources().getString(R.string.settings_saved), 
					Toast.LENGTH_LONG).show();
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Only the save layout registers this listener, so any click saves.
		saveSettings();
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    com.google.android.gms.analytics.d_2.k(this).o(this);
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    com.google.android.gms.analytics.d_2.k(this).p(this);
	}

}
