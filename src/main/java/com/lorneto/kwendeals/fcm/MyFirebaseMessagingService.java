/*
 * Turns incoming data messages into one system notification that opens the splash screen.
 * onMessageReceived passes any non-empty data map to sendNotification, which drops payloads
 * without the expected s1 marker, copies the coid, catid and tag values into the launch intent,
 * picks the English or Arabic title and text from a stored preference, and posts the notification.
 * Both the notification id and the pending-intent request code are fixed at 0, so each new
 * notification replaces the previous one and updates its intent extras.
 */
package com.lorneto.kwendeals.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorneto.kwendeals.R;
import com.lorneto.kwendeals.SplashActivity;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * From API 21 the dedicated notif mipmap is used as the icon; older versions fall back to the
     * launcher icon.
     */
    private int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return R.mipmap.notif;
        else
            return R.mipmap.ic_launcher;
    }
    private void sendNotification(Map data) {
        try {
            // Only payloads whose "s1" field equals "lorneto2" produce a notification; a missing
            // field throws and also returns.
            if (!((String) data.get("s1")).equals
                    ("lorneto2"))
                return;

        } catch (Exception exception) {
            return;
        }

        // Each of these reads ignores a value that is not a String and leaves the variable null;
        // null values are never added to the intent as extras.
        String coid = null;
        try {
            coid = (String) data.get("coid");
        } catch (Exception exception) {
        }
        String catid = null;
        try {
            catid = (String) data.get("catid");
        } catch (Exception exception) {
        }
        String notificationid = null;
        try {
            notificationid = (String) data.get("tag");
        } catch (Exception exception) {
        }

        Intent intent = new Intent(this, SplashActivity.class);
        // CLEAR_TOP brings an existing SplashActivity to the front and closes the activities above
        // it instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (coid != null)
            intent.putExtra("coid", coid);
        if (catid != null)
            intent.putExtra("catid", catid);
        if (notificationid != null)
            intent.putExtra("notificationid", notificationid);
        // FLAG_IMMUTABLE is added only from API 23, the first level that has it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        SharedPreferences prefs = getSharedPreferences((getResources().getString(R.string.gcm_app_Name)), MODE_PRIVATE);

        // The "english" preference defaults to false, so the Arabic fields are used unless English
        // was chosen.
        boolean englishFlag = prefs.getBoolean("english", false);
        String title = (String) data.get("title_en");
        String message = (String) data.get("msg_en");
        if (!englishFlag) {
            title = (String) data.get("title_ar");
            message = (String) data.get("msg_ar");
        }

        // From API 26 the builder needs a channel id, and it must match the channel created below.
        NotificationCompat.Builder notificationBuilder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? new NotificationCompat.Builder(this, "channel-01") : new NotificationCompat.Builder(this);

        notificationBuilder.setContentTitle(title)
                .setSmallIcon(getNotificationIcon())
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            notificationBuilder.setColor(0xFF288028);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // A missing or non-numeric priority falls back to the default priority.
            notificationBuilder.setPriority(Integer.parseInt((String) data.get("priority")));
        } catch (Exception exception) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }
        // Creating a channel that already exists does not create a second one, so running this on
        // every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("channel-01", "KW Offers", importance);

            if (notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);
        }

        if (notificationManager != null)
            notificationManager.notify(0, notificationBuilder.build());
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Messages with no data payload do not produce a notification here.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            sendNotification(remoteMessage.getData());
        }
    }
}
