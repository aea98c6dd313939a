// Stand-in for Google Mobile Ads' AdSize: a height in dp; the stand-in's banner fills its container's
// width.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    /** Full width; the height is 50 dp here, where the real one picks 32, 50 or 90 by screen. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int height;

    public AdSize(int height) {
        this.height = height;
    }

    /**
     * An anchored adaptive banner of the given width in dp: 50 dp high, or 90 dp from 728 dp wide.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width >= 728 ? 90 : 50);
    }

    public int getHeight() {
        return height;
    }
}
