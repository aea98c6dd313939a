/*
 * Shows one catalog's pages in a ViewPager, one full-size ImageView per page. Each view is built
 * only when the pager asks for it, and its image is loaded from a URL made from AppConfig.baseUrl,
 * the offers_url string, the catalog id and the page number. The view is removed when the pager
 * drops it. The constructor fixes the page count, the catalog id and the image options that every
 * page shares. The view that instantiateItem returns is also the key that isViewFromObject and
 * destroyItem work with.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.lorneto.kwendeals.MainTab;
import com.lorneto.kwendeals.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import app.config.AppConfig;

/**
 * The pages of one catalog for CatalogActivity's pager. Page files are numbered from 1, so pager
 * item 0 shows baseUrl + offers_url + catalogId + "/1.jpg".
 */
public class OfferPagerAdapter extends PagerAdapter {
    private Context context;
    private int pageCount;
    private String catalogId;
    /**
     * Built once in the constructor and shared by every page: a blank URL shows ic_empty, a failed
     * load shows ic_error, loads are cached in memory and on disk, and EXIF orientation is
     * applied.
     */
    private DisplayImageOptions imageOptions;

    public OfferPagerAdapter(Context context, int pageCount, String catalogId) {
        this.context = context;
        this.pageCount = pageCount;
        this.catalogId = catalogId;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getCount() {
        // The pager asks for exactly pageCount items, so a count of 0 leaves it empty.
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Positions start at 0 and file names at 1, so position 4 loads catalogId/5.jpg.
        String url = AppConfig.baseUrl + context.getString(R.string.offers_url) + catalogId
                + "/" + (position + 1) + ".jpg";
        MainTab.billingManager.displayImage(url, page, imageOptions, null);
        // The pager does not attach the object it gets back, so the view has to be added to the
        // container here.
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The view itself is the key, which is why isViewFromObject only compares identity.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView that instantiateItem returned, so the cast holds.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
