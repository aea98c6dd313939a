/*
 * Feeds a RecyclerView of offers from a Vector of Category2. When AppConfig.splashEnabled or
 * AppConfig.tabAdsEnabled is on and there are at least adRowPosition offers, it inserts a native
 * ad row at adRowPosition. The view type equals the position, which lets onCreateViewHolder give
 * that one row an AdViewHolder that loads its own ad. onBindViewHolder maps every other row back
 * to an offer index, fills in title, page count, days left and thumbnail, and sets a click
 * listener that opens CatalogActivity for that offer. Strings, colors and activity starts go
 * through MainTab.instance.
 */
package app.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorneto.kwendeals.CatalogActivity;
import com.lorneto.kwendeals.MainTab;
import com.lorneto.kwendeals.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import app.config.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import app.models.Category2;

/**
 * Main offers adapter. When splash or tab ads are on and the list holds at least adRowPosition
 * offers, it inserts one extra row at position adRowPosition.
 */
public class OfferAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's Vector is kept itself, not a copy, and rows read it at bind time.
     */
    private Vector<Category2> offers;
    /**
     * Image options are built once: placeholder drawables for empty URIs and failures, memory and
     * disk caching, clearing the view before each load, and no scaling.
     */
    private DisplayImageOptions imageOptions;



    public OfferAdapter(Vector<Category2> modelData) {
        super();
        // A null list is rejected here, since getItemCount and every bind dereference it.
        if (modelData == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }
        this.offers = modelData;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
                .cacheOnDisk(true).resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.NONE)
                .displayer(new SimpleBitmapDisplayer()).build();
    }

    @Override
    public int getItemCount() {
        // Example: with adRowPosition 3 and tab ads on, 3 offers give 4 rows with the ad last, and
        // 2 offers give 2 rows with no ad.
        if (offers.size() >= AppConfig.adRowPosition) {
            if (AppConfig.splashEnabled) {
                return offers.size() + 1;

            } else {
                if (AppConfig.tabAdsEnabled) {
                    return offers.size() + 1;
                } else {
                    return offers.size();
                }


            }
        } else {
            return offers.size();
        }

    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, which is how onCreateViewHolder
        // singles out the ad row.
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 int pos) {
        int position=pos;
        // With ads on, positions are shifted by one, but only for rows after adRowPosition. The check
        // below cancels the shift for earlier rows.
        if (AppConfig.splashEnabled || AppConfig.tabAdsEnabled) {

            position = pos - 1;

        }


        // Example with adRowPosition 3 and ads on: rows 0 to 2 bind offers 0 to 2, row 3 is the ad
        // and is left to its AdViewHolder, and rows 4 and 5 bind offers 3 and 4. With ads off,
        // position stays equal to pos for every row.
        Boolean isShowOffer = true;
        if (holder.getLayoutPosition() < AppConfig.adRowPosition) {
            position = pos;
            isShowOffer = true;

        } else if (holder.getLayoutPosition() == AppConfig.adRowPosition && (AppConfig.splashEnabled || AppConfig.tabAdsEnabled)) {
            isShowOffer = false;

        }
        if (isShowOffer) {
            MainOfferViewHolder offerHolder = (MainOfferViewHolder) holder;


            offerHolder.title
                    .setText(offers.get(position).title);

            // The placeholder is set before the thumbnail load starts, so the holder does not keep
            // showing an earlier picture while the thumbnail loads.
            offerHolder.image
                    .setImageResource(R.drawable.emp);

            offerHolder.pages
                    .setText((offers.get(position).pageCount) + "");

            // endDate must be in yyyy-MM-dd form. It parses to midnight at the start of that day
            // in the device's time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {

                float remainingDays = (((sdf.parse(offers.get(position).endDate))
                        .getTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24f));
                // remainingDays is the time from now to that midnight, in days. Adding 1 and
                // truncating counts the end day itself. Example: a midnight 2.5 days away gives
                // remainingDays 2.5 and days 3.
                int days = (int) (1 + remainingDays);

                // A value between 0 and 1 day ahead means the end date is tomorrow. days is then
                // 1, and the row is highlighted with the title_back color on both the text and the
                // button.
                if (remainingDays > 0) {
                    if (days == 1) {
                        offerHolder.remainingText.setTextColor(MainTab.instance.getResources()
                                .getColor(R.color.title_back));
                        offerHolder.remainingText.setText(MainTab.instance.getResources()
                                .getString(R.string.ends_tomorrow));
                        offerHolder.button.setColorFilter(androidx.core.content.ContextCompat.getColor(
                                MainTab.instance, R.color.title_back),
                                PorterDuff.Mode.SRC_IN);

                    } else {
                        offerHolder.remainingText.setText(days + " "
                                + MainTab.instance.getResources().getString(R.string.Days));
                    }

                } else if (!(remainingDays > -1)) {
                    // remainingDays of -1 or less means the whole end day has passed.
                    offerHolder.remainingText.setText(MainTab.instance.getResources()
                            .getString(R.string.Ended));
                } else {
                    // Between -1 and 0, today is the end day, so the row gets the same highlight
                    // as an offer ending tomorrow.
                    offerHolder.remainingText.setTextColor(MainTab.instance.getResources()
                            .getColor(R.color.title_back));
                    offerHolder.remainingText.setText(MainTab.instance.getResources()
                            .getString(R.string.ends_today));
                    offerHolder.button.setColorFilter(androidx.core.content.ContextCompat.getColor(
                            MainTab.instance, R.color.title_back),
                            PorterDuff.Mode.SRC_IN);


                }

            } catch (ParseException e) {

                // An unparseable date is reported to Crashlytics, and the raw endDate string is
                // shown after the Valid_for2 label instead.
                FirebaseCrashlytics.getInstance().recordException(e);


                offerHolder.remainingText
                        .setText(MainTab.instance.getResources()
                                .getString(R.string.Valid_for2)
                                + " "
                                + offers.get(position).endDate);
            }


            // The thumbnail URL is AppConfig.baseUrl, then the thumbs_url string resource, then
            // the offer's thumbPath, joined with no separators added.
            String thumbUrl = AppConfig.baseUrl + (MainTab.instance
                    .getResources().getString(R.string.thumbs_url))
                    + offers.get(position).thumbPath;
                try {
                    // The holder is passed as the loading listener, and it hides its progress bar
                    // however the load ends. Exceptions from the call are dropped, which leaves
                    // the placeholder image in place.
                    MainTab.billingManager.displayImage(thumbUrl, offerHolder.image,
                            imageOptions, offerHolder);
                } catch (Exception ex) {

                }


            // A new listener replaces the old one on each bind, so a click maps to the offer bound
            // most recently.
            offerHolder
                    .setClickListener(new OnOfferClickListener() {

                        @Override
                        public void onItemClick(View view, int position,
                                                boolean isLongClick) {
                            int curpos = position;
                            Intent intent = new Intent(MainTab.instance, CatalogActivity.class);


                            // position here is the adapter position from the holder, and rows
                            // after the ad row shift back by one. Example: with adRowPosition 3, a
                            // click on row 5 opens offers[4]. Rows before the ad row use position
                            // unchanged.
                            if (AppConfig.splashEnabled || AppConfig.tabAdsEnabled) {
                                if (holder.getLayoutPosition() > AppConfig.adRowPosition) {
                                    curpos = position - 1;
                                    intent.putExtra(
                                            "selected_offer",
                                            offers
                                                    .get(curpos));
                                } else {
                                    intent.putExtra(
                                            "selected_offer",
                                            offers
                                                    .get(curpos));
                                }

                            } else {
                                intent.putExtra(
                                        "selected_offer",
                                        offers
                                                .get(curpos));
                            }


                            // CatalogActivity receives the chosen Category2 under selected_offer
                            // and starts at page index 0.
                            intent.putExtra("curPageIndex", 0);
                            MainTab.instance.startActivity(intent);
                        }

                    });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());


        // The view type equals the position, so only position adRowPosition gets the native ad
        // layout, when splash or tab ads add that row.
        if (viewType == AppConfig.adRowPosition && (AppConfig.splashEnabled || AppConfig.tabAdsEnabled)) {
            View adItemView = inflater.inflate(R.layout.ad_unified,
                    viewGroup, false);
            holder = new AdViewHolder((NativeAdView) adItemView);
        } else {
            View itemView=inflater.inflate(R.layout.main_offer_view, viewGroup, false);
            // Every other row, and every row when ads are off, uses the offer layout.
            holder = new MainOfferViewHolder(itemView);
        }

        return holder;
    }

    /**
     * Holds one offer row's views and acts as both the row's click handler and the image loader's
     * listener for its thumbnail.
     */
    public static final class MainOfferViewHolder extends RecyclerView.ViewHolder implements
            android.view.View.OnClickListener, ImageLoadingListener {

        TextView title, remainingText, pages;
        ImageView image;
        ProgressBar progress;
        ImageButton button;
        private OnOfferClickListener clickListener;

        public MainOfferViewHolder(View itemView) {
            super(itemView);
                title = (TextView) itemView.findViewById(R.id.txt_title1);
                image = (ImageView) itemView.findViewById(R.id.img_mainoffer);
                progress = (ProgressBar) itemView
                        .findViewById(R.id.progressBar1);
                remainingText = (TextView) itemView
                        .findViewById(R.id.txt_main_remaining);
                pages = (TextView) itemView
                        .findViewById(R.id.txt_main_Pages);
                button = (ImageButton) itemView
                        .findViewById(R.id.btn_remaining);
                title.setTypeface(MainTab.arabicTypeface);

                // Clicks anywhere on the row go to onClick below.
                itemView.setOnClickListener(this);

        }

        /**
         * The progress bar is left as it is when a load starts; only the three end callbacks hide
         * it.
         */
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            progress.setVisibility(View.GONE);
        }

        public void setClickListener(OnOfferClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            progress.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            progress.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {

            // Passes the current adapter position, not the one from bind time, and relies on
            // onBindViewHolder having set clickListener first.
            this.clickListener.onItemClick(v, getAdapterPosition(),
                    false);
        }
    }

    /**
     * Ad row holder. Constructing it starts a native ad request right away, so each AdViewHolder
     * created sends one request.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        /**
         * The ad currently shown. It is destroyed when a newer ad replaces it.
         */
        private NativeAd nativeAd;
        NativeAdView adView;

        public AdViewHolder(final NativeAdView nativeAdView) {
            super(nativeAdView);
            try {
                this.adView = nativeAdView;
                // Ads are requested with MainTab.instance as the context and the unit id in
                // AppConfig.rewardAdUnit.
                AdLoader.Builder builder = new AdLoader.Builder(
                        MainTab.instance, AppConfig.rewardAdUnit);


                builder
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            // Native ad loaded listener implementation.
                            @Override
                            public void onNativeAdLoaded(
                                    NativeAd unifiedNativeAd) {
                                // You must call destroy on old ads when you are done with them,
                                // otherwise you will have a memory leak.
                                if (nativeAd != null) {
                                    nativeAd.destroy();
                                }
                                // The new ad is kept so the next load can destroy it, and is then
                                // bound into this holder's view.
                                nativeAd = unifiedNativeAd;
                                // ... (populate and display ad with native assets)
                                populateAdView(nativeAdView,
                                        unifiedNativeAd);

                            }


                        });


                // Video ads start muted.
                VideoOptions adOptions = new VideoOptions.Builder()
                        .setStartMuted(true).build();
                builder.withNativeAdOptions(
                        new NativeAdOptions.Builder().setVideoOptions(adOptions)
                                .build());


                // Load failures are ignored, so a failed request leaves the ad layout unfilled.
                AdListener adListener = new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                };


                // Any exception while building or sending the request is printed and sent to
                // Crashlytics, and the row still gets created.
                builder.withAdListener(adListener).build().loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {
                e.printStackTrace();

                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }

        /**
         * Registers each asset view from the ad_unified layout with the NativeAdView, then fills
         * them from the ad.
         */
        private void populateAdView(final NativeAdView nativeAdView, NativeAd nativeAd) {
            nativeAdView.setMediaView((MediaView) nativeAdView.findViewById(R.id.ad_media));
            nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
            nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
            nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
            nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_app_icon));
            nativeAdView.setPriceView(nativeAdView.findViewById(R.id.ad_price));
            nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
            nativeAdView.setStoreView(nativeAdView.findViewById(R.id.ad_store));
            nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));

            // Some assets are guaranteed to be in every NativeAd.
            ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
            nativeAdView.getMediaView().setMediaContent(nativeAd.getMediaContent());

            // A missing call to action or icon is removed with GONE, while a missing rating or
            // advertiser below uses INVISIBLE and keeps its space.
            if (nativeAd.getCallToAction() == null) {
                nativeAdView.getCallToActionView().setVisibility(View.GONE);
            } else {
                nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }


            if (nativeAd.getIcon() == null) {
                nativeAdView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) nativeAdView.getIconView()).setImageDrawable(
                        nativeAd.getIcon().getDrawable());
                nativeAdView.getIconView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getStarRating() == null) {

                nativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);

            } else {
                ((RatingBar) nativeAdView.getStarRatingView()).setRating(
                        nativeAd.getStarRating().floatValue());
                nativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                nativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) nativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                nativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            // Binds the ad to the view once every asset view has been registered and filled.
            nativeAdView.setNativeAd(nativeAd);

            // Get the video controller for the ad.
            VideoController vc = nativeAd.getMediaContent().getVideoController();

            // Register lifecycle callbacks only when the ad has video content.
            if (nativeAd.getMediaContent() != null && nativeAd.getMediaContent().hasVideoContent()) {
                // The end-of-video callback only calls the default implementation.
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {

                        super.onVideoEnd();
                    }
                });
            }


        }
    }
}
