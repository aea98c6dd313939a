/*
 * Shows AppConfig.itemList as a grid of company tiles, each with a name and a JPG, reusing the
 * categories grid layout. A tap copies the entry's id and name into the static
 * CompOffersFragment.companyId and title. It then replaces the main container with a new
 * CompOffersFragment and adds that transaction to the back stack under "SelectedStore". The image
 * callbacks on the adapter and the holder do nothing.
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
import app.screens.CompOffersFragment;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class CompanyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ImageLoadingListener {

    /**
     * Passed unchanged to every displayImage call.
     */
    private DisplayImageOptions imageOptions;

    public CompanyAdapter(DisplayImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    @Override
    public int getItemCount() {
        // Reads the shared static itemList on every call.
        return AppConfig.itemList.size();
    }

    /**
     * Caches the tile views; row clicks are forwarded to clickListener, which is set during bind.
     */
    public static final class CompanyViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, ImageLoadingListener {

        TextView titleView;
        ImageView imageView;
        private OnOfferClickListener clickListener;

        public CompanyViewHolder(View view) {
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
            // Passes the live adapter position with isLongClick always false; the holder must be
            // bound first so that clickListener is set.
            clickListener.onItemClick(v, getAdapterPosition(), false);
        }
    }

    /**
     * One view type per position, so a holder is only reused for the position it was created for.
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
        CompanyViewHolder holder = (CompanyViewHolder) viewHolder;
        holder.titleView.setTypeface(MainTab.arabicTypeface);
        holder.titleView.setText(AppConfig.itemList.get(position).name);
        // The emp drawable is set before the network load starts.
        holder.imageView.setImageResource(R.drawable.emp);

        String imageUrl;

        // The URL is baseUrl, then the comps_url resource, then the company id, then ".jpg". For
        // example, id "7" ends in "7.jpg".
        imageUrl = AppConfig.baseUrl + MainTab.instance.getResources().getString(R.string.comps_url)
                + AppConfig.itemList.get(position).id + ".jpg";


        try {
            // An exception while starting the load is printed, and the tile keeps the emp
            // drawable.
            MainTab.billingManager.displayImage(imageUrl, holder.imageView, imageOptions, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.setClickListener(new OnOfferClickListener() {
            @Override
            public void onItemClick(View view, int position, boolean isLongClick) {

                // Uses the position handed over by the holder's onClick, not the bound one.
                CompOffersFragment fragment;

                fragment = new CompOffersFragment();
                // The values go into static fields rather than fragment arguments, so each tap
                // overwrites the previous pair before the transaction commits.
                CompOffersFragment.companyId = AppConfig.itemList.get(position).id;
                CompOffersFragment.title = AppConfig.itemList.get(position).name;

                // replace drops whatever fragment occupies layout_main_container. addToBackStack
                // lets Back restore that fragment.
                MainTab.instance.fragmentManager.beginTransaction().replace(R.id.layout_main_container, fragment).addToBackStack("SelectedStore").commit();

            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.categories_grid_item, parent, false);

        return new CompanyViewHolder(view);
    }

}
