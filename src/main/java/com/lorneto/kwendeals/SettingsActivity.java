/*
 * Lets the user turn notifications on or off and choose English or Arabic, then saves those
 * choices. onCreate applies the shared typeface, makes sure AppConfig.prefs is open, and checks
 * the radio buttons from the stored notification flag and AppConfig.englishLanguage. Tapping the
 * save row runs saveSettings, which writes a preference only when the choice differs from the
 * current value, keeps the topic subscription and AppConfig fields in step, and then either
 * restarts the main screen or shows a toast. The static restartPending flag links both steps: it
 * hides the notification controls and makes saving reopen MainTab.
 */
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

import com.google.firebase.messaging.FirebaseMessaging;
import app.config.AppConfig;

public class SettingsActivity extends Activity implements View.OnClickListener {
	/**
	 * When set, saving settings restarts the main screen
	 */
	public static boolean restartPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		try {
			MainTab.analytics.logEvent("Settings Screen", Bundle.EMPTY);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		((TextView) findViewById(R.id.txt_settings_notif))
				.setTypeface(MainTab.arabicTypeface);
		((TextView) findViewById(R.id.txt_settings_title))
				.setTypeface(MainTab.arabicTypeface);
		((TextView) findViewById(R.id.txt_settings_lang))
				.setTypeface(MainTab.arabicTypeface);
		((RadioButton) findViewById(R.id.radioB_settings_on))
				.setTypeface(MainTab.arabicTypeface);
		((RadioButton) findViewById(R.id.radioB_settings_off))
				.setTypeface(MainTab.arabicTypeface);
		((RadioButton) findViewById(R.id.radioB_settings_ar))
				.setTypeface(MainTab.arabicTypeface);
		((RadioButton) findViewById(R.id.radioB_settings_en))
				.setTypeface(MainTab.arabicTypeface);
		((TextView) findViewById(R.id.txt_settings_save))
				.setTypeface(MainTab.arabicTypeface);
		findViewById(R.id.setting_save_layout)
				.setOnClickListener(this);

		// With a restart pending, only the language choice is offered, and saveSettings skips the
		// notification part in the same case.
		if (restartPending) {
			findViewById(R.id.layout_settings_noti).setVisibility(View.INVISIBLE);
			findViewById(R.id.txt_settings_restart).setVisibility(View.INVISIBLE);
		}

		if (AppConfig.prefs == null) {
			// saveSettings uses AppConfig.prefs without a null check, so it is opened here
			// when nothing has set it yet.
			AppConfig.prefs = this.getSharedPreferences("QT_Offers", MODE_PRIVATE);
		}
		
		// A missing key counts as enabled, the same default that saveSettings uses.
		boolean notifStatus = AppConfig.prefs.getBoolean("notification", true); 
		View notifButton = notifStatus ? findViewById(R.id.radioB_settings_on) : 
					findViewById(R.id.radioB_settings_off);
		((RadioButton) notifButton).setChecked(true);

		View langButton = AppConfig.englishLanguage ? findViewById(R.id.radioB_settings_en) :
				findViewById(R.id.radioB_settings_ar);
		((RadioButton) langButton).setChecked(true);
	}

	public void saveSettings() {
		// Read before checking restartPending, because the language is saved in both modes.
		int chosenLanguage = ((RadioGroup) findViewById(R.id.radioG_settings_lang))
							.getCheckedRadioButtonId();
		if (!restartPending) {
			int chosenNoti = ((RadioGroup) findViewById(R.id.radioG_settings_notif))
					.getCheckedRadioButtonId();
			if (chosenNoti == R.id.radioB_settings_on) {
				// Enable notifications
				if (!AppConfig.prefs.getBoolean("notification", true)) {
					SharedPreferences.Editor editor = AppConfig.prefs.edit();
					editor.putBoolean("notification", true);
					editor.apply();
					// Keeps the Firebase topic subscription in step with the stored flag.
					FirebaseMessaging.getInstance().subscribeToTopic("global");
					try {
						MainTab.analytics.logEvent("Notif_on", Bundle.EMPTY);
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			else if (chosenNoti == R.id.radioB_settings_off) {
				// Disable
				if (AppConfig.prefs.getBoolean("notification", true)) {
					SharedPreferences.Editor editor = AppConfig.prefs.edit();
					editor.putBoolean("notification", false);
					editor.apply();
					// Only the off path changes AppConfig.notificationsEnabled; the on path leaves
					// it as it is.
					AppConfig.notificationsEnabled = false;
					FirebaseMessaging.getInstance().unsubscribeFromTopic("global");
					try {
						MainTab.analytics.logEvent("Notif_off", Bundle.EMPTY);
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
			if (AppConfig.englishLanguage) {
				SharedPreferences.Editor editor = AppConfig.prefs.edit();
				editor.putBoolean("english", false);
				editor.apply();
				// The in-memory flag changes along with the preference, so later reads in this run
				// see the new language without reloading prefs.
				AppConfig.englishLanguage = false;
			}
		}
		if (chosenLanguage == R.id.radioB_settings_en) {
			// English chosen while Arabic was active, save preference
			if (!AppConfig.englishLanguage) {
				SharedPreferences.Editor editor = AppConfig.prefs.edit();
				editor.putBoolean("english", true);
				editor.apply();
				AppConfig.englishLanguage = true;
			}
		}

		if (restartPending) {
			// Cleared before MainTab starts, so the next visit to settings shows the notification
			// controls again unless something sets the flag once more.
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
		// Closes the screen in both branches, after either the toast or the start of MainTab.
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Only the save row has this listener, so any click here means save.
		saveSettings();
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	}

}
