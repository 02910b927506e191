package com.pelbeno.mathrival.views.animation;

import android.view.animation.TranslateAnimation;

/**
 * Moves a view by the given deltas, in pixels relative to its own position.
 */
public class TranslationAnimation extends TranslateAnimation {

    /**
     * This constructor uses absolute deltas: pixels, not fractions of the view or parent size.
     */
    public TranslationAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
    }
}
