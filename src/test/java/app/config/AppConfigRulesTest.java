/*
 * Checks three AppConfig rules under Robolectric. applyConfig decrypts a comma-separated reply
 * with the session key and then starts MainTab; toggleNavState moves between 0 and 1 only when the
 * flag for the target state is set; and initPrefs marks the first run and then counts opens and
 * newsletter visits on each later call. The tests share AppConfig's static fields, so each one
 * sets what it reads before acting.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorneto.kwendeals.MainTab;
import com.lorneto.kwendeals.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the home screen's jobs rest on: the config flags, the nav state and the launch counters. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigRulesTest {

    /**
     * Builds SplashActivity without running its lifecycle, which gives applyConfig an activity to
     * start from; the caller reads the next started activity from it.
     */
    private static SplashActivity apply(String reply) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        new AppConfig().applyConfig(reply, splash);
        return splash;
    }

    @Test
    public void configFlagsChangeOnlyOnZeroOrOne() throws Exception {
        // Thirty empty fields, so only the indices set below carry values; joined with commas,
        // they form the plain reply.
        String[] f = new String[30];
        java.util.Arrays.fill(f, "");
        f[1] = "0";      // bannersEnabled
        f[6] = "1";      // exitAdsEnabled, so navState becomes 1
        f[10] = "1";     // debugMode
        f[12] = "unit";  // bannerAdUnit
        f[16] = "0";     // prefixAdIds off
        f[26] = "x";     // adLimit, not a number
        f[27] = "0";     // showExitAd
        f[28] = "yes";   // couponsEnabled: neither 0 nor 1
        // Each flag is preset to the opposite of what is asserted afterwards, so the assertions
        // show that "0" cleared showExitAd, "yes" left couponsEnabled alone and "1" set debugMode.
        AppConfig.showExitAd = true;
        AppConfig.couponsEnabled = true;
        AppConfig.debugMode = false;
        AppConfig.navState = 0;
        AppConfig.sessionKey = "ABCDEFGHIJKLMNOP";
        // Encrypted with the same 16-character session key and hex-encoded, which is the form
        // applyConfig decrypts.
        SplashActivity splash = apply(Crypto.encode(new Crypto(AppConfig.sessionKey).encrypt(String.join(",", f))));
        assertFalse(AppConfig.showExitAd);
        assertTrue(AppConfig.couponsEnabled);
        assertTrue(AppConfig.debugMode);
        // The adLimit field "x" is not a number, and the value read afterwards is 0.
        assertEquals(0, AppConfig.adLimit);
        assertEquals("unit", AppConfig.bannerAdUnit);
        assertEquals(1, AppConfig.navState);
        assertEquals(MainTab.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // a reply sealed with another key changes nothing and opens nothing
        AppConfig.sessionKey = "PONMLKJIHGFEDCBA";
        // Had this reply been applied, "1" would have set showExitAd to true.
        f[27] = "1";
        // Sealed with the old key while the session key is now different, so applyConfig cannot
        // read it with the current key.
        splash = apply(Crypto.encode(new Crypto("ABCDEFGHIJKLMNOP").encrypt(String.join(",", f))));
        assertFalse(AppConfig.showExitAd);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void navStateMovesOnlyWhenItsFlagAllows() {
        AppConfig.navState = 0;
        AppConfig.exitAdsEnabled = false;
        // Going from 0 to 1 needs exitAdsEnabled, which is false here.
        AppConfig.toggleNavState();
        assertEquals(0, AppConfig.navState);
        AppConfig.exitAdsEnabled = true;
        AppConfig.toggleNavState();
        assertEquals(1, AppConfig.navState);
        AppConfig.bannersEnabled = false;
        // Going back from 1 to 0 needs bannersEnabled.
        AppConfig.toggleNavState();
        assertEquals(1, AppConfig.navState);
        AppConfig.bannersEnabled = true;
        AppConfig.toggleNavState();
        assertEquals(0, AppConfig.navState);
    }

    @Test
    public void launchCountersStartOnFirstRunAndCountUpAfter() {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.openCount = 0;
        AppConfig.newsletterCount = 0;
        // With both counters at 0 and an empty prefs store, this counts as a first run: firstRun
        // is stored as false, both counters start at 1 and nextExitNetwork starts at 0.
        AppConfig.initPrefs(context);
        SharedPreferences prefs = AppConfig.prefs;
        assertFalse(prefs.getBoolean("firstRun", true));
        assertEquals(1, prefs.getInt("openCounter", 0));
        assertEquals(1, prefs.getInt("newsletterCounter", 0));
        assertEquals(0, prefs.getInt("nextExitNetwork", -1));

        // A second launch keeps the stored city and exit network and raises both counters to 2.
        prefs.edit().putString("selectedCity", "3").putInt("nextExitNetwork", 2).apply();
        AppConfig.initPrefs(context);
        assertEquals("3", AppConfig.selectedCity);
        assertEquals(2, prefs.getInt("openCounter", 0));
        assertEquals(2, prefs.getInt("newsletterCounter", 0));
        assertEquals(2, prefs.getInt("nextExitNetwork", -1));

        // a registered email (-1) keeps the newsletter counter still
        prefs.edit().putInt("newsletterCounter", -1).apply();
        AppConfig.initPrefs(context);
        assertEquals(-1, prefs.getInt("newsletterCounter", 0));
        assertEquals(3, prefs.getInt("openCounter", 0));
    }
}
