// Stand-in for Google Mobile Ads' AdListener: onAdClosed is written `c()` in the code. Stand-in ads never
// fill, so only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** onAdClosed(). */
    public void c() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
