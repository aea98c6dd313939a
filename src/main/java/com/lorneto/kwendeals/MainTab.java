/*
 * Main screen activity: it holds the toolbar, a navigation drawer and one container whose fragment
 * is swapped between home offers, stores, coupons, settings, deals and info pages, each pushed on
 * the back stack under its own name. onCreate sets the static instance, starts network requests
 * for cities and the client address, and starts a timer that fills the toolbar city spinner once
 * AppConfig.cities has entries and the options menu exists. Navigation methods read optionsMenu to
 * swap toolbar icons, so they depend on onCreateOptionsMenu having run. A home back press leads
 * through a two-press check to a rating dialog, a newsletter dialog or exit.
 */
package com.lorneto.kwendeals;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import app.screens.AdWithUsFragment;
import app.screens.AdsFragment;
import app.screens.CompaniesFragment;
import app.screens.CouponListFragment;
import app.screens.CouponRequestFragment;
import app.screens.DealsMenuFragment;
import app.screens.PrivacyFragment;
import app.screens.SettingsFragment;

import app.adapters.AffiliateInterceptor;
import app.adapters.CitySpinnerAdapter;
import app.adapters.DrawerMenuAdapter;

import app.config.AppConfig;
import app.config.HttpPoster;
import app.config.ResponseHandler;

import billing.BillingConfig;
import billing.BillingManager;

import app.billing.BannerListener;
import app.billing.InterstitialListener;

import rating.RatingDialog;
import rating.RatingListener;
import rating.ReviewListener;

import app.models.Category2;
import app.models.City;
import app.models.Coupon;
import app.models.DrawerMenuItem;

