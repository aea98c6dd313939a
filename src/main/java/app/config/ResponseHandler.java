/*
 * Receives HttpPoster messages on the given looper and sorts them by what: 0 for started, 1 for
 * error, 2 for success. It then picks a branch by the tag string and calls the activity or
 * fragment given at construction, cast to the screen class that tag expects. Exceptions raised
 * while handling, including failed casts, are caught, printed and recorded with Crashlytics.
 */
package app.config;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorneto.kwendeals.CatalogActivity;
import com.lorneto.kwendeals.CompOffersActivity;
import com.lorneto.kwendeals.MainTab;
import com.lorneto.kwendeals.OffersFragment;
import com.lorneto.kwendeals.R;
import com.lorneto.kwendeals.SplashActivity;

import app.screens.AdsFragment;
import app.screens.CouponRequestFragment;
import app.screens.CompaniesFragment;
import app.screens.CompOffersFragment;
import app.screens.CouponListFragment;

public class ResponseHandler extends Handler {

    private Activity activity;
    private Fragment fragment;
    /**
     * Picks the branch in handleSuccess and handleError. Most tags must match exactly, but "share"
     * and "getIP" match as prefixes. The Looper-only constructor sets "", which matches no branch,
     * so its messages do nothing.
     */
    private String tag;

    public ResponseHandler(Activity activity, String tag,Looper mainLoop) {
        super(mainLoop);
        this.activity = activity;
        this.tag = tag;
    }

    public ResponseHandler(Looper mainLoop) {
        super(mainLoop);
        tag = "";
    }

    public ResponseHandler(Fragment fragment, String tag, Looper mainLoop) {
        super(mainLoop);
        this.fragment = fragment;
        this.tag = tag;
    }

    /**
     * For "Settings" the splash screen shows the connection-error string, and for "MainTab" its
     * cached items are cleared. Any other tag only prints the exception.
     */
    private void handleError(Message msg){
        Exception ex;
        try {
            ex = (Exception) msg.obj;
            if(tag.equals("Settings")){
                ((SplashActivity)activity).setStatus(activity.getResources()
                        .getString(R.string.con_error));
            }
            if(tag.equals("MainTab")){
                ((MainTab)activity).clearCachedItems();
            }
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * obj is a String for every tag except the "share" prefix, which expects a Bitmap. An obj of
     * the wrong type throws ClassCastException, which is caught below.
     */
    private void handleSuccess(Message msg){
        try {
            if(tag.equals("Settings")){
                AppConfig cfg=new AppConfig();
                String response = (String) msg.obj;
                cfg.applyConfig(response,(SplashActivity)this.activity);
            }else if(tag.equals("MainTab")){
                String response = (String) msg.obj;
                ((OffersFragment)this.fragment).showOffers(response);
            }else if(tag.equals("companies")){
                String response = (String) msg.obj;
                ((CompaniesFragment)this.fragment).parseCompanies(response);
            }else if(tag.equals("comp_offers")){
                String response = (String) msg.obj;
                // Works with either constructor: the fragment is used when one was given,
                // otherwise the activity.
                if (this.fragment != null) ((CompOffersFragment)this.fragment).parseOffers(response); else ((CompOffersActivity)this.activity).parseOffers(response);
            }else if(tag.startsWith("share")){
                Bitmap bmp = (Bitmap) msg.obj;
                ((CatalogActivity)this.activity).onShareBitmapReady(bmp);
            }else if(tag.equals("Cities")){
                String response = (String) msg.obj;
                AppConfig cfg=new AppConfig();
                cfg.parseConfig(response);
                // The instanceof check skips the call when the activity is null or is some other
                // screen.
                if (activity instanceof MainTab) ((MainTab) activity).openPendingCategory();
            }else if(tag.equals("Amazon")){
                String response = (String) msg.obj;
                // The ads are parsed only if this handler is still the fragment's current
                // callbackHandler, so a response meant for a replaced handler is dropped.
                if (this == ((AdsFragment) this.fragment).callbackHandler) ((AdsFragment)this.fragment).parseAds(response);
            }else if(tag.equals("ad_coupon")){
                String response = (String) msg.obj;
                ((AdsFragment)this.fragment).openAdDetail(response);
            }else if(tag.equals("deeplink_coupon")){
                String response = (String) msg.obj;
                ((MainTab)this.activity).openCouponDialog(response);
            }else if(tag.equals("all_coupons")){
                String response = (String) msg.obj;
                ((CouponListFragment)this.fragment).parseCoupons(response);
            }else if(tag.equals("couponReq")){
                String response = (String) msg.obj;
                ((CouponRequestFragment)this.fragment).showResultDialog(response);
            }else if(tag.equals("registerEmail")){
                String response = (String) msg.obj;
                ((MainTab)this.activity).showEmailResultDialog(response);
            }else if(tag.startsWith("getIP")){
                String response = (String) msg.obj;
                // A response longer than 30 characters is cut to its first 29: a 31-character
                // reply keeps 29, and one of exactly 30 is kept whole.
                AppConfig.ipAddress = (response.length()>30)?response.subSequence(0,29).toString():response;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void handleMessage(Message msg) {

        // Any other what value is ignored.
        switch(msg.what){
            case 1:
                handleError(msg);
                break;
            case 2:
                handleSuccess(msg);
                break;
            case 0:
                // The started message updates the screen only for the "Settings" splash status.
                if(tag.equals("Settings")) {
                    ((SplashActivity) activity).setStatus(activity.getResources()
                            .getString(R.string.con_connecting));
                }
                break;

        }
    }

}
