package app.screens;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorneto.kwendeals.CouponDialog;
import com.lorneto.kwendeals.R;

import java.util.Vector;

import app.adapters.AmazonAdAdapter;
import app.config.AppConfig;
import app.config.HttpPoster;
import app.config.ResponseHandler;
import app.models.Ad;
import app.models.Coupon;

/**
 * Ad grid for one category. Ads live in the static AppConfig.ads, which every instance
 * shares.
 */
public class AdsFragment extends Fragment {

    /**
     * Category whose ads are loaded
     */
    String category = "6";

    /**
     * A reference to this fragment to be used instide the adapter
     */
    private AdsFragment selfRef = this;

    /**
     * Reponse handler to handle the server response
     * Each reload makes a new one, and only the newest one's reply is parsed.
     */
    public ResponseHandler callbackHandler = new ResponseHandler(this, "Amazon", Looper.getMainLooper());

    private RecyclerView recyclerView;

    private StaggeredGridLayoutManager layoutManager;

    private AmazonAdAdapter adsAdapter;

    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    private Vector<Button> tabButtons = new Vector<Button>();

    /**
     * Store the root fragment view
     */
    private View rootView;

    /**
     * Set in onCreateView. reloadAds reuses it when it builds a new layout manager.
     */
    private int columns = 2;

    public AdsFragment() {
    }

    int selectedTab = 0;

    /**
     * affFragment is not stored; only the category is kept.
     */
    public AdsFragment(DealsMenuFragment affFragment, String category) {
        this.category = category;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_coupon, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_amazon);
        // Reset before the check, so a later rotation back to portrait on a phone gives 2 columns
        // again.
        columns = 2;

        if (isTablet(rootView.getContext()) || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columns = 3;
        }

        layoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        /*
        Setup the image display options
         */
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().
                showImageForEmptyUri(R.drawable.ic_empty).
                showImageOnFail(R.drawable.ic_error).
                cacheInMemory(false).
                cacheOnDisk(false).
                considerExifParams(true).
                displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).build();

        // Fetches only when the shared list is empty. DealsMenuFragment empties it on every view
        // creation, so this normally fetches.
        if (AppConfig.ads.size() == 0) {

            final HttpPoster poster = new HttpPoster(callbackHandler);
            poster.loadText(AppConfig.baseUrl + getResources().getString(R.string.amz_url) + "ads.php?adsver=2&cat=" + category + "&en=" +
                    AppConfig.EN);
        }

        adsAdapter = new AmazonAdAdapter(imageOptions, this);
        recyclerView.setAdapter(adsAdapter);
        adsAdapter.notifyDataSetChanged();


        return rootView;


    }

    /**
     * The list is cleared right after the request is sent. The response arrives through the main
     * looper after this method returns, so the new ads land in the emptied list. The grid shows
     * empty until then. The category argument is not written to the category field.
     */
    public void reloadAds(String category) {
        callbackHandler = new ResponseHandler(selfRef, "Amazon", Looper.getMainLooper());
        final HttpPoster poster = new HttpPoster(callbackHandler);
        poster.loadText(AppConfig.baseUrl + getResources().getString(R.string.amz_url) + "ads.php?adsver=2&cat=" + category + "&en=" +
                AppConfig.EN);

        AppConfig.ads.clear();
        adsAdapter = new AmazonAdAdapter(imageOptions, selfRef);
        layoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);

        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adsAdapter);
        adsAdapter.notifyDataSetChanged();


    }


    /**
     * Parse the ads returned by the web service, ten '#'-separated fields per ad
     */
    public void parseAds(String params) {
        // Handles the "Amazon" response. Field 0 is skipped, then each ad takes ten consecutive
        // fields, so "x" followed by 20 fields gives two ads. A trailing partial record throws and
        // is caught, leaving the complete ads appended but the adapter not rebound.
        try {
            String[] parts = params.split("#", -1);

            for (int t = 1; t < parts.length; t += 10) {
                Ad ad = new Ad();
                ad.id = parts[t];
                ad.title = parts[t + 1];
                // parts[t + 2] is not read: the image is named by the id
                ad.buyUrl = parts[t + 3];
                ad.price = parts[t + 4];
                ad.oldPrice = parts[t + 5];
                ad.couponId = parts[t + 6];
                ad.similarUrl = parts[t + 7];
                ad.rating = parts[t + 8];
                ad.ratingCount = parts[t + 9];

                // Appends to the shared list; clearing is left to reloadAds and DealsMenuFragment.
                AppConfig.ads.add(ad);
            }


            adsAdapter = new AmazonAdAdapter(imageOptions, this);
            recyclerView.setAdapter(adsAdapter);
            adsAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Opens an ad's link; an ActivityNotFoundException reaches the caller.
     */
    public void openIntent(Intent intent) {
        startActivity(intent);
    }

    /**
     * Keep track of selected Ad
     */
    public static Ad selectedAd;

    /**
     * Keep track of selected coupon
     */
    public static Coupon selectedCoupon;

    /**
     * Open the coupon dialog after storing the given details in selectedCoupon
     * @param couponDetails String contains the coupon details
     */
    public void openAdDetail(String couponDetails) {
        // Needs at least four '#'-separated fields (1 id, 2 conditions, 3 code); fewer throw here and
        // nothing catches it. selectedCoupon is set before the dialog starts so the dialog can
        // read it.
        String[] parts = couponDetails.split("#");
        selectedCoupon = new Coupon();
        selectedCoupon.id = parts[1];
        selectedCoupon.conditions = parts[2];
        selectedCoupon.code = parts[3];
        startActivity(new Intent(getContext(), CouponDialog.class));

    }



}
