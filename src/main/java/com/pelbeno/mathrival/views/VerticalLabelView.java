/*
 * Shows one line of text rotated a quarter turn counter-clockwise, so it reads bottom to top.
 * Measuring swaps the axes: width comes from the text's height and height from its width, each
 * plus padding. onMeasure fills textBounds and measureHeight sets ascent, and onDraw positions the
 * text from both. Text and size setters request a new layout because they change the bounds; the
 * color setter only redraws.
 */
package com.pelbeno.mathrival.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.pelbeno.mathrival.R;

public class VerticalLabelView extends View {
    private TextPaint textPaint;
    private String text = "";
    private int ascent;
    private Rect textBounds = new Rect();

    public VerticalLabelView(Context context) {
        super(context);
        initPaint();
    }

    public VerticalLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();

        // Only the two-argument constructor reads XML attributes. textSize is applied only when
        // above zero; otherwise the 15-pixel default stays.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalLabelView);

        CharSequence s = a.getString(R.styleable.VerticalLabelView_text);
        if (s != null) {
            setText(s.toString());
        }

        setTextColor(a.getColor(R.styleable.VerticalLabelView_textColor, Color.BLACK));

        int textSize = a.getDimensionPixelOffset(R.styleable.VerticalLabelView_textSize, 0);
        if (textSize > 0) {
            setTextSize(textSize);
        }

        a.recycle();
    }

    private final void initPaint() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(15);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // This runs after the super constructor, so these 3-pixel paddings replace any padding set
        // in XML.
        setPadding(3, 3, 3, 3);
    }

    public void setText(String text) {
        this.text = text;
        requestLayout();
        invalidate();
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int pWidthMeasureSpec) {
        int result = 0;
        int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);
        int widthSize = MeasureSpec.getSize(pWidthMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            result = widthSize;
        } else {
            // The axes are swapped for the rotated text: for example, text 20 pixels tall plus 3 +
            // 3 padding gives a width of 26.
            result = textBounds.height() + getPaddingLeft() + getPaddingRight();
            if (widthMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, widthSize);
            }
        }
        return result;
    }

    private int measureHeight(int pHeightMeasureSpec) {
        int result = 0;
        int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
        int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);
        // ascent is negative, measured upward from the baseline. onDraw reads it, so a draw before
        // the first measure sees 0.
        ascent = (int) textPaint.ascent();

        if (heightMode == MeasureSpec.EXACTLY) {
            result = heightSize;
        } else {
            result = textBounds.width() + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(result, heightSize);
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textWidth = textBounds.width();
        // After the -90 degree rotation, glyphs rise leftward from the baseline. With paddingTop 3
        // and ascent -14, the baseline sits at x 17 and the glyph tops at x 3. Centred text 60
        // pixels wide with paddingLeft 3 is centred at y 33 and spans y 3 to 63.
        float y = getPaddingLeft() + (textWidth / 2.0f);
        canvas.translate(getPaddingTop() - ascent, y);
        canvas.rotate(-90);
        canvas.drawText(this.text, 0, 0, textPaint);

    }
}
