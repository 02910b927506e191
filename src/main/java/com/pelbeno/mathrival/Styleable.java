package com.pelbeno.mathrival;

/**
 * The custom views' attribute arrays. The views read them by index, so the order of each
 * declare-styleable in res/values/attrs.xml is the index order used in the views.
 */
public final class Styleable {

    public static final class Attrs {
        /** [0] text, [1] textColor, [2] textSize. */
        public static final int[] VerticalLabelView = R.styleable.VerticalLabelView;
        /** [5] exampleDrawable. */
        public static final int[] ScoreGraphicView = R.styleable.ScoreGraphicView;
        /** Not read. */
        public static final int[] CharacterParticleView = R.styleable.CharacterParticleView;
    }
}
