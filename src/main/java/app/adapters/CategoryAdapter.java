/*
 * Shows AppConfig.offerList as a grid of category tiles, each with its name in
 * MainTab.arabicTypeface and a PNG loaded through MainTab.billingManager.displayImage. Tapping a
 * tile hands its adapter position to the AffiliateCategoriesFragment's selectCategory; the adapter
 * itself does no navigation. Every image-loading callback here, on both the adapter and the
 * holder, is empty, so loading has no side effect in this file.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorneto.kwendeals.MainTab;
import com.lorneto.kwendeals.R;

import app.config.AppConfig;
import app.screens.AffiliateCategoriesFragment;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ImageLoadingListener {

    /**
     * Receives the position of each tapped tile through selectCategory.
     */
    AffiliateCategoriesFragment navigator;
    private DisplayImageOptions imageOptions;

    public CategoryAdapter(DisplayImageOptions imageOptions, AffiliateCategoriesFragment navigator) {
        this.imageOptions = imageOptions;
        this.navigator = navigator;
    }

    @Override
    public int getItemCount() {
        // The count follows the shared static offerList on every call.
        return AppConfig.offerList.size();
    }

    /**
     * Caches the tile's title and image views. Its image callbacks do nothing, and every row click
     * is forwarded to clickListener.
     */
    public static final class CategoryViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, ImageLoadingListener {

        TextView titleView;
        ImageView imageView;
        private OnOfferClickListener clickListener;

        public CategoryViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.txt_category);
            imageView = (ImageView) view.findViewById(R.id.grid_item_image);
            titleView.setTypeface(MainTab.arabicTypeface);

            view.setOnClickListener(this);
        }

        @Override
        public void onLoadingStarted(String s, View view) {

        }

        public void setClickListener(OnOfferClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason loadFailure) {

        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }

        @Override
        public void onClick(View v) {
            // clickListener is assigned in each bind, so the tile must be bound before a click
            // arrives. The live adapter position is passed, with isLongClick always false.
            clickListener.onItemClick(v, getAdapterPosition(), false);
        }
    }

    /**
     * One view type per position, so a holder is only reused for the same position.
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

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason loadFailure) {

    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
        holder.titleView.setTypeface(MainTab.arabicTypeface);
        holder.titleView.setText(AppConfig.offerList.get(position).name);
        // The emp drawable is set before the network load starts.
        holder.imageView.setImageResource(R.drawable.emp);

        String imageUrl;

        // The URL is baseUrl, then the affcat_ph_url resource, then the category id, then ".png".
        // For example, id 3 ends in "3.png".
        imageUrl = AppConfig.baseUrl + MainTab.instance.getResources().getString(R.string.affcat_ph_url)
                + AppConfig.offerList.get(position).id + ".png";


        try {
            // The adapter, whose callbacks are empty, is the listener. An exception while starting
            // the load is only printed.
            MainTab.billingManager.displayImage(imageUrl, holder.imageView, imageOptions, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.setClickListener(new OnOfferClickListener() {
            @Override
            public void onItemClick(View view, int position, boolean isLongClick) {

                // Uses the position passed in by the holder's onClick, which shadows the bound
                // position.
                navigator.selectCategory(position);

            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflates the same categories_grid_item layout that CompanyAdapter uses.
        View view = inflater.inflate(R.layout.categories_grid_item, parent, false);

        return new CategoryViewHolder(view);
    }

}
