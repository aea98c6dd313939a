/*
 * Feeds a RecyclerView of offers from a Vector of Category2, using the context and image options
 * passed in. When AppConfig.showBannerTop or AppConfig.tabAdsEnabled is on and there are at least
 * adRowPosition offers, one extra row is counted at adRowPosition. onBindViewHolder maps rows to
 * offer indexes around that row and fills in page count, title, days left and thumbnail. It also
 * sets a click listener that opens CatalogActivity with the chosen offer.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorneto.kwendeals.CatalogActivity;
import com.lorneto.kwendeals.MainTab;
import com.lorneto.kwendeals.R;

import java.text.SimpleDateFormat;
import java.util.Vector;

import app.config.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import app.models.Category2;

/**
 * Offer list for CompOffersFragment and CompOffersActivity. It can add one extra row when the list
 * is long enough and the top banner or tab ads are enabled.
 */
public class OfferListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's Vector, kept as given and read at each bind.
     */
    private Vector<Category2> offers;
    private Context context;
    /**
     * These options come from the caller and are passed to every thumbnail load.
     */
    private DisplayImageOptions imageOptions;

    public OfferListAdapter(Context context,
                            Vector<Category2> offers, DisplayImageOptions imageOptions) {
        super();
        this.context = context;
        this.imageOptions = imageOptions;
        this.offers = offers;

    }

    @Override
    public int getItemCount() {
        // The extra row appears only once there are at least adRowPosition offers.
        if (offers.size() >= AppConfig.adRowPosition) {
            if (AppConfig.showBannerTop) {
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
        // Each position is its own view type, though onCreateViewHolder ignores the type.
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 int pos) {
        int curPos = pos;
        // With the top banner or tab ads shown, row positions are one ahead of offer indexes.
        if (AppConfig.showBannerTop || AppConfig.tabAdsEnabled) {
            // skip the ad banner row
            curPos = pos - 1;
        }


        Boolean isShowOffer = true;
        // Rows before adRowPosition map straight to offers, with no shift. The row at exactly
        // adRowPosition is skipped with the top banner or tab ads. Only rows after it use the pos-1 shift.
        if (holder.getLayoutPosition() < AppConfig.adRowPosition) {
            curPos = pos;
            isShowOffer = true;
        } else if (holder.getLayoutPosition() == AppConfig.adRowPosition && (AppConfig.showBannerTop || AppConfig.tabAdsEnabled)) {
            // Nothing is bound for this row, so it keeps its views as inflated.
            isShowOffer = false;
        }

        if (isShowOffer) {
            final OfferViewHolder offerHolder;
            offerHolder = (OfferViewHolder) holder;
            // Example: a pageCount of 1 shows the singular src_page label. Any other count, zero
            // included, shows the plural src_pages.
            if ((offers.get(curPos).pageCount) == 1) {

                offerHolder.pages.setText((offers.get(curPos).pageCount
                        + " " + MainTab.instance.getResources().getString(
                        R.string.src_page)));
            } else {


                offerHolder.pages.setText((offers.get(curPos).pageCount
                        + " " + MainTab.instance.getResources().getString(
                        R.string.src_pages)));
            }

            // Title, pages and end date all use the Arabic typeface that was set when the holder
            // was built.
            offerHolder.title.setText(offers.get(curPos).title);

            // endDate is parsed as yyyy-MM-dd, which gives midnight at the start of that day in
            // local time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            try {
                // this show the remaining days of offer....
                float remainingDays = (((sdf.parse(offers.get(curPos).endDate))
                        .getTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24f));

                // Example: an end midnight 0.4 days away gives remainingDays 0.4 and days 1, shown
                // as ends tomorrow. One 3.2 days away gives days 4.
                int days = (int) (1 + remainingDays);

                if (remainingDays > 0) {

                    if (days == 1) {

                        offerHolder.endDate.setText(context
                                .getString(R.string.ends_tomorrow));
                    } else {

                        offerHolder.endDate.setText(days + " "
                                + context.getString(R.string.Days));
                    }

                } else if (!(remainingDays > -1)) {

                    // remainingDays of -1 or less means the end day is over. Only this case tints
                    // the icon and the text with title_back.
                    offerHolder.endDate.setText(context
                            .getString(R.string.Ended));
                    offerHolder.endDateIcon
                            .setColorFilter(androidx.core.content.ContextCompat.getColor(
                                            MainTab.instance, R.color.title_back),
                                    PorterDuff.Mode.SRC_IN);
                    offerHolder.endDate.setTextColor(context.getResources()
                            .getColor(R.color.title_back));
                } else {

                    // Between -1 and 0 days, today is the end day.
                    offerHolder.endDate.setText(context
                            .getString(R.string.ends_today));

                }

            } catch (Exception e) {

                // Any failure here, a bad date format included, is sent to Crashlytics, and the
                // raw endDate is shown after the Valid_for2 label.
                FirebaseCrashlytics.getInstance().recordException(e);


                offerHolder.endDate.setText(context
                        .getString(R.string.Valid_for2)
                        + " "
                        + offers.get(curPos).endDate);

            }

            try {
                    // The URL is baseUrl, then the thumbs_url string, then thumbPath. The holder
                    // is the load listener that hides its progress bar.
                    String thumbUrl = AppConfig.baseUrl
                            + (context
                            .getString(R.string.thumbs_url))
                            + offers.get(curPos).thumbPath;

                    MainTab.billingManager.displayImage(thumbUrl,
                            offerHolder.image, imageOptions, offerHolder);
            } catch (Exception ex) {
                // Failures are printed and reported to Crashlytics.
                ex.printStackTrace();

                FirebaseCrashlytics.getInstance().recordException(ex);

            }
            offerHolder.setClickListener(new OnOfferClickListener() {

                @Override
                public void onItemClick(View view, int position,
                                        boolean isLongClick) {
                    int curpos = position;
                    Vector<Category2> list;
                    // Both branches read the same list; only the index changes. Example with
                    // adRowPosition 3: a click on row 5 opens offers[4], and a click on row 2
                    // opens offers[2].
                    if (AppConfig.showBannerTop || AppConfig.tabAdsEnabled) {
                        if (holder.getLayoutPosition() > AppConfig.adRowPosition) {
                            curpos = position - 1;
                        }
                        list = offers;

                    } else {
                        list = offers;
                    }
                    Intent intent = new Intent(MainTab.instance,
                            CatalogActivity.class);
                    intent.putExtra("selected_offer", list.get(curpos));
                    intent.putExtra("curPageIndex", 0);
                    // The activity is started from the adapter's context, while the intent itself
                    // is built with MainTab.instance.
                    context.startActivity(intent);

                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int i) {
        // Every row, the ad slot included, gets this offer layout and an OfferViewHolder.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.img_text_list_rimg, viewGroup,
                        false);

        return new OfferViewHolder(itemView);
    }

    /**
     * Holds one offer row's views and acts as both its click handler and its thumbnail's
     * image-loading listener. The progress bar is hidden once a load completes, fails or is
     * cancelled.
     */
    public static final class OfferViewHolder extends
            RecyclerView.ViewHolder implements android.view.View.OnClickListener, ImageLoadingListener {

        TextView title, endDate, pages;
        ImageView endDateIcon;
        ImageView image;
        ProgressBar progress;
        private OnOfferClickListener clickListener;

        public OfferViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.textView_title);
            title.setTypeface(MainTab.arabicTypeface);
            pages = (TextView) itemView.findViewById(R.id.offlist_txt_pages);
            pages.setTypeface(MainTab.arabicTypeface);
            image = (ImageView) itemView.findViewById(R.id.grid_item_image);
            progress = (ProgressBar) itemView
                    .findViewById(R.id.progress_offers_list);
            endDate = (TextView) itemView.findViewById(R.id.txt_offer_end_date);
            endDate.setTypeface(MainTab.arabicTypeface);
            endDateIcon = (ImageView) itemView
                    .findViewById(R.id.img_offer_end_date);

            itemView.setOnClickListener(this);

        }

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

        /**
         * Forwards the current adapter position to the listener set in onBindViewHolder. Any
         * exception it throws is reported to Crashlytics instead of being passed on.
         */
        @Override
        public void onClick(View v) {
            try {
                this.clickListener.onItemClick(v, getAdapterPosition(),
                        false);
            } catch (Exception e) {

                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }
    }

}
