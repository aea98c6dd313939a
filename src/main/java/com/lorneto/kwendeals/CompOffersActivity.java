/*
 * Shows one market's offers in a single horizontally scrolling row, with an optional banner ad
 * above it. onCreate reads the market id and name from the launching intent, sets up the list and
 * the image options, and loads a banner if enough minutes have passed since the last banner click.
 * It then POSTs the encrypted package name, session key, EN value and market id to the offers
 * endpoint, with responseHandler as the receiver. parseOffers turns a '#'-separated reply into
 * Category2 items and fills the list and the title. Banner choice and timing depend on static
 * state in AppConfig: adIndex, adLimit and lastBannerClickTime.
 */
package com.lorneto.kwendeals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import app.adapters.OfferListAdapter;
import app.models.Category2;
import app.config.AppConfig;
import app.config.HttpPoster;
import app.config.ResponseHandler;

import java.util.Vector;

public class CompOffersActivity extends Activity {
	RecyclerView offersList;
	/**
	 * Receives the reply to the POST sent in onCreate; it is built with this activity, the tag
	 * "comp_offers" and the main looper.
	 */
	ResponseHandler responseHandler = new ResponseHandler(this, "comp_offers", Looper.getMainLooper());
	/**
	 * Only parseOffers adds to this list, and each call appends, so a second reply would extend
	 * the list rather than replace it.
	 */
	public Vector<Category2> offers = new Vector<Category2>();
	DisplayImageOptions displayOptions;
	String marketName;
	private AdView facebookAdView;
	private com.google.android.gms.ads.AdView adMobBanner;
	/**
	 * The market id from the launching intent; it is sent as md and is also copied into every
	 * parsed offer.
	 */
	String marketId;
	
