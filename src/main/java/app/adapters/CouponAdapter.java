/*
 * Lists AppConfig.promoList as coupon cards, each with a title, the first two characters of its
 * code, an optional surprise badge and a JPG whose progress bar hides when loading ends. A tap on
 * the card or its image runs showCoupon. That logs a "Coupon" analytics event and sends a
 * coupon.php request tagged "coupon_incr". It then stores the coupon in the static
 * AdsFragment.selectedCoupon and starts CouponDialog.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorneto.kwendeals.CouponDialog;
import com.lorneto.kwendeals.MainTab;
import com.lorneto.kwendeals.R;

import app.config.AppConfig;
import app.config.HttpPoster;
import app.config.ResponseHandler;
import app.screens.AdsFragment;
import app.screens.CouponListFragment;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ImageLoadingListener {

    /**
     * Stays null if FirebaseAnalytics.getInstance threw in the constructor; showCoupon checks for
     * null before logging.
     */
    private FirebaseAnalytics analytics;
    private DisplayImageOptions imageOptions;
    /**
     * Last holder bound; each holder hides its own progress bar when its image finishes.
     */
    private CouponViewHolder currentHolder;
    private CouponListFragment host;

    public CouponAdapter(DisplayImageOptions imageOptions, CouponListFragment host) {

        this.imageOptions = imageOptions;
        this.host = host;
        try {
            // Any exception here is printed and leaves analytics null, so coupons still open
            // without logging.
            analytics = FirebaseAnalytics.getInstance(host.getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return AppConfig.promoList.size();
    }

    /**
     * The steps run in order: analytics event, server request, static selection, then the dialog.
     * The selection is written before startActivity. host.getActivity() must be non-null at click
     * time because it builds and starts the intent.
     */
    private void showCoupon(int position) {

        Bundle params = new Bundle();
        params.putString("cid", AppConfig.promoList.get(position).id);
        if (analytics != null) {
            analytics.logEvent("Coupon", params);
        }

        // The reply reaches the host under the "coupon_incr" tag on the main looper. The URL
        // carries the coupon id and AppConfig.EN.
        new HttpPoster(new ResponseHandler(host, "coupon_incr", Looper.getMainLooper())).loadText(AppConfig.baseUrl + host.getString(R.string.amz_url) + "coupon.php?cid=" + AppConfig.promoList.get(position).id + "&en=" + AppConfig.EN);
        AdsFragment.selectedCoupon = AppConfig.promoList.get(position);
        Intent myIntent = new Intent(host.getActivity(),
                CouponDialog.class);
        host.getActivity().startActivity(myIntent);
    }

    /**
     * This holder is not a click listener itself; onBindViewHolder wires clicks onto couponLayout
     * and imageView.
     */
    public static final class CouponViewHolder extends RecyclerView.ViewHolder implements
            ImageLoadingListener {

        TextView titleView;
        TextView codeView;

        LinearLayout couponLayout;
        LinearLayout surpriseLayout;
        ImageView imageView;
        ProgressBar progressBar;

        public CouponViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.txt_coupon_title);
            codeView = (TextView) view.findViewById(R.id.txt_coupon_code);
            couponLayout = (LinearLayout) view.findViewById(R.id.layout_coupon);
            surpriseLayout = (LinearLayout) view.findViewById(R.id.layout_surprise);
            imageView = (ImageView) view.findViewById(R.id.img_coupon);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar_coupon);
            titleView.setTypeface(MainTab.arabicTypeface);

        }

        @Override
        public void onLoadingStarted(String s, View view) {

        }

        /**
         * Success, failure and cancellation each hide only this card's spinner.
         */
        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason loadFailure) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onLoadingStarted(String s, View view) {

    }

    /**
     * Acts on currentHolder rather than the view passed in. If currentHolder is still null before
     * any bind, the exception is printed and ignored.
     */
    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        try {
            currentHolder.progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason loadFailure) {
        try {
            currentHolder.progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
        try {
            currentHolder.progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // Stored so the adapter-level image callbacks can reach the most recently bound card.
        currentHolder = (CouponViewHolder) viewHolder;
        currentHolder.titleView.setTypeface(MainTab.arabicTypeface);
        currentHolder.titleView.setText(AppConfig.promoList.get(position).title);
        // The badge is shown when surprise is true; this method never hides it.
        if (AppConfig.promoList.get(position).surprise)
            currentHolder.surpriseLayout.setVisibility(View.VISIBLE);
        currentHolder.codeView.setTypeface(MainTab.arabicTypeface);
        // Precondition: the code has at least two characters, or substring throws from this bind.
        // For example, "SAVE20" displays as "SA".
        currentHolder.codeView.setText(AppConfig.promoList.get(position).code.substring(0, 2));

        String imageUrl;

        // The URL is baseUrl, then the amz_code_url resource, then the coupon id, then ".jpg".
        imageUrl = AppConfig.baseUrl + MainTab.instance.getResources().getString(R.string.amz_code_url) + AppConfig.promoList.get(position).id + ".jpg";

        try {
            // The card's holder is the listener, so the card hides its own spinner; an exception
            // while starting the load is printed only.
            MainTab.billingManager.displayImage(imageUrl, currentHolder.imageView, imageOptions, currentHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The card and the image both call showCoupon with the bound position, so either tap opens
        // the same coupon.
        currentHolder.couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCoupon(position);
            }
        });

        currentHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCoupon(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.coupon, parent, false);

        return new CouponViewHolder(view);
    }
}
