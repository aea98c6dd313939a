/*
 * Displays one coupon from the static AdsFragment.selectedCoupon: its logo image, its code, its
 * conditions and, when the coupon is flagged, a surprise panel. onCreate fills every view in one
 * pass and wires two buttons. The copy button puts the code on the clipboard. The buy button takes
 * the coupon's own link, or falls back to AdsFragment.selectedAd, and hands it to openCouponUrl.
 * Both click handlers read the statics again when tapped, so they act on whatever coupon is
 * selected at that moment.
 */
package com.lorneto.kwendeals;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.config.AppConfig;
import app.screens.AdsFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Shows the coupon held in AdsFragment.selectedCoupon; that static must be set before this
 * activity starts, or the dialog closes at once.
 */
public class CouponDialog extends AppCompatActivity {
    /**
     * Holds this same instance; it is set in onCreate only after the null check has passed.
     */
    CouponDialog activity;
    private Toast toast;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_dialog);
        // Restored after the process was killed, the coupon and the main screen are gone.
        if (AdsFragment.selectedCoupon == null || MainTab.instance == null) {
            finish();
            return;
        }

        activity=this;

        // In-memory and disk caching are both off, so each opening fetches the logo again; an
        // empty URL shows ic_empty and a failed load shows ic_error.
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error).cacheInMemory(false).cacheOnDisk(false)
                .considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();
        ImageView imgView=(ImageView)findViewById(R.id.img_coupon_logo);
        // The logo path is baseUrl, then the amz_code_url string, then the coupon id and ".jpg"; a
        // coupon id of 42 ends the URL in "42.jpg".
        String thumbUrl = AppConfig.baseUrl+MainTab.instance.getResources().getString(R.string.amz_code_url) +
                AdsFragment.selectedCoupon.id + ".jpg";
        try {
            // Any exception from the image call is printed, and the dialog still fills in the text
            // fields below.
            MainTab.billingManager.displayImage(thumbUrl, imgView, imageOptions, null );
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(AdsFragment.selectedCoupon.surprise){
            findViewById(R.id.layout_surprise).setVisibility(View.VISIBLE);
          }
        ((TextView)findViewById(R.id.txt_coupon_code)).setText(AdsFragment.selectedCoupon.code);
        ((TextView)findViewById(R.id.txt_coupon_conditions)).setText(AdsFragment.selectedCoupon.conditions.replace(';','\n'));
        ((LinearLayout)findViewById(R.id.btn_coupon_copy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("code", AdsFragment.selectedCoupon.code);
                clipboard.setPrimaryClip(clip);
                String toastText = getResources().getString(R.string.coupon_copy_done);
                // The toast is kept in a field, and each copy replaces the reference to the
                // previous one.
                toast=Toast.makeText(v.getContext(), toastText, Toast.LENGTH_SHORT);
                toast.show();

            }
        });

        ((LinearLayout)findViewById(R.id.btn_coupon_buy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                // A null or empty coupon link falls back to the selected ad's buyUrl, read at the
                // moment of the tap.
                if(AdsFragment.selectedCoupon.buyUrl!=null && !AdsFragment.selectedCoupon.buyUrl.equals(""))
                    url=AdsFragment.selectedCoupon.buyUrl;
                else
                    url=AdsFragment.selectedAd.buyUrl;
                openCouponUrl(url);

            }
        });
    }

    /**
     * Any exception while parsing the URL or starting the activity is printed and sent to
     * Crashlytics; nothing is shown to the user.
     */
    public void openCouponUrl(String url){
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
            }
        } catch (Exception e) {
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }
}
