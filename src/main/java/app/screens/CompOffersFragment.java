package app.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorneto.kwendeals.MainTab;
import com.lorneto.kwendeals.OfferActivity;
import com.lorneto.kwendeals.R;

import java.util.Vector;

import app.adapters.OfferListAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import app.config.AppConfig;
import app.config.HttpPoster;
import app.config.ResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import app.models.Category2;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Lists the offers for the company id and title set in the static fields before this fragment is
 * created; these fields are shared by every instance.
 */
public class CompOffersFragment extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    RecyclerView recyclerView;
    View rootView;
    ResponseHandler handler = new ResponseHandler(this, "comp_offers", Looper.getMainLooper());

    public static String title;
    public static String companyId;
    public Vector<Category2> offers = new Vector<Category2>();

    DisplayImageOptions options;

    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_comp_offers, container, false);

        // Any exception from the top-banner setup is swallowed so the screen still builds.
        try {
            if (AppConfig.showBannerTop) {
                initAds();
            }
        } catch (Exception e) {
        }
        ((TextView) rootView.findViewById(R.id.txt_title)).setTypeface(MainTab.arabicTypeface);
        ((TextView) rootView.findViewById(R.id.txt_title)).setText(title + " Offers");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_offersList);
        LinearLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();

        // Minutes since the banner was last clicked.
        long diff = (System.currentTimeMillis() - AppConfig.lastBannerClickTime) / (60 * 1000);
        // The banner is shown only after more than adLimit whole minutes since lastBannerClickTime;
        // integer division truncates, so 90 seconds counts as 1 minute.
        if (AppConfig.bannersEnabled && diff > AppConfig.adLimit) {
            showBannerAd();
        }

        String sessionKey = AppConfig.sessionKey;
        // The session key is set up before the request, because it is sent as the mz parameter.
        if (sessionKey == null || sessionKey.length() == 0) {
            AppConfig.initCipher();
        }
        Uri.Builder paramsBuilder = new Uri.Builder()
                .appendQueryParameter("pn", AppConfig.encryptedPackageName)
                .appendQueryParameter("md", companyId)
                .appendQueryParameter("link", "true")
                .appendQueryParameter("en", AppConfig.EN)
                .appendQueryParameter("mz", AppConfig.sessionKey);

        new HttpPoster(handler)
                .postForm(AppConfig.baseUrl + getResources().getString(R.string.url) + "/andr2023/comp_offers_en.php?", paramsBuilder);
        return rootView;
    }

    private AdSize buildAdSize() {

        // Determine the screen width (less decorations) to use for the ad width.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        MainTab.instance.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Converts the width from pixels to dp; for example, 1080 px at density 3.0 gives 360.
        int adWidth = (int) (displayMetrics.widthPixels / getResources().getDisplayMetrics().density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

    /**
     * Makes sure the ad loads only once, because the global layout listener is never removed and
     * fires on every layout pass.
     */
    private boolean adLoaded = false;

    /**
     * Builds the banner only when navState is 0; the finally block calls toggleNavState on every
     * call, which may flip it for the next screen.
     */
    private void showBannerAd() {
        LinearLayout listLayout = (LinearLayout) rootView.findViewById(R.id.layout_comp_off_list);

        try {
            if (AppConfig.navState == 0) {
                if (AppConfig.bannersEnabled) {
                    adView = new AdView(getContext());
                    adLoaded = false;
                    listLayout.addView(adView);
                    // Load the ad once the layout has been laid out, so its width is known.
                    listLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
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
                            listLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // On a failed load with a positive adLimit, lastBannerClickTime is reset
                            // to now, which hides banners for the next adLimit minutes and saves
                            // that timestamp.
                            if (AppConfig.adLimit > 0) {
                                AppConfig.lastBannerClickTime = System.currentTimeMillis();
                                AppConfig.saveAdClicks(MainTab.instance);
                                listLayout.setVisibility(View.GONE);
                            }
                            AppConfig.logClick("SelectedStoreBanner");
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppConfig.toggleNavState();
        }

    }

    /**
     * Runs after layout so buildAdSize sees the final window width.
     */
    private void loadBannerAd() {
        adView.setAdUnitId(AppConfig.bannerAdUnit);
        AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Destroying the ad here, with pause and resume below, ties its lifetime to the fragment's
     * view.
     */
    @Override
    public void onDestroyView() {
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    private void initAds() {}

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Called with the server reply; it hides the spinner and replaces the list with the offers.
     */
    public void parseOffers(String responseText) {
        try {
            rootView.findViewById(R.id.progress_comp_offers).setVisibility(View.GONE);

            // The response holds one offer per ten '#'-separated fields, after a leading field.
            String[] details = responseText.split("#", -1);
            offers.clear();
             // Each record takes ten fields starting at index 1, so for 21 fields there are two
             // offers at 1 and 11. A partial last record throws, and the catch then skips building
             // the adapter.
             for (int ii = 1; ii < details.length; ii += 10) {
                Category2 offer = new Category2();
                offer.title = details[ii];
                offer.thumbPath = details[ii+1];
                offer.promoText = details[ii+2];
                try {
                    offer.pageCount = Integer.parseInt(details[ii+3]);
                } catch (NumberFormatException e) {
                    // A page count that is not a number defaults to 1.
                    offer.pageCount = 1;
                }
                offer.promoLink = details[ii+4];
                // details[ii+5] (the start date) is not read
                offer.endDate = details[ii+6];
                offer.id = details[ii+7];
                offer.marketId = details[ii+8];
                offer.marketName = details[ii+9];
                offers.add(offer);
            }
             // offers is cleared before parsing, so a second reply replaces
             // the first set.
             OfferListAdapter adapter = new OfferListAdapter(getContext(), offers, options);

            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // With the top banner on and MainTab inactive, list position 2 is the banner slot: it is
        // ignored, and later positions shift down by one to index offers.
        if (AppConfig.showBannerTop && !MainTab.isActive) {
            if (position == 2)
                return;
            if (position >= 3)
                position--;

        }

        Intent offerIntent = new Intent(getContext(), OfferActivity.class);
        offerIntent.putExtra("selected_offer",
                offers.get(position));
        startActivity(offerIntent);
    }
}
