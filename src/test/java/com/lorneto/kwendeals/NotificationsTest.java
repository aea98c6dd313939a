/*
 * Tests the push and view pieces that work outside the home screen. MyFirebaseMessagingService is
 * built once per test and fed data messages through receive, and the shadow notification manager
 * shows what it posted. The english flag stored in the QT_Offers preferences picks which title and
 * text a notification uses. Other tests log a new token, measure a ScrollView through
 * MeasuredView, and count the interceptors on the EventDispatcher singleton before and after
 * MainTab starts.
 */
package com.lorneto.kwendeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ScrollView;

import com.google.firebase.messaging.RemoteMessage;
import com.lorneto.kwendeals.fcm.MyFirebaseInstanceIDService;
import com.lorneto.kwendeals.fcm.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.List;

import app.config.AppConfig;
import app.measure.MeasuredView;
import app.adapters.AffiliateInterceptor;
import events.EventDispatcher;

/**
 * Push notifications from data messages, the new-token log, view measuring and the interceptor
 * that MainTab registers with the EventDispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * The Robolectric application; the service, the preferences and the notification manager all
     * come from it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        AppHarness.resetApp();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // create() runs the service's onCreate, so onMessageReceived is called on a started
        // instance.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private void receive(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("/topics/global");
        // Arguments alternate key then value, so an odd count would read past the end of the
        // array.
        for (int i = 0; i < keysAndValues.length; i += 2) message.addData(keysAndValues[i], keysAndValues[i + 1]);
        service.onMessageReceived(message.build());
    }

    private void storeEnglish(boolean english) {
        // commit writes synchronously, so the service sees the flag on the next receive.
        app.getSharedPreferences("QT_Offers", 0).edit().putBoolean("english", english).commit();
    }

    @Test
    public void dataMessageShowsANotificationThatOpensTheApp() {
        storeEnglish(true);
        // The message carries both languages; with english stored the _en title and text are used,
        // and coid, catid and tag go into the open intent, tag under the name notificationid.
        receive("s1", "lorneto2", "title_en", "New deals", "msg_en", "Weekend offers are in",
                "title_ar", "عروض", "msg_ar", "عروض الأسبوع", "coid", "12", "catid", "6", "tag", "n7",
                "priority", "1");

        Notification shown = notifications.getNotification(0);
        assertEquals("New deals", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Weekend offers are in", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, shown.priority);
        // The notification is posted on channel-01, and that channel must exist in the manager.
        assertEquals("channel-01", shown.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("channel-01"));
        // The content intent opens SplashActivity, so a tap starts the app from its first screen.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("12", open.getStringExtra("coid"));
        assertEquals("6", open.getStringExtra("catid"));
        assertEquals("n7", open.getStringExtra("notificationid"));
    }

    @Test
    public void onlyLorneto2MessagesNotifyInTheStoredLanguageWithPriorityFallback() {
        receive("title_en", "No sender mark");
        receive("s1", "other", "title_en", "Someone else");
        // Messages without s1, or with another value in it, post nothing.
        assertEquals(0, notifications.size());

        storeEnglish(false);
        // With the flag false the Arabic title is used; priority "high" is not a number and falls
        // back to 0.
        receive("s1", "lorneto2", "title_en", "New deals", "title_ar", "عروض", "msg_ar", "عروض الأسبوع",
                "priority", "high");
        Notification shown = notifications.getNotification(0);
        assertEquals("عروض", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0, shown.priority);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        // No coid in the message means no coid extra in the open intent.
        assertNull(open.getStringExtra("coid"));
    }

    @Test
    public void newTokenIsLogged() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onNewToken("token-42");
        // onNewToken writes the token as the message of a NEW_TOKEN log line.
        assertTrue(ShadowLog.getLogsForTag("NEW_TOKEN").stream().anyMatch(l -> l.msg.equals("token-42")));
    }

    @Test
    public void measuredViewFitsTheBoundAndCountsScrollContentAndGoneViews() {
        ScrollView scroll = new ScrollView(app);
        scroll.setPadding(0, 10, 0, 20);
        View content = new View(app);
        content.setMinimumHeight(500);
        scroll.addView(content);
        MeasuredView measured = new MeasuredView(scroll, true);
        // The content is 500 high with padding 10 and 20: measuring within 300 by 200 caps the
        // scroll view at 200, while computeMeasuredHeight counts the full content plus padding,
        // 500 + 10 + 20 = 530.
        measured.measure(300, 200);
        assertEquals(200, scroll.getMeasuredHeight());
        assertEquals(300, scroll.getMeasuredWidth());
        assertEquals(530, measured.computeMeasuredHeight());

        scroll.setVisibility(View.GONE);
        // A GONE view measures to width 0 and contributes 0 height.
        measured.measure(300, 200);
        assertEquals(0, scroll.getMeasuredWidth());
        assertEquals(0, measured.computeMeasuredHeight());
    }

    @Test
    public void mainTabRegistersTheAffiliateInterceptor() throws Exception {
        AppHarness.backend();
        AppConfig.packageName = "com.lorneto.kwendeals";
        // These three steps come before MainTab starts, the same preparation SettingsExitTest's
        // setUp does.
        AppConfig.initCipher();
        Field field = EventDispatcher.class.getDeclaredField("interceptors");
        field.setAccessible(true);
        List<?> interceptors = (List<?>) field.get(EventDispatcher.getInstance());
        // The private list is read by reflection from the singleton; taking its size first lets
        // the check hold even if earlier tests left interceptors registered.
        int before = interceptors.size();

        Robolectric.buildActivity(MainTab.class).setup();
        // Starting MainTab appends exactly one entry, and that entry is an AffiliateInterceptor.
        assertEquals(before + 1, interceptors.size());
        assertTrue(interceptors.get(before) instanceof AffiliateInterceptor);
    }
}