import events.EventDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainTab extends AppCompatActivity implements View.OnClickListener, RatingListener, ReviewListener {

    public static boolean isActive = false;
    /**
     * Largest plan length in months among the purchases initBilling finds, or -1 when there are
     * none.
     */
    public static int purchasedPlanMonths = -1;
    /**
     * Set to the current activity in onCreate; listeners, dialog buttons and exitApp reach the
     * activity through it.
     */
    public static MainTab instance;
    /**
     * Shared billing singleton, started in initBilling and released in exitApp.
     */
    public static BillingManager billingManager;
    /**
     * Created in initFirebase; every logEvent call here assumes initFirebase has already run.
     */
    public static FirebaseAnalytics analytics;
    /**
     * Loaded once in onCreate from the bundled asset font.
     */
    public static Typeface arabicTypeface;
    // Offer grid columns: 3 in landscape, 2 in portrait; set in onCreate.
    public static int columnCount = 2;
    /**
     * Current home offers fragment. openHome replaces it when it is no longer on the back stack,
     * and the spinner listener and drawer slide handler call into whichever instance it holds.
     */
    OffersFragment mainFragment;
    /**
     * Assigned in onCreate; the settings drawer entry reassigns it to the same support fragment
     * manager.
     */
    public FragmentManager fragmentManager;
    Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    RelativeLayout drawerPane;
    ListView navList;
    Menu optionsMenu;
    Spinner citySpinner;
    /**
     * Created by startCityRefreshTimer and canceled after the first spinner fill and again in
     * onDestroy.
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * Shared by the join-us, newsletter and email-result dialogs; each one replaces it, and their
     * buttons hide whichever dialog it holds at click time.
     */
    AlertDialog dialog;
    /**
     * The "press again" toast, kept so it can be canceled when the second back press arrives.
     */
    private Toast exitToast;
    /**
     * Category id from the launch intent's "catid" extra; empty when there is none or it has been
     * consumed.
     */
    String pendingCategoryId = "";
    boolean isLandscape = false;
    public int startTab = 2;
    ArrayList<DrawerMenuItem> navItems = new ArrayList<DrawerMenuItem>();
    String selectedCityName = "";
    /**
     * True while the home offers are shown; handleBackPress uses it to choose between the exit
     * flow and returning home.
     */
    boolean isHomeShown = true;
    /**
     * The "notificationid" launch extra, or "" when the extra is absent.
     */
    String notificationId = "";
    private long lastBackPressTime; // Time of last back press
    /**
     * Opens OfferActivity for a clicked banner, passing the offer as the "selected_offer" extra.
     */
    final BannerListener bannerListener = new BannerListener() {

        @Override
        public void onBannerClick(Category2 offer) {
            // open banner page
            Intent intent = new Intent(instance, OfferActivity.class);
            intent.putExtra("selected_offer", offer);
            startActivity(intent);

        }

    };
    InterstitialListener interstitialListener = new InterstitialListener() {

        // After an interstitial closes, opens AppConfig.interstitialUrl in a viewer when it is
        // non-empty, printing any failure, and then calls AppConfig.showInterstitial whether or
        // not the URL opened.
        @Override
        public void onInterstitialDismissed() {
            if (AppConfig.interstitialUrl.length() > 0) {
                String url = AppConfig.interstitialUrl;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AppConfig.showInterstitial();


        }
    };
    /**
     * Tries the store app through the market scheme; when no app handles it,
     * ActivityNotFoundException is caught and the web store page for the same package is opened
     * instead.
     */
    private void openRatePage() {
        final String packageName = getPackageName();
        final Uri uri = Uri.parse("market://details?id=" + packageName);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
    /**
     * Builds the billing config from the application context, initializes the singleton, starts
     * its connection and then derives purchasedPlanMonths. For example, if planMonths gives 1 and
     * 12 for two owned SKUs, the value goes -1, then max(-1, 1) = 1, then max(1, 12) = 12.
     * Exceptions are printed and not rethrown.
     */
    private void initBilling() {
        try {
            BillingConfig config = new BillingConfig.BillingConfigBuilder(getApplicationContext())
                    .build();


            BillingManager.getInstance().init(config);

            billingManager = BillingManager.getInstance();
            billingManager.startConnection();

            purchasedPlanMonths = -1; // the bought plan in months, for BillingActivity's status panel
            for (String sku : billingManager.queryPurchases())
                purchasedPlanMonths = Math.max(purchasedPlanMonths, BillingActivity.planMonths(sku));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private void showOverflowMenu() {

        // The popup is anchored on the bottom bar's layout_main_bar_ourprog view.
        LinearLayout otherLayout = (LinearLayout) findViewById(R.id.layout_main_bar_ourprog);
        PopupMenu menu = new PopupMenu(this, otherLayout);

        // inflating menu from xml resource
        menu.getMenuInflater().inflate(R.menu.fragment_main, menu.getMenu());
        // adding click listener
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Share is tested in its own if, apart from the else-if chain; since an item has
                // one id, at most one action runs, and returning true marks the click as handled.
                if (item.getItemId() == R.id.menu_share)
                    shareApp();

                if (item.getItemId() == R.id.menu_apps)
                    openMoreApps();
                else if (item.getItemId() == R.id.menu_rate) {
                    openRatePage();
                } else if (item.getItemId() == R.id.menu_about) {
                    Intent intent = new Intent(MainTab.this, AdWithUsActivity.class);
                    MainTab.this.startActivity(intent);
                }

                return true;
            }

        });
        // showing the popup menu
        menu.show();
    }
    /**
     * Builds the drawer entries; the last argument is an index. The coupons entry is left out when
     * couponsEnabled is false, so every later row sits one position higher, a shift that
     * onDrawerItemSelected undoes.
     */
    private void setupNavigationDrawer() {
        // drawer menu items
        navItems.add(new DrawerMenuItem(getString(R.string.slide_home), "", R.drawable.home1, 0));
        navItems.add(new DrawerMenuItem(getString(R.string.slide_stores), "", R.drawable.store, 1));
        if (AppConfig.couponsEnabled) // hide coupons if couponsEnabled is set to false
            navItems.add(new DrawerMenuItem(getString(R.string.slide_coupons), "", R.drawable.copon_sel, 2));
        navItems.add(new DrawerMenuItem(getString(R.string.slide_settings), "", R.drawable.settings, 3));
        navItems.add(new DrawerMenuItem(getString(R.string.slide_rate), "", R.drawable.rate, 4));
        navItems.add(new DrawerMenuItem(getString(R.string.slide_share), "", R.drawable.share2, 5));
        navItems.add(new DrawerMenuItem(getString(R.string.slide_ourapps), "", R.drawable.ourprogs, 6));
        navItems.add(new DrawerMenuItem(getString(R.string.slide_about), "", R.drawable.about, 7));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        drawerPane = (RelativeLayout) findViewById(R.id.drawerPane);
        navList = (ListView) findViewById(R.id.navList);

        DrawerMenuAdapter adapter = new DrawerMenuAdapter(this, navItems);
        navList.setAdapter(adapter);
        navList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the list position as the first argument, which is the value
                // onDrawerItemSelected switches on.
                onDrawerItemSelected(position, id);
            }
        });

    }
    /**
     * Maps a drawer position to an action and then always closes the drawer. Example with coupons
     * disabled: the third row has position 2, which becomes 3 and opens settings, while positions
     * 0 and 1 stay as they are.
     */
    private void onDrawerItemSelected(long id, long position) {
        // without the coupons entry the items after "stores" move up by one
        if(!AppConfig.couponsEnabled && id>1)
            id=id+1;
        switch ((int) id) {

            case 0: // home
                openHome(false);
                break;
            case 1: // stores
                openStores();
                break;
            case 2: // open coupons
                openCoupons();
                break;
            case 3: // Settings
                // resetNavIcons also clears isHomeShown, so a later back press returns home
                // instead of starting the exit flow.
                resetNavIcons();
                SettingsFragment settingsFragment = new SettingsFragment();
                fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.layout_main_container, settingsFragment)
                        .addToBackStack("Settings").commit();
                break;
            case 4: // Rate Application
                openRatePage();
                break;
            case 5: // Share
                analytics.logEvent("AppShare", null);
                shareApp();
                break;
            case 6: // OurPrograms (OurApps)
                openMoreApps();
                break;
            case 7: // AboutUs
                resetNavIcons();
                AdWithUsFragment aboutUsFragment = new AdWithUsFragment();
                // Uses the fragmentManager assigned in onCreate.
                fragmentManager.beginTransaction()
                        .replace(R.id.layout_main_container, aboutUsFragment)
                        .addToBackStack("aboutUsFragment").commit();
                break;
        }

        drawerLayout.closeDrawer(drawerPane);
    }

    /**
     * The OK handler reads the dialog field, which is assigned after create and before the button
     * can be pressed. It opens AppConfig.promoText as a URI and ignores the case where no app can
     * handle it.
     */
    private void showJoinUsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_join_us, parent, false);
        View button;
        button = dialogView.findViewById(R.id.btn_join_us_ok);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.hide();
                String url = AppConfig.promoText;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    MainTab.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });


        builder.setView(dialogView);
        dialog = builder.create();
        dialog.show();
    }
    /**
     * Polls for city data: the first run is after 1 s and then it runs every 2 s. It does nothing
     * until cities holds at least one city.
     */
    private void startCityRefreshTimer() {
        timer = new Timer();
        // TimerTask runs on the timer's background thread, which is why refreshCitySpinner posts
        // its view work with runOnUiThread.
        timerTask = new TimerTask() {
            public void run() {
                if (AppConfig.cities.size() > 0) {
                    refreshCitySpinner();
                }
            }
        };
        timer.schedule(timerTask, 1000, 2000);
    }
    /**
     * Subscribes to the "global" messaging topic, registers an AffiliateInterceptor with the event
     * dispatcher and creates the analytics instance. onCreate calls it first so analytics exists
     * before any event is logged.
     */
    private void initFirebase() {

        FirebaseMessaging.getInstance().subscribeToTopic("global");
        AffiliateInterceptor interceptor = new AffiliateInterceptor();
        EventDispatcher.getInstance().register(interceptor);

        analytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Releases billing, then finishes the static instance and this activity, which are normally
     * the same one; any exception is swallowed.
     */
    private void exitApp() {
        try {
            if (billingManager != null) billingManager.release();

            if (instance != null)
                instance.finish();
            finish();
        } catch (Exception ex) {
        }
    }
    /**
     * Returns true and shows the newsletter form only when native content is on and
     * newsletterCount is 2 or a non-zero multiple of 4: counts 2, 4 and 8 show it, while 3, 6, 0
     * and -1 do not. Returning false lets handleBackPress go on to exit.
     */
    private boolean showNewsletterDialog() {

        if (AppConfig.showNative && AppConfig.newsletterCount != -1 && AppConfig.newsletterCount != 0
                && (AppConfig.newsletterCount == 2 || AppConfig.newsletterCount % 4 == 0)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
            final View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_newsletter, parent, false);
            final EditText editTextEmail = (EditText) dialogView.findViewById(R.id.editTextEmail);
            View button;
            button = dialogView.findViewById(R.id.btn_join_us_ok);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String emailAddress = editTextEmail.getText().toString() ;


                    // An empty or malformed address reveals the error text and leaves the dialog
                    // open for another try.
                    if(!isValidEmail(emailAddress)) {
                        dialogView.findViewById(R.id.txt_invalid_email).setVisibility(View.VISIBLE);
                       return;
                    }

                    dialog.hide();

                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("email", editTextEmail.getText().toString());
                    // The form posts a single email field; the reply is routed by the
                    // "registerEmail" tag to a ResponseHandler on the main looper.
                    ResponseHandler handler = new ResponseHandler(instance, "registerEmail", Looper.getMainLooper());
                    new HttpPoster(handler).postForm(AppConfig.baseUrl + getResources().getString(R.string.url) + "/andr2023/email_reg.php", builder);


                }
            });
            View notNowButton = dialogView.findViewById(R.id.btn_not_now);
            notNowButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Declining hides the dialog and finishes the activity, completing the exit
                    // the back press started.
                    dialog.hide();
                    instance.finish();

                }
            });


            builder.setView(dialogView);
            dialog = builder.create();
            dialog.show();

            return true;
        }
        return false;
    }
    private boolean showRateDialog() {
        // Not cancelable, threshold 4, with this activity as both listeners; the showIfNeeded(5)
        // result tells handleBackPress whether the dialog was shown.
        final RatingDialog ratingDialog = new RatingDialog(this, "feedback@mail.example");
        ratingDialog.setMessage(getString(R.string.rate_msg2))
                .setTitle(getString(R.string.rate_title2))
                .setCancelable(false)
                .setThreshold(4)
                .setRatingListener(this)
                .setReviewListener(this)
                .setAccentColor(Color.rgb(252, 185, 0));
        return ratingDialog.showIfNeeded(5);
    }
    /**
     * Finds the spinner lazily through the menu. If the menu does not exist yet it returns before
     * canceling the timer, so the timer tries again 2 s later. Once past that check it posts the
     * UI work and cancels the timer, so the spinner is filled once per timer run.
     */
    public void refreshCitySpinner() {
        if (citySpinner == null) {
            if (optionsMenu == null) return;
            MenuItem item = optionsMenu.findItem(R.id.spinner);
            citySpinner = (Spinner) item.getActionView();
        }

        runOnUiThread(new Runnable() {
            public void run() {

                // populate city spinner
                Object[] cities = AppConfig.cities.toArray();
                CitySpinnerAdapter spinnerAdapter = new CitySpinnerAdapter(getApplicationContext(), cities);
                citySpinner.setAdapter(spinnerAdapter);

                // select saved city if found
                for (int i = 0; i < cities.length; i++) {
                    City city = (City) cities[i];
                    if (city.id.equals(AppConfig.selectedCity)) {
                        citySpinner.setSelection(i);
                    }
                }

                citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The spinner position is used as an index into the live cities. This
                        // relies on the list keeping the order it had when the adapter was built.
                        final City city = AppConfig.cities.get(position);
                        AppConfig.selectedCity = city.id;
                        selectedCityName = city.name;

                        // Preferences may not have been opened yet; they are opened in private
                        // mode under the name from the gcm_app_Name resource.
                        if (AppConfig.prefs == null) {
                            AppConfig.prefs = instance.getSharedPreferences(getResources().getString(R.string.gcm_app_Name),
                                    Context.MODE_PRIVATE);
                        }

                        SharedPreferences.Editor editor = AppConfig.prefs.edit();
                        editor.putString("selectedCity", AppConfig.selectedCity);
                        editor.apply();

                        // Reloads the home offers for the newly chosen city.
                        mainFragment.onRefresh();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }

                });

                citySpinner.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent ev) {

                        // Hides the home ad banner as the touch starts; returning false leaves the
                        // touch to the spinner so its list still opens.
                        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                            mainFragment.hideAdBanner();
                        }
                        return false;
                    }

                });
            }
        });
        // Runs right after the Runnable is posted, possibly before it runs, and stops any further
        // polling.
        timer.cancel();
    }
	
