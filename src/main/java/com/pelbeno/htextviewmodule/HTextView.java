package com.pelbeno.htextviewmodule;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView that animates from its old text to a new one (see {@link HTextViewType}). The view
 * holds the new text from the moment animateText is called; only the drawing is animated.
 */
public class HTextView extends TextView {

    private static final long DURATION_MS = 400;

    private HTextViewType animateType = HTextViewType.EVAPORATE;
    private CharSequence oldText;
    private float progress = 1f;
    private ValueAnimator animator;
    private final TextPaint oldPaint = new TextPaint();

    public HTextView(Context context) {
        super(context);
    }

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimateType(HTextViewType type) {
        this.animateType = type;
    }

    /**
     * Sets the text and animates the change from the text shown before.
     */
    public void animateText(CharSequence text) {
        if (animator != null) {
            animator.cancel();
        }
        // Read before setText, so this is the text still on screen.
        oldText = getText();
        setText(text);
        // Only EVAPORATE animates. With no earlier text there is nothing to fade out, so the new
        // text is just drawn.
        if (animateType != HTextViewType.EVAPORATE || oldText == null || oldText.length() == 0) {
            oldText = null;
            progress = 1f;
            invalidate();
            return;
        }
        progress = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progress = 1f;
                oldText = null;
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This is the plain TextView drawing, used when idle and after the animation ends.
        if (oldText == null || progress >= 1f) {
            super.onDraw(canvas);
            return;
        }
        // With a text size of 40 px, rise is 32 px.
        float rise = getTextSize() * 0.8f;

        // The old text rises by up to rise and fades out.
        int color = getCurrentTextColor();
        oldPaint.set(getPaint());
        oldPaint.setColor(color);
        // With an opaque text colour (alpha 255) and progress 0.25, the old text is drawn at alpha
        // 191.
        oldPaint.setAlpha((int) (Color.alpha(color) * (1f - progress)));
        String old = oldText.toString();
        float baseline = getBaseline() - rise * progress;
        canvas.drawText(old, textStart(old), baseline, oldPaint);

        // The new text comes up from below into its place while it fades in.
        int save = canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), (int) (255 * progress));
        // The new text starts half a rise below its place and ends in it. With rise 32 and
        // progress 0 it is 16 px lower.
        canvas.translate(0, rise * (1f - progress) * 0.5f);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    /**
     * The x position of a single line of text laid out with this view's horizontal gravity.
     */
    private float textStart(String text) {
        float left = getCompoundPaddingLeft();
        float available = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        float width = oldPaint.measureText(text);
        // Absolute gravity turns START and END into LEFT or RIGHT for the layout direction. Any
        // other value, LEFT included, starts at the left padding. The old text is drawn as one
        // line.
        int gravity = Gravity.getAbsoluteGravity(getGravity(), getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (gravity == Gravity.CENTER_HORIZONTAL) {
            return left + (available - width) / 2f;
        } else if (gravity == Gravity.RIGHT) {
            return left + available - width;
        }
        return left;
    }
}
