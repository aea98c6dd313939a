/*
 * Shows companies in a horizontally scrolling three-row grid backed by CompanyAdapter and the
 * shared AppConfig.itemList, with an optional adaptive banner ad. onCreateView builds the grid and
 * decides on the banner from the time since the last banner click. It then either posts a request
 * to the companies endpoint or, when itemList already has entries, shows them at once.
 * parseCompanies takes the response text, appends name and id pairs to itemList and attaches a new
 * adapter. The banner loads after the first layout pass and is paused, resumed and destroyed with
 * the fragment's lifecycle.
 */
package app.screens;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorneto.kwendeals.MainTab;
import com.lorneto.kwendeals.R;

import app.adapters.CompanyAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import app.config.AppConfig;
import app.config.HttpPoster;
import app.config.ResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import app.models.Product;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class CompaniesFragment extends Fragment implements View.OnClickListener {
    RecyclerView recyclerView;
    View rootView;
    /**
     * Bound to the main looper and given this fragment, so replies passed through it are handled
     * on the main thread.
     */
    ResponseHandler handler = new ResponseHandler(this, "companies", Looper.getMainLooper());
    /**
     * Replaced by a new CompanyAdapter each time the cached list is shown or a reply is parsed.
     */
    CompanyAdapter adapter;

    DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enabled from the start, so this callback takes back presses and opens the home tab
        // instead of the default back handling.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                MainTab.instance.openHome(false);
            }
        };
        // Passing this fragment as the lifecycle owner makes the callback active only while the
        // fragment is started and removes it when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_categories_grid, container, false);

        try {
            // The spinner stays visible until the list is ready. A missing view makes findViewById
            // return null, and the resulting exception is only printed.
            rootView.findViewById(R.id.progress_companies).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_comps);
        // As in the affiliate grid, span 3 with HORIZONTAL orientation gives three rows, so
        // position 7 sits in column 2, row 1.
        LinearLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);

        // No memory or disk cache is used for company images. Empty URIs show ic_empty and
        // failures show ic_error.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // Minutes since the banner was last clicked.
        long diff = (System.currentTimeMillis() - AppConfig.lastBannerClickTime) / (60 * 1000);
        // Same banner rule as the offers screen: more than adLimit whole minutes since
        // lastBannerClickTime.
        if (AppConfig.bannersEnabled && diff > AppConfig.adLimit) {
            // Example: with adLimit 5, a click 6 minutes ago gives diff 6, which is greater than
            // 5, so a banner is shown. A click 5 minutes 59 seconds ago gives 5, so none is shown.
            showBannerAd();
        }

        // Companies are fetched only once; later views reuse the cached list.
        if (AppConfig.itemList.size() == 0) {
            String sessionKey = AppConfig.sessionKey;
            if (sessionKey == null || sessionKey.length() == 0) {
                AppConfig.initCipher();
            }
            // Reads AppConfig.sessionKey again instead of the local copy, so a key just created by
            // initCipher is the one sent as mz.
            Uri.Builder paramsBuilder = new Uri.Builder()
                    .appendQueryParameter("pn", AppConfig.encryptedPackageName)
                    .appendQueryParameter("en", AppConfig.EN)
                    .appendQueryParameter("mz", AppConfig.sessionKey);

            // HttpPoster is given handler for the reply. The endpoint is built from baseUrl and
            // the url string resource, and the spinner stays up until parseCompanies hides it.
            new HttpPoster(handler)
                    .postForm(AppConfig.baseUrl + getResources().getString(R.string.url) + "/andr2023/companies_en.php?", paramsBuilder);
        } else {
            try {
                // No request is pending here, so the spinner goes away at once.
                rootView.findViewById(R.id.progress_companies).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new adapter is needed because the RecyclerView is new with each created view.
            adapter = new CompanyAdapter(options);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();


        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // adView exists only once showBannerAd has built one, so onResume, onPause and
        // onDestroyView each check it for null.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The banner's container goes with the view, so the ad is destroyed here. The field still
        // points at the destroyed instance until showBannerAd assigns a new one.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
    }

    private AdView adView;

    /**
     * Adds a new AdView to the container and defers loading to a global layout callback. That
     * listener stays registered and fires on later layout passes, so adLoaded limits it to one
     * load. The finally block calls toggleNavState on every call, whether a banner was built or an
     * exception was caught and recorded to Crashlytics.
     */
    public void showBannerAd() {
        try {
            RelativeLayout adContainer = (RelativeLayout) rootView.findViewById(R.id.FBADContainer3);
            if (AppConfig.bannersEnabled) {
                adView = new AdView(getContext());
                // Reset before the listener is registered, so each new AdView gets exactly one
                // load.
                adLoaded = false;
                adContainer.addView(adView);
                // Load the ad once the layout has been laid out, so its width is known.
                adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!adLoaded) {
                            adLoaded = true;
                            loadBannerAd();
                        }
                    }
                });
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The container is made visible only after an ad has arrived.
                        adContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // With a positive adLimit, a failed load counts like a click.
                        // lastBannerClickTime becomes now and is saved, so later views skip the
                        // banner for the next adLimit minutes, and the empty container is hidden.
                        // With adLimit 0 or less, nothing changes but the logging.
                        if (AppConfig.adLimit > 0) {
                            AppConfig.lastBannerClickTime = System.currentTimeMillis();
                            AppConfig.saveAdClicks(MainTab.instance);
                            adContainer.setVisibility(View.GONE);
                        }
                        // The StoresBanner event is logged on every failed load, whatever adLimit
                        // is.
                        AppConfig.logClick("StoresBanner");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            AppConfig.toggleNavState();
        }

    }
    /**
     * Set by the layout listener and reset by showBannerAd, so repeated layout passes trigger no
     * further loads.
     */
    private boolean adLoaded = false;

    /**
     * Runs from the layout callback, so the container has been laid out. The ad unit and size are
     * set before loadAd, as the ads SDK requires.
     */
    private void loadBannerAd() {
        adView.setAdUnitId(AppConfig.bannerAdUnit);
        AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private AdSize buildAdSize() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        MainTab.instance.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = getResources().getDisplayMetrics().density;
        // Converts the window width from pixels to dp for the adaptive size. For example, 1080 px
        // at density 2.75 gives 392.7, which is truncated to 392 dp.
        int adWidth = (int) (displayMetrics.widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

    /**
     * Results are appended to itemList without clearing it, so each parsed reply adds to the
     * cached list.
     */
    public void parseCompanies(String responseText) {
        try {
            // The response holds name/id pairs separated by commas, after a leading field.
            String[] details = responseText.split(",");
            // Starts at index 1 and steps by 2. For "x,Shop A,12,Shop B,17", this yields Shop A
            // with id 12 and Shop B with id 17. A trailing name with no id throws, which leaves
            // the earlier pairs added but sets no new adapter.
            for (int ii = 1; ii < details.length; ii += 2) {
                Product item = new Product();
                item.name = details[ii];
                item.id = details[ii + 1];
                AppConfig.itemList.add(item);
            }
            adapter = new CompanyAdapter(options);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        try {
            // This runs in its own try, so the spinner is hidden even when parsing failed.
            rootView.findViewById(R.id.progress_companies).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
