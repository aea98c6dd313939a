package com.lorneto.kwendeals.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Logs each newly issued token; the token is not stored or sent anywhere here.
 */
public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d("NEW_TOKEN", s);
    }
}