/**
 * Opens a publisher search in the store app; without a store app it falls back to this app's own
 * web store page.
 */
public void openMoreApps() {
		final String packageName = getPackageName();
		final Uri uri = Uri.parse("market://search?q=pub:SamplePublisher");
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
				}
	}
    /**
     * Logs Review -1 under "Exit_Reviews_later" and finishes, since the rating dialog is only
     * offered on the exit path.
     */
    @Override
    public void onRateLater() {
        Bundle params = new Bundle();
        params.putInt("Review", -1);
        analytics.logEvent("Exit_Reviews_later", params);
        finish();
    }

    /**
     * Ties the drawer to the toolbar's home button. Sliding the drawer hides the home ad banner,
     * with exceptions swallowed when the fragment or banner is not ready. It must run after
     * setupNavigationDrawer, which assigns drawerLayout.
     */
    public void setupDrawerToggle() {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name){

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                //hide ad banner
                try {
                    mainFragment.hideAdBanner();
                } catch (Exception ex) {
                }
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Draws the toolbar indicator to match the drawer's current open or closed state.
        drawerToggle.syncState();
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false when no installed text-share target has a lower-cased package or activity name
     * containing appName; otherwise it fills subject and body with the store link, limits the
     * intent to the first match's package and returns true. appName must be lower case, since only
     * the names are lowered; "face" matches any package whose name contains "face".
     */
    boolean shareToApp(String appName) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        boolean appFound = false;

        String appLink = "http://play.google.com/store/apps/details?id=" + getPackageName();

        // look for an installed sharing app whose package or activity name contains appName
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                // Logs every candidate's activity and package names.
                Log.i("resInfo", info.activityInfo.name.toLowerCase() + "Pack= " + info.activityInfo.packageName.toLowerCase());
                if (info.activityInfo.packageName.toLowerCase().contains(appName)
                        || info.activityInfo.name.toLowerCase().contains(appName)) {
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_body) + " " + appLink);
                    shareIntent.setPackage(info.activityInfo.packageName);
                    appFound = true;
                    break;
                }
            }
            if (!appFound)
                return false;
        } else {
            return false;
        }

        startActivity(Intent.createChooser(shareIntent, "Select"));
        return true;
    }
    /**
     * Null or empty input gives false; otherwise the whole text must match the platform
     * EMAIL_ADDRESS pattern.
     */
    public boolean isValidEmail(CharSequence target) {

        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }
    /**
     * Clears the cached sections; a failure such as an uninitialized list is printed and reported
     * to Crashlytics instead of being thrown.
     */
    public void clearCachedItems() {
        try {
            AppConfig.sectionList.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
    /**
     * Expects a '#'-separated string with at least five parts; part 0 is ignored. For example,
     * "x#12#Terms#CODE#link" gives id "12", conditions "Terms", code "CODE" and buyUrl "link". Fewer parts
     * throw ArrayIndexOutOfBoundsException.
     */
    public void openCouponDialog(String response) {
        // split drops trailing empty strings, so "x#1#a#b#" yields only four parts and throws as
        // well.
        String[] parts = response.split("#");
        AdsFragment.selectedCoupon = new Coupon();
        AdsFragment.selectedCoupon.id = parts[1];
        AdsFragment.selectedCoupon.conditions = parts[2];
        AdsFragment.selectedCoupon.code = parts[3];
        AdsFragment.selectedCoupon.buyUrl = parts[4];
        AdsFragment.selectedCoupon.fromLink = true;

        // The coupon reaches CouponDialog through the static AdsFragment.selectedCoupon, not
        // through intent extras.
        Intent intent = new Intent(this, CouponDialog.class);
        startActivity(intent);
    }


    /**
     * A result of exactly "ok" shows the success layout and anything else shows the failure
     * layout; result must not be null since equals is called on it. Both OK buttons hide the
     * dialog and finish the activity.
     */
    public void showEmailResultDialog(String result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
        final View dialogView;
        View button;
        if (result.equals("ok")) {
            dialogView = LayoutInflater.from(this).inflate(R.layout.alert_request_sent, parent, false);
            ((TextView) dialogView.findViewById(R.id.txt_alert_success_msg))
                    .setText(getString(R.string.email_success));

            button = dialogView.findViewById(R.id.btn_alert_ok);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.hide();
                    instance.finish();

                }
            });
            AppConfig.putPrefInt(this, "newsletterCounter", -1); // don't show the form again
        } else {
            dialogView = LayoutInflater.from(this).inflate(R.layout.alert_request_failed, parent, false);
            ((TextView) dialogView.findViewById(R.id.txt_alert_failed_msg))
                    .setText(getString(R.string.email_failed));
            button = dialogView.findViewById(R.id.btn_alert_ok);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.hide();
                    instance.finish();

                }
            });
        }

        builder.setView(dialogView);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * The static DealsMenuFragment fields are set before the fragment is created so the new
     * fragment can read them; the fragment is pushed under "hotdeals".
     */
    public void openHotDeals(boolean openCoupons, String defaultCategory) {
        resetNavIcons();
        Bundle params = new Bundle();
        analytics.logEvent("HotDealsBtn", params);
        DealsMenuFragment.openCouponsTab = openCoupons;
        DealsMenuFragment.defaultCategory = defaultCategory;
        DealsMenuFragment frag = new DealsMenuFragment();
        fragmentManager.beginTransaction()
                .replace(R.id.layout_main_container, frag)
                .addToBackStack("hotdeals").commit();
    }
    /**
     * Logs "ReqCoupon" and pushes the coupon request form under "couponReq", clearing the home
     * state first.
     */
    public void openCouponRequest() {
        resetNavIcons();
        Bundle params = new Bundle();
        analytics.logEvent("ReqCoupon", params);
        CouponRequestFragment frag = new CouponRequestFragment();
        fragmentManager.beginTransaction()
                .replace(R.id.layout_main_container, frag)
                .addToBackStack("couponReq").commit();
    }

    /**
     * Opens the system chooser for any text app; the appName variable holds the store link that is
     * appended to the share body.
     */
    public void shareApp() {

        String appName = "http://play.google.com/store/apps/details?id=" + getPackageName();
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
        i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_body) + " " + appName);
        startActivity(Intent.createChooser(i, getResources().getString(R.string.share_title2)));
    }
    /**
     * Pushes PrivacyFragment under "aboutUsFragment", the same back stack name the drawer's About
     * entry uses.
     */
    public void openAboutUs() {
        PrivacyFragment aboutUsFragment = new PrivacyFragment();
        fragmentManager.beginTransaction()
            .replace(R.id.layout_main_container, aboutUsFragment)
            .addToBackStack("aboutUsFragment").commit();
    }
    @Override
    public void onRatingDismissed(int which) {


    }

    /**
     * The event name carries the rating, so a rating of 4 logs "Exit_Reviews_4"; the activity then
     * finishes.
     */
    @Override
    public void onRatingSelected(int rating) {
        Bundle params = new Bundle();
        params.putInt("Review", rating);
        analytics.logEvent("Exit_Reviews_" + rating, params);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // result of a barcode scan
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                Toast.makeText(this, contents, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Handles the bottom bar and the share icons; each share icon passes a lower-case name
     * fragment to shareToApp and shows a toast when no matching app is installed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_main_bar_catgories:
                openStores();
                break;
            case R.id.layout_main_bar_dis:
                Intent intent = new Intent(this, BillingActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_main_bar_ourprog:
                showOverflowMenu();
                break;
            case R.id.img_mainshare_whats:
                if (!shareToApp("what"))
                    Toast.makeText(this, "To use this feature you need to install whats app app first", Toast.LENGTH_LONG).show();
                break;
            case R.id.img_mainshare_gplus:
                if (!shareToApp("plus"))
                    Toast.makeText(this, "To use this feature you need to install google plus app first", Toast.LENGTH_LONG).show();
                break;
            case R.id.img_mainshare_face:
                if (!shareToApp("face"))
                    Toast.makeText(this, "To use this feature you need to install facebook app first", Toast.LENGTH_LONG).show();
                break;
            case R.id.img_mainshare_twit:
                if (!shareToApp("twi"))
                    Toast.makeText(this, "To use this feature you need to install twitter app first", Toast.LENGTH_LONG).show();
                break;
            case R.id.img_mainshare_all:
                shareApp();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set first because listeners, handlers and dialogs reach the activity through it.
        instance = this;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            isLandscape = true;
        else
            isLandscape = false;
        columnCount = isLandscape ? 3 : 2;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // On API 33 and above the notification permission is requested at runtime with request
        // code 99; no result handler for it appears here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(
                new String[] {
                        Manifest.permission.POST_NOTIFICATIONS
                },
                99);
        }

        // Runs before anything logs analytics events.
        initFirebase();
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.pressing));
        setSupportActionBar(toolbar);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        MobileAds.setAppMuted(true);

        // The home fragment is pushed under "MainFragment", the name openHome pops back to.
        mainFragment = new OffersFragment();
        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.layout_main_container, mainFragment)
                .addToBackStack("MainFragment").commit();

        initBilling();

        arabicTypeface = Typeface.createFromAsset(getAssets(), "fonts/DroidSansArabic.ttf");

        // The drawer must exist before the toggle, which attaches to drawerLayout.
        setupNavigationDrawer();
        setupDrawerToggle();

        // The timer starts before the Cities request so the spinner fills once the reply populates
        // AppConfig.cities.
        startCityRefreshTimer();
        // Cities, banner slots and deal categories for the lists above, and the address sent with click logs.
        new HttpPoster(new ResponseHandler(this, "Cities", Looper.getMainLooper())).loadText(AppConfig.baseUrl + getString(R.string.url) + "/andr2023/cities.php?en=" + AppConfig.EN);
        new HttpPoster(new ResponseHandler(this, "getIP", Looper.getMainLooper())).loadText(AppConfig.baseUrl + getString(R.string.url) + "/andr2023/getip.php");
        // Closes the splash screen if it is still open.
        if(SplashActivity.instance!=null)
            SplashActivity.instance.finish();

        Intent intent = getIntent();
        String couponId = intent.getStringExtra("coid");
        String catId = intent.getStringExtra("catid");
        notificationId = intent.getStringExtra("notificationid");
        if(notificationId==null) notificationId="";
        // A coupon id takes precedence and is fetched with the "deeplink_coupon" tag; a category
        // id is only stored when there is no coupon id.
        if(couponId!=null)  {
            HttpPoster httpPoster = new HttpPoster(
                    new ResponseHandler(this, "deeplink_coupon",
                            Looper.getMainLooper()));

            httpPoster.loadText(AppConfig.baseUrl + getString(R.string.amz_url) + "coupon.php?cid=" + couponId + "&en=" + AppConfig.EN);
        }else if(catId!=null) {
            // opened by openPendingCategory once the "Cities" reply has filled the deal categories
            pendingCategoryId = catId;
        }

    }

    /** Opens hot deals at the category a link or notification asked for, if any. */
    public void openPendingCategory() {
        // Cleared after use so the category opens only once.
        if (pendingCategoryId.length() > 0) {
            openHotDeals(false, pendingCategoryId);
            pendingCategoryId = "";
        }
    }
	 @Override
