/*
 * Shows one offer passed in as a serialized Category2 under "selected_offer". It reports a view to
 * the server, loads a rounded thumbnail and labels the market name, page count and title. Clicks
 * go to the catalog, the store list, the market's other offers or sharing. onCreate must finish
 * building imageOptions before loadThumb runs, because both loadThumb and onResume pass that field
 * to the image call. The image callbacks implemented here drive the progress spinner and the zoom
 * button, and the single-app share buttons go through shareToApp.
 */
package com.lorneto.kwendeals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppConfig;
import app.config.HttpPoster;
import app.config.ResponseHandler;

import app.models.Category2;

import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class OfferActivity extends Activity implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener,View.OnClickListener {
    /**
     * Built once in onCreate and null until then.
     */
    DisplayImageOptions imageOptions;
    private Category2 offer;
    /**
     * Created along with the activity, with the tag "OfferViews" and the main looper, and handed
     * to the view-count request.
     */
    ResponseHandler offerHandler=new ResponseHandler(this, "OfferViews", Looper.getMainLooper());
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);
        // Callers must put a Category2 here; if the extra is missing, offer is null and the URL
        // line below throws.
        offer=(Category2)getIntent().getSerializableExtra("selected_offer");

        HttpPoster poster=new HttpPoster(offerHandler);
        // For offer id 17 the request path ends in "/andr2023/offviews.php?d=17"; the reply goes
        // to offerHandler.
        String offViewsUrl= AppConfig.baseUrl+getResources().getString(R.string.url) + "/andr2023/offviews.php?d=" +offer.id;
        poster.loadText(offViewsUrl);
        // This thumbnail is cached in memory and on disk, and RoundedBitmapDisplayer(20) rounds
        // its corners with a radius of 20.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(20))
                .build();
        loadThumb();
        // If setting any typeface fails, the error is printed and the rest of this block is
        // skipped, but the texts below are still set.
        try {
            ((TextView) findViewById(R.id.txt_comp_offers)).setTypeface(MainTab.arabicTypeface);
            ((TextView) findViewById(R.id.txt_watch)).setTypeface(MainTab.arabicTypeface);
            ((TextView) findViewById(R.id.txt_share)).setTypeface(MainTab.arabicTypeface);
            ((TextView) findViewById(R.id.txt_title)).setTypeface(MainTab.arabicTypeface);
            ((TextView) findViewById(R.id.txt_offer_d_title)).setTypeface(MainTab.arabicTypeface);
            ((TextView)findViewById(R.id.offact_txt_main)).setTypeface(MainTab.arabicTypeface);
            ((TextView)findViewById(R.id.offact_txt_pages)).setTypeface(MainTab.arabicTypeface);
            ((TextView)findViewById(R.id.txt_offer_act_share)).setTypeface(MainTab.arabicTypeface);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        ((TextView)findViewById(R.id.txt_comp_offers)).setText(offer.marketName + "\nOffers");
        // Only counts above 1 get the plural: 3 gives "3" and "Pages" on two lines, while both 1
        // and 0 give "Page".
        if(offer.pageCount>1)
            ((TextView)findViewById(R.id.offact_txt_pages)).setText(offer.pageCount+" \nPages");
        else
            ((TextView)findViewById(R.id.offact_txt_pages)).setText(offer.pageCount+" \nPage");
        ((TextView)findViewById(R.id.txt_offer_d_title)).setText(offer.title);
        findViewById(R.id.img_offerd_thumb).setOnClickListener(this);
        findViewById(R.id.offact_back).setOnClickListener(this);
        findViewById(R.id.layout_allstores).setOnClickListener(this);
        findViewById(R.id.offact_lay_pages).setOnClickListener(this);
        findViewById(R.id.share_layout).setOnClickListener(this);
        findViewById(R.id.img_offshare_face).setOnClickListener(this);
        findViewById(R.id.img_offshare_whats).setOnClickListener(this);
        findViewById(R.id.img_offshare_twit).setOnClickListener(this);
        findViewById(R.id.img_offshare_gplus).setOnClickListener(this);
        findViewById(R.id.img_offshare_all).setOnClickListener(this);
        findViewById(R.id.offact_lay_store_offers).setOnClickListener(this);
        findViewById(R.id.img_offer_zoom).setOnClickListener(this);
    }

    /**
     * Looks up every activity that accepts a plain-text ACTION_SEND and picks the first one whose
     * lowercased package or activity name contains subString, so subString has to be lowercase to
     * match. It returns false and starts nothing when no activity accepts the intent or when none
     * matches; the callers then show a toast. On a match the intent is pinned to that package with
     * setPackage before the chooser opens.
     */
    private boolean shareToApp(String subString) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareLink="http://offers-share.example/share/yabalash_en.php?r=" + offer.id+"&pid=ae";
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);
        boolean success=false;
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                // Logs every candidate's activity name and package, which shows what a fragment
                // such as "twi" would match.
                Log.i("resInfo",info.activityInfo.name.toLowerCase()+"Pack= "+info.activityInfo.packageName.toLowerCase());
                if (info.activityInfo.packageName.toLowerCase().contains(subString)
                        || info.activityInfo.name.toLowerCase().contains(subString)) {
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, offer.title);
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "I highly recommend UAE Offers android application to you , Check this offer  " + shareLink);
                    shareIntent.setPackage(info.activityInfo.packageName);
                    success=true;
                    break;
                }
            }
            if(!success)
                return false;
            startActivity(Intent.createChooser(shareIntent, "Select"));
            return true;
        }
        return false;
    }
    /**
     * The URL is baseUrl, then the thumbs_url string, then offer.thumbPath. Passing this as the
     * listener lets the callbacks below update the spinner and the zoom button.
     */
    private void loadThumb() {
        String thumbUrl = AppConfig.baseUrl+getResources().getString(R.string.thumbs_url) + offer.thumbPath;
        ImageView thumb=(ImageView) findViewById(R.id.img_offerd_thumb);
        try {
            MainTab.billingManager.displayImage(thumbUrl, thumb, imageOptions, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onLoadingStarted(String imageUri, View view) {
        
        
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // Only a finished load reveals the zoom button; failure and cancel just hide the spinner.
        findViewById(R.id.progress_offer_details).setVisibility(View.GONE);
        findViewById(R.id.img_offer_zoom).setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // The zoom button is not made visible here, but tapping the thumbnail still opens the
        // catalog.
        findViewById(R.id.progress_offer_details).setVisibility(View.GONE);
        
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        findViewById(R.id.progress_offer_details).setVisibility(View.GONE);
        
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.img_offer_zoom:
            // The zoom button and the thumbnail share this branch, and the pages row below sends
            // the same extras. All three open the catalog at page 0 with the offer's page count.
            case R.id.img_offerd_thumb:
                intent =new Intent(this,CatalogActivity.class);
                intent.putExtra("offer_id",offer.id);
                intent.putExtra("noOfPics",offer.pageCount);
                intent.putExtra("selected_offer",offer);
                intent.putExtra("curPageIndex",0);
                startActivity(intent);
                break;
            case R.id.offact_back:
                onBackPressed();
                break;
            case R.id.layout_allstores:
                // MainTab.instance must exist here; the store list opens there and this screen
                // closes.
                MainTab.instance.openStores();
                finish();
                break;
            case R.id.offact_lay_store_offers:
                intent =new Intent(this,CompOffersActivity.class);
                // The market's other offers are requested by marketId, and marketName is passed
                // along with it.
                intent.putExtra("market_id",offer.marketId);
                intent.putExtra("market_name",offer.marketName);
                this.startActivity(intent);
                break;
            case R.id.offact_lay_pages:
                intent =new Intent(this,CatalogActivity.class);
                intent.putExtra("offer_id",offer.id);
                intent.putExtra("noOfPics",offer.pageCount);
                intent.putExtra("selected_offer",offer);
                intent.putExtra("curPageIndex",0);
                startActivity(intent);
                break;
            case R.id.img_offshare_twit:
                // Each single-app share button passes a short lowercase fragment of the target
                // app's name; when nothing matches, a toast appears instead of a share.
                if(!shareToApp("twi"))
                    Toast.makeText(this, "To use this option you need to download the twitter app", Toast.LENGTH_LONG).show();
                break;
            case R.id.img_offshare_whats:
                if(!shareToApp("what"))
                    Toast.makeText(this, "To use this option you need to download the whatsapp app", Toast.LENGTH_LONG).show();
                break;
            case R.id.img_offshare_gplus:
                if(!shareToApp("plus"))
                    Toast.makeText(this, "To use this option you need to download the google plus app", Toast.LENGTH_LONG).show();
                onBackPressed();
                break;
            case R.id.img_offshare_all:
            case R.id.share_layout:
                shareOffer();
                break;
            case R.id.img_offshare_face:
                if(!shareToApp("face"))
                    Toast.makeText(this, "To use this option you need to download the facebook app", Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The thumbnail is reloaded only while its ImageView has no drawable, so returning to this
        // screen after the image is set does not fetch it again.
        ImageView thumb=(ImageView) findViewById(R.id.img_offerd_thumb);
        if(thumb.getDrawable()==null)
           loadThumb();
    }

    /**
     * Opens a chooser for every app that accepts plain text. It sends the same message and link as
     * shareToApp, without the package filter.
     */
    public void shareOffer(){
        String appName="UAE Offers";
        String shareLink="http://offers-share.example/share/yabalash_en.php?r=" + offer.id+"&pid=ae";
        Intent shareIntent = new  Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,offer.title);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                "I highly recommend "+appName+" android application to you , Check this offer  "+shareLink);
        startActivity(Intent.createChooser(shareIntent, "Offer Sharing"));
    }
}
