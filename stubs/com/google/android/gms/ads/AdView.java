// Stand-in for Google Mobile Ads' banner AdView: an empty view; loadAd never fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * No check that ad size and unit id are set, which the real loadAd throws on.
     */
    public void loadAd(AdRequest adRequest) {
        // No fill: the banner stays empty.
    }
}
