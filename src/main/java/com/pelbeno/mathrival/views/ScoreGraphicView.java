/*
 * Draws two filled circles centred on the view's top corners, green on the left and pink on the
 * right. Their radii are picked at random once per instance, then scaled so they add up to the
 * view's width and meet along the top edge. An optional drawable from the exampleDrawable XML
 * attribute is painted underneath, inside the padding.
 */
package com.pelbeno.mathrival.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.pelbeno.mathrival.R;

import java.util.Random;

public class ScoreGraphicView extends View {
    private TextPaint textPaint;
    private float fontBottom;

    private Drawable drawable;

    /**
     * nextInt(401)+200 gives 200..600, which is already positive. Each radius stays in that range
     * and is fixed for the life of the view.
     */
    private int leftRadius = Math.abs(new Random().nextInt(401)+200);
    private int rightRadius = Math.abs(new Random().nextInt(401)+200);
    private Paint greenPaint = new Paint();
    private Paint pinkPaint = new Paint();

    private int radiusSum;
    private int colorGreen;
    private int colorPink;


    public ScoreGraphicView(Context context) {
        super(context);
        init(null, 0);
    }

    public ScoreGraphicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ScoreGraphicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        // The sum is 400..1200 and never zero, so the ratio in onDraw is always finite.
        radiusSum = leftRadius + rightRadius;

        colorGreen = ContextCompat.getColor(getContext(), R.color.main_green);
        colorPink = ContextCompat.getColor(getContext(), R.color.main_pink);

        greenPaint.setColor(colorGreen);
        pinkPaint.setColor(colorPink);

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ScoreGraphicView, defStyle, 0);

        // The callback lets an animated drawable invalidate this view.
        if (a.hasValue(R.styleable.ScoreGraphicView_exampleDrawable)) {
            drawable = a.getDrawable(
                    R.styleable.ScoreGraphicView_exampleDrawable);
            drawable.setCallback(this);
        }

        a.recycle();

        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        updateFontBottom();
    }

    private void updateFontBottom() {
        fontBottom = textPaint.getFontMetrics().bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
            int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        int width = getWidth();
        // Scales both radii so they add up to the width. For example, width 1080 with radii 300
        // and 600 gives sum 900 and ratio 1.2, so the scaled radii are 360 and 720. Casting to int
        // can leave the total a pixel short of the width.
        float ratio = (float)width/radiusSum;
        int leftScaledRadius = (int)(ratio * leftRadius);
        int rightScaledRadius = (int)(ratio * rightRadius);

        // The drawable is painted first, so the circles cover it.
        if (drawable != null) {
            drawable.setBounds(paddingLeft, paddingTop,
                    paddingLeft + contentWidth, paddingTop + contentHeight);
            drawable.draw(canvas);
        }
        // Centres are the view's own top corners; the canvas is in the view's coordinates.
        canvas.drawCircle(0,0,leftScaledRadius, greenPaint);
        canvas.drawCircle(width,0,rightScaledRadius, pinkPaint);
    }

    public Drawable getExampleDrawable() {
        return drawable;
    }

    public void setExampleDrawable(Drawable exampleDrawable) {
        this.drawable = exampleDrawable;
    }
}
