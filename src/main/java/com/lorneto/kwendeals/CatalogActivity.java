/*
 * Shows one offer's pages in a swipeable pager and handles the actions around it: page arrows and
 * a page counter, sharing the current page, opening the promo link, and jumping to the page grid
 * or to the market's other offers. The offer arrives as a serialized Category2 extra with a start
 * page index, and onCreate builds the pager, buttons and floating menu from it. Sharing downloads
 * the current page image through HttpPoster with a ResponseHandler bound to this activity.
 * onShareBitmapReady takes the bitmap, writes it to the media store and opens a share chooser. Ads
 * are gated by counters and click timestamps in AppConfig: an interstitial may load in onCreate
 * and show on back press, and an adaptive banner loads after the first layout. Views, shares and
 * promo clicks are reported to server counter endpoints.
 */
package com.lorneto.kwendeals;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.OutputStream;

import app.adapters.OfferPagerAdapter;
import app.config.AppConfig;
import app.config.HttpPoster;
import app.config.ResponseHandler;
import app.models.Category2;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class CatalogActivity extends AppCompatActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Set in onCreate to the most recently created instance. CatalogGridActivity finishes it
     * before opening a new catalog screen on the chosen page.
     */
    public static CatalogActivity currentActivity;
    /**
     * Page image set by onShareBitmapReady and written out by shareAsImage.
     */
    public Bitmap shareBitmap;
    /**
     * Assigned near the end of onCreate. Both onClick and the back callback check whether it is
     * open.
     */
    FloatingActionMenu offerMenu;
    ViewPager pager;
    /**
     * Built only when onCreate decides to load an interstitial.
     */
    com.google.android.gms.ads.AdRequest adRequest;
    Toolbar toolbar;
    /**
     * Created by shareOfferImage or by the permission callback, and dismissed in
     * onShareBitmapReady.
     */
    private ProgressDialog progressDialog;
    private Category2 offer;
    /**
     * Start page from the curPageIndex extra, 0 when the extra is absent.
     */
    public int pageIndex;
    /**
     * Stays null until the load callback delivers an ad, and is reset to null when loading fails.
     * showInterstitialIfDue shows it only when it is non-null.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    private AdView bannerAd;
    /**
     * Guards the global-layout listener, which fires on every layout pass, so the banner is
     * configured and requested only once.
     */
    private boolean bannerLoaded = false;
    /**
     * Share type stored while the storage permission request is pending. It is handed to the
     * ResponseHandler if permission is granted.
     */
    String pendingShareType = "";

    /**
     * Adds a banner view inside adMobViewContainer; the ad itself is configured and requested on
     * the first layout pass. Any exception is printed and swallowed.
     */
    private void setupBannerAd(){
        try{
            // Screens whose size bits equal SCREENLAYOUT_SIZE_SMALL get no banner view at all.
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_SMALL)
                return;
            final LinearLayout adContainer = (LinearLayout) this.findViewById(R.id.adMobViewContainer);
            bannerAd = new AdView(this);
            adContainer.addView(bannerAd);
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The banner size depends on the laid-out width, so load it only once after layout
                            if (!bannerLoaded) {
                                bannerLoaded = true;
                                configureBanner();
                            }
                        }
                    });

            // Clicking the banner stamps lastBannerClickTime and hides the container; onCreate skips
            // the banner until adLimit minutes have passed.
            bannerAd.setAdListener(new com.google.android.gms.ads.AdListener(){
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container becomes visible only after an ad has actually loaded.
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    // With adLimit at 0 or below, a click is only logged: no timestamp is saved
                    // and the banner stays visible.
                    if (AppConfig.adLimit > 0) {
                        AppConfig.lastBannerClickTime = System.currentTimeMillis();
                        AppConfig.saveAdClicks(MainTab.instance);
                        adContainer.setVisibility(View.GONE);
                    }
                    AppConfig.logClick("CatalogBanner");
                }
            });
        }catch (Exception exc){exc.printStackTrace();}
    }

    /**
     * Must run after layout because computeAdSize reads the display width. The unit id and size
     * are both set before loadAd.
     */
    private void configureBanner(){
        bannerAd.setAdUnitId(AppConfig.bannerAdUnit);
        bannerAd.setAdSize(computeAdSize());
        bannerAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    /**
     * Hides the left arrow on page 0 and the right arrow on page pageCount - 1. With a single
     * page, both arrows are hidden.
     */
    private void updateNavArrows(int position) {
        View btn = findViewById(R.id.img_cat_left);
        if (position == 0) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.VISIBLE);
        }

        if (position == offer.pageCount - 1) {
            findViewById(R.id.img_cat_right).setVisibility(View.GONE);
        } else {
            findViewById(R.id.img_cat_right).setVisibility(View.VISIBLE);
        }
    }

    /**
     * onClick calls this only below Android Q. Without WRITE_EXTERNAL_STORAGE, it stores the share
     * type and requests the permission with code 1000, and onRequestPermissionsResult continues
     * from there. If the permission is already granted, the download starts at once.
     */
    private void ensureStoragePermission(String shareType) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            pendingShareType = shareType;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
            return;
        }
        shareOfferImage();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Fires repeatedly during a swipe with the leftmost visible position, so the arrows and
        // the 1-based counter follow the drag. For example, position 2 of 5 shows "3 / 5".
        updateNavArrows(position);
        ((TextView) findViewById(R.id.txt_indicator)).setText((position + 1)
                + " / " + offer.pageCount);
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        updateNavArrows(position);
    }


    /**
     * Shows a cancelable progress dialog and downloads the current page image. The URL is baseUrl
     * + offers_url + offer id + "/" + 1-based page + ".jpg", so pager item 0 ends in "/1.jpg".
     */
    private void shareOfferImage(){
        progressDialog = ProgressDialog.show(this, "", "Please Wait..", true);
        progressDialog.setCancelable(true);
        progressDialog.show();
        String url = AppConfig.baseUrl + getResources().getString(R.string.offers_url) + offer.id
                + "/" + (pager.getCurrentItem() + 1) + ".jpg";

        // The handler gets this activity, the "share" tag and the main looper.
        HttpPoster poster = new HttpPoster(new ResponseHandler(this,"share", Looper.getMainLooper()));
        poster.loadBitmap(url);
    }

    /**
     * Fallback used when the storage permission is denied. It sends the offer title, the share
     * body and a link built from offer.id as plain text, then reports the share to the counter
     * endpoint with t=2.
     */
    public void shareAsText(Intent intent) {
        String shareableUrl = "http://deals-share.example/share2/offers_en.php?r="
                + offer.id + "&pid=kw";

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, offer.title);
        intent.putExtra(Intent.EXTRA_TEXT, offer.title + "  " + getResources().getString(R.string.share_body) + " \n " + shareableUrl);
        startActivity(Intent.createChooser(intent, getString(R.string.share_title2)));

        // The counter call is best-effort: any exception is ignored, and the chooser has already
        // been started.
        try{
            new HttpPoster(new ResponseHandler(Looper.getMainLooper())).loadText(AppConfig.baseUrl + getResources().getString(R.string.url) + "/andr2023/share_counter.php?t="+2+"&d="+offer.id);}catch(Exception exc){}
    }

    /**
     * Inserts a new image row in MediaStore titled after the offer and writes shareBitmap into it
     * as JPEG at quality 100. It then attaches the row's uri, the title, a body and a store link
     * built from getPackageName(). The counter call uses t=1 for image shares.
     */
    public void shareAsImage(Intent intent) {
        String shareableUrl = "http://play.google.com/store/apps/details?id=" + getPackageName();

        intent.setType("image/jpeg");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, offer.title);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A failed write is only printed, and the chooser still opens with the inserted uri.
        try {
            OutputStream outstream = getContentResolver().openOutputStream(uri);
            shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
            outstream.close();
        } catch (Exception e) {
            System.err.println(e.toString());
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, offer.title);
        intent.putExtra(Intent.EXTRA_TEXT, offer.title + " \n "
                + getResources().getString(R.string.share_body2) + " \n  " + shareableUrl);
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)));

        try{
            new HttpPoster(new ResponseHandler(Looper.getMainLooper())).loadText(AppConfig.baseUrl + getResources().getString(R.string.url) + "/andr2023/share_counter.php?t="+1+"&d="+offer.id);}catch(Exception exc){}
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Every click first closes the floating menu if it is open.
        if(offerMenu.isOpened()){ offerMenu.close(true);}

        switch (v.getId()) {
            case R.id.menu_btn_thumbs: {
                // Hides the banner container before opening the grid. Picking a page there
                // finishes this activity and starts a new one on that page.
                findViewById(R.id.adMobViewContainer).setVisibility(View.GONE);
                Intent intent = new Intent(this, CatalogGridActivity.class);
                intent.putExtra("selected_offer", offer);
                startActivity(intent);
            }
            break;

            case R.id.menu_btn_shall:
            case R.id.btn_offer_share:
                // From Android Q on, inserting into MediaStore needs no storage permission, so the
                // permission is requested only on older versions.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                    ensureStoragePermission("share");
                else
                    shareOfferImage();
                break;

            case R.id.btn_promo_link:
                openPromoLink();
                break;

            case R.id.menu_btn_markets:
                Intent marketIntent = new Intent(this, CompOffersActivity.class);
                marketIntent.putExtra("market_id", offer.marketId);
                marketIntent.putExtra("market_name", offer.marketName);
                startActivity(marketIntent);
                break;

            case R.id.img_cat_left:
                prevPage(v);
                break;

            case R.id.img_cat_right:
                nextPage(v);
                break;

            case R.id.img_touch_zoom:
                // v is the overlay itself, so one tap hides the zoom hint.
                v.findViewById(R.id.img_touch_zoom).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1000 matches ensureStoragePermission, and other codes are ignored.
        switch (requestCode) {
            case 1000:
                // When granted, this runs the same download as shareOfferImage but tagged with the
                // stored pendingShareType. When denied, or when results are empty because the
                // request was cancelled, it falls back to a text share.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    progressDialog = ProgressDialog.show(this, "", "Please Wait..", true);
                    progressDialog.setCancelable(true);
                    progressDialog.show();

                    String url = AppConfig.baseUrl + getResources().getString(R.string.offers_url) + offer.id
                            + "/" + (pager.getCurrentItem() + 1) + ".jpg";

                    HttpPoster poster = new HttpPoster(new ResponseHandler(this, pendingShareType,Looper.getMainLooper()));
                    poster.loadBitmap(url);
                } else {
                    shareAsText(new Intent(Intent.ACTION_SEND));
                }
                break;
        }
    }

    /**
     * Completes an image share: it dismisses the dialog started before the download, keeps the
     * bitmap and opens the image chooser. progressDialog must already be set, so this must follow
     * shareOfferImage or the permission callback.
     */
    public void onShareBitmapReady(Bitmap bitmap){
        progressDialog.dismiss();
        shareBitmap = bitmap;
        shareAsImage(new Intent(Intent.ACTION_SEND));
    }

    /**
     * Opens offer.promoLink in any app that can view the uri, silently doing nothing when none
     * exists. The promo click is counted either way. Only the promo button calls this, and that
     * button is shown only when the link is present.
     */
    private void openPromoLink() {
        Uri uri = Uri.parse(offer.promoLink);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }

        try{
            new HttpPoster(new ResponseHandler(Looper.getMainLooper())).loadText(AppConfig.baseUrl + getResources().getString(R.string.url) + "/andr2023/afflink_counter.php?d="+offer.id);}catch(Exception exc){}
    }


    public void nextPage(View v) {
        if (pager.getCurrentItem() < offer.pageCount)
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
    }


    public void prevPage(View v) {
        // Stops at page 0. The move is animated.
        if (pager.getCurrentItem() > 0)
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);
        CatalogActivity.currentActivity = this;
        toolbar = (Toolbar)findViewById(R.id.toolbar_activity);
        toolbar.setBackgroundColor(getResources().getColor(R.color.pressing));
        toolbar.setDrawingCacheBackgroundColor(getResources().getColor(R.color.title_back));
        setSupportActionBar(toolbar);

        // getSupportActionBar can return null. The exception is then printed and the toolbar keeps
        // its defaults.
        try{getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);}catch(Exception exc){exc.printStackTrace();}

        AppCompatButton promoButton = (AppCompatButton) findViewById(R.id.btn_promo_link);
        // Whole minutes since the last interstitial click, using integer division by 60000. For
        // example, 150000 ms elapsed gives 2.
        long minutesSinceAdClick = (System.currentTimeMillis() - AppConfig.lastAdClickTime) / 60000L;
        // Interstitials are loaded only every refreshInterval views and after the click cool-down
        if(AppConfig.loadCount % AppConfig.refreshInterval == 0
                && minutesSinceAdClick > AppConfig.tabCount && AppConfig.adsEnabled){
            try{
                adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

                com.google.android.gms.ads.interstitial.InterstitialAd.load(this, AppConfig.nativeAdUnit, adRequest,
                        new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Log.d("Ads", "The ad Loading is failed." + loadAdError.toString());
                                // With no ad stored, showInterstitialIfDue skips showing on back
                                // press.
                                CatalogActivity.this.interstitialAd = null;
                            }

                            @Override
                            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                                Log.i("Ads", "onAdLoaded");
                                CatalogActivity.this.interstitialAd = interstitialAd;
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        Log.d("Ads", "The ad was shown.");
                                    }

                                    @Override
                                    public void onAdClicked() {
                                        super.onAdClicked();
                                        // With tabCount at 0 or below, a click is only logged and
                                        // no cool-down starts.
                                        if(AppConfig.tabCount>0){
                                            AppConfig.lastAdClickTime = System.currentTimeMillis();

                                            AppConfig.saveAdClicks(MainTab.instance);}
                                        AppConfig.logClick("BackFullScreen");
                                        Log.d("Ads", "The ad was Clicked.");
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Log.d("Ads", "The ad was dismissed.");
                                    }

                                });
                            }
                        });

            }catch(Exception exc){exc.printStackTrace();}
        }

        Intent i = getIntent();
        pageIndex = i.getIntExtra("curPageIndex", 0);
        // Later steps read offer's fields directly, so callers must pass the selected_offer extra.
        offer = (Category2) i.getSerializableExtra("selected_offer");

        // The promo button shows only when a promo link exists and, after trimming, is not "0". So
        // " 0 " also hides it.
        if (offer == null
                || offer.promoLink == null || offer.promoLink.trim().equals("0")) {
            promoButton.setVisibility(View.GONE);
        } else {
            promoButton.setTypeface(MainTab.arabicTypeface);
            promoButton.setText(offer.promoText);
            promoButton.setVisibility(View.VISIBLE);
            promoButton.setOnClickListener(this);
        }

        findViewById(R.id.img_cat_left).setOnClickListener(this);
        findViewById(R.id.img_cat_right).setOnClickListener(this);
        findViewById(R.id.img_touch_zoom).setOnClickListener(this);
        findViewById(R.id.menu_btn_thumbs).setOnClickListener(this);
        findViewById(R.id.menu_btn_markets).setOnClickListener(this);
        findViewById(R.id.menu_btn_shall).setOnClickListener(this);

        AppCompatButton btnShare = (AppCompatButton)findViewById(R.id.btn_offer_share);
        btnShare.setTypeface(MainTab.arabicTypeface);
        btnShare.setOnClickListener(this);
        findViewById(R.id.btn_promo_link).setOnClickListener(this);
        ((FloatingActionButton)findViewById(R.id.menu_btn_markets)).setLabelText(offer.marketName + " Offers");
        ((TextView)findViewById(R.id.txt_indicator)).setTypeface(MainTab.arabicTypeface);
        OfferPagerAdapter pagerAdapter = new OfferPagerAdapter(this,
                offer.pageCount, offer.id);

        pager = (ViewPager) findViewById(R.id.myfivepanelpager);
        pager.addOnPageChangeListener(this);

        pager.setAdapter(pagerAdapter);
        // Opens on pageIndex; for example, 3 when the grid's fourth thumbnail was picked.
        pager.setCurrentItem(pageIndex);

        if (offer.pageCount == 1) {
            findViewById(R.id.img_cat_grid).setVisibility(View.GONE);
        }

        // Whole minutes since the last banner click. The banner is built only when banners are
        // enabled and this value exceeds adLimit.
        long minutesSinceBannerClick = (System.currentTimeMillis() - AppConfig.lastBannerClickTime) / 60000L;
        if(AppConfig.bannersEnabled && minutesSinceBannerClick > AppConfig.adLimit){setupBannerAd();}

        offerMenu = (FloatingActionMenu)findViewById(R.id.menu_yellow);
        // When open, the menu shows the shadow layer behind it and turns fully opaque. When
        // closed, the shadow hides and the menu returns to 60% opacity.
        offerMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if(opened){
                    findViewById(R.id.lay_cat_shadow).setVisibility(View.VISIBLE);
                    offerMenu.setAlpha(1.0f);
                }else{
                    findViewById(R.id.lay_cat_shadow).setVisibility(View.GONE);
                    offerMenu.setAlpha(0.6f);
                }
            }
        });

        // Reports one view of this offer each time the screen is created. The handler has no
        // activity attached.
        new HttpPoster(new ResponseHandler(Looper.getMainLooper())).loadText(AppConfig.baseUrl + getResources().getString(R.string.url) + "/andr2023/offviews.php?d="+offer.id);

        ((TextView) findViewById(R.id.txt_indicator)).setText(1 + " / " + offer.pageCount);


        // Back first closes an open menu. Otherwise it may show the interstitial, then increments
        // loadCount and finishes. The show check runs before the increment, on the same count the
        // onCreate load used.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                if(offerMenu.isOpened()){ offerMenu.close(true);}
                else{
                    showInterstitialIfDue();
                    AppConfig.loadCount ++;
                    CatalogActivity.this.finish();
                }
            }});
    }

    /**
     * Converts the display width from pixels to dp for the adaptive banner. For example, 1080 px
     * at density 2.75 gives 392 dp after truncation.
     */
    private com.google.android.gms.ads.AdSize computeAdSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float widthPixels = displayMetrics.widthPixels;
        float density = getResources().getDisplayMetrics().density;
        int adWidth = (int) (widthPixels / density);

        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Shows the interstitial only when loadCount is on a refreshInterval boundary, ads are
     * enabled, interstitialPending is even and an ad has loaded. The finally block increments
     * interstitialPending on every back press while native and regular ads are both enabled,
     * whether or not an ad was shown. So its parity flips on each such press.
     */
    private void showInterstitialIfDue() {
        try {
            if (AppConfig.loadCount % AppConfig.refreshInterval == 0 && AppConfig.adsEnabled
                    && AppConfig.interstitialPending % 2 == 0 && interstitialAd != null) {
                interstitialAd.show(this);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        finally {
            if (AppConfig.nativeAdsEnabled && AppConfig.adsEnabled) {
                AppConfig.interstitialPending++;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }
}