	/**
	 * The container stays hidden until an ad reports loaded. Facebook is used only when adIndex is
	 * 1. A Facebook error sets adIndex to 0 for the whole app, so later calls try AdMob instead.
	 */
	private void loadBannerAd() {
		// The container is hidden first so an empty box never shows; only an ad's loaded callback
		// makes it visible.
		final RelativeLayout container = (RelativeLayout) findViewById(R.id.FBADContainer1);
		container.setVisibility(View.GONE);
		try {
			// Load Facebook ad
			if (AppConfig.adIndex == 1 && AppConfig.facebookEnabled) {
				final String UNIT_ID = "YOUR_FACEBOOK_PLACEMENT_ID";
				// Tablets, flagged by the isTablet boolean resource, get the 90-dp-high banner;
				// phones get the 50-dp one.
				if (this.getResources().getBoolean(R.bool.isTablet)) {
					facebookAdView = new AdView(this, UNIT_ID, AdSize.BANNER_HEIGHT_90);
				}
				else {
					facebookAdView = new AdView(this, UNIT_ID, AdSize.BANNER_HEIGHT_50);
				}
				container.addView(facebookAdView);
				facebookAdView.loadAd();
				facebookAdView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded(Ad ad) {
						container.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onLoggingImpression(Ad ad) {
						
					}
					
					@Override
					public void onError(Ad ad, AdError error) {
						container.setVisibility(View.GONE);
						AppConfig.adIndex = 0;
					}
					
					@Override
					public void onAdClicked(Ad ad) {
						
					}
				});
			}
			// AdMob is set up only when adIndex is 0 at this point, which a Facebook error in an
			// earlier call brings about.
			if (AppConfig.adIndex == 0 && AppConfig.bannersEnabled) {
				adMobBanner = new com.google.android.gms.ads.AdView(this);
				// SMART_BANNER sizes the banner to the width of the screen.
				adMobBanner.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
				adMobBanner.setAdUnitId(AppConfig.bannerAdUnit);
				container.addView(adMobBanner);
				adMobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						container.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
						super.onAdFailedToLoad(loadAdError);
						if (AppConfig.adLimit > 0) {
							// Restarting the clock here makes onCreate skip the banner until
							// adLimit minutes have passed again.
							AppConfig.lastBannerClickTime = System.currentTimeMillis();
							AppConfig.saveAdClicks(MainTab.instance);
							container.setVisibility(View.GONE);
						}
						// Logged on every failed load, whether or not adLimit is set.
						AppConfig.logClick("SelectedStoreBanner");
					}
				});
				AdRequest adRequest = new AdRequest.Builder()
						.build();
				adMobBanner.loadAd(adRequest);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Runs whether the ad setup finished or threw, so the nav state is toggled exactly
			// once per call.
			AppConfig.toggleNavState();
		}
	}

	public void parseOffers(String response) {
		try {
			// The spinner is hidden before parsing, so it disappears even when the reply cannot be
			// parsed.
			findViewById(R.id.progress_comp_offers).setVisibility(View.GONE);
			// Fields are '#'-separated, eight per offer, starting after the first token
			String[] offersStr = response.split("#", -1);
			// Example: "x#Sale#a.jpg#Promo#4#link#end#17#Shop" splits into 9 tokens; i=1 reads
			// tokens 1 to 8, then i=9 ends the loop, giving one offer. The -1 limit keeps empty
			// trailing fields, so blank fields still count toward the eight.
			for (int i = 1; i < offersStr.length; i += 8) {
				Category2 offer = new Category2();
				offer.title = offersStr[i];
				offer.thumbPath = offersStr[i+1];
				offer.promoText = offersStr[i+2];
				try {
					offer.pageCount = Integer.parseInt(offersStr[i+3]);
				}
				catch (NumberFormatException nfe) {
					// A non-numeric page count is stored as 1, so the offer is kept rather than
					// dropped.
					offer.pageCount = 1;
				}
				offer.promoLink = offersStr[i+4];
				offer.endDate = offersStr[i+5];
				offer.id = offersStr[i+6];
				offer.marketName = offersStr[i+7];				
				// This value comes from the intent rather than the reply, so every offer carries
				// this screen's market.
				offer.marketId = marketId;
				offers.add(offer);
			}
			((TextView) findViewById(R.id.txt_title)).setText(
					this.getResources().getString(R.string.storeOffers_prom) + 
					" " + marketName + " (" + offers.size() + ")");
			// The adapter is built only after every offer has been read, and it uses the rounded
			// image options set up in onCreate.
			OfferListAdapter offersAdapter = new OfferListAdapter(this, offers, displayOptions);
			offersList.setAdapter(offersAdapter);
		}
		catch(Exception e) {
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comp_offers);
		
		Intent intent = getIntent();
		marketId = intent.getStringExtra("market_id");
		marketName = intent.getStringExtra("market_name");
		try {
			MainTab.analytics.logEvent(marketName + " Offers Screen", Bundle.EMPTY);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		((TextView) findViewById(R.id.txt_title)).setTypeface(MainTab.arabicTypeface);
		
		offersList = (RecyclerView) findViewById(R.id.recyclerView_offersList);
		// One span in a horizontal grid makes a single row that scrolls sideways.
		LinearLayoutManager layoutManager = new GridLayoutManager(this, 1);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		offersList.setLayoutManager(layoutManager);
		
		DisplayImageOptions.Builder displayBuilder = new DisplayImageOptions.Builder();
		displayBuilder.showImageForEmptyUri(R.drawable.ic_empty);
		displayBuilder.showImageOnFail(R.drawable.ic_error);
		displayBuilder.cacheInMemory(true);
		displayBuilder.cacheOnDisk(true);
		displayBuilder.considerExifParams(true);
		// Corners are rounded with radius 20; empty URIs and failed loads show the placeholder
		// drawables, and images are cached both in memory and on disk.
		displayBuilder.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(20));
		displayOptions = displayBuilder.build();
		// Whole minutes since the last banner click: 150000 ms elapsed gives 2. The banner
		// loads only when strictly more than adLimit minutes have passed.
		long minutesSinceLastAd = (System.currentTimeMillis() - AppConfig.lastBannerClickTime) / (1000 * 60);
		// Both the banner flag and the elapsed-minutes check must pass before any ad is requested.
		if (AppConfig.bannersEnabled) {
			if (minutesSinceLastAd > AppConfig.adLimit) {
				loadBannerAd();
			}
		}
		
		// Starts a session when no session key is held yet, before the key goes into the request
		// as mz.
		if (AppConfig.sessionKey == null || AppConfig.sessionKey.length() == 0) {
			AppConfig.initCipher();
		}
		Uri.Builder uriBuilder = new Uri.Builder()
		.appendQueryParameter("pn", AppConfig.encryptedPackageName)
		.appendQueryParameter("mz", AppConfig.sessionKey)
		.appendQueryParameter("en", AppConfig.EN)
		.appendQueryParameter("md", marketId);
		
		// The URL is baseUrl, then the url string resource, then the fixed script path; the form
		// body is made from the query parameters built above.
		new HttpPoster(responseHandler).postForm(AppConfig.baseUrl + 
				this.getResources().getString(R.string.url) + 
				"/andr/v2/comp_offers_en.php", 
				uriBuilder);
	}
	
	@Override
	public void onDestroy() {
		// Only the AdMob banner receives lifecycle calls, and the field stays null when none was
		// built.
		if (adMobBanner != null) {
			adMobBanner.destroy();
		}
	    super.onDestroy();
	}
	
	@Override
	public void onPause() {
		// pause runs before super.onPause and resume after super.onResume, so the banner is paused
		// whenever the activity is not in the foreground.
		if (adMobBanner != null) {
			adMobBanner.pause();
		}
	    super.onPause();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    if (adMobBanner != null) {
	    	adMobBanner.resume();
	    }
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	}
}
