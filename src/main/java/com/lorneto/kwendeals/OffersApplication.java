package com.lorneto.kwendeals;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

/**
 * Calls MultiDex.install right after the base context is attached, before the rest of startup.
 */
public class OffersApplication extends MultiDexApplication{
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        androidx.multidex.MultiDex.install(this);
    }
}
