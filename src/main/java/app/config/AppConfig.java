/*
 * Holds app-wide mutable state as public static fields: ad switches and ad unit ids, user
 * preferences mirrored from SharedPreferences, and model lists filled from server strings. At
 * startup initPrefs loads or seeds the stored values, and initCipher makes a random session key.
 * applyConfig later decrypts the server's comma-separated ad settings with that key and opens the
 * main tab when it succeeds. parseConfig splits a '%'-separated payload into three '#'-separated
 * lists. Every preference helper shares the lazily created prefs field, and logClick and
 * showInterstitial read MainTab.instance, so that screen must exist before they run.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorneto.kwendeals.MainTab;
import com.lorneto.kwendeals.R;
import com.lorneto.kwendeals.SplashActivity;

import app.models.Ad;
import app.models.Category;
import app.models.Category2;
import app.models.City;
import app.models.Coupon;
import app.models.Product;

import java.security.SecureRandom;
import java.util.Vector;

public class AppConfig {
    /**
     * Created on first use by any preference helper from the file named by the gcm_app_Name string
     * resource; initPrefs always reassigns it.
     */
    public static SharedPreferences prefs;
    public static String cipherKeyA = "KEY_AAAA";
    public static String cipherKeyB = "KEY_BBBB";
    /**
     * Read back in initPrefs and written by saveAdClicks under the keys "adClicked" and
     * "adClicked_Banners", together with lastBannerClickTime.
     */
    public static long lastAdClickTime;
    public static String pendingData = "";
    public static boolean showBannerTop = true;
    public static boolean showExitAd = false;
    public static boolean exitAdsEnabled = false;
    public static boolean splashEnabled = false;
    public static String helpUrl = "";
    /**
     * Kept at 0 or 1 by toggleNavState; applyConfig also sets it to 1 when exit ads are on and
     * banners are off.
     */
    public static int navState;
    public static int adIndex;
    public static int openCount;
    public static String adVersion = "5.0";
    public static boolean rewardEnabled = false;
    public static String promoText = "";
    public static boolean debugMode;
    public static long lastBannerClickTime;
    public static int adLimit = 2;
    public static String encryptedPackageName = "";
    public static String exitAdUnit = "";
    /**
     * initCipher fills this with 16 random characters, and applyConfig decrypts with whatever key
     * is stored here at the time it runs.
     */
    public static String sessionKey = "";
    public static int tabCount = 2;
    public static boolean notificationsEnabled = true;
    public static boolean firstRun = true;
    public static String nativeAdUnit = "";
    public static String selectedCity = "1";
    public static String interstitialAdUnit = "";
    public static String bannerAdUnit = "";
    public static int newsletterCount = 0;
    public static String openAdUnit = "";
    public static boolean bannersEnabled = true;
    public static boolean tabAdsEnabled = false;
    public static String termsUrl = "";
    public static boolean videoAdsEnabled = false;
    /**
     * applyConfig resets this to 1 when field 9 is not a whole number.
     */
    public static int refreshInterval = 1;
    public static String tabAdUnit = "";
    public static boolean couponsEnabled = false;
    public static boolean englishLanguage = true;
    public static int adRowPosition = 2;
    public static String baseUrl = "https://dealsbackend.example/";
    /**
     * While this is true at the end of applyConfig, "ca-app-pub-" is put in front of all seven ad
     * unit ids. Because the default is true, a payload too short to carry field 16 still gets the
     * prefix.
     */
    public static boolean prefixAdIds = true;
    public static String EN = "true";
    public static boolean adsEnabled = true;
    public static boolean interstitialEnabled = true;
    public static boolean showNative = false;
    public static boolean nativeAdsEnabled = false;
    /**
     * applyConfig sets this to 1 when native ads are on but ads in general are off; nothing here
     * resets it.
     */
    public static int interstitialPending = 0;
    public static int loadCount = 0;
    public static boolean facebookEnabled = false;
    // Opened when an interstitial is dismissed; empty opens nothing.
    public static String interstitialUrl = "";

    /**
     * apply() writes to disk in the background, but the in-memory prefs object already returns the
     * new value to getPrefInt.
     */
    public static void putPrefInt(Context context, String key, int value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getResources().getString(R.string.gcm_app_Name), Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    // The server answers with comma-separated flags, numbers and ad unit ids, encrypted with the session key.
    void applyConfig(String data, SplashActivity activity) {
        try {
            Crypto crypto = new Crypto(sessionKey);
            // Input whitespace is trimmed before decrypting. String.split drops trailing empty
            // fields, so a payload ending in commas gives fewer parts, and each field past the end
            // keeps its current value.
            String decoded = new String(crypto.decrypt(data.trim()));
            String[] parts = decoded.split(",");
            // A flag changes only on exactly "0" or "1" after trimming. Any other text, or a
            // missing field, leaves the current value, and every flag below follows the same rule.
            if (parts.length > 0 && parts[0] != null && parts[0].trim().equals("0")) {
                adsEnabled = false;
            } else if (parts.length > 0 && parts[0] != null && parts[0].trim().equals("1")) {
                adsEnabled = true;
            }
            if (parts.length > 1 && parts[1] != null && parts[1].trim().equals("0")) {
                bannersEnabled = false;
            } else if (parts.length > 1 && parts[1] != null && parts[1].trim().equals("1")) {
                bannersEnabled = true;
            }
            if (parts.length > 2 && parts[2] != null && parts[2].trim().equals("0")) {
                interstitialEnabled = false;
            } else if (parts.length > 2 && parts[2] != null && parts[2].trim().equals("1")) {
                interstitialEnabled = true;
            }
            if (parts.length > 3 && parts[3] != null && parts[3].trim().equals("0")) {
                nativeAdsEnabled = false;
            } else if (parts.length > 3 && parts[3] != null && parts[3].trim().equals("1")) {
                nativeAdsEnabled = true;
            }
            if (parts.length > 4 && parts[4] != null && parts[4].trim().equals("0")) {
                rewardEnabled = false;
            } else if (parts.length > 4 && parts[4] != null && parts[4].trim().equals("1")) {
                rewardEnabled = true;
            }
            if (parts.length > 5 && parts[5] != null && parts[5].trim().equals("0")) {
                videoAdsEnabled = false;
            } else if (parts.length > 5 && parts[5] != null && parts[5].trim().equals("1")) {
                videoAdsEnabled = true;
            }
            if (parts.length > 6 && parts[6] != null && parts[6].trim().equals("0")) {
                exitAdsEnabled = false;
            } else if (parts.length > 6 && parts[6] != null && parts[6].trim().equals("1")) {
                exitAdsEnabled = true;
            }
            if (parts.length > 7 && parts[7] != null && parts[7].trim().equals("0")) {
                splashEnabled = false;
            } else if (parts.length > 7 && parts[7] != null && parts[7].trim().equals("1")) {
                splashEnabled = true;
            }
            if (parts.length > 8 && parts[8] != null && parts[8].trim().equals("0")) {
                tabAdsEnabled = false;
            } else if (parts.length > 8 && parts[8] != null && parts[8].trim().equals("1")) {
                tabAdsEnabled = true;
            }
            // For example, " 5 " gives 5, while "x" or "" fails to parse and falls back to 1.
            if (parts.length > 9 && parts[9] != null) {
                try {
                    refreshInterval = Integer.parseInt(parts[9].trim());
                } catch (Exception e) {
                    refreshInterval = 1;
                }
            }
            if (parts.length > 10 && parts[10] != null && parts[10].trim().equals("0")) {
                debugMode = false;
            } else if (parts.length > 10 && parts[10] != null && parts[10].trim().equals("1")) {
                debugMode = true;
            }
            // adVersion is trimmed, but the unit ids and URLs below are stored untrimmed, so any
            // spaces around them stay part of the value.
            if (parts.length > 11 && parts[11] != null) {
                adVersion = parts[11].trim();
            }
            if (parts.length > 12 && parts[12] != null) {
                bannerAdUnit = parts[12];
            }
            if (parts.length > 13 && parts[13] != null) {
                interstitialAdUnit = parts[13];
            }
            if (parts.length > 14 && parts[14] != null) {
                nativeAdUnit = parts[14];
            }
            if (parts.length > 15 && parts[15] != null) {
                rewardAdUnit = parts[15];
            }
            if (parts.length > 16 && parts[16] != null && parts[16].trim().equals("0")) {
                prefixAdIds = false;
            } else if (parts.length > 16 && parts[16] != null && parts[16].trim().equals("1")) {
                prefixAdIds = true;
            }
            if (parts.length > 17 && parts[17] != null) {
                try {
                    // A bad value falls back to 1, not to the initial value of 2.
                    adRowPosition = Integer.parseInt(parts[17].trim());
                } catch (Exception e) {
                    adRowPosition = 1;
                }
            }
            if (parts.length > 18 && parts[18] != null) {
                termsUrl = parts[18];
            }
            if (parts.length > 19 && parts[19] != null) {
                helpUrl = parts[19];
            }
            if (parts.length > 20 && parts[20] != null) {
                exitAdUnit = parts[20];
            }
            if (parts.length > 21 && parts[21] != null && parts[21].trim().equals("0")) {
                showBannerTop = false;
            } else if (parts.length > 21 && parts[21] != null && parts[21].trim().equals("1")) {
                showBannerTop = true;
            }
            if (parts.length > 22 && parts[22] != null && parts[22].trim().equals("0")) {
                showNative = false;
            } else if (parts.length > 22 && parts[22] != null && parts[22].trim().equals("1")) {
                showNative = true;
            }
            if (parts.length > 23 && parts[23] != null) {
                tabAdUnit = parts[23];
            }
            if (parts.length > 24 && parts[24] != null) {
                openAdUnit = parts[24];
            }
            if (parts.length > 25 && parts[25] != null) {
                try {
                    // A bad value for tabCount, and also for adLimit below, falls back to 0, while
                    // both start at 2.
                    tabCount = Integer.parseInt(parts[25].trim());
                } catch (Exception e) {
                    tabCount = 0;
                }
            }
            if (parts.length > 26 && parts[26] != null) {
                try {
                    adLimit = Integer.parseInt(parts[26].trim());
                } catch (Exception e) {
                    adLimit = 0;
                }
            }
            if (parts.length > 27 && parts[27] != null && parts[27].trim().equals("0")) {
                showExitAd = false;
            } else if (parts.length > 27 && parts[27] != null && parts[27].trim().equals("1")) {
                showExitAd = true;
            }
            if (parts.length > 28 && parts[28] != null && parts[28].trim().equals("0")) {
                couponsEnabled = false;
            } else if (parts.length > 28 && parts[28] != null && parts[28].trim().equals("1")) {
                couponsEnabled = true;
            }
            if (parts.length > 29 && parts[29] != null) {
                promoText = parts[29];
            }
            // This prefixes the current values whether or not this payload set them. For example,
            // a bannerAdUnit of "1234/5678" becomes "ca-app-pub-1234/5678", and an empty one
            // becomes just the prefix.
            if (prefixAdIds) {
                bannerAdUnit = "ca-app-pub-" + bannerAdUnit;
                interstitialAdUnit = "ca-app-pub-" + interstitialAdUnit;
                nativeAdUnit = "ca-app-pub-" + nativeAdUnit;
                rewardAdUnit = "ca-app-pub-" + rewardAdUnit;
                exitAdUnit = "ca-app-pub-" + exitAdUnit;
                tabAdUnit = "ca-app-pub-" + tabAdUnit;
                openAdUnit = "ca-app-pub-" + openAdUnit;
            }
            if (nativeAdsEnabled && !adsEnabled) {
                interstitialPending = 1;
            }
            if (exitAdsEnabled && !bannersEnabled) {
                navState = 1;
            }
            // Reached only if every step above completed. Any exception, such as a decryption
            // failure, shows the con_error string on the splash screen instead, and fields
            // assigned before the failure keep their new values.
            activity.openMainTab();
        } catch (Exception e) {
            activity.setStatus(activity.getResources().getString(R.string.con_error));
            e.printStackTrace();
        }
    }

    /**
     * Posts ipAddress and code as form fields to clicks_log.php under baseUrl plus the url string
     * resource. The reply goes to a "ClickLog" ResponseHandler on the main looper. Errors,
     * including a null MainTab.instance, go to Crashlytics and are not rethrown.
     */
    public static void logClick(String code) {
        try {
            Uri.Builder builder = new Uri.Builder().appendQueryParameter("ip", ipAddress).appendQueryParameter("code", code);
            ResponseHandler handler = new ResponseHandler(MainTab.instance, "ClickLog", Looper.getMainLooper());
            String uri = baseUrl + MainTab.instance.getResources().getString(R.string.url) + "/andr2023/clicks_log.php";
            new HttpPoster(handler).postForm(uri, builder);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Loads an interstitial with the unit CatalogActivity loads its interstitials with, and shows
     * it on the main screen once it has loaded.
     */
    public static void showInterstitial() {
        // The unit id used here is nativeAdUnit. Only onAdLoaded is overridden, so a load failure
        // shows nothing. MainTab.instance is read again when the ad loads, which is what it is
        // shown on.
        InterstitialAd.load(MainTab.instance, nativeAdUnit, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitialAd.show(MainTab.instance);
                    }
                });
    }

    /**
     * 0 becomes 1 only when exit ads are on, and 1 becomes 0 only when banners are on. Otherwise
     * navState is left alone; for example, 0 with exitAdsEnabled false stays 0.
     */
    public static void toggleNavState() {
        if (navState == 0 && exitAdsEnabled) {
            navState = 1;
        } else if (navState == 1 && bannersEnabled) {
            navState = 0;
        }
    }

    /**
     * Picks each character independently and uniformly from the 36-character alphabet with
     * SecureRandom. A length of zero or less returns an empty string.
     */
    public static String randomString(int length) {
        char[] charset = "ABCDEF012GHIJKL345MNOPQR678STUVWXYZ9".toCharArray();
        StringBuilder result = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < length; i++) {
            result.append(charset[random.nextInt(charset.length)]);
        }
        return result.toString();
    }

    /**
     * Returns 0 for a key that was never stored.
     */
    public static int getPrefInt(Context context, String key) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getResources().getString(R.string.gcm_app_Name), Context.MODE_PRIVATE);
        }
        return prefs.getInt(key, 0);
    }

    /**
     * Each call replaces the session key, then encrypts packageName with it and encodes the result
     * into encryptedPackageName, so packageName must be set first. If encryption throws, the key
     * has still changed but encryptedPackageName keeps its old value.
     */
    public static void initCipher() {
        sessionKey = randomString(16);
        Crypto crypto = new Crypto(sessionKey);
        try {
            encryptedPackageName = Crypto.encode(crypto.encrypt(packageName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String ipAddress = "";
    public static String packageName = "";

    /**
     * Reads fields in groups of three from index 0. "a#b#c#d#e" adds (a,b) and then (d,e).
     * "a#b#c#d" adds (a,b), then throws reading parts[4], and parseConfig catches that, so the
     * offers are not parsed.
     */
    private void parseBanners(String data) {
        bannerSlots.clear();
        String[] parts = data.split("#");
        for (int i = 0; i < parts.length; i += 3) {
            Category tour = new Category();
            tour.id = parts[i];
            tour.name = parts[i + 1];
            // parts[i + 2] is not read
            bannerSlots.add(tour);
        }
    }

    // The first '#' field is skipped; entries follow in groups of three.
    private synchronized void parseSections(String data) {
        // Starts at index 1, so with "x#a#b#c" one entry (id a, name b) is added. A trailing partial
        // group throws after the complete ones are added.
        cities.clear();
        String[] parts = data.split("#");
        for (int i = 1; i < parts.length; i += 3) {
            City city = new City();
            city.id = parts[i];
            city.name = parts[i + 1];
            // parts[i + 2] is not read
            cities.add(city);
        }
    }

    /**
     * Same layout as parseBanners, into offerList. It clears the list before parsing, so a failure
     * leaves only the entries added before it.
     */
    private void parseOffers(String data) {
        offerList.clear();
        String[] parts = data.split("#");
        for (int i = 0; i < parts.length; i += 3) {
            Category tour = new Category();
            tour.id = parts[i];
            tour.name = parts[i + 1];
            // parts[i + 2] is not read
            offerList.add(tour);
        }
    }

    /**
     * Stores both click times together with one apply(), so initPrefs reads them back on the next
     * start.
     */
    public static void saveAdClicks(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getResources().getString(R.string.gcm_app_Name), Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("adClicked", lastAdClickTime);
        editor.putLong("adClicked_Banners", lastBannerClickTime);
        editor.apply();
    }

    /**
     * Sections are parsed in order: cities, then banner slots, then offers. An exception in one
     * skips the rest while earlier lists stay replaced. Fewer than two '%' separators throws once
     * the missing section is indexed, after the earlier sections are already parsed.
     */
    public void parseConfig(String data) {
        try {
            String[] sections = data.split("%");
            parseSections(sections[0]);
            parseBanners(sections[1]);
            parseOffers(sections[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the first run this only seeds the stored defaults and leaves the static fields at their
     * initial values. On later runs it copies the stored values into the fields and sets EN to
     * match the language.
     */
    public static void initPrefs(Context context) {
        prefs = context.getSharedPreferences(context.getResources().getString(R.string.gcm_app_Name), Context.MODE_PRIVATE);
        if (prefs.getBoolean("firstRun", true)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firstRun", false);
            editor.putBoolean("notification", true);
            editor.putInt("openCounter", 1);
            editor.putBoolean("english", true);
            editor.putString("selectedCity", "1");
            editor.putInt("newsletterCounter", 0);
            editor.apply();
        } else {
            notificationsEnabled = prefs.getBoolean("notification", true);
            openCount = prefs.getInt("openCounter", 1);
            newsletterCount = prefs.getInt("newsletterCounter", 0);
            selectedCity = prefs.getString("selectedCity", "1");
            lastAdClickTime = prefs.getLong("adClicked", 0L);
            lastBannerClickTime = prefs.getLong("adClicked_Banners", 0L);
            englishLanguage = prefs.getBoolean("english", false);
            EN = englishLanguage ? "true" : "false";
            firstRun = false;
        }
        // The open counter is stored as the in-memory openCount plus one. On the first run
        // openCount is still 0, so the seeded 1 is rewritten as 1. A later start that read 1
        // stores 2. A newsletter counter of -1 is never incremented.
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("openCounter", openCount + 1);
            if (newsletterCount != -1) {
                editor.putInt("newsletterCounter", newsletterCount + 1);
            }
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Seeds nextExitNetwork to 0 only when no value exists, so a stored value is never reset.
        if (prefs.getInt("nextExitNetwork", -1) == -1) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("nextExitNetwork", 0);
            editor.apply();
        }
    }

    /**
     * Vector synchronizes each call but not a whole clear-and-refill, so a reader on another
     * thread can see a list partly rebuilt by the parse methods.
     */
    public static Vector<Product> itemList = new Vector<>();
    /**
     * Rebuilt by parseSections, which skips the first '#' field; bannerSlots and offerList are
     * rebuilt by parseBanners and parseOffers.
     */
    public static Vector<City> cities = new Vector<>();
    public static Vector<Category> bannerSlots = new Vector<>();
    public static Vector<Ad> ads = new Vector<>();
    public static String rewardAdUnit = "";
    public static Vector<Category2> sectionList = new Vector<>();
    public static Vector<Category> offerList = new Vector<>();
    public static Vector<Coupon> promoList = new Vector<>();
}
