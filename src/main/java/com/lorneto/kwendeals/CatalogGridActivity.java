/*
 * Shows thumbnails of all pages of one offer in a grid and reopens the catalog screen on the
 * tapped page. The offer comes in as the selected_offer extra, and PageGridAdapter receives its
 * id, page count and the display options built here. A tap finishes both this screen and the
 * catalog screen held in CatalogActivity.currentActivity. It then starts a fresh CatalogActivity
 * with the tapped position as its start page.
 */
package com.lorneto.kwendeals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import app.adapters.PageGridAdapter;
import app.models.Category2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class CatalogGridActivity extends Activity{

    GridView gridView;
    private Category2 offer;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because a window feature cannot be requested after content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_catalog_grid);
        // The selected_offer extra is required, since the adapter setup reads its id and
        // pageCount.
        offer = (Category2) getIntent().getSerializableExtra("selected_offer");

        // Thumbnails use placeholder and error drawables and corners rounded with radius 20.
        DisplayImageOptions op = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20)).build();
        ((TextView)findViewById(R.id.txt_photos_grid_title)).setTypeface(MainTab.arabicTypeface);

        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setAdapter(new PageGridAdapter(this, offer.id, offer.pageCount, op));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener () {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both screens are finished before the new catalog starts, so pressing back from
                // it returns to neither. currentActivity must be set, which holds once any
                // CatalogActivity has been created.
                CatalogGridActivity.this.finish();
                CatalogActivity.currentActivity.finish();

                Intent intent = new Intent(CatalogGridActivity.this, CatalogActivity.class);
                // The zero-based grid position becomes the page CatalogActivity opens on.
                intent.putExtra("curPageIndex", position);
                intent.putExtra("selected_offer", offer);
                startActivity(intent);
            }});
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
