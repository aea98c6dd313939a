/*
 * Shows a horizontal grid of offers fetched from the server, with pull-to-refresh, share buttons,
 * a bottom navigation bar and an optional adaptive banner. onCreateView wires the views and calls
 * loadOffers, which posts a form request through HttpPoster with a handler created on the main
 * looper. showOffers parses the '#'-delimited reply into the shared AppConfig.sectionList and
 * gives it to a new OfferAdapter; onRefresh clears that list and sends the request again. The
 * banner path runs showBannerAdIfDue, loadBannerAd and then requestAd, and click times kept in
 * AppConfig decide when it may show again. Navigation, sharing and back presses are passed on to
 * MainTab.instance.
 */
package com.lorneto.kwendeals;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.adapters.OfferAdapter;
import app.config.AppConfig;
import app.config.HttpPoster;
import app.config.ResponseHandler;
import app.models.Category2;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The fragment is its own listener for both the share-icon clicks and the bottom navigation
 * selections.
 */
public class OffersFragment extends Fragment implements View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener {
    OfferAdapter adapter;
    View rootView;
    RecyclerView recyclerView;
    /**
     * Created with the main looper and given to every HttpPoster that loadOffers builds.
     */
    ResponseHandler handler = new ResponseHandler(this, "MainTab", Looper.getMainLooper());
    private SwipeRefreshLayout swipeRefresh;
    BottomNavigationView bottomNavBar;
    private AdView adView;
    /**
     * Set back to false by each loadBannerAd call so that only the first layout pass after it
     * requests an ad.
     */
    private boolean adShown = false;
    private ProgressBar progressBar;

