/*
 * Shows every coupon from the shared static AppConfig.promoList in a staggered grid. The list is
 * fetched from the server only when it is empty, so coupons loaded once are reused by later views.
 * The "all_coupons" reply is appended to the list by parseCoupons, which then rebinds a fresh
 * adapter. Back presses go to the home screen while this fragment is active.
 */
package app.screens;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorneto.kwendeals.MainTab;
import com.lorneto.kwendeals.R;

import app.adapters.CouponAdapter;
import app.config.AppConfig;
import app.config.HttpPoster;
import app.config.ResponseHandler;
import app.models.Coupon;

public class CouponListFragment extends Fragment {

    private CouponAdapter adapter;

    /**
     * Reponse handler to handle the server response
     */
    private ResponseHandler callbackHandler = new ResponseHandler(this, "all_coupons", Looper.getMainLooper());

    private RecyclerView recyclerView;

    private StaggeredGridLayoutManager layoutManager;

    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    /**
     * Store the root fragment view
     */
    View rootView;

    /**
     * Masks the size bits of screenLayout, so LARGE and XLARGE screens both count as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press returns to the home screen
        this.requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                MainTab.instance.openHome(false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*
        Setup and display the options for this layout
         */
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().
                showImageForEmptyUri(R.drawable.ic_empty).
                showImageOnFail(R.drawable.ic_error).
                cacheInMemory(false).
                cacheOnDisk(false).
                considerExifParams(true).
                displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).build();

        rootView = inflater.inflate(R.layout.fragment_coupon, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_amazon);
        // Two columns on a phone in portrait; three on a tablet or in landscape, e.g. a phone
        // turned sideways gets three.
        int columns = 2;

        if (isTablet(rootView.getContext()) || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columns = 3;
        }

        layoutManager = new StaggeredGridLayoutManager(columns,StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());



        // The list is static, so a recreated view skips the request and shows the coupons already
        // held.
        if (AppConfig.promoList.size() == 0) {

            final HttpPoster poster = new HttpPoster(callbackHandler);
            poster.loadText(AppConfig.baseUrl + getResources().getString(R.string.amz_url) + "coupons.php?en=" +
                    AppConfig.EN);
        }

        // The adapter is bound at once even while a fetch is pending; parseCoupons binds a new one
        // when the reply arrives.
        adapter = new CouponAdapter(imageOptions, this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();



        return rootView;


    }

    /**
     * Handles the "all_coupons" response. Field 0 of the split is skipped, then each coupon takes
     * five fields in turn. For "x#1#A#cond#url#C1", one coupon is added with id "1" and code "C1".
     * A trailing partial record throws inside the loop. The complete records before it stay
     * appended, but the adapter is not rebound.
     */
    public void parseCoupons(String params) {
        try {
            // Fields are separated by '#', five fields per coupon
            String[] parts = params.split("#");

            for (int t = 1; t < parts.length; t += 5) {
                Coupon coupon = new Coupon();
                coupon.id = parts[t];
                coupon.title = parts[t + 1];
                coupon.conditions = parts[t + 2];
                coupon.buyUrl = parts[t + 3];
                coupon.code = parts[t + 4];


                AppConfig.promoList.add(coupon);
            }


            // Rebinding is reached only when every record parsed without error.
            adapter = new CouponAdapter(imageOptions, this);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            // The exception is logged and recorded, not rethrown, so the caller never sees a parse
            // failure.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }



}
