/*
 * Drives the home screen through Robolectric the way a user would, against a local BackendServer
 * that AppHarness resets before each test. Each test opens MainTab through openMain. It waits
 * until the offers list, options menu, city spinner and two offer sections have loaded, then
 * drains the started-activity queue, so later checks see only intents caused by the test's own
 * taps. Helpers tap drawer rows, bottom-bar items, toolbar items and overflow popup rows, then
 * read back the fragment in the main container or the next started intent. Static AppConfig fields
 * carry both the setup switches and the loaded data the tests check.
 */
package com.lorneto.kwendeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;

import app.config.AppConfig;
import app.config.HttpPoster;
import app.screens.AdWithUsFragment;
import app.screens.CompaniesFragment;
import app.screens.CouponListFragment;
import app.screens.CouponRequestFragment;
import app.screens.DealsMenuFragment;
import app.screens.SettingsFragment;
import backend.BackendServer;

/** The home screen's jobs, tried as a new user would: from SplashActivity to MainTab and its OffersFragment. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Handle on the server AppHarness started; offerRequests and the click-log check read its
     * recorded traffic.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        AppHarness.resetApp();
        backend = AppHarness.backend();
        // ipAddress is static, so it is set with a null receiver; clearing it here makes waitForIp
        // show that this test's own start fetched the address.
        ip().set(null, "");
    }

    /** AppConfig.ipAddress, the address sent with click logs (package-private). */
    private static Field ip() throws Exception {
        // getDeclaredField with setAccessible reaches the field from this test package even though
        // it is not public.
        Field ip = AppConfig.class.getDeclaredField("ipAddress");
        ip.setAccessible(true);
        return ip;
    }

    private static void waitForIp(String expected) throws Exception {
        Field ip = ip();
        // Polls until the static field equals expected; a reflection failure counts as not yet, so
        // the wait goes on instead of throwing.
        AppHarness.waitFor(() -> { try { return expected.equals(ip.get(null)); } catch (Exception e) { return false; } });
    }

    /** Splash with the stand-in's config, then MainTab until its offers show; beforeMain runs in between. */
    private MainTab openMain(Runnable beforeMain) throws Exception {
        // The null first argument goes to AppHarness.openMain, and beforeMain runs before MainTab
        // starts, so config switches set there shape MainTab's first load.
        MainTab main = AppHarness.openMain(null, beforeMain);
        RecyclerView offers = main.findViewById(R.id.recyclerView);
        // Offers count as shown only once the adapter has at least one row and the options menu
        // exists, since several tests tap menu items next.
        AppHarness.waitFor(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() > 0
                && main.optionsMenu != null);
        // the city spinner's first fill selects the saved city, which reloads its offers once
        AppHarness.waitFor(() -> main.citySpinner != null && main.citySpinner.getAdapter() != null);
        // A 100 ms idle on the main looper lets work posted by that first selection run before the
        // sections are polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Later tests measure against these two sections, for example pull-to-refresh waits for
        // the count to come back to 2.
        AppHarness.waitFor(() -> AppConfig.sectionList.size() == 2);
        // Each getNextStartedActivity call removes one intent, so the loop empties the queue and
        // started() later returns only intents from the test's taps.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops the notification permission request
        }
        return main;
    }

    private static Fragment shown(MainTab main) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets pending fragment transactions commit, so the lookup returns the
        // fragment the last tap asked for.
        return main.getSupportFragmentManager().findFragmentById(R.id.layout_main_container);
    }

    private static void drawerRow(MainTab main, int position) {
        ListView list = main.navList;
        // Builds the row view from the adapter and passes position as both position and id, which
        // reaches the list's item-click listener as a real tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static Intent started(MainTab main) {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was started; the share test relies on that with assertNull.
        return shadowOf(main).getNextStartedActivity();
    }

    private static Intent chosen(MainTab main) {
        Intent chooser = started(main);
        // Fails unless the next intent is a chooser, then returns the intent wrapped inside it for
        // the caller to check.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private int offerRequests() {
        // Counts logged requests naming the offers endpoint; comparing the count before and after
        // an action shows whether a reload happened.
        return (int) backend.requests().stream().filter(r -> r.contains("moffers_filter.php")).count();
    }

    @Test
    public void startFetchesCitiesCategoriesAndAddress() throws Exception {
        MainTab main = openMain(() -> { });
        // Three cities are listed and position 0 is selected after the first fill.
        assertEquals(3, main.citySpinner.getAdapter().getCount());
        assertEquals(0, main.citySpinner.getSelectedItemPosition());
        assertEquals("Supermarkets", AppConfig.bannerSlots.get(1).name);
        assertEquals("6", AppConfig.offerList.get(0).id);
        assertEquals("Electronics", AppConfig.offerList.get(0).name);
        assertEquals("7", AppConfig.sectionList.get(0).marketId); // the catalog's store-offers button
        waitForIp("127.0.0.1");
        // each request's worker thread ends once its reply is handed on
        AppHarness.waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
                Arrays.stream(stack).anyMatch(f -> f.getClassName().equals(HttpPoster.class.getName()))));
    }

    @Test
    public void choosingCitySavesItAndReloadsItsOffers() throws Exception {
        MainTab main = openMain(() -> { });
        // Position 2 maps to city id 3, as both the saved preference and the ci=3 request
        // parameter show.
        main.citySpinner.setSelection(2);
        // The wait ends only when the list holds that city's single section, so the old
        // two-section list has been replaced.
        AppHarness.waitFor(() -> AppConfig.sectionList.size() == 1 && AppConfig.sectionList.get(0).title.equals("Gadget Days"));
        assertEquals("3", AppConfig.prefs.getString("selectedCity", ""));
        assertTrue(backend.requests().stream().anyMatch(r -> r.contains("moffers_filter.php") && r.contains("ci=3")));
    }

    @Test
    public void pullToRefreshReloadsOffers() throws Exception {
        MainTab main = openMain(() -> { });
        int before = offerRequests();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefresh);
        // Putting the view in its refreshing state first means isRefreshing turning false later
        // shows the app's handler stopped it.
        swipe.setRefreshing(true);
        // a pull ends in the listener the view holds (its end animation does not run here)
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // onRefresh clears the sections before the new request goes out, so the list is empty
        // right after the call.
        assertEquals(0, AppConfig.sectionList.size());
        // Both conditions are needed: a new offers request proves a fresh fetch, and two sections
        // prove its reply was applied.
        AppHarness.waitFor(() -> offerRequests() > before && AppConfig.sectionList.size() == 2);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void pullToRefreshAfterAFailedFirstLoadShowsTheOffers() throws Exception {
        int closedPort;
        // Binding to port 0 picks a free port; once the socket closes nothing listens there, so
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // baseUrl is pointed at that closed port before MainTab loads, so the first offers load
        // fails.
        MainTab main = AppHarness.openMain(null, () -> AppConfig.baseUrl = "http://127.0.0.1:" + closedPort + "/");
        AppHarness.backend(); // the network is back
        // The refresh is called on the fragment directly, with no swipe, and must still load the
        // offers and end the refreshing state.
        main.mainFragment.onRefresh();
        AppHarness.waitFor(() -> AppConfig.sectionList.size() == 2);
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipeRefresh)).isRefreshing());
    }

    @Test
    public void withTabAdsTheRowAfterTheFirstOffersIsANativeAd() throws Exception {
        MainTab main = openMain(() -> AppConfig.tabAdsEnabled = true);
        RecyclerView offers = main.findViewById(R.id.recyclerView);
        // With tab ads on the adapter reports three rows, and position 2 is bound as a native ad
        // view.
        assertEquals(3, offers.getAdapter().getItemCount());
        offers.scrollToPosition(2);
        // Scrolling and idling make the RecyclerView lay out position 2, so
        // findViewHolderForAdapterPosition finds a holder.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offers.findViewHolderForAdapterPosition(2).itemView instanceof NativeAdView);
    }

    @Test
    public void bottomBarOpensHotDealsCouponsAndCouponRequest() throws Exception {
        MainTab main = openMain(() -> { });
        AppHarness.waitFor(() -> AppConfig.offerList.size() > 0);
        main.mainFragment.bottomNavBar.findViewById(R.id.menu_hotdeals).performClick();
        assertTrue(shown(main) instanceof DealsMenuFragment);
        // Hot deals and coupons open the same fragment; the static openCouponsTab flag is what
        // tells them apart.
        assertFalse(DealsMenuFragment.openCouponsTab);
        // openHome(false) goes back to the offers screen between taps, since the bottom bar
        // belongs to its fragment.
        main.openHome(false);
        main.mainFragment.bottomNavBar.findViewById(R.id.menu_coupons).performClick();
        assertTrue(shown(main) instanceof DealsMenuFragment);
        assertTrue(DealsMenuFragment.openCouponsTab);
        main.openHome(false);
        main.mainFragment.bottomNavBar.findViewById(R.id.menu_request_coupon).performClick();
        assertTrue(shown(main) instanceof CouponRequestFragment);
    }

    @Test
    public void drawerRowsDoWhatTheirCasesSay() throws Exception {
        MainTab main = openMain(() -> { });
        // Eight rows with coupons enabled: positions 0 to 3 and 7 open fragments, and 4 to 6 start
        // outside activities.
        assertEquals(8, main.navList.getAdapter().getCount());
        drawerRow(main, 1);
        assertTrue(shown(main) instanceof CompaniesFragment);
        drawerRow(main, 2);
        assertTrue(shown(main) instanceof CouponListFragment);
        drawerRow(main, 3);
        assertTrue(shown(main) instanceof SettingsFragment);
        drawerRow(main, 7);
        assertTrue(shown(main) instanceof AdWithUsFragment);
        drawerRow(main, 0);
        assertTrue(shown(main) instanceof OffersFragment);
        assertTrue(main.isHomeShown);
        drawerRow(main, 4);
        assertEquals("market://details?id=com.lorneto.kwendeals", started(main).getDataString());
        drawerRow(main, 5);
        // The share row goes through a chooser, so chosen unwraps it before ACTION_SEND is
        // checked.
        assertEquals(Intent.ACTION_SEND, chosen(main).getAction());
        drawerRow(main, 6);
        assertEquals("market://search?q=pub:SamplePublisher", started(main).getDataString());
    }

    @Test
    public void withoutSplashAdCouponsAreHiddenAndLaterRowsShift() throws Exception {
        // With coupons off their row is removed, so the count drops to seven and each later row
        // moves up one: settings is at 2 and the about screen at 6.
        MainTab main = openMain(() -> AppConfig.couponsEnabled = false);
        assertEquals(7, main.navList.getAdapter().getCount());
        assertFalse(main.optionsMenu.findItem(R.id.menu_copon).isVisible());
        drawerRow(main, 1);
        assertTrue(shown(main) instanceof CompaniesFragment);
        drawerRow(main, 2);
        assertTrue(shown(main) instanceof SettingsFragment);
        drawerRow(main, 6);
        assertTrue(shown(main) instanceof AdWithUsFragment);
        // the bottom bar's coupons, with no coupons tab, open the deals at their first tab
        main.mainFragment.bottomNavBar.findViewById(R.id.menu_coupons).performClick();
        assertTrue(shown(main) instanceof DealsMenuFragment);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void toolbarItemsOpenTheirScreensAndJoinUsInDebugMode() throws Exception {
        // debugMode is set before MainTab starts because the Join us visibility check below
        // depends on it.
        MainTab main = openMain(() -> AppConfig.debugMode = true);
        main.optionsMenu.performIdentifierAction(R.id.menu_markets, 0);
        assertTrue(shown(main) instanceof CompaniesFragment);
        main.optionsMenu.performIdentifierAction(R.id.menu_copon, 0);
        assertTrue(shown(main) instanceof CouponListFragment);
        main.optionsMenu.performIdentifierAction(R.id.menu_home, 0);
        assertTrue(shown(main) instanceof OffersFragment);
        assertTrue(main.optionsMenu.findItem(R.id.menu_join_us).isVisible());
        // on 320 dp the icons and Join us are in the overflow
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).showOverflowMenu());
        ListView overflow = popupList(main);
        // Four overflow entries with Join us last at position 3; tapping it shows a dialog whose
        // OK button starts a view intent for the join link.
        assertEquals(4, overflow.getAdapter().getCount());
        overflow.performItemClick(overflow.getChildAt(3), 3, 3);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_join_us_ok).performClick();
        assertEquals("https://chat.example/join", started(main).getDataString());
    }

    /** Opens the overflow popup from the main bar and taps its row. */
    private static void popupRow(MainTab main, int position) throws Exception {
        // Tapping the main bar's button opens the popup; idling lets it attach to the window
        // manager before popupList searches for it.
        main.findViewById(R.id.layout_main_bar_ourprog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = popupList(main);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static ListView popupList(MainTab main) throws Exception {
        return AppHarness.waitFor(() -> {
            // Walks the root views the shadow window manager holds from newest to oldest, so the
            // most recently shown popup's list is found first.
            java.util.List<View> roots = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
            for (int i = roots.size() - 1; i >= 0; i--) {
                View list = find(roots.get(i));
                if (list != null) return (ListView) list;
            }
            return null;
        });
    }

    private static View find(View view) {
        // Returns the first visible ListView in depth-first order, skipping navList, which is also
        // a ListView and sits in the activity's own window.
        if (view instanceof ListView && view.isShown() && !(view.getId() == R.id.navList)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void overflowPopupSharesListsAppsRatesAndOpensAbout() throws Exception {
        MainTab main = openMain(() -> { });
        popupRow(main, 0);
        assertEquals(Intent.ACTION_SEND, chosen(main).getAction());
        popupRow(main, 1);
        assertEquals("market://search?q=pub:SamplePublisher", started(main).getDataString());
        popupRow(main, 2);
        assertEquals("market://details?id=com.lorneto.kwendeals", started(main).getDataString());
        popupRow(main, 3);
        // Row 3 starts AdWithUsActivity instead of opening a fragment.
        assertEquals(AdWithUsActivity.class.getName(), started(main).getComponent().getClassName());
        // The categories button on the main bar opens CompaniesFragment, the same screen as drawer
        // row 1.
        main.findViewById(R.id.layout_main_bar_catgories).performClick();
        assertTrue(shown(main) instanceof CompaniesFragment);
    }

    @Test
    public void shareButtonToastsMissingAppAndPinsInstalledOne() throws Exception {
        MainTab main = openMain(() -> { });
        main.findViewById(R.id.img_mainshare_whats).performClick();
        assertEquals("To use this feature you need to install whats app app first", ShadowToast.getTextOfLatestToast());
        // With no app registered for the target package the tap only toasts, so started returns
        // null.
        assertNull(started(main));

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.whatsapp";
        info.activityInfo.name = "com.whatsapp.ContactPicker";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Registering a resolve entry for a plain-text send makes the package manager report the
        // target app as installed, so the next tap shares.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(send, info);
        main.findViewById(R.id.img_mainshare_whats).performClick();
        Intent shared = chosen(main);
        // The inner intent is pinned to that package and its text ends with the app's store
        // details link.
        assertEquals("com.whatsapp", shared.getPackage());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.lorneto.kwendeals"));
    }

    @Test
    public void bannerTapStampsTimeHidesBannerAndLogsClick() throws Exception {
        MainTab main = openMain(() -> {
            AppConfig.showExitAd = false;
            // A lastBannerClickTime of 0 puts the last click far in the past, so the banner is
            // allowed to load.
            AppConfig.lastBannerClickTime = 0;
        });
        // In this configuration the bottom nav bar stays GONE.
        assertEquals(View.GONE, main.mainFragment.bottomNavBar.getVisibility());
        ViewGroup container = main.findViewById(R.id.adViewContainer);
        // Waits for one AdView that is visible and has content of its own, so the click below
        // lands on a loaded banner.
        AppHarness.waitFor(() -> container.getChildCount() == 1 && container.getVisibility() == View.VISIBLE
                && ((ViewGroup) container.getChildAt(0)).getChildCount() > 0);
        // The address must be known first, since the click log pairs it with the slot name.
        waitForIp("127.0.0.1");
        // before is read just ahead of the click, so a time stamped by the click is at least this
        // value.
        long before = System.currentTimeMillis();
        ((AdView) container.getChildAt(0)).performClick();
        assertTrue(AppConfig.lastBannerClickTime >= before);
        // The same stamp is stored under adClicked_Banners in the preferences.
        assertEquals(AppConfig.lastBannerClickTime, AppConfig.prefs.getLong("adClicked_Banners", 0));
        assertEquals(View.GONE, container.getVisibility());
        // A click log entry is the address and the slot name joined by a bar.
        AppHarness.waitFor(() -> backend.clickLogs().contains("127.0.0.1|GeneralBanner"));
        // within adLimit minutes of the click a new offers screen loads no banner
        main.openHome(false);
        // One second of idling gives the new offers screen time to load a banner if it were going
        // to.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // rootView belongs to the newly opened fragment, so this container is not the one hidden
        // above.
        assertEquals(0, ((ViewGroup) main.mainFragment.rootView.findViewById(R.id.adViewContainer)).getChildCount());
    }
}
