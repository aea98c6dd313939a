/*
 * Walks the settings, exit, about and billing flows by tapping views in activities built by
 * Robolectric. setUp clears recorded purchases in the BillingManager singleton and starts the
 * backend. It also fixes the AppConfig switches that decide which dialogs the exit path shows
 * (newsletter count, open count, native flag, language), so each test starts from the same
 * counters. Helpers start MainTab into the main field, press back, tap drawer rows and read the
 * shown fragment, the next started intent or a log line. Many checks read ShadowLog lines from the
 * FirebaseAnalytics and BillingManager tags rather than internal state.
 */
package com.lorneto.kwendeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;

import app.config.AppConfig;
import app.screens.AdWithUsFragment;
import app.screens.PrivacyFragment;
import app.screens.SettingsFragment;
import billing.BillingManager;

/**
 * Settings (fragment and activity), the exit flow on home (toast, rating, newsletter, exit),
 * ExitActivity, the about screens and the billing screen, each from the user's taps.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsExitTest {
    private static final String STORE = "market://details?id=com.lorneto.kwendeals";
    private static final String OUR_APPS = "market://search?q=pub:SamplePublisher";
    /**
     * Set by startMain; back, drawerRow, shown and openBilling all read it, so startMain must run
     * first.
     */
    private MainTab main;

    @Before
    public void setUp() throws Exception {
        AppHarness.resetApp();
        // purchases is private; clearing it keeps a plan recorded by recordPurchaseForTest in one
        // test from showing up in the next.
        Field purchases = BillingManager.class.getDeclaredField("purchases"); // a test's recorded plan
        purchases.setAccessible(true);
        ((Set<?>) purchases.get(BillingManager.getInstance())).clear();
        AppHarness.backend();
        AppConfig.packageName = "com.lorneto.kwendeals";
        AppConfig.initCipher();
        AppConfig.couponsEnabled = true; // the stand-in's config: the coupons row is in the drawer
        AppConfig.showNative = false;
        // newsletterCount 0 keeps the newsletter form away, since it needs a count above zero.
        AppConfig.newsletterCount = 0;
        AppConfig.openCount = 0;
        AppConfig.englishLanguage = true;
        // restartPending is static; resetting it keeps one test's restart mode from leaking into
        // another.
        SettingsActivity.restartPending = false;
        // Clearing the log makes logged() see only this test's lines.
        ShadowLog.clear();
    }

    private MainTab startMain() {
        main = Robolectric.buildActivity(MainTab.class).setup().get();
        // Idling for zero time runs only tasks already due, such as committed fragment work and
        // posted runnables.
        idle(Duration.ZERO);
        return main;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private void back() {
        main.onBackPressed();
        idle(Duration.ZERO);
    }

    private void drawerRow(int position) {
        ((ListView) main.findViewById(R.id.navList)).performItemClick(null, position, position);
        idle(Duration.ZERO);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.layout_main_container);
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    private String nextStarted(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Gives the data URI for view intents and the class name for explicit ones, so one string
        // comparison covers both.
        return intent.getData() != null ? intent.getData().toString() : intent.getComponent().getClassName();
    }

    private static View byDescription(View view, String description) {
        // Depth-first search for the first view whose content description matches; the rating
        // dialog's star views are found this way.
        if (description.contentEquals(String.valueOf(view.getContentDescription()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byDescription(((ViewGroup) view).getChildAt(i), description);
                if (found != null) return found;
            }
        }
        return null;
    }

    private SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE; QT_Offers and rating_dialog are the files the app itself writes.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    // ---- settings ----

    @Test
    public void settingsFromDrawerSavesChangedChoicesAndOpensHome() {
        startMain();
        // Drawer row 3 is settings when the coupons row is present, which setUp ensures.
        drawerRow(3);
        View root = shown().getView();
        assertTrue(((RadioButton) root.findViewById(R.id.radioB_settings_on)).isChecked());
        assertTrue(((RadioButton) root.findViewById(R.id.radioB_settings_en)).isChecked());

        root.findViewById(R.id.radioB_settings_off).performClick();
        root.findViewById(R.id.radioB_settings_ar).performClick();
        // One save applies both changes: unsubscribes from the global topic, logs Notif_off,
        // stores notification and english as false, toasts and returns home.
        root.findViewById(R.id.setting_save_layout).performClick();
        idle(Duration.ZERO);

        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("global"));
        assertTrue(logged("FirebaseAnalytics", "Notif_off"));
        assertFalse(prefs("QT_Offers").getBoolean("notification", true));
        assertFalse(prefs("QT_Offers").getBoolean("english", true));
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof OffersFragment);
    }

    @Test
    public void settingsActivityTurnsNotificationsOnWhenTheyWereOff() {
        // SettingsActivity starts without MainTab here, so the static analytics field gets an
        // instance first for the Notif_on event to be logged.
        MainTab.analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        prefs("QT_Offers").edit().putBoolean("notification", false).commit();
        // The stored flag and the topic subscription are both turned off, so the activity opens in
        // the off state.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("global");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((RadioButton) settings.findViewById(R.id.radioB_settings_off)).isChecked());

        settings.findViewById(R.id.radioB_settings_on).performClick();
        settings.findViewById(R.id.setting_save_layout).performClick();

        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("global"));
        assertTrue(logged("FirebaseAnalytics", "Notif_on"));
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        // Saving from the activity finishes it instead of opening home.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void settingsActivityInRestartModeStoresLanguageAndRestartsMain() {
        SettingsActivity.restartPending = true;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // In restart mode the notification row is INVISIBLE, so only the language can change.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.layout_settings_noti).getVisibility());

        settings.findViewById(R.id.radioB_settings_ar).performClick();
        settings.findViewById(R.id.setting_save_layout).performClick();

        assertFalse(prefs("QT_Offers").getBoolean("english", true));
        // Saving restarts MainTab, clears the flag and shows no toast.
        assertEquals(MainTab.class.getName(), nextStarted(settings));
        assertFalse(SettingsActivity.restartPending);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // ---- exit from home ----

    @Test
    public void secondBackCountsOnlyWithinTwoSecondsAndAnOpenDrawerClosesFirst() throws Exception {
        startMain();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        View pane = main.findViewById(R.id.drawerPane);
        // false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(pane, false);
        back();
        // Robolectric draws no frames: computeScroll is what each draw calls to slide the drawer
        for (int i = 0; i < 60; i++) {
            idle(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(pane));
        // The first back only closed the drawer, so no exit toast yet.
        assertEquals(0, ShadowToast.shownToastCount());

        back();
        // Past two seconds the next back counts as a new first press and toasts again, giving two
        // toasts; the press after it, within two seconds, finishes.
        Thread.sleep(2100); // the rule reads the wall clock (System.currentTimeMillis)
        back();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
        // Finishing releases the billing manager, which its log shows.
        assertTrue(logged("BillingManager", "released"));
    }

    @Test
    public void backOnAnotherScreenReturnsHomeAndThenAsksBeforeExit() {
        startMain();
        drawerRow(3);
        assertTrue(shown() instanceof SettingsFragment);
        back();
        assertTrue(shown() instanceof OffersFragment);
        back(); // home was left from the drawer: this back opens home once more
        assertTrue(shown() instanceof OffersFragment);
        assertNull(ShadowToast.getTextOfLatestToast());
        back();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
    }

    /** One back press that takes the exit path (after a first one); the dialog it showed, if any. */
    private AlertDialog backShows() {
        // Comparing the latest dialog before and after tells a newly shown dialog from one shown
        // earlier.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        back();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest == before ? null : latest;
    }

    /** Home, then five exits: the fifth one's back press shows the rating dialog. */
    private AlertDialog ratingOnTheFifthExit() {
        startMain();
        // The first back only toasts; each quick back after it takes the exit path.
        back();
        // Four exits show no dialog, then the fifth shows the rating.
        for (int i = 0; i < 4; i++) assertNull(backShows());
        AlertDialog rating = backShows();
        assertTrue(rating.isShowing());
        return rating;
    }

    @Test
    public void ratingOnTheFifthExitIsLoggedAndFinishes() {
        // The star labeled "4 stars" is found by content description; the tap logs Exit_Reviews_4
        // and finishes.
        byDescription(ratingOnTheFifthExit().getWindow().getDecorView(), "4 stars").performClick();
        assertTrue(logged("FirebaseAnalytics", "Exit_Reviews_4"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void ratingLaterIsLoggedAndFinishes() {
        // The negative button is the later choice.
        ratingOnTheFifthExit().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(Duration.ZERO);
        assertTrue(logged("FirebaseAnalytics", "Exit_Reviews_later"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void newsletterFormChecksTheEmailAndRegistersIt() throws Exception {
        AppConfig.showNative = true;
        // A count of 2 is one that shows the form, and showNative must be true as well.
        AppConfig.newsletterCount = 2;
        startMain();
        back();
        AlertDialog form = backShows();
        EditText email = form.findViewById(R.id.editTextEmail);
        email.setText("not-an-email");
        form.findViewById(R.id.btn_join_us_ok).performClick();
        // An invalid address shows the error line and keeps the form open.
        assertEquals(View.VISIBLE, form.findViewById(R.id.txt_invalid_email).getVisibility());
        assertTrue(form.isShowing());

        email.setText("new.user@mail.example");
        form.findViewById(R.id.btn_join_us_ok).performClick();
        // The reply comes back asynchronously, so the test waits for a dialog other than the form.
        AlertDialog result = AppHarness.waitFor(() ->
                ShadowAlertDialog.getLatestAlertDialog() != form ? ShadowAlertDialog.getLatestAlertDialog() : null);
        assertEquals(main.getString(R.string.email_success),
                ((TextView) result.findViewById(R.id.txt_alert_success_msg)).getText().toString());
        assertTrue(AppHarness.backend().emailRegistrations().contains("new.user@mail.example"));
        // After a success the stored counter becomes -1, a value the rule below never shows the
        // form for.
        assertEquals(-1, prefs("QT_Offers").getInt("newsletterCounter", 0));
        result.findViewById(R.id.btn_alert_ok).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void newsletterShowsOnlyOnTwoAndMultiplesOfFour() {
        // Marking the app as rated keeps the rating dialog away, so any dialog seen here is the
        // newsletter form.
        prefs("rating_dialog").edit().putBoolean("rated", true).commit();
        AppConfig.showNative = true;
        startMain();
        back();
        for (int count : new int[] {2, 4, 8, 12, 0, -1, 3, 5, 6}) {
            AppConfig.newsletterCount = count;
            // Only positive counts that are 2 or multiples of 4 show: 2, 4, 8 and 12 do; 0 fails
            // count > 0 although 0 % 4 is 0; -1, 3, 5 and 6 do not.
            assertEquals("count " + count, count > 0 && (count == 2 || count % 4 == 0), backShows() != null);
        }
        AppConfig.showNative = false;
        AppConfig.newsletterCount = 4;
        // With showNative off even count 4 shows nothing.
        assertNull(backShows());
    }

    @Test
    public void failedEmailRegistrationShowsTheFailureAndKeepsTheCounter() {
        startMain();
        main.showEmailResultDialog("failed: already registered");
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.email_failed),
                ((TextView) result.findViewById(R.id.txt_alert_failed_msg)).getText().toString());
        // The counter stays 0, not -1 as after a success.
        assertEquals(0, prefs("QT_Offers").getInt("newsletterCounter", 0));
    }

    // ---- ExitActivity ----

    private ExitActivity exitScreen() {
        return Robolectric.buildActivity(ExitActivity.class).setup().get();
    }

    @Test
    public void exitActivityButtons() {
        startMain();
        AppConfig.openCount = 4;
        // The rate row shows only from openCount 5: at 4 it is GONE, at 5 VISIBLE.
        assertEquals(View.GONE, exitScreen().findViewById(R.id.layout_exit_rate).getVisibility());
        AppConfig.openCount = 5;
        ExitActivity exit = exitScreen();
        assertEquals(View.VISIBLE, exit.findViewById(R.id.layout_exit_rate).getVisibility());

        exit.findViewById(R.id.layout_exit_no).performClick();
        // No closes only the exit screen; MainTab stays.
        assertTrue(exit.isFinishing());
        assertFalse(main.isFinishing());

        exit = exitScreen();
        exit.findViewById(R.id.layout_exit_rate).performClick();
        assertEquals(STORE, nextStarted(exit));
        // Rate opens the store details page and finishes both the exit screen and MainTab.
        assertTrue(exit.isFinishing() && main.isFinishing());
        assertTrue(logged("BillingManager", "released"));

        // MainTab is started again because the previous one is finishing; main now points to the
        // new instance.
        startMain();
        exit = exitScreen();
        exit.findViewById(R.id.layout_exit_ourapps).performClick();
        // Our apps is started through main, not the exit screen, so the intent is read from main's
        // queue.
        assertEquals(OUR_APPS, nextStarted(main));
        assertTrue(exit.isFinishing() && main.isFinishing());

        startMain();
        exit = exitScreen();
        exit.findViewById(R.id.layout_exit_yes).performClick();
        assertTrue(exit.isFinishing() && main.isFinishing());
    }

    // ---- about / ad with us ----

    @Test
    public void adWithUsActivityOpensStoreOurAppsAndPrivacyPage() {
        startMain();
        AdWithUsActivity about = Robolectric.buildActivity(AdWithUsActivity.class).setup().get();
        about.findViewById(R.id.layout_adwith_rate).performClick();
        assertEquals(STORE, nextStarted(about));
        about.findViewById(R.id.layout_adwith_ourProgs).performClick();
        assertEquals(OUR_APPS, nextStarted(main));
        about.findViewById(R.id.layout_adwith_privacy).performClick();
        // With englishLanguage true from setUp, the privacy row opens the English page as a view
        // intent.
        assertEquals("http://site.example/privacy_en2.html", nextStarted(about));
    }

    @Test
    public void adWithUsFragmentFromDrawerOpensStoreOurAppsAndPrivacy() {
        startMain();
        // Row 7 is the about screen while coupons are enabled.
        drawerRow(7);
        assertTrue(shown() instanceof AdWithUsFragment);
        View root = shown().getView();
        root.findViewById(R.id.layout_adwith_rate).performClick();
        assertEquals(STORE, nextStarted(main));
        root.findViewById(R.id.layout_adwith_ourProgs).performClick();
        assertEquals(OUR_APPS, nextStarted(main));
        root.findViewById(R.id.layout_adwith_privacy).performClick();
        idle(Duration.ZERO);
        // Inside the fragment, privacy opens PrivacyFragment in the container instead of starting
        // a view intent.
        assertTrue(shown() instanceof PrivacyFragment);
    }

    // ---- billing ----

    private BillingActivity openBilling() {
        main.findViewById(R.id.layout_main_bar_dis).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the very intent MainTab started, so its extras reach it.
        return Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
    }

    @Test
    public void planTapHandsItsSkuToTheBillingManager() {
        startMain();
        BillingActivity billing = openBilling();
        // With no plan recorded the status panel stays hidden.
        assertEquals(View.GONE, billing.findViewById(R.id.layout_billing_status).getVisibility());
        billing.findViewById(R.id.layout_billing_threem_btn).performClick();
        // The three-month button hands its SKU to the manager, which logs it.
        assertTrue(logged("BillingManager", "remove_ads_3m_v0"));
    }

    @Test
    public void statusPanelFollowsTheBoughtPlan() {
        // Recording the six-month plan before MainTab starts makes the panel visible with that
        // plan's text.
        BillingManager.getInstance().recordPurchaseForTest("remove_ads_6m_v0");
        startMain();
        BillingActivity billing = openBilling();
        assertEquals(View.VISIBLE, billing.findViewById(R.id.layout_billing_status).getVisibility());
        assertEquals("You are subscribed in ads removing for six months.",
                ((TextView) billing.findViewById(R.id.txt_billing_status)).getText().toString());
    }
}
