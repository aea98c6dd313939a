/*
 * Builds the tabbed deals screen and routes category choices back to the ads tab. The categories
 * page receives this fragment, and openCategory sets the ads tab's selected index, reloads its ads
 * and scrolls to page 0; the page-0 title is then read from AppConfig.offerList at that index.
 * State is shared through statics: defaultCategory and openCouponsTab steer the first view, and
 * AppConfig.ads is emptied so the ads tab fetches again. Visits to the screen, the coupons tab and
 * each category are counted in preferences, subscribing to a messaging topic at two counts.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorneto.kwendeals.MainTab;
import com.lorneto.kwendeals.R;

import app.adapters.TabPagerAdapter;
import app.config.AppConfig;
import app.models.Category;

import java.util.Enumeration;

/**
 * Hosts the tab pager: ads for one category, the category list, and a coupons tab that exists only
 * while AppConfig.couponsEnabled is set.
 */
public class DealsMenuFragment extends Fragment {

    private TabPagerAdapter pagerAdapter;

    /**
     * Tab icons list
     */
    private int tabIcons [] = {R.drawable.home,R.drawable.hot,R.drawable.clock2};

    /**
     * Fragment that lists the ads of the selected category
     */
    AdsFragment adsFragment;

    /**
     * Default category to show
     */
    public static String defaultCategory = "6";

    /**
     * Open the coupons tab when the view is created
     */
    public static boolean openCouponsTab = false;


    /**
     * ViewPager and TabLayout used through the fragment
     */
    private TabLayout tabLayout;

    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh ads page starts on defaultCategory unless a restored one replaces it below.
        this.adsFragment = new AdsFragment(this, defaultCategory);
        // Recreated by the system, the pager shows the ads page restored with this fragment.
        for (Fragment page : getChildFragmentManager().getFragments())
            if (page instanceof AdsFragment) this.adsFragment = (AdsFragment) page;

        // The count stored before this visit is tested, so the "_3" topic is joined once two
        // earlier visits are recorded, and "_5" once five are.
        int visitCount = AppConfig.getPrefInt(MainTab.instance,"AffScreen");
        if(visitCount == 2) FirebaseMessaging.getInstance().subscribeToTopic("AffScreen_3");
        if(visitCount == 5) FirebaseMessaging.getInstance().subscribeToTopic("AffScreen_5");
        AppConfig.putPrefInt(MainTab.instance,"AffScreen",visitCount + 1);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // AdsFragment fetches only when the shared list is empty, so clearing it forces a fresh
        // request for each new view.
        AppConfig.ads.clear();
        View view = inflater.inflate(R.layout.fragment_hot_deals_menu, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);




        // Finds the position of the default category, e.g. ids "3","6","9" with default "6" give
        // selectedTab 1; with no match, selectedTab keeps its value.
        if(defaultCategory != null) {
            Enumeration<Category> e = AppConfig.offerList.elements();
            int index = 0;
            while(e.hasMoreElements()) {
                Category category = e.nextElement();
                if(category.id.equals(defaultCategory)) {
                    adsFragment.selectedTab = index;
                    break;
                }
                index++;
            }
        }

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), MainTab.instance);
        // offerList must hold at least selectedTab+1 entries, or this get throws.
        pagerAdapter.addFragment(adsFragment, AppConfig.offerList.get(adsFragment.selectedTab).name,tabIcons[0]);
        pagerAdapter.addFragment(new AffiliateCategoriesFragment(this),"Categories",tabIcons[1]);
        // Without this tab the pager has only pages 0 and 1, so index 2 below needs it.
        if(AppConfig.couponsEnabled) pagerAdapter.addFragment(new CouponListFragment(),"Copouns",tabIcons[2]);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        // The static flag is not reset here, so it applies to every later view while it stays set.
        if(openCouponsTab && AppConfig.couponsEnabled) {
            updateTabIcons(2);
            viewPager.setCurrentItem(2);
            recordCouponsVisit();
        }
        else {
            updateTabIcons(0);
        }


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // The ads page title is refreshed on each page change, before updateTabIcons
                // rebuilds the tab views.
                pagerAdapter.titles.set(0,AppConfig.offerList.get(adsFragment.selectedTab).name);
                updateTabIcons(position);
                // Index 2 is the coupons page only when it was added above.
                if(position == 2) recordCouponsVisit();
            }
        });


        return view;
    }

    /**
     * Record user visit to the Copuns tab
     */
    private void recordCouponsVisit() {
        Bundle params = new Bundle();
        MainTab.analytics.logEvent("Coupons", params);
        int visitCount = AppConfig.getPrefInt(MainTab.instance,"Coupons");
        if(visitCount == 2) FirebaseMessaging.getInstance().subscribeToTopic("Coupons_3");
        if(visitCount == 5) FirebaseMessaging.getInstance().subscribeToTopic("Coupons_5");
        AppConfig.putPrefInt(MainTab.instance,"Coupons",visitCount + 1);
    }
    /**
     * Every tab is reset to its plain view, then tab p gets the selected view; p must be a valid
     * tab index or getTabAt returns null.
     */
    private void updateTabIcons(int p) {

        for(int position = 0;position < tabLayout.getTabCount();position++){
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            // Clearing first drops the old custom view before the new one is set.
            tab.setCustomView(null);
            tab.setCustomView(pagerAdapter.getTabView(position));
        }

        TabLayout.Tab tab = tabLayout.getTabAt(p);
        tab.setCustomView(null);
        tab.setCustomView( pagerAdapter.getSelectedTabView(p) );

    }

    /**
     * index points into AppConfig.offerList; the visit counter is keyed by the category name, and
     * selectedTab is set before reloadAds so the title lookup sees the new category.
     */
    public void openCategory(int index) {

        Bundle params = new Bundle();
        MainTab.analytics.logEvent("AffCat_" + AppConfig.offerList.get(index).name, params);
        int visitCount = AppConfig.getPrefInt(MainTab.instance,"AffCat_" + AppConfig.offerList.get(index).name);
        if(visitCount == 2) FirebaseMessaging.getInstance().subscribeToTopic("AffCat_" + AppConfig.offerList.get(index).name + "_3");
        if(visitCount == 5) FirebaseMessaging.getInstance().subscribeToTopic("AffCat_" + AppConfig.offerList.get(index).name + "_5");
        AppConfig.putPrefInt(MainTab.instance,"AffCat_" + AppConfig.offerList.get(index).name,visitCount + 1);
        adsFragment.selectedTab = index;
        adsFragment.reloadAds(AppConfig.offerList.get(index).id);
        // Scrolls to the ads page with animation, which fires onPageSelected when the page
        // actually changes.
        viewPager.setCurrentItem(0,true);

    }

}
