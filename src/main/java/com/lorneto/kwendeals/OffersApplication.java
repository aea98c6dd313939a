package com.lorneto.kwendeals;

import android.content.Context;

import v0.b_2;

/**
 * Calls v0.a_2.l right after the base context is attached, before the rest of startup.
 */
public class OffersApplication extends b_2{
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        v0.a_2.l(this);
    }
}
