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

import b.b.a.b.c_2;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.f_2;
import com.google.android.gms.analytics.h;
import com.google.android.gms.analytics.k;
import com.lorneto.kwendeals.adapter.OffersAdapter;
import com.lorneto.kwendeals.model.Offer;
import com.lorneto.kwendeals.util.AppSettings;
import com.lorneto.kwendeals.util.HttpPostTask;
import com.lorneto.kwendeals.util.ResultHandler;

import java.util.Vector;

/**
 * Lists the offers of one market, named by the market_id and market_name extras. The offers are
 * fetched from the server and parsed in parseOffers.
 */
public class CompOffersActivity extends Activity {
	RecyclerView offersList;
	ResultHandler responseHandler = new ResultHandler(this, "comp_offers", Looper.getMainLooper());
	public Vector<Offer> offers = new Vector<Offer>();
	c_2 displayOptions;
	String marketName;
	private AdView facebookAdView;
	private f_2 adMobBanner;
	String marketId;
	private k tracker;
	
	/**
	 * The container stays hidden until an ad reports loaded. Facebook is used only when adType is
	 * 1. A Facebook error sets adType to 0 for the whole app, so later calls try AdMob instead.
	 */
	private void loadBannerAd() {
		final RelativeLayout container = (RelativeLayout) findViewById(R.id.FBADContainer1);
		container.setVisibility(View.GONE);
		try {
			// Load Facebook ad
			if (AppSettings.adType == 1 && AppSettings.facebookEnabled) {
				final String UNIT_ID = "YOUR_FACEBOOK_PLACEMENT_ID";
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
						AppSettings.adType = 0;
					}
					
					@Override
					public void onAdClicked(Ad ad) {
						
					}
				});
			}
			if (AppSettings.adType == 0 && AppSettings.adMobEnabled) {
				adMobBanner = new f_2(this);
				adMobBanner.setAdSize(com.google.android.gms.ads.e_2.m);
				adMobBanner.setAdUnitId(AppSettings.bannerAdUnitId);
				container.addView(adMobBanner);
				adMobBanner.setAdListener(new com.google.android.gms.ads.b_2() {
					@Override
					public void j() {
						super.j();
						container.setVisibility(View.VISIBLE);
					}

					@Override
					public void k() {
						super.k();
						if (AppSettings.adIntervalMinutes > 0) {
							// Restarting the clock here makes onCreate skip the banner until
							// adIntervalMinutes have passed again.
							AppSettings.lastAdTime = System.currentTimeMillis();
							AppSettings.showInterstitialAd(MainTab.instance);
							container.setVisibility(View.GONE);
						}
						AppSettings.logEvent("SelectedStoreBanner");
					}
				});
				com.google.android.gms.ads.d_2 adRequest = new com.google.android.gms.ads.d_2.a_2()
						.d();
				adMobBanner.b(adRequest);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Runs whether or not ad setup threw.
			AppSettings.refreshAdState();
		}
	}

	public void parseOffers(String response) {
		try {
			findViewById(R.id.progress_comp_offers).setVisibility(View.GONE);
			// Fields are '#'-separated, eight per offer, starting after the first token
			String[] offersStr = response.split("#");
			// If the last group has fewer than eight fields it throws. The catch below then leaves
			// the title and adapter unset, while offers parsed earlier stay in the vector.
			for (int i = 1; i < offersStr.length; i += 8) {
				Offer offer = new Offer();
				offer.title = offersStr[i];
				offer.imageUrl = offersStr[i+1];
				offer.description = offersStr[i+2];
				try {
					offer.discount = Integer.parseInt(offersStr[i+3]);
				}
				catch (NumberFormatException nfe) {
					// A non-numeric discount is stored as 1, so the offer is kept rather than
					// dropped.
					offer.discount = 1;
				}
				offer.link = offersStr[i+4];
				offer.expiry = offersStr[i+5];
				offer.code = offersStr[i+6];
				offer.terms = offersStr[i+7];				
				offers.add(offer);
			}
			((TextView) findViewById(R.id.txt_title)).setText(
					this.getResources().getString(R.string.storeOffers_prom) + 
					" " + marketName + " (" + offers.size() + ")");
			OffersAdapter offersAdapter = new OffersAdapter(this, offers, displayOptions);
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
			tracker = ((OffersApplication) getApplication()).getTracker();
			// Analytics failures are printed and do not stop the screen.
			tracker.n0(marketName + " Offers Screen");
			tracker.k0(new h().a());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		((TextView) findViewById(R.id.txt_title)).setTypeface(MainTab.typeface);
		
		offersList = (RecyclerView) findViewById(R.id.recyclerView_offersList);
		// One span makes the grid a single column.
		LinearLayoutManager layoutManager = new GridLayoutManager(this, 1);
		layoutManager.w2(0);
		offersList.setLayoutManager(layoutManager);
		
		c_2.b_2 displayBuilder = new c_2.b_2();
		displayBuilder.A(R.drawable.ic_empty);
		displayBuilder.B(R.drawable.ic_error);
		displayBuilder.u(true);
		displayBuilder.v(true);
		displayBuilder.x(true);
		displayBuilder.y(new b.b.a.b.l.b_2(20));
		displayOptions = displayBuilder.t();
		// Despite the name, this value is whole minutes: 150000 ms elapsed gives 2. The banner
		// loads only when strictly more than adIntervalMinutes have passed.
		long secsForLastAd = (System.currentTimeMillis() - AppSettings.lastAdTime) / (1000 * 60);
		if (AppSettings.adMobEnabled) {
			if (secsForLastAd > AppSettings.adIntervalMinutes) {
				loadBannerAd();
			}
		}
		
		// Starts a session when no zone id is held yet, before the zone id goes into the request
		// as mz.
		if (AppSettings.zoneId == null || AppSettings.zoneId.length() == 0) {
			AppSettings.initSession();
		}
		Uri.Builder uriBuilder = new Uri.Builder()
		.appendQueryParameter("pn", AppSettings.packageName)
		.appendQueryParameter("mz", AppSettings.zoneId)
		.appendQueryParameter("en", AppSettings.appId)
		.appendQueryParameter("md", marketId);
		
		HttpPostTask postTask;
		postTask = new HttpPostTask(responseHandler);
		postTask.post(AppSettings.serverUrl + 
				this.getResources().getString(R.string.url) + 
				"/andr/v2/comp_offers_en.php", 
				uriBuilder);
	}
	
	@Override
	public void onDestroy() {
		// adMobBanner stays null unless loadBannerAd created it, so this call and the ones in
		// onPause and onResume are guarded.
		if (adMobBanner != null) {
			adMobBanner.a();
		}
	    super.onDestroy();
	}
	
	@Override
	public void onPause() {
		if (adMobBanner != null) {
			adMobBanner.c();
		}
	    super.onPause();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    if (adMobBanner != null) {
	    	adMobBanner.d();
	    }
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    com.google.android.gms.analytics.d_2.k(this).o(this);
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    com.google.android.gms.analytics.d_2.k(this).p(this);
	}
}
