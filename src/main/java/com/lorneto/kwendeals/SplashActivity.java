/*
 * Starts the app by initialising AppConfig preferences and the Arabic font, then posting a
 * settings request. loadConfig makes a fresh 16-character session key, encrypts the package name
 * with it, and posts both along with a first-run flag and AppConfig.EN. The reply goes to a
 * ResponseHandler tagged "Settings". openMainTab and setStatus are public, and the static instance
 * exposes this activity to callers outside it.
 */
package com.lorneto.kwendeals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import app.config.AppConfig;
import app.config.Crypto;
import app.config.HttpPoster;
import app.config.ResponseHandler;

public class SplashActivity extends Activity {
    TextView statusView;
    Typeface typeface;
    public static SplashActivity instance;
    ResponseHandler settingsHandler = new ResponseHandler(this, "Settings", Looper.getMainLooper());
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        instance=this;
        // initPrefs runs before loadConfig reads AppConfig.firstRun.
        AppConfig.initPrefs(this);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/DroidSansArabic.ttf");
        statusView=(TextView)findViewById(R.id.txt_offact_similar);
        statusView.setTypeface(typeface);
        ((TextView)findViewById(R.id.txt_splash_title)).setTypeface(typeface);
        loadConfig();
    }

    private void loadConfig() {
        // The first-run flag is sent as "n": 1 when AppConfig.firstRun is true, otherwise 0.
        int firstRunFlag= 0;
        if(AppConfig.firstRun)
            firstRunFlag=1;
        AppConfig.packageName=this.getPackageName();
        // Each launch gets a new 16-character key; it encrypts the package name and is also sent
        // as "mz".
        AppConfig.sessionKey=AppConfig.randomString(16);
        Crypto crypto=new Crypto(AppConfig.sessionKey);
        // If encryption fails, encryptedPackageName keeps its previous value and "pn" is sent with it.
        try {
            AppConfig.encryptedPackageName=Crypto.encode(crypto.encrypt(AppConfig.packageName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The builder is used only for its query parameters, which postForm receives together with
        // the config URL.
        Uri.Builder builder=new Uri.Builder();
        builder.appendQueryParameter("pn", AppConfig.encryptedPackageName);
        builder.appendQueryParameter("n",firstRunFlag+"");
        builder.appendQueryParameter("en", AppConfig.EN);
        builder.appendQueryParameter("mz", AppConfig.sessionKey);

        ResponseHandler settingsHandler = new ResponseHandler (this, "Settings", Looper.getMainLooper());
        HttpPoster poster=new HttpPoster(settingsHandler);
        String configUrl=AppConfig.baseUrl+this.getResources().getString(R.string.url)+"/andr2023/config/config_en.php";
        poster.postForm(configUrl,builder);
    }
    /**
     * Forwards deep-link or notification targets to MainTab. A link URI takes priority over
     * extras, and from a link coid and catid are passed independently. From extras, coid wins:
     * coid "5" with catid "9" forwards only coid, while notificationid is passed whenever it is
     * present.
     */
    public void openMainTab() {
        Intent tabIntent = new Intent(this, MainTab.class);
        Uri data=this.getIntent().getData();
        if(data!=null) {
            String coid=data.getQueryParameter("coid");
            String catid=data.getQueryParameter("catid");
            if(coid!=null)
                tabIntent.putExtra("coid",coid);
            if(catid!=null)
                tabIntent.putExtra("catid",catid);
        }
        else {
            Bundle b = this.getIntent().getExtras();
            if (b != null) {
                String coid = b.getString("coid");
                String catid = b.getString("catid");
                String notificationid = b.getString("notificationid");
                if(coid!=null)
                    tabIntent.putExtra("coid",coid);
                else if(catid!=null)
                    tabIntent.putExtra("catid",catid);
                if (notificationid != null) {
                    tabIntent.putExtra("notificationid", notificationid);
                }
            }
        }
        // This screen finishes before MainTab starts, so pressing back from MainTab does not
        // return to the splash.
        this.finish();
        this.startActivity(tabIntent);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing while statusView is still null.
     */
    public void setStatus(String message) {
        if(statusView!=null) statusView.setText(message);
    }

}
