/*
 * Drives the stores list, a store's offers, the catalog screens, the single-offer screen and
 * CompOffersActivity under Robolectric against the BackendServer from AppHarness, checking both
 * what each screen shows and which requests reach the server. setUp resets the app's static state,
 * starts the server and sets MainTab.billingManager. AppConfig and the other statics outlive a
 * single test, so each test starts from that reset. The helpers build intents that carry a
 * Category2 and a page index, wait for lists to bind, draw frames and unwrap share choosers.
 * Server counters are read before each action, so every check compares against that baseline
 * rather than a fixed total.
 */
package com.lorneto.kwendeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

import app.config.AppConfig;
import app.models.Category2;
import app.screens.CompOffersFragment;
import app.screens.CompaniesFragment;
import app.screens.SettingsFragment;
import backend.BackendServer;
import billing.BillingManager;

/**
 * Stores, a store's offers, the catalog (pager, page grid, menu, sharing, back), the one-offer
 * screen and the older store-offers screen, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StoresCatalogTest {
    /**
     * Set anew in setUp; requested() and the count() baselines read the request log of this
     * instance.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        AppHarness.resetApp();
        backend = AppHarness.backend();
        MainTab.billingManager = BillingManager.getInstance(); // as MainTab sets it
    }

    /** Offer 101 of the data file as the stores' offers list hands it on. */
    private static Category2 offer() {
        Category2 o = new Category2();
        o.id = "101";
        o.title = "Weekend Deals";
        // A pageCount of 4 sets the pager size, the "1 / 4" indicator and the four thumbnails that
        // later tests expect.
        o.pageCount = 4;
        o.thumbPath = "101.jpg";
        o.promoLink = "https://shop.example/p/101";
        o.promoText = "Shop now";
        o.endDate = "2099-01-01";
        o.marketId = "7";
        o.marketName = "City Mart";
        return o;
    }

    private static Intent to(Class<? extends Activity> screen, Category2 offer, int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // CatalogActivity and OfferActivity read the offer from "selected_offer" and the starting
        // pager index from "curPageIndex", which is 0-based.
        intent.putExtra("selected_offer", offer);
        intent.putExtra("curPageIndex", page);
        return intent;
    }

    private static CatalogActivity catalog(Category2 offer, int page) {
        return Robolectric.buildActivity(CatalogActivity.class, to(CatalogActivity.class, offer, page)).setup().get();
    }

    private static RecyclerView list(Activity activity, int id) throws Exception {
        return AppHarness.waitFor(() -> {
            RecyclerView r = activity.findViewById(id);
            // Returning null until the list has an adapter and at least one child lets waitFor
            // keep polling; the first non-null value is the list that is ready.
            return r != null && r.getAdapter() != null && r.getChildCount() > 0 ? r : null;
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Draws frames for a second, as the screen would, so the pager's page scroll runs. */
    private static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Unlike the screenshot helper in StartTest, the size is not clamped, so this relies on
        // setup() having laid out the window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // 60 steps of 16 ms add up to 960 ms, about one second at 60 frames per second, and a
        // frame is drawn after each step.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(bitmap));
        }
    }

    private boolean requested(String line) {
        // A prefix match on lines such as "GET /kd/img/comps/10.jpg" ignores whatever follows the
        // path, such as a query or a body.
        return backend.requests().stream().anyMatch(r -> r.startsWith(line));
    }

    private static Intent shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Shares go out through a chooser, and the intent that carries the shared data is wrapped
        // inside it as EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void storesListTheCompaniesAndReuseThemOnTheNextVisit() throws Exception {
        MainTab main = AppHarness.openMain(null, () -> { });
        main.openStores();
        RecyclerView grid = list(main, R.id.recyclerView_comps);
        assertEquals(Arrays.asList("City Mart", "Fresh Market", "Home Center", "Tech Zone"),
                AppHarness.texts(grid));
        // Waiting for the first company's image request shows that the cells load their thumbnails
        // from the server.
        AppHarness.waitFor(() -> requested("GET /kd/img/comps/10.jpg"));

        main.openHome(false);
        // Counts the company-list fetches before the second visit; the equal count at the end
        // shows the revisit reuses the loaded list and sends no new request.
        long fetched = backend.requests().stream().filter(r -> r.contains("companies_en.php")).count();
        main.openStores();
        // Idling runs the pending fragment transaction so the stores list is attached again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list(main, R.id.recyclerView_comps).getAdapter().getItemCount());
        View cell = grid.getChildAt(0);
        TextView name = cell.findViewById(R.id.txt_category);
        // The name must be at least one line tall and must end inside its cell, so the label is
        // not squeezed out of the cell layout.
        assertTrue(name.getHeight() >= name.getLineHeight() && name.getBottom() <= cell.getHeight());
        assertEquals(fetched, backend.requests().stream().filter(r -> r.contains("companies_en.php")).count());
    }

    @Test
    public void aCompanyOpensItsOffersAndAnOfferOpensTheCatalog() throws Exception {
        MainTab main = AppHarness.openMain(null, () -> { });
        main.openStores();
        // The first cell is City Mart, the first name in the order asserted in the previous test.
        list(main, R.id.recyclerView_comps).getChildAt(0).performClick();
        RecyclerView offers = list(main, R.id.recyclerView_offersList);
        assertEquals("City Mart Offers", text(main, R.id.txt_title));
        assertEquals("Weekend Deals", AppHarness.texts(offers.getChildAt(0)).get(0));
        assertEquals("Ramadan Offers", AppHarness.texts(offers.getChildAt(1)).get(0));
        // The offers list is fetched with a POST, so the request log shows the method and path but
        // not the company sent in the body.
        assertTrue(requested("POST /kd/andr2023/comp_offers_en.php"));

        // Row 1 is "Ramadan Offers", so the catalog intent must carry offer 103.
        offers.getChildAt(1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("103", ((Category2) next.getSerializableExtra("selected_offer")).id);

        // back to the list from a screen opened over it: the same two offers, not doubled
        main.fragmentManager.beginTransaction().replace(R.id.layout_main_container, new SettingsFragment())
                .addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        main.fragmentManager.popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        // Lets outstanding backend requests complete so the count below reflects any reload that
        // the return to the list triggers.
        AppHarness.drainRequests();
        // Two offers, as before, shows that recreating the list view does not append the offers a
        // second time.
        assertEquals(2, list(main, R.id.recyclerView_offersList).getAdapter().getItemCount());

        // Each back press pops one level: from the offers list to the stores list, then from the
        // stores list to the home OffersFragment.
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.fragmentManager.findFragmentById(R.id.layout_main_container) instanceof CompaniesFragment);
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.fragmentManager.findFragmentById(R.id.layout_main_container) instanceof OffersFragment);
    }

    @Test
    public void offersListSkipsTheAdRowForTheTopBannerAndForTabAds() throws Exception {
        MainTab main = AppHarness.openMain(null, () -> { });
        // Two passes swap showBannerTop and tabAdsEnabled, both with adRowPosition at 1; either
        // way the list must hold the same three items and position 2 must still open offer 103.
        for (boolean bannerTop : new boolean[]{true, false}) {
            AppConfig.showBannerTop = bannerTop;
            AppConfig.tabAdsEnabled = !bannerTop;
            AppConfig.adRowPosition = 1;
            // companyId is a static field, so it is set before the fragment is created and keeps
            // its value into the second pass.
            CompOffersFragment.companyId = "7";
            main.fragmentManager.beginTransaction()
                    .replace(R.id.layout_main_container, new CompOffersFragment()).commit();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView offers = list(main, R.id.recyclerView_offersList);
            assertEquals(3, offers.getAdapter().getItemCount());
            // findViewHolderForAdapterPosition returns null for positions without a bound view, so
            // position 2 is scrolled into view and the looper idled first.
            offers.scrollToPosition(2);
            shadowOf(Looper.getMainLooper()).idle();
            View last = offers.findViewHolderForAdapterPosition(2).itemView;
            assertEquals("Ramadan Offers", ((TextView) last.findViewById(R.id.textView_title)).getText());
            last.performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals("103", ((Category2) next.getSerializableExtra("selected_offer")).id);
        }
    }

    @Test
    public void catalogShowsThePagesWithArrowsIndicatorAndCountsTheView() throws Exception {
        // The baseline is read before the catalog opens, so views counted by other tests on the
        // same server do not affect the +1 check.
        int views = backend.count("offviews.php", "101");
        CatalogActivity c = catalog(offer(), 0);
        assertEquals(4, c.pager.getAdapter().getCount());
        // The indicator is 1-based: index 0 of 4 pages shows "1 / 4", and the left arrow is hidden
        // on the first page.
        assertEquals("1 / 4", text(c, R.id.txt_indicator));
        assertEquals(View.GONE, c.findViewById(R.id.img_cat_left).getVisibility());
        AppHarness.waitFor(() -> backend.count("offviews.php", "101") == views + 1
                && requested("GET /kd/img/offers/101/1.jpg"));

        c.findViewById(R.id.img_cat_right).performClick();
        // One tap on the right arrow from index 0 must leave the pager at index 1 with "2 / 4",
        // and the left arrow becomes visible.
        frames(c);
        assertEquals(1, c.pager.getCurrentItem());
        assertEquals("2 / 4", text(c, R.id.txt_indicator));
        assertEquals(View.VISIBLE, c.findViewById(R.id.img_cat_left).getVisibility());

        // the toolbar's up arrow goes up to MainTab (the system then finishes the catalog)
        assertTrue(shadowOf(c).clickMenuItem(android.R.id.home));
        // getSupportParentActivityIntent builds its intent from the parent activity declared for
        // the catalog, which here must be MainTab.
        assertEquals(MainTab.class.getName(), c.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void pagingStopsAtBothEndsAndAOnePageOfferHasNoArrowsNorPromo() throws Exception {
        // Index 3 is the last of four pages, so the right arrow is hidden.
        CatalogActivity c = catalog(offer(), 3);
        assertEquals("4 / 4", text(c, R.id.txt_indicator));
        assertEquals(View.GONE, c.findViewById(R.id.img_cat_right).getVisibility());
        // nextPage is called directly with a null view; on the last page it must leave the pager
        // at index 3.
        c.nextPage(null);
        frames(c);
        assertEquals(3, c.pager.getCurrentItem());

        Category2 single = offer();
        single.pageCount = 1;
        // With promoLink set to "0" the test expects the promo button to be hidden, and with one
        // page the arrows and the grid button are hidden too.
        single.promoLink = "0";
        CatalogActivity one = catalog(single, 0);
        one.prevPage(null);
        assertEquals(0, one.pager.getCurrentItem());
        for (int id : new int[]{R.id.img_cat_left, R.id.img_cat_right, R.id.img_cat_grid, R.id.btn_promo_link}) {
            assertEquals(View.GONE, one.findViewById(id).getVisibility());
        }
    }

    @Test
    public void promoButtonOpensTheLinkAndCountsIt() throws Exception {
        int clicks = backend.count("afflink_counter.php", "101");
        CatalogActivity c = catalog(offer(), 0);
        assertEquals("Shop now", text(c, R.id.btn_promo_link));
        c.findViewById(R.id.btn_promo_link).performClick();
        // The promo tap starts an ACTION_VIEW intent for the offer's promoLink, then the click
        // count for offer 101 must rise by exactly one.
        Intent view = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://shop.example/p/101"), view.getData());
        AppHarness.waitFor(() -> backend.count("afflink_counter.php", "101") == clicks + 1);
    }

    @Test
    public void shareAsImageDownloadsThePageAndSharesIt() throws Exception {
        // In these tests image shares are counted under "1:101" and text shares under "2:101", so
        // each test reads its own baseline.
        int shares = backend.count("share_counter.php", "1:101");
        CatalogActivity c = catalog(offer(), 1);
        c.findViewById(R.id.btn_offer_share).performClick();
        Intent send = shared(AppHarness.waitFor(() -> shadowOf(c).getNextStartedActivity()));
        assertNotNull(c.shareBitmap);
        // By the time the chooser is started, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("image/jpeg", send.getType());
        try (InputStream in = c.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            byte[] jpeg = in.readAllBytes();
            // A JPEG stream begins with the start-of-image marker 0xFF 0xD8, so these two bytes
            // show the shared file holds JPEG data.
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
        }
        AppHarness.waitFor(() -> backend.count("share_counter.php", "1:101") == shares + 1);
    }

    @Test
    public void shareAsTextWhenStorageIsRefused() throws Exception {
        int shares = backend.count("share_counter.php", "2:101");
        CatalogActivity c = catalog(offer(), 0);
        // Feeds a refusal of storage access for request code 1000, the code CatalogActivity is
        // expected to use; the activity must then fall back to a plain-text share.
        c.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent send = shared(shadowOf(c).getNextStartedActivity());
        assertEquals("text/plain", send.getType());
        // The text share carries a link that names offer 101.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("offers_en.php?r=101"));
        AppHarness.waitFor(() -> backend.count("share_counter.php", "2:101") == shares + 1);
    }

    @Test
    public void pageGridShowsThumbnailsAndReopensTheCatalogAtTheTappedPage() throws Exception {
        AppHarness.openMain(null, () -> { });
        CatalogActivity c = catalog(offer(), 0);
        // The thumbnails button starts CatalogGridActivity, and the test builds that activity from
        // the started intent.
        c.findViewById(R.id.menu_btn_thumbs).performClick();
        CatalogGridActivity g = Robolectric.buildActivity(CatalogGridActivity.class,
                shadowOf(c).getNextStartedActivity()).setup().get();
        GridView grid = g.findViewById(R.id.gridView1);
        assertEquals(4, grid.getAdapter().getCount());
        // Thumbnail 4 is the last of four pages; the wait also needs the grid's progress view to
        // be gone.
        AppHarness.waitFor(() -> requested("GET /kd/img/allthumb/101/4.jpg")
                && g.findViewById(R.id.progress_cats_grid).getVisibility() == View.GONE);

        // Tapping index 2 must finish both the grid and the catalog beneath it and start a new
        // catalog at index 2, which shows "3 / 4".
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(g.isFinishing() && c.isFinishing());
        CatalogActivity again = Robolectric.buildActivity(CatalogActivity.class,
                shadowOf(g).getNextStartedActivity()).setup().get();
        assertEquals(2, again.pager.getCurrentItem());
        assertEquals("3 / 4", text(again, R.id.txt_indicator));
    }

    @Test
    public void floatingMenuShadesThePageAndOpensTheStoreOffers() throws Exception {
        CatalogActivity c = catalog(offer(), 0);
        FloatingActionMenu menu = c.findViewById(R.id.menu_yellow);
        // Opening without animation lets one idle show the shade and the store button label.
        menu.open(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, c.findViewById(R.id.lay_cat_shadow).getVisibility());
        assertEquals("City Mart Offers", ((com.github.clans.fab.FloatingActionButton)
                c.findViewById(R.id.menu_btn_markets)).getLabelText());
        c.findViewById(R.id.menu_btn_markets).performClick();
        Intent next = shadowOf(c).getNextStartedActivity();
        assertEquals(CompOffersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("market_id"));
        // After the store screen starts, one second of looper time is allowed for the menu to
        // close and the shade to be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, c.findViewById(R.id.lay_cat_shadow).getVisibility());
    }

    @Test
    public void backClosesTheMenuFirstThenLeavesAndAdvancesTheLoadCount() throws Exception {
        // With ads enabled and no interstitial pending, leaving the catalog must raise loadCount
        // by one and set interstitialPending to 1.
        AppConfig.adsEnabled = true;
        AppConfig.nativeAdsEnabled = true;
        AppConfig.interstitialPending = 0;
        int loads = AppConfig.loadCount;
        CatalogActivity c = catalog(offer(), 0);
        ((FloatingActionMenu) c.findViewById(R.id.menu_yellow)).open(false);
        shadowOf(Looper.getMainLooper()).idle();
        // The first back press only closes the open menu: the activity keeps running and loadCount
        // stays unchanged.
        c.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(c.isFinishing());
        assertEquals(loads, AppConfig.loadCount);

        // One second lets the menu finish closing, so the second back press leaves the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        c.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(c.isFinishing());
        assertEquals(loads + 1, AppConfig.loadCount);
        assertEquals(1, AppConfig.interstitialPending);
    }

    @Test
    public void offerScreenCountsTheViewSharesAndOpensTheCatalogWithTheOffer() throws Exception {
        AppHarness.openMain(null, () -> { });
        int views = backend.count("offviews.php", "101");
        OfferActivity o = Robolectric.buildActivity(OfferActivity.class, to(OfferActivity.class, offer(), 0)).setup().get();
        // The page count and the word "Pages" are separated by a space and a line break.
        assertEquals("4 \nPages", text(o, R.id.offact_txt_pages));
        assertEquals("Weekend Deals", text(o, R.id.txt_offer_d_title));
        // Waits both for the view count to rise and for the zoom icon to become visible.
        AppHarness.waitFor(() -> backend.count("offviews.php", "101") == views + 1
                && o.findViewById(R.id.img_offer_zoom).getVisibility() == View.VISIBLE);

        o.findViewById(R.id.share_layout).performClick();
        assertTrue(shared(shadowOf(o).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT).contains("r=101"));
        // The thumbnail and the pages block each start a catalog for the same offer, and each must
        // show four pages.
        for (int id : new int[]{R.id.img_offerd_thumb, R.id.offact_lay_pages}) {
            o.findViewById(id).performClick();
            CatalogActivity c = Robolectric.buildActivity(CatalogActivity.class,
                    shadowOf(o).getNextStartedActivity()).setup().get();
            assertEquals(4, c.pager.getAdapter().getCount());
        }
    }

    @Test
    public void offerScreenOpensTheStoreOffersAndAllStores() throws Exception {
        MainTab main = AppHarness.openMain(null, () -> { });
        OfferActivity o = Robolectric.buildActivity(OfferActivity.class, to(OfferActivity.class, offer(), 0)).setup().get();
        o.findViewById(R.id.offact_lay_store_offers).performClick();
        Intent next = shadowOf(o).getNextStartedActivity();
        assertEquals(CompOffersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("City Mart", next.getStringExtra("market_name"));

        // "All stores" finishes the offer screen and switches the MainTab opened above to the
        // stores list.
        o.findViewById(R.id.layout_allstores).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(o.isFinishing());
        assertTrue(main.fragmentManager.findFragmentById(R.id.layout_main_container) instanceof CompaniesFragment);
    }

    @Test
    public void olderStoreOffersScreenListsTheMarketsOffers() throws Exception {
        AppHarness.openMain(null, () -> { });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompOffersActivity.class);
        intent.putExtra("market_id", "7");
        intent.putExtra("market_name", "City Mart");
        CompOffersActivity a = Robolectric.buildActivity(CompOffersActivity.class, intent).setup().get();
        RecyclerView offers = list(a, R.id.recyclerView_offersList);
        // This screen posts to the /kd/andr/v2/ path, not the /kd/andr2023/ path that
        // CompOffersFragment uses.
        assertTrue(requested("POST /kd/andr/v2/comp_offers_en.php"));
        // The title ends with the market name and, in parentheses, the number of offers listed.
        assertTrue(text(a, R.id.txt_title).endsWith(" City Mart (2)"));
        assertEquals("Weekend Deals", AppHarness.texts(offers.getChildAt(0)).get(0));
        assertEquals("Ramadan Offers", AppHarness.texts(offers.getChildAt(1)).get(0));

        offers.getChildAt(1).performClick();
        Category2 picked = (Category2) shadowOf(a).getNextStartedActivity().getSerializableExtra("selected_offer");
        assertEquals("103", picked.id);
        // The picked offer keeps its page count of 6 and carries the market id "7" that was passed
        // in the intent.
        assertEquals(6, picked.pageCount);
        assertEquals("7", picked.marketId);
    }

    @Test
    public void parsersKeepWholeRecordsDropAPartialOneAndDefaultABadPageCount() throws Exception {
        MainTab main = AppHarness.openMain(null, () -> { });
        main.openStores();
        list(main, R.id.recyclerView_comps);
        CompaniesFragment stores = (CompaniesFragment) main.fragmentManager.findFragmentById(R.id.layout_main_container);
        // The four companies already listed grow to five: the whole record with id 11 is added and
        // the trailing lone field is dropped.
        stores.parseCompanies("ok,Gold Shop,11,Half");
        assertEquals(5, AppConfig.itemList.size());
        assertEquals("11", AppConfig.itemList.get(4).id);

        CompOffersFragment.companyId = "9";
        CompOffersFragment store = new CompOffersFragment();
        main.fragmentManager.beginTransaction().replace(R.id.layout_main_container, store).commit();
        list(main, R.id.recyclerView_offersList);
        // The fragment's records are split on '#'; the test expects one offer, id "55", with a
        // page count of 1, and the trailing "Half" dropped.
        store.parseOffers("ok#T#t.jpg#p#many#0#-#2099-01-01#55#9#M#Half");
        assertEquals(1, store.offers.size());
        assertEquals(1, store.offers.get(0).pageCount);
        assertEquals("55", store.offers.get(0).id);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompOffersActivity.class);
        intent.putExtra("market_id", "9");
        CompOffersActivity a = Robolectric.buildActivity(CompOffersActivity.class, intent).setup().get();
        list(a, R.id.recyclerView_offersList);
        // The activity's records have fewer fields than the fragment's; the parsed offer is added
        // after the one already loaded, so it sits at index 1 with a page count of 1.
        a.parseOffers("ok#T#t.jpg#p#many#0#2099-01-01#56#M#Half");
        assertEquals(2, a.offers.size());
        assertEquals(1, a.offers.get(1).pageCount);
        assertEquals("56", a.offers.get(1).id);
    }
}
