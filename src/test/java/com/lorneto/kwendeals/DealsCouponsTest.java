/*
 * Drives MainTab end to end against the test backend server. setUp resets the app's static state,
 * points AppConfig at the server and fills the four deal categories through the app's own Cities
 * handler; each test then opens the main screen and acts on its views. Helpers poll the main
 * looper for bound list rows and for the next started activity, skipping permission requests, and
 * build CouponDialog from the intent MainTab started. Assertions check the visible texts, the
 * intents started, AppConfig's static lists and prefs, and the per-request counts and bodies the
 * server records.
 */
package com.lorneto.kwendeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.config.AppConfig;
import app.config.HttpPoster;
import app.config.ResponseHandler;
import app.screens.AdsFragment;
import app.screens.DealsMenuFragment;
import backend.BackendServer;

/** Hot deals, ads, categories, coupons, the coupon dialog, the coupon request form and deep links. */
@RunWith(RobolectricTestRunner.class)
public class DealsCouponsTest {
    /**
     * Shared backend whose request log, counters and coupon requests several tests read.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Reset comes first because it lets an earlier test's replies land before the lists are
        // cleared, so those replies cannot refill them later.
        AppHarness.resetApp();
        server = AppHarness.backend();
        // The deal categories come from the "Cities" reply, sent here through the app's own handler.
        new HttpPoster(new ResponseHandler((Activity) null, "Cities", Looper.getMainLooper()))
                .loadText(AppConfig.baseUrl + "kd/andr2023/cities.php?en=true");
        // The reply arrives on the main looper after a worker thread fetches it, so the test waits
        // until all four categories have been parsed.
        AppHarness.waitFor(() -> AppConfig.offerList.size() == 4);
    }

    /**
     * Returns the row view once the RecyclerView exists and has bound that position. Either may
     * appear only after later looper passes, so a null return keeps waitFor polling.
     */
    private static View item(Activity activity, int recyclerId, int position) throws Exception {
        return AppHarness.waitFor(() -> {
            RecyclerView list = activity.findViewById(recyclerId);
            RecyclerView.ViewHolder holder = list == null ? null : list.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        });
    }

