/*
 * Shows a mostly static screen whose text views all take the shared typeface held in
 * MainTab.arabicTypeface, and turns three layout rows into buttons. The activity is its own click
 * listener: onClick picks the action by the clicked view's id and opens either the store listing
 * for this package, MainTab's more-apps screen, or the privacy page in a browser.
 */
package com.lorneto.kwendeals;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AdWithUsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_with_us);
		((TextView) findViewById(R.id.txt_toad_title)).setTypeface(MainTab.arabicTypeface);
		((TextView) findViewById(R.id.txt_toad_0)).setTypeface(MainTab.arabicTypeface);
		((TextView) findViewById(R.id.txt_adwith_1)).setTypeface(MainTab.arabicTypeface);
		((TextView) findViewById(R.id.txt_adwith_2)).setTypeface(MainTab.arabicTypeface);
		((TextView) findViewById(R.id.txt_adwith_3)).setTypeface(MainTab.arabicTypeface);
		((TextView) findViewById(R.id.txt_adwith_5)).setTypeface(MainTab.arabicTypeface);
		((TextView) findViewById(R.id.txt_adwith_7)).setTypeface(MainTab.arabicTypeface);
		((TextView) findViewById(R.id.txt_adwith_8)).setTypeface(MainTab.arabicTypeface);
		((TextView) findViewById(R.id.txt_adwith_ourprogs)).setTypeface(MainTab.arabicTypeface);
		((TextView) findViewById(R.id.txt_adwith_rate)).setTypeface(MainTab.arabicTypeface);
		((TextView) findViewById(R.id.txt_adwith_privacy)).setTypeface(MainTab.arabicTypeface);
		// These three rows are the only views given this listener, so onClick only ever sees their
		// ids.
		findViewById(R.id.layout_adwith_rate).setOnClickListener(this);
		findViewById(R.id.layout_adwith_ourProgs).setOnClickListener(this);
		findViewById(R.id.layout_adwith_privacy).setOnClickListener(this);
	}

	private void rateApp() {
		String packageName = this.getPackageName();
		// The market scheme opens the installed store app, and the package name comes from the
		// running app, so the link always points at whichever build is running.
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(gotoMarket);
		} catch (ActivityNotFoundException e) {
			// Reached when no app handles the market scheme, so the same listing is opened as an
			// ordinary web page instead.
			startActivity(new Intent(Intent.ACTION_VIEW, 
					Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
	
	private void openPrivacyPolicy() {
		String url = "http://site.example/privacy_en2.html";
		Uri uri = Uri.parse(url);
		Intent goToPolicy = new Intent(Intent.ACTION_VIEW, uri);
		try {
			// When no app can open the link, the tap simply does nothing.
			startActivity(goToPolicy);
		} catch (ActivityNotFoundException anfe) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_adwith_rate:
			rateApp();
			break;
		case R.id.layout_adwith_ourProgs:
			// Goes through the static MainTab.instance, so the main screen must already have set
			// it.
			MainTab.instance.openMoreApps();
			break;
		case R.id.layout_adwith_privacy:
			openPrivacyPolicy();
		default:
			break;
		}
	}

}