protected void onDestroy() {
		super.onDestroy();
		// The timer may already have been canceled by refreshCitySpinner; Timer.cancel has no
		// effect on later calls.
		timer.cancel();
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_toolbar, menu);
        optionsMenu = menu;
        MenuItem citySpinnerItem;

            citySpinnerItem = menu.findItem(R.id.spinner);
            citySpinner = (Spinner) citySpinnerItem.getActionView();

        // set home icon when this activity is created
        optionsMenu.findItem(R.id.menu_home).setIcon(R.drawable.home_sel);

        MenuItem item = menu.findItem(R.id.menu_join_us);
        if (AppConfig.debugMode)
            item.setVisible(true);


        MenuItem couponsItem = menu.findItem(R.id.menu_copon);
        if (!AppConfig.couponsEnabled)
            couponsItem.setVisible(false);


        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The drawer toggle gets first chance at every item, so the toolbar home button opens and
        // closes the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else {
            switch (item.getItemId()) {
                case R.id.menu_markets: // go to markets page
                    openStores();
                    return true;
                case R.id.menu_copon: // go to Coupons page
                    openCoupons();
                    return true;
                case R.id.menu_home: // go to home page
                    openHome(false);
                    return true;
                case android.R.id.home:
                    showOverflowMenu();
                    return true;
                case R.id.menu_join_us: // Join Us
                    showJoinUsDialog();
                    analytics.logEvent("WhatsJoin_main", null);
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Example: with lastBackPressTime at 0, a press at 10000 ms shows the toast and stores 10000;
     * a press at 11500 ms passes 12000 > 11500 and starts the exit flow, while a press at 12500 ms
     * would show the toast again. Off home, back returns home; an open drawer is closed first.
     */
    public void handleBackPress() {
        if (drawerLayout.isDrawerOpen(drawerPane)) {
            drawerLayout.closeDrawer(drawerPane);
        } else {
            if (isHomeShown) {
                // a second back press within two seconds exits
                if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                    if (exitToast != null) {
                        exitToast.cancel();
                    }
                    // Because of short-circuiting, the newsletter dialog is considered only when
                    // the rating dialog was not shown, and exitApp runs only when neither was
                    // shown.
                    if(!showRateDialog() && !showNewsletterDialog())
                        exitApp();
                } else {
                    exitToast = Toast.makeText(this, getResources().getString(R.string.exit_press_again), Toast.LENGTH_SHORT);
                    exitToast.show();
                }
                lastBackPressTime = System.currentTimeMillis();
            } else {
                openHome(false);
            }

        }
    }

    /**
     * isHomeShown is cleared before anything can throw; exceptions are swallowed so a call made
     * before the menu exists only skips the icon change.
     */
    void resetNavIcons() {
        try {
            isHomeShown = false;
            optionsMenu.findItem(R.id.menu_home).setIcon(R.drawable.home);
            optionsMenu.findItem(R.id.menu_markets).setIcon(R.drawable.shops);
        } catch (Exception ex) {

        }
    }

    /**
     * Marks home as hidden and highlights the coupons icon; optionsMenu must already exist.
     */
    public void openCoupons() {
        isHomeShown = false;
        CouponListFragment couponListFragment = new CouponListFragment();
        fragmentManager.beginTransaction()
                .replace(R.id.layout_main_container, couponListFragment)
                .addToBackStack("Coupons").commit();
        optionsMenu.findItem(R.id.menu_markets).setIcon(R.drawable.shops);
        optionsMenu.findItem(R.id.menu_copon).setIcon(R.drawable.copon_sel);
        optionsMenu.findItem(R.id.menu_home).setIcon(R.drawable.home);
    }


    /**
     * plainHomeIcon chooses the plain home icon instead of the selected one. Every path here
     * reads optionsMenu, so this must not run before onCreateOptionsMenu has been called.
     */
    public void openHome(boolean plainHomeIcon) {
        // Checks the first bottom navigation item so the bar matches the home page.
        if(mainFragment!=null)
            mainFragment.bottomNavBar.getMenu().getItem(0).setChecked(true);
        isHomeShown = true;
        optionsMenu.findItem(R.id.menu_markets).setIcon(R.drawable.shops);
        optionsMenu.findItem(R.id.menu_copon).setIcon(R.drawable.copon);
        if (plainHomeIcon) {
            optionsMenu.findItem(R.id.menu_home).setIcon(R.drawable.home);
        } else {
            optionsMenu.findItem(R.id.menu_home).setIcon(R.drawable.home_sel);

        }
        // Re-enables the city spinner that openStores disables.
        optionsMenu.findItem(R.id.spinner).setEnabled(true);

        // recreate the main fragment if it is no longer on the back stack
        if (!fragmentManager.popBackStackImmediate("MainFragment", 0)) {
            mainFragment = new OffersFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.layout_main_container, mainFragment)
                    .addToBackStack("MainFragment").commit();

        }
    }

    /**
     * Highlights the stores icon and disables the city spinner while stores are shown; optionsMenu
     * must already exist.
     */
    public void openStores() {
        isHomeShown = false;
        CompaniesFragment companiesFragment = new CompaniesFragment();
        fragmentManager.beginTransaction()
                .replace(R.id.layout_main_container, companiesFragment)
                .addToBackStack("Stores").commit();
        optionsMenu.findItem(R.id.menu_markets).setIcon(R.drawable.shops_sel);
        optionsMenu.findItem(R.id.menu_copon).setIcon(R.drawable.copon);
        optionsMenu.findItem(R.id.menu_home).setIcon(R.drawable.home);
        optionsMenu.findItem(R.id.spinner).setEnabled(false);
    }

}
