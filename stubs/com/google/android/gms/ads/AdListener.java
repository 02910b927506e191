// Stand-in for Google Mobile Ads' AdListener. Stand-in ads never fill, so only onAdFailedToLoad is ever
// called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