    /** The next activity started, past MainTab's notification permission request. */
    private static Intent started(Activity activity) throws Exception {
        return AppHarness.waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A null return for a permission request keeps waitFor polling, so the first real
            // navigation is what comes back.
            return next == null || next.getAction() != null && next.getAction().contains("REQUEST_PERMISSIONS") ? null : next;
        });
    }

    private static CouponDialog dialog(Intent intent) {
        // Fails at once if something other than CouponDialog was started, then runs the dialog
        // through create, start and resume with that intent.
        assertEquals(CouponDialog.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CouponDialog.class, intent).setup().get();
    }

    @Test
    public void hotDealsShowCategoryTabsAndCountVisits() throws Exception {
        // Nothing needs to happen between the splash and the main screen.
        MainTab main = AppHarness.openMain(null, () -> { });
        // Coupons starts at 2 so that the next opening can be seen to raise it to 3.
        AppConfig.putPrefInt(main, "Coupons", 2);
        main.openHotDeals(false, "6");
        // Waiting for the first ad row makes sure the first opening finished building its pages
        // before the screen changes.
        item(main, R.id.recyclerView_amazon, 0);
        main.openHome(false);
        // opened again (at the coupons tab), the pages are this opening's own
        main.openHotDeals(true, "7");
        TabLayout tabs = AppHarness.waitFor(() -> (TabLayout) main.findViewById(R.id.tabLayout));
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(3, tabs.getTabCount());
        assertEquals(2, pager.getCurrentItem());
        // The second tab's custom view holds its icon as child 0, and that drawable must come from
        // the hot resource.
        assertEquals(R.drawable.hot, shadowOf(((ImageView) ((ViewGroup) tabs.getTabAt(1).getCustomView())
                .getChildAt(0)).getDrawable()).getCreatedFromResId());
        // Two openings of hot deals leave AffScreen at 2.
        assertEquals(2, AppConfig.getPrefInt(main, "AffScreen"));
        assertEquals(3, AppConfig.getPrefInt(main, "Coupons"));
        // The Coupons count also names a messaging topic, so at 3 the device is subscribed to
        // Coupons_3.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("Coupons_3"));
        AppHarness.waitFor(() -> AppConfig.promoList.size() == 4);

        tabs.getTabAt(0).select();
        AppHarness.waitFor(() -> pager.getCurrentItem() == 0);
        // The first tab is titled with the ads category it shows, Fashion here.
        assertEquals(List.of("Fashion"), AppHarness.texts(tabs.getTabAt(0).getCustomView()));
        // Ads are reloaded for that category, with ad 503 first.
        AppHarness.waitFor(() -> AppConfig.ads.size() == 2 && AppConfig.ads.get(0).id.equals("503"));
    }

    @Test
    public void adsCountBuyAndSimilarAndOpenTheirCoupon() throws Exception {
        MainTab main = AppHarness.openMain(null, () -> { });
        main.openHotDeals(false, "6");
        View ad = item(main, R.id.recyclerView_amazon, 0);
        // texts returns visible texts in layout order, so the ad's title comes first.
        assertEquals("Wireless Earbuds", AppHarness.texts(ad).get(0));
        ad.findViewById(R.id.btn_amazon_buy).performClick();
        assertEquals(Uri.parse("https://shop.example/item/501"), started(main).getData());
        // Buy is counted on the server as one ad_incr.php hit for ad 501.
        AppHarness.waitFor(() -> server.count("ad_incr.php", "501") == 1);
        ad.findViewById(R.id.btn_amazon_similar).performClick();
        assertEquals(Uri.parse("https://shop.example/similar/501"), started(main).getData());
        // Similar is counted under a sim: prefix, which keeps it apart from the buy count.
        AppHarness.waitFor(() -> server.count("ad_incr.php", "sim:501") == 1);

        ad.findViewById(R.id.layout_amazon_coupon).performClick();
        CouponDialog dialog = dialog(started(main));
        // Two ';'-separated conditions become two lines in the dialog.
        assertEquals("Min. order 10 KD\nOnce per customer",
                ((TextView) dialog.findViewById(R.id.txt_coupon_conditions)).getText().toString());
        // coupon.php names no link for an ad's coupon: buy opens the ad's link
        dialog.findViewById(R.id.btn_coupon_buy).performClick();
        assertEquals(Uri.parse("https://shop.example/item/501"), shadowOf(dialog).getNextStartedActivity().getData());
    }

    /** Waits until each row's spinner is hidden, as its own image has loaded. */
    private static void spinnersGone(Activity activity, int recyclerId, int progressId, int rows) throws Exception {
        // Each row's image loads on its own, so each row's spinner is waited for separately.
        for (int i = 0; i < rows; i++) {
            View row = item(activity, recyclerId, i);
            AppHarness.waitFor(() -> row.findViewById(progressId).getVisibility() == View.GONE);
        }
    }

    @Test
    public void adCardsHideWhatTheAdLacks() throws Exception {
        MainTab main = AppHarness.openMain(null, () -> { });
        main.openHotDeals(false, "6");
        View full = item(main, R.id.recyclerView_amazon, 0);
        View bare = item(main, R.id.recyclerView_amazon, 1);
        spinnersGone(main, R.id.recyclerView_amazon, R.id.progressBar_amazon, 2);
        // Row 0 has an old price, a coupon and a similar link; row 1 has none of them, so each of
        // the three views must be hidden there.
        for (int id : new int[] {R.id.txt_amazon_oldprice, R.id.layout_amazon_coupon, R.id.btn_amazon_similar}) {
            assertEquals(View.VISIBLE, full.findViewById(id).getVisibility());
            assertEquals(View.GONE, bare.findViewById(id).getVisibility());
        }
        // The rating count is shown in parentheses: 35 becomes "(35)".
        assertEquals("(35)", ((TextView) bare.findViewById(R.id.txt_amazon_ratingCounter)).getText().toString());
    }

    @Test
    public void categoryTapReloadsAdsOnFirstTab() throws Exception {
        MainTab main = AppHarness.openMain(null, () -> { });
        main.openHotDeals(false, "6");
        TabLayout tabs = AppHarness.waitFor(() -> (TabLayout) main.findViewById(R.id.tabLayout));
        // The second tab holds the grid of categories.
        tabs.getTabAt(1).select();
        // Tapping the third tile moves the pager back to tab 0 and reloads the ads for that
        // category.
        item(main, R.id.grid_affcats, 2).performClick();
        ViewPager pager = main.findViewById(R.id.viewPager);
        AppHarness.waitFor(() -> pager.getCurrentItem() == 0 && AppConfig.ads.size() == 1);
        assertEquals("505", AppConfig.ads.get(0).id);
        assertEquals(List.of("Home"), AppHarness.texts(tabs.getTabAt(0).getCustomView()));
        // AffCat_Home counts taps on that category, one so far.
        assertEquals(1, AppConfig.getPrefInt(main, "AffCat_Home"));
        assertEquals("Coffee Maker", AppHarness.texts(item(main, R.id.recyclerView_amazon, 0)).get(0));

        // a new ad with no rating count yet (the reply's last field is empty)
        tabs.getTabAt(1).select();
        item(main, R.id.grid_affcats, 3).performClick();
        // The reply for ad 506 has an empty last field and still parses into one ad.
        AppHarness.waitFor(() -> AppConfig.ads.size() == 1 && AppConfig.ads.get(0).id.equals("506"));

        // two quick taps: only the last category's ads are listed
        DealsMenuFragment menu = (DealsMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.layout_main_container);
        // Two requests are in flight at once, and the reply for category 1 must not replace the
        // list for category 2.
        menu.openCategory(1);
        menu.openCategory(2);
        // Lets both replies land before checking that only category 2's ad 505 remains.
        AppHarness.drainRequests();
        assertEquals(List.of("505"), AppConfig.ads.stream().map(ad -> ad.id).collect(Collectors.toList()));
    }

    @Test
    public void couponTapCountsAndDialogCopiesAndBuys() throws Exception {
        MainTab main = AppHarness.openMain(null, () -> { });
        // The coupons menu item lists coupons in the same RecyclerView id that the ads use.
        shadowOf(main).clickMenuItem(R.id.menu_copon);
        View coupon = item(main, R.id.recyclerView_amazon, 3);
        // A coupon card shows its title, a short text and a masked prompt, never the code itself.
        assertEquals(List.of("5 KD off fashion", "ST", "••• Show code"), AppHarness.texts(coupon));
        spinnersGone(main, R.id.recyclerView_amazon, R.id.progressBar_coupon, 4);
        coupon.findViewById(R.id.layout_coupon).performClick();
        CouponDialog dialog = dialog(started(main));
        // Opening the dialog calls coupon.php once for coupon 34, and the code shown is STYLE5.
        AppHarness.waitFor(() -> server.count("coupon.php", "34") == 1);
        assertEquals("STYLE5", ((TextView) dialog.findViewById(R.id.txt_coupon_code)).getText().toString());

        dialog.findViewById(R.id.btn_coupon_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) dialog.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the code on the system clipboard and confirms with a toast.
        assertEquals("STYLE5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(dialog.getString(R.string.coupon_copy_done), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.btn_coupon_buy).performClick();
        // This coupon has a link of its own, so buy opens that link.
        assertEquals(Uri.parse("https://shop.example/c/34"), shadowOf(dialog).getNextStartedActivity().getData());
    }

    private static View requestForm(MainTab main, String desc, String whats, String email) throws Exception {
        // Waits for the send button, then works from the root view so that all three fields can be
        // found from it.
        View form = AppHarness.waitFor(() -> (View) main.findViewById(R.id.btn_send_coupon_request)).getRootView();
        ((EditText) form.findViewById(R.id.editTextDesc)).setText(desc);
        ((EditText) form.findViewById(R.id.editTextWhatsApp)).setText(whats);
        ((EditText) form.findViewById(R.id.editTextEmail)).setText(email);
        // The click checks the three fields and posts the form only if all of them pass.
        form.findViewById(R.id.btn_send_coupon_request).performClick();
        return form;
    }

    @Test
    public void validCouponRequestIsPostedAndConfirmed() throws Exception {
        MainTab main = AppHarness.openMain(null, () -> { });
        main.openCouponRequest();
        requestForm(main, "Coffee makers", "+96550000000", "sara@mail.example");
        AlertDialog shown = AppHarness.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shown.findViewById(R.id.txt_alert_success_msg) != null);
        // The server receives the email, the WhatsApp number and the description joined by '|', in
        // that order.
        assertEquals(List.of("sara@mail.example|+96550000000|Coffee makers"), server.couponRequests());
    }

    @Test
    public void eachBadFieldShowsItsMessageAndStandInFailureShowsFailedDialog() throws Exception {
        MainTab main = AppHarness.openMain(null, () -> { });
        main.openCouponRequest();
        // Each case breaks one field and names the error view that must appear for it.
        String[][] cases = {{"", "1", "a@b.example", "txt_invalid_desc"}, {"d", "", "a@b.example", "txt_invalid_whatsapp"},
                {"d", "1", "a@b", "txt_invalid_email"}};
        for (String[] c : cases) {
            View form = requestForm(main, c[0], c[1], c[2]);
            // Looks up the error view by its resource name, as the cases give names rather than
            // ids.
            int shownId = main.getResources().getIdentifier(c[3], "id", main.getPackageName());
            assertEquals(View.VISIBLE, form.findViewById(shownId).getVisibility());
        }
        // A description of only spaces passes the form's check and is posted, and the reply then
        // brings up the failed dialog.
        requestForm(main, "   ", "1", "a@b.example");
        AlertDialog shown = AppHarness.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shown.findViewById(R.id.txt_alert_failed_msg) != null);
        List<String> posted = new ArrayList<>();
        for (String r : server.requests()) if (r.contains("coupon_req.php")) posted.add(r);
        // Only that last attempt reached the server; the three invalid forms posted nothing.
        assertEquals(1, posted.size());
    }

    @Test
    public void couponLinkOpensTheCouponDialog() throws Exception {
        // A link carrying coid goes through the splash screen to MainTab, which opens the coupon
        // dialog for coupon 33.
        MainTab main = AppHarness.openMain(new Intent(Intent.ACTION_VIEW, Uri.parse("kwendeals://open?coid=33")), () -> { });
        CouponDialog dialog = dialog(started(main));
        assertEquals("FREESHIP", ((TextView) dialog.findViewById(R.id.txt_coupon_code)).getText().toString());
        dialog.findViewById(R.id.btn_coupon_buy).performClick();
        assertEquals(Uri.parse("https://shop.example/c/33"), shadowOf(dialog).getNextStartedActivity().getData());
        // restored after the process was killed, with no coupon in memory: it closes
        AdsFragment.selectedCoupon = null;
        // With no selected coupon in memory, the dialog finishes itself during create.
        assertTrue(Robolectric.buildActivity(CouponDialog.class).create().get().isFinishing());
    }

    @Test
    public void categoryExtraOpensHotDealsAtThatCategory() throws Exception {
        // Clearing the list means MainTab's own Cities request has to fill the categories before
        // the category can be opened.
        AppConfig.offerList.clear(); // a cold start: MainTab's own "Cities" request fills the categories
        // A catid extra of 8 opens hot deals with that category on the first tab.
        MainTab main = AppHarness.openMain(new Intent().putExtra("catid", "8"), () -> { });
        TabLayout tabs = AppHarness.waitFor(() -> (TabLayout) main.findViewById(R.id.tabLayout));
        assertEquals(List.of("Home"), AppHarness.texts(tabs.getTabAt(0).getCustomView()));
        AppHarness.waitFor(() -> AppConfig.ads.size() == 1 && AppConfig.ads.get(0).id.equals("505"));
    }

    @Test
    public void splashForwardsLinkQueryElseExtrasWithCouponBeforeCategory() throws Exception {
        SplashActivity link = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("kwendeals://open?coid=31&catid=7"))).setup().get();
        Intent next = AppHarness.waitFor(() -> shadowOf(link).getNextStartedActivity());
        // Both values in the link's query are forwarded to MainTab.
        assertEquals("31", next.getStringExtra("coid"));
        assertEquals("7", next.getStringExtra("catid"));
        SplashActivity extras = Robolectric.buildActivity(SplashActivity.class,
                new Intent().putExtra("coid", "32").putExtra("catid", "7")).setup().get();
        next = AppHarness.waitFor(() -> shadowOf(extras).getNextStartedActivity());
        assertEquals("32", next.getStringExtra("coid"));
        // With extras, coid wins and catid is dropped.
        assertNull(next.getStringExtra("catid"));
        // MainTab fetches the coupon and leaves the category aside
        MainTab main = Robolectric.buildActivity(MainTab.class, next).setup().get();
        assertEquals(CouponDialog.class.getName(), started(main).getComponent().getClassName());
        assertEquals("RUN15", AdsFragment.selectedCoupon.code);
        // MainTab opens the coupon dialog for coupon 32 and builds no hot deals tabs.
        assertNull(main.findViewById(R.id.tabLayout));
    }
}
