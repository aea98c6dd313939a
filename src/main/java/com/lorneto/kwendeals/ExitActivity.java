/*
 * Presents an exit prompt with four choices: stay, quit, rate the app, or see more apps. The rate
 * choice appears only once AppConfig.openCount reaches 5. Every click goes through the single
 * onClick switch. The rate and more-apps choices log an "Exit" analytics event with a Code value,
 * and every choice except stay ends in closeApp. closeApp tears down state held on MainTab: it
 * releases billingManager and finishes the main screen before finishing this one.
 */
package com.lorneto.kwendeals;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.config.AppConfig;

public class ExitActivity extends Activity implements View.OnClickListener{
    private FirebaseAnalytics analytics;
    boolean pending=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        analytics = FirebaseAnalytics.getInstance(this);
        ((TextView)findViewById(R.id.txt_adwith_7)).setTypeface(MainTab.arabicTypeface);
        ((TextView)findViewById(R.id.txt_exit_yes)).setTypeface(MainTab.arabicTypeface);
        ((TextView)findViewById(R.id.txt_exit_no)).setTypeface(MainTab.arabicTypeface);
        ((TextView)findViewById(R.id.txt_exit_ourapps)).setTypeface(MainTab.arabicTypeface);
        ((TextView)findViewById(R.id.txt_exit_rate)).setTypeface(MainTab.arabicTypeface);
        findViewById(R.id.layout_exit_no).setOnClickListener(this);
        findViewById(R.id.layout_exit_yes).setOnClickListener(this);
        findViewById(R.id.layout_exit_rate).setOnClickListener(this);
        findViewById(R.id.layout_exit_ourapps).setOnClickListener(this);
        // With openCount at 4 the rate row keeps its layout visibility; at 5 or more it is made
        // visible.
        if(AppConfig.openCount>=5)//show rate
            findViewById(R.id.layout_exit_rate).setVisibility(View.VISIBLE);
        }
        catch (Exception ex){

        }
    }

    @Override
    protected void onDestroy() {
         super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Bundle  b = new Bundle();
        try{
            switch (v.getId()){
                case R.id.layout_exit_ourapps:
                    b.putString("Code","OurApps");
                    analytics.logEvent("Exit", b);
                    // onBackPressed only schedules this activity to finish, so the calls after it
                    // in this branch still run.
                    onBackPressed();
                    MainTab.instance.openMoreApps();
                    closeApp();
                    break;
                case R.id.layout_exit_rate:
                    b.putString("Code","Rate");
                    analytics.logEvent("Exit", b);
                    onBackPressed();
                    openRatePage();
                    closeApp();
                    break;
                case R.id.layout_exit_yes:
                    // shouldBlockExit returns false, so quitting goes ahead here.
                    if(shouldBlockExit())
                        return;
                    closeApp();
                    break;
                case R.id.layout_exit_no:
                    onBackPressed();
                    break;
            }

        }
        catch (Exception e){
            // An exception in any choice is logged with its text as the Code value, and the app is
            // closed anyway.
            b.putString("Code",e.toString());
            analytics.logEvent("Exit", b);
            closeApp();
        }
    }

    private boolean shouldBlockExit() {
        return false;
    }

    private void closeApp() {
        // The null checks let this run when MainTab was never created or is already gone; any
        // other exception is swallowed.
        try {
            if (MainTab.billingManager != null)
                MainTab.billingManager.release();
            if(MainTab.instance!=null)
                MainTab.instance.finish();
            ExitActivity.this.finish();
        }
        catch (Exception ex){

        }
    }

    private void openRatePage() {
         final String appPackageName = this.getPackageName();
        try {
            Uri uri = Uri.parse( "market://details?id=" + appPackageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);

            startActivity(goToMarket);
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
