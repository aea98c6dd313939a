/*
 * Shows one grid cell per catalog page, each with its 1-based page number and a thumbnail. The
 * thumbnail URL is built from the catalog id and that number. The adapter is its own image-loading
 * listener, and it hides the hosting activity's progress_cats_grid view when any thumbnail load
 * ends.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneto.kwendeals.MainTab;
import com.lorneto.kwendeals.R;

import app.config.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class PageGridAdapter extends BaseAdapter implements ImageLoadingListener {
    private Context context;
    private int pageCount;
    private String catalogId;
    private DisplayImageOptions imageOptions;
    public PageGridAdapter(Context context, String catId,
                           int pageCount, DisplayImageOptions imageOptions) {
        this.context = context;
        this.pageCount = pageCount;
        this.catalogId = catId;
        this.imageOptions = imageOptions;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object getItem(int i) {
        // No item objects are kept; a cell is fully described by its position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new cell is inflated on every call; convertView is not reused.
        View gridView = inflater.inflate(R.layout.img_list_catgrid, null);
        ImageView imgGridAllpages = gridView
                .findViewById(R.id.grid_image_allphotos);
        TextView txtPageNum = gridView.findViewById(R.id.txt_spnum);
        txtPageNum.setText("" + (position + 1));
        // Example: catalogId 42 at position 0 gives baseUrl, then the allthumb_url string, then
        // 42/1.jpg.
        String pageThumbUrl = AppConfig.baseUrl
                + context.getResources().getString(R.string.allthumb_url)
                + catalogId + "/" + (position + 1) + ".jpg";
            try {
                // Errors from starting the load are only printed.
                MainTab.billingManager.displayImage(pageThumbUrl, imgGridAllpages,
                        imageOptions, this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        return gridView;
    }

    /**
     * Nothing happens when a load starts, so the indicator is not shown again for later cells.
     */
    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    /**
     * The context must be an Activity whose layout has progress_cats_grid. The first load to
     * complete, fail or be cancelled hides that indicator for the whole grid.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        ((Activity) context).findViewById(R.id.progress_cats_grid)
                .setVisibility(View.GONE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {
        ((Activity) context).findViewById(R.id.progress_cats_grid)
                .setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        ((Activity) context).findViewById(R.id.progress_cats_grid)
                .setVisibility(View.GONE);
    }

}
