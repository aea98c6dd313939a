package com.lorneto.kwendeals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.config.AppConfig;
import app.config.HttpTaskScheduler;
import backend.BackendServer;

/**
 * Test support: the backend stand-in (one per sandbox) with AppConfig pointed at it, a reset of the
 * app's static state between tests, and waiting for replies that worker threads post to the main
 * looper.
 */
public final class AppHarness {
    private static BackendServer server;

    private AppHarness() {
    }

    public static BackendServer backend() throws Exception {
        if (server == null) {
            // Port 0 takes any free port. The server is started once and reused for the rest of
            // the sandbox.
            server = BackendServer.start(0);
        }
        // Set on every call, so a baseUrl changed by an earlier test does not carry over.
        AppConfig.baseUrl = server.baseUrl();
        return server;
    }

    /** Puts the statics that one run leaves behind back to a fresh start. */
    public static void resetApp() {
        // Cancelled first, so the poller starts no new requests while they are being drained.
        if (MainTab.instance != null && MainTab.instance.timer != null) {
            MainTab.instance.timer.cancel(); // an earlier test's city poller
        }
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().stop(); // an earlier test's image loads
        }
        // Drained before the lists are cleared, so late replies cannot fill them again after they
        // are emptied.
        drainRequests();
        AppConfig.prefs = null;
        AppConfig.sessionKey = "";
        AppConfig.encryptedPackageName = "";
        AppConfig.firstRun = true;
        AppConfig.selectedCity = "1";
        AppConfig.sectionList.clear();
        AppConfig.itemList.clear();
        AppConfig.cities.clear();
        AppConfig.bannerSlots.clear();
        AppConfig.offerList.clear();
        AppConfig.ads.clear();
        AppConfig.promoList.clear();
        // MainTab.instance stays: an earlier test's views may still be laid out, and they read it.
        SplashActivity.instance = null;
    }

    /**
     * Replies to an earlier test's requests still reach the main looper: let them land while that
     * test's screens are still the current ones.
     */
    @SuppressWarnings("unchecked")
    static void drainRequests() {
        try {
            // Reads the scheduler's private list of requests in flight. If that field is renamed,
            // this fails with AssertionError.
            Field field = HttpTaskScheduler.class.getDeclaredField("running");
            field.setAccessible(true);
            List<Runnable> running = (List<Runnable>) field.get(HttpTaskScheduler.getInstance());
            // The wait is capped at 10 s. When the time runs out, the method returns without
            // failing.
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                try {
                    shadowOf(Looper.getMainLooper()).idle();
                } catch (RuntimeException ignored) {
                    // a handler of the earlier test's screens; not this test's concern
                }
                // Done only when no request is running and the main looper has nothing queued.
                if (running.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
                    return;
                }
                // Gives the worker threads time to finish and post their replies.
                Thread.sleep(20);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** SplashActivity (splashIntent may be null), the config exchange, then MainTab; beforeMain runs in between. */
    public static MainTab openMain(Intent splashIntent, Runnable beforeMain) throws InterruptedException {
        // setup() takes the splash through create, start and resume, which begins the config
        // exchange.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        // Runs after the config exchange and before MainTab is created, so it can set state that
        // MainTab's onCreate reads.
        beforeMain.run();
        return Robolectric.buildActivity(MainTab.class, next).setup().get();
    }

    /** The non-empty texts of the visible TextViews in view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only VISIBLE views count, so a hidden group hides all of its children. TextView
        // subclasses such as Button and EditText count too.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            // Text is trimmed, so whitespace-only text is left out.
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) out.add(text);
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }

    /** Runs the main looper until the supplier gives a non-null, non-false value (15 s at most). */
    public static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Advances the main looper's clock by 20 ms, so delayed posts run as well.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = condition.get();
            // Boolean.FALSE means not yet, so a boolean condition waits for true. Any other
            // non-null value is returned.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }
}
