// Stand-in for Google Mobile Ads' AdRequest with its Builder. The stand-in never fills any request.
package com.google.android.gms.ads;

public class AdRequest {
    /** ERROR_CODE_NO_FILL: what every stand-in ad load reports. */
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