    private void loadOffers() {
        // The session key is sent as the "mz" parameter, so it is created first when it is null or
        // empty.
        if (AppConfig.sessionKey == null || AppConfig.sessionKey.length() == 0)
            AppConfig.initCipher();

        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("pn", AppConfig.encryptedPackageName)
                .appendQueryParameter("ci", AppConfig.selectedCity)
                .appendQueryParameter("cat", "1")
                .appendQueryParameter("app_name", "yabkwen")
                .appendQueryParameter("link", "true")
                .appendQueryParameter("notifid", MainTab.instance.notificationId)
                .appendQueryParameter("en", AppConfig.EN)
                .appendQueryParameter("mz", AppConfig.sessionKey);

        new HttpPoster(handler).postForm(AppConfig.baseUrl + getResources().getString(R.string.url) + "/andr2023/moffers_filter.php", builder);
        // Cleared after the post, so a notification id is sent with only the first load that
        // follows it.
        MainTab.instance.notificationId="";
    }
    private int dpToPx(int dp) {
        // Converts dp to whole pixels with rounding, e.g. 2 dp at density 2.75 gives 5.5, which
        // rounds to 6 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        DisplayMetrics metrics = new DisplayMetrics();
        // Uses the full width of the activity's default display, not the width of the ad
        // container.
        MainTab.instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float adWidthPixels = metrics.widthPixels;
        float density = getResources().getDisplayMetrics().density;
        // Adaptive banners are sized in dp, e.g. 1080 px at density 2.75 gives 392 dp after
        // truncation.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }
    private void setupRefresh() {
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this::onRefresh);
    }
    private void loadBannerAd() {
        try {
            final LinearLayout adContainer = rootView.findViewById(R.id.adViewContainer);
            // A fresh AdView is made on each call, and the container is emptied first so that it
            // only ever holds one banner.
            adView = new AdView(getActivity());
            adShown = false;

            adContainer.removeAllViews();
            adContainer.addView(adView);

            ViewTreeObserver vto = adContainer.getViewTreeObserver();
            // The ad is requested only after the container has been laid out; the listener stays
            // registered, so the adShown check stops later layout passes from sending more
            // requests.
            vto.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (!adShown) {
                                adShown = true;
                                requestAd();
                            }
                        }
                    });
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container is made visible only once an ad has actually loaded.
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    // When adLimit is positive, a click records the time and hides the banner;
                    // showBannerAdIfDue then holds back a new banner until more than adLimit
                    // minutes have passed.
                    if (AppConfig.adLimit > 0) {
                        AppConfig.lastBannerClickTime = System.currentTimeMillis();
                        AppConfig.saveAdClicks(MainTab.instance);
                        adContainer.setVisibility(View.GONE);
                    }

                    // The click is logged whether or not throttling applies.
                    AppConfig.logClick("GeneralBanner");
                }
            });
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
    private void requestAd() {
        // The ad unit and size must be set before loadAd is called.
        adView.setAdUnitId(AppConfig.bannerAdUnit);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    private void showBannerAdIfDue() {
        // In landscape, no banner is loaded at all.
        if (!MainTab.instance.isLandscape) {
            // lastBannerClickTime holds a timestamp in milliseconds; e.g. 180000 ms
            // elapsed gives 3 minutes, which must exceed adLimit.
            long timeSinceLastBannerClick = System.currentTimeMillis() - AppConfig.lastBannerClickTime;
            // Integer division truncates, e.g. 359999 ms gives 5 minutes, so with adLimit 5 the
            // banner waits until a sixth full minute has passed.
            long minutesSinceLastBannerClick = timeSinceLastBannerClick / (60 * 1000);
            if (AppConfig.interstitialEnabled && minutesSinceLastBannerClick > AppConfig.adLimit) {
                loadBannerAd();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
               MainTab.instance.handleBackPress();
            }
        };

        // Registering with the fragment as lifecycle owner ties the callback to this fragment's
        // lifecycle, so back presses reach MainTab only while the fragment is active.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        progressBar = rootView.findViewById(R.id.progress_main);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        bottomNavBar = rootView.findViewById(R.id.bottomNavBar);
        bottomNavBar.setOnNavigationItemSelectedListener(this);

        // In a horizontal GridLayoutManager the span count sets the number of rows, so
        // MainTab.columnCount rows scroll sideways.
        LinearLayoutManager layoutManager = new GridLayoutManager(getActivity(), MainTab.columnCount);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);
        // The span count here is fixed at 2 and does not follow MainTab.columnCount used
        // by the layout manager.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(2), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);

        // The swipe layout is set up before the first load because showOffers calls setRefreshing
        // on it.
        setupRefresh();
        loadOffers();

        rootView.findViewById(R.id.img_mainshare_face).setOnClickListener(this);
        rootView.findViewById(R.id.img_mainshare_whats).setOnClickListener(this);
        rootView.findViewById(R.id.img_mainshare_twit).setOnClickListener(this);
        rootView.findViewById(R.id.img_mainshare_gplus).setOnClickListener(this);
        rootView.findViewById(R.id.img_mainshare_all).setOnClickListener(this);
        // With showExitAd off, the bottom bar is hidden and the banner is shown instead.
        if (!AppConfig.showExitAd) {
            bottomNavBar.setVisibility(View.GONE);
            // A failure while setting up the banner is recorded and does not stop the view from
            // being returned.
            try {
                showBannerAdIfDue();
            } catch (Exception x) {
                x.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(x);
            }
        }
          return rootView;
    }
    public void hideAdBanner() {
        // Any exception is ignored, including the case where rootView has not been inflated yet.
        try {
            rootView.findViewById(R.id.adViewContainer).setVisibility(View.GONE);
        } catch (Exception x) {

        }
    }
    public void showOffers(String response) {
        try {
            // The list lives in AppConfig, so it is shared outside this fragment and is rebuilt
            // fully on each response.
            AppConfig.sectionList.clear();
            // The progress bar is looked up through the activity's view tree rather than through
            // the rootView field.
            getActivity().findViewById(R.id.progress_main).setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            // The -1 limit keeps trailing empty fields; parts[0], the text before the first '#',
            // is skipped because the loop starts at 1, so with "x#1#Title#..." the first record is
            // taken from parts[1] to parts[10] and the next one starts at parts[11].
            String[] parts = response.split("#", -1);
            Category2 content;
            // Each record in the response takes ten '#'-separated fields
            for (int i = 1; i < parts.length; i += 10) {
                content = new Category2();
                content.id = (parts[i]);
                content.title = (parts[i + 1]);
                content.marketName = (parts[i + 2]);

                try {
                    // A non-numeric page count falls back to 1 instead of dropping the
                    // record.
                    content.pageCount = (Integer.parseInt(parts[i + 3]));
                } catch (NumberFormatException ex) {
                    content.pageCount = 1;
                }
                content.thumbPath = (parts[i + 4]);

                content.promoLink = (parts[i + 5]);
                content.promoText = (parts[i + 6]);
                content.endDate = (parts[i + 7]);
                // parts[i + 8] is not read
                content.marketId = (parts[i + 9]);

                AppConfig.sectionList.add(content);
            }

            // A new adapter is set on each response instead of updating the old one.
            adapter = new OfferAdapter(AppConfig.sectionList);
            recyclerView.setAdapter(adapter);
        } catch (Exception x) {
            x.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(x);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true marks the item as selected; any other id returns false and leaves the
        // selection as it is.
        switch (item.getItemId()) {
            case R.id.menu_hotdeals:
                MainTab.instance.openHotDeals(false,"6");
                return true;
            case R.id.menu_coupons:
                MainTab.instance.openHotDeals(true,"6");
                return true;
            case R.id.menu_request_coupon:
                MainTab.instance.openCouponRequest();
                return true;
        }
        return false;
    }

    /**
     * Clears the list and notifies the adapter before reloading; adapter is null until the first
     * response arrives, and then only the reload runs.
     */
    public void onRefresh() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            AppConfig.sectionList.clear();
            if (adapter != null) adapter.notifyDataSetChanged();

            // loadOffers calls getResources, which needs the fragment to be attached to an
            // activity.
            if (getActivity() != null) {
                loadOffers();
            }
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }

    /**
     * Adds spacing around the items of a grid by splitting each gap between the two neighbouring
     * items.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // With spanCount 2 and spacing 4, column 0 gets left 4 and right 2, and column 1 gets
            // left 2 and right 4, so the outer edges get 4 and the inner gap gets 2+2; only the
            // first row gets top spacing.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // With spanCount 2 and spacing 4, column 0 gets left 0 and right 2, and column 1
                // gets left 2 and right 0, so no spacing is added on the outer edges.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // For each app-specific button, a false result from shareToApp shows a toast asking the
        // user to install that app.
        switch (v.getId()) {
            case R.id.img_mainshare_all:
                MainTab.instance.shareApp();
                break;

            case R.id.img_mainshare_face:
                if (!MainTab.instance.shareToApp("face"))
                    Toast.makeText(getActivity(), "To use this feature you need to install facebook app first", Toast.LENGTH_LONG).show();
                break;

            case R.id.img_mainshare_gplus:
                if (!MainTab.instance.shareToApp("plus"))
                    Toast.makeText(getActivity(), "To use this feature you need to install google plus app first", Toast.LENGTH_LONG).show();
                break;
            case R.id.img_mainshare_whats:
                if (!MainTab.instance.shareToApp("what"))
                    Toast.makeText(getActivity(), "To use this feature you need to install whats app app first", Toast.LENGTH_LONG).show();
                break;
            case R.id.img_mainshare_twit:
                if (!MainTab.instance.shareToApp("twi"))
                    Toast.makeText(getActivity(), "To use this feature you need to install twitter app first", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
