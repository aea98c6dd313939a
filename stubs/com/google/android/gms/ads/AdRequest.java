// Stand-in for Google Mobile Ads' AdRequest: carries nothing, as no request is sent.
package com.google.android.gms.ads;

public class AdRequest {
    /** The real SDK's error code for a request that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
