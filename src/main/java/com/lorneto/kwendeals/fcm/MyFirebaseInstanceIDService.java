/*
 * Logs each new messaging registration token under the NEW_TOKEN tag and does nothing else with
 * it.
 */
package com.lorneto.kwendeals.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("NEW_TOKEN", token);
    }
}
