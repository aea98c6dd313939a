/*
 * Binds each entry of the shared AppConfig.ads list into an inflated amazon_ad row. Each row shows
 * a title, a struck-through old price, the price, optional coupon, rating and similar-item
 * sections, and a remote image loaded through MainTab.billingManager.displayImage. The row's
 * holder is passed as the image listener, so that row's progress bar hides when loading ends. Buy,
 * similar, coupon and whole-row taps each start an HttpPoster request whose reply reaches the host
 * through a tagged ResponseHandler on the main looper. Buy, similar and row taps then pass a URL
 * to openUrl, which launches an ACTION_VIEW intent through the host fragment.
 */
package app.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorneto.kwendeals.MainTab;
import com.lorneto.kwendeals.R;

import app.config.AppConfig;
import app.config.HttpPoster;
import app.config.ResponseHandler;
import app.screens.AdsFragment;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Lists AppConfig.ads; a tap logs the click on the server, then opens the item's URL.
 */
public class AmazonAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ImageLoadingListener {

    /**
     * Read from the static MainTab.instance once at construction, so it is whichever instance
     * existed when the adapter was built.
     */
    final MainTab activity;
    private DisplayImageOptions imageOptions;
    /**
     * Only the most recently bound holder; each holder hides its own progress bar when its image
     * finishes.
     */
    private AmazonViewHolder currentHolder;
    /**
     * Supplies localized strings, receives every server reply through ResponseHandler, and
     * launches the intents built in openUrl.
     */
    private AdsFragment host;

    public AmazonAdAdapter(DisplayImageOptions imageOptions, AdsFragment host) {

        this.imageOptions = imageOptions;
        this.host = host;
        activity = MainTab.instance;
    }

    /**
     * Builds an ACTION_VIEW intent for the URL and asks the host to start it. If the host throws
     * ActivityNotFoundException, one more fresh ACTION_VIEW intent for the same URL is tried. Any
     * exception escaping that, including a second ActivityNotFoundException, is printed and
     * recorded in Crashlytics rather than thrown, so a tap handler calling this never sees it.
     */
    public void openUrl(String url) {

        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                host.openIntent(intent);
            } catch (ActivityNotFoundException ex) {
                host.openIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared static list on every call, so the list must not change size without the
        // adapter being notified.
        return AppConfig.ads.size();
    }

    /**
     * Holds the views of one ad row and is also that row's image-loading listener, so the spinner
     * it hides belongs to the row the image was loaded into.
     */
    public static final class AmazonViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, ImageLoadingListener {

        TextView titleView;
        TextView oldPriceView;
        TextView priceView;
        LinearLayout couponLayout;
        RatingBar ratingBar;
        TextView ratingCountView;
        TextView buyView;
        TextView couponView;
        LinearLayout buyButton;
        LinearLayout similarButton;
        LinearLayout ratingBarLayout;
        TextView fromView;
        ImageView imageView;
        ProgressBar progressBar;

        /**
         * Replaced on every bind; onClick dereferences it, so the row must have been bound before
         * it can be clicked.
         */
        private OnOfferClickListener clickListener;

        public AmazonViewHolder(View view) {
            super(view);


            titleView = (TextView) view.findViewById(R.id.txt_amazon_title);
            oldPriceView = (TextView) view.findViewById(R.id.txt_amazon_oldprice);
            priceView = (TextView) view.findViewById(R.id.txt_amazon_price);
            ratingCountView = (TextView) view.findViewById(R.id.txt_amazon_ratingCounter);
            buyView = (TextView) view.findViewById(R.id.txt_amazon_buy);
            couponView = (TextView) view.findViewById(R.id.txt_amazon_coupon);
            buyButton = (LinearLayout) view.findViewById(R.id.btn_amazon_buy);
            similarButton = (LinearLayout) view.findViewById(R.id.btn_amazon_similar);
            ratingBarLayout = (LinearLayout) view.findViewById(R.id.lay_ratingBar_amazon);
            couponLayout = (LinearLayout) view.findViewById(R.id.layout_amazon_coupon);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar_amazon);
            imageView = (ImageView) view.findViewById(R.id.img_amazon);
            fromView = (TextView) view.findViewById(R.id.txt_amazon_from);

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar_amazon);
            titleView.setTypeface(MainTab.arabicTypeface);

