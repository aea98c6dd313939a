// Stand-in for Google Mobile Ads' FullScreenContentCallback: full-screen ad callbacks, empty by
// default.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
