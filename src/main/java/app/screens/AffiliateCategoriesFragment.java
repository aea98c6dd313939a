/*
 * Shows a horizontally scrolling grid of three rows backed by CategoryAdapter. The adapter is
 * created only when the shared AppConfig.offerList already has entries, so an empty list leaves
 * the grid without an adapter. The adapter is given this fragment, and selectCategory forwards a
 * position to the parent DealsMenuFragment's openCategory.
 */
package app.screens;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorneto.kwendeals.R;

import app.adapters.CategoryAdapter;
import app.config.AppConfig;
import app.config.ResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * Horizontal three-row grid of affiliate categories; a tap is handed to the parent
 * DealsMenuFragment.
 */
public class AffiliateCategoriesFragment extends Fragment {

    RecyclerView recyclerView;
    CategoryAdapter adapter;
    ResponseHandler handler = new ResponseHandler(this, "aff_cats", Looper.getMainLooper());
    DealsMenuFragment listener;

    DisplayImageOptions options;

    /**
     * With this constructor listener stays null; selectCategory asks the hosting fragment.
     */
    public AffiliateCategoriesFragment() {

    }

    /**
     * When the system recreates a fragment it uses the no-argument constructor, so listener is set
     * only on instances built directly with this one.
     */
    public AffiliateCategoriesFragment(DealsMenuFragment listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_aff_cats, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.grid_affcats);
        // With HORIZONTAL orientation the span count of 3 means three rows, and positions fill
        // each column top to bottom. For example, position 4 lands in column 1 (4 / 3), row 1 (4 %
        // 3).
        LinearLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);

        // Memory and disk caching are off, so images are not kept between displays. An empty URI
        // shows ic_empty and a failed load shows ic_error.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        if (AppConfig.offerList.size() != 0) {
            adapter = new CategoryAdapter(options, this);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        return v;
    }

    /**
     * Position comes from the adapter and is passed on unchanged.
     * It goes to the DealsMenuFragment hosting this page, which a recreated page has as well.
     */
    public void selectCategory(int position) {
        ((DealsMenuFragment) getParentFragment()).openCategory(position);
    }
}