            // The whole row is clickable; taps go to clickListener, which the adapter sets in
            // onBindViewHolder.
            view.setOnClickListener(this);
        }

        @Override
        public void onLoadingStarted(String s, View view) {

        }

        public void setClickListener(OnOfferClickListener clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * Success, failure and cancellation all end loading the same way: this row's spinner is
         * hidden.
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

        @Override
        public void onClick(View v) {

            // Passes the holder's live adapter position, which can differ from the position
            // captured when the row was bound, with isLongClick always false.
            clickListener.onItemClick(v, getAdapterPosition(), false);
        }
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only ever reused
     * for the same position; onCreateViewHolder ignores the type and inflates the same layout each
     * time.
     */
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
     * These adapter-level callbacks act on currentHolder, not on the view passed in; any
     * exception, such as a null currentHolder before the first bind, is printed and swallowed.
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

    /**
     * The final position is captured by the click listeners below, which read AppConfig.ads again
     * at click time.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        currentHolder = (AmazonViewHolder) viewHolder;
        currentHolder.titleView.setTypeface(MainTab.arabicTypeface);
        currentHolder.titleView.setText(AppConfig.ads.get(position).title);

        currentHolder.oldPriceView.setText(AppConfig.ads.get(position).oldPrice + " " + host.getString(R.string.currency));
        // OR-ing keeps the view's existing paint flags and adds only the strike-through.
        currentHolder.oldPriceView.setPaintFlags(currentHolder.oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Hidden only for the exact strings "0" and "0.0"; any other text, such as "0.00", is
        // still shown with the currency.
        if (AppConfig.ads.get(position).oldPrice.equals("0") || AppConfig.ads.get(position).oldPrice.equals("0.0"))
            currentHolder.oldPriceView.setVisibility(View.GONE);

        currentHolder.priceView.setText(AppConfig.ads.get(position).price + " " + host.getString(R.string.currency));
        // Any couponId other than "0" reveals the coupon section; this method only ever shows it
        // and never hides it.
        if (!AppConfig.ads.get(position).couponId.equals("0")) {
            currentHolder.couponLayout.setVisibility(View.VISIBLE);
        }
        // The rating block appears only when ratingCount is neither "0" nor empty. A rating string
        // that Float cannot parse falls back to 4 stars: "4.5" gives 4.5, while "n/a" gives 4.
        if (!AppConfig.ads.get(position).ratingCount.equals("0") && !AppConfig.ads.get(position).ratingCount.equals("")) {
            currentHolder.ratingBarLayout.setVisibility(View.VISIBLE);
            currentHolder.ratingCountView.setText("(" + AppConfig.ads.get(position).ratingCount + ")");
            try {
                currentHolder.ratingBar.setRating(new Float(AppConfig.ads.get(position).rating));
            } catch (NumberFormatException e) {
                currentHolder.ratingBar.setRating(4f);
            }
        }
        // The similar-items button is shown only when similarUrl is non-empty.
        if (!AppConfig.ads.get(position).similarUrl.equals(""))
            currentHolder.similarButton.setVisibility(View.VISIBLE);

        String imageUrl;

        // The path is baseUrl, then the amz_ph_url resource, then the ad id, then ".jpg". For
        // example, an id of 42 ends the URL in "42.jpg".
        imageUrl = AppConfig.baseUrl + MainTab.instance.getResources().getString(R.string.amz_ph_url) + AppConfig.ads.get(position).id + ".jpg";

        try {
            // The holder is the listener, so its own spinner hides on completion. If starting the
            // load throws, the error is printed and the row stays bound without an image.
            MainTab.billingManager.displayImage(imageUrl, currentHolder.imageView, imageOptions, currentHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        currentHolder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logging request is started before openUrl and carries the ad id and
                // AppConfig.EN. Its reply goes to the host under the "ad_increment" tag on the
                // main looper.
                new HttpPoster(new ResponseHandler(host, "ad_increment", Looper.getMainLooper())).loadText(AppConfig.baseUrl + host.getString(R.string.amz_url) + "ad_incr.php?id=" + AppConfig.ads.get(position).id + "&en=" + AppConfig.EN);

                openUrl(AppConfig.ads.get(position).buyUrl);
            }
        });

        currentHolder.similarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Differs from the buy request only in the sim=1 parameter and the "ad_similar"
                // tag, and it opens similarUrl instead of buyUrl.
                new HttpPoster(new ResponseHandler(host, "ad_similar", Looper.getMainLooper())).loadText(AppConfig.baseUrl + host.getString(R.string.amz_url) + "ad_incr.php?sim=1&id=" + AppConfig.ads.get(position).id + "&en=" + AppConfig.EN);
                openUrl(AppConfig.ads.get(position).similarUrl);
            }
        });

        currentHolder.couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the couponId, not the ad id, to coupon.php and opens no URL. The tapped ad
                // is stored in the static AdsFragment.selectedAd.
                new HttpPoster(new ResponseHandler(host, "ad_coupon", Looper.getMainLooper())).loadText(AppConfig.baseUrl + host.getString(R.string.amz_url) + "coupon.php?cid=" + AppConfig.ads.get(position).couponId + "&en=" + AppConfig.EN);
                AdsFragment.selectedAd = AppConfig.ads.get(position);
            }
        });

        // The onItemClick position parameter shadows the bound position, so the lookup uses the
        // holder's live position. Otherwise it mirrors the buy button: same logging request, then
        // buyUrl.
        currentHolder.setClickListener(new OnOfferClickListener() {
            @Override
            public void onItemClick(View view, int position, boolean isLongClick) {

                new HttpPoster(new ResponseHandler(host, "ad_increment", Looper.getMainLooper())).loadText(AppConfig.baseUrl + host.getString(R.string.amz_url) + "ad_incr.php?id=" + AppConfig.ads.get(position).id + "&en=" + AppConfig.EN);
                openUrl(AppConfig.ads.get(position).buyUrl);

            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.amazon_ad, parent, false);

        return new AmazonViewHolder(view);
    }
}
