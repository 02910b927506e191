/*
 * Draws single math characters that fall down the view. A background thread adds one Particle
 * every 3 seconds to a list it shares with onDraw. A second thread posts invalidate() to the UI
 * thread every 5 ms, so onDraw keeps running; each pass moves every live particle down and draws
 * it. Both threads loop until onDetachedFromWindow sets detached.
 */
package com.pelbeno.mathrival.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.pelbeno.mathrival.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class CharacterParticleView extends View {
    private TextPaint textPaint;
    // Synchronized: the producer thread adds while onDraw reads on the UI thread.
    private List<Particle> particles = Collections.synchronizedList(new ArrayList<Particle>());
    // Set when the view leaves its window; both threads then end.
    private volatile boolean detached;
    String characters = "0123456789x+-%/";
    /**
     * All five entries are the same color, so every particle gets that color whichever index is
     * drawn.
     */
    int[] colors = {
            Color.parseColor("#172840"),
            Color.parseColor("#172840"),
            Color.parseColor("#172840"),
            Color.parseColor("#172840"),
            Color.parseColor("#172840")
    };
    private Random random = new Random();

    public CharacterParticleView(Context context) {
        super(context);
        init(null, 0);
    }

    public CharacterParticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CharacterParticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CharacterParticleView, defStyle, 0);
        a.recycle();

        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTextSize(200);

        // The threads start in the constructor, before the view is attached, and run until
        // detached is set.
        startThreads();
    }

    private void startThreads() {
        new Thread() {
            @Override
            public void run() {
                // The outer loop re-enters the inner one after an InterruptedException, so an
                // interrupt is only logged and particles keep coming until detached is set.
                while (!detached) {
                    try {
                        while (!detached) {
                            Thread.sleep(3000);
                            // nextInt(1) always returns 0, so every particle moves 4 pixels per
                            // draw.
                            int speed = random.nextInt(1) + 4;
                            String text = String.valueOf(characters.charAt(random.nextInt(characters.length())));
                            int colorIndex = random.nextInt(colors.length);
                            int color = colors[colorIndex];
                            // endY falls in 1200..1499. It is both the text size and how far below
                            // the bottom edge the particle travels before it dies.
                            int endY = random.nextInt(300)+1200;
                            // getWidth() is read on this background thread, so x is spread over
                            // the width at that moment; a view not yet laid out gives x = 0.
                            particles.add(new Particle(text, speed, color, random.nextFloat(),endY, getWidth()));
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

        new Thread() {
            @Override
            public void run() {
                try {
                    while (!detached) {
                        Thread.sleep(5);
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                invalidate();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        detached = true;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // size() is read on each pass because the producer may append during the loop; appends
        // never shift indices, so get(i) stays valid.
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = particles.get(i);
            // Movement is per draw, not per elapsed time: y starts at 0 and grows by speed each
            // frame. With height 1000, endY 1300 and speed 4, a particle dies after 575 draws.
            // Dead particles stay in the list and are skipped.
            if (particle.alive) {
                particle.y += particle.speed;
                if(particle.y >= (getHeight() + particle.endY)){
                    particle.alive = false;
                }
            }
            if(particle.alive){
                canvas.drawText(particle.text, particle.x, particle.y, particle.getPaint());
            }
        }
    }


    public static class Particle {
        public float x;
        public int y;
        public String text;
        public int speed;
        public int color;
        public float alpha;
        public int endY;
        public boolean alive = true;
        private TextPaint paint;
        private float scale;

        public Particle(String text, int speed, int color, float alpha, int endY, float maxX) {
            this.text = text;
            this.speed = speed;
            this.color = color;
            this.alpha = alpha;
            this.endY = endY;
            paint = new TextPaint();
            paint.setTextSize(endY);
            paint.setColor(color);
            // alpha from nextFloat is in [0, 1), so the paint alpha is 0..254; for example 0.5
            // gives 127.
            paint.setAlpha((int)(255 * alpha));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

            scale = (float) (1 + Math.random() * ( 10 - 1));

            Random num = new Random();
            x = num.nextFloat() * maxX;
        }

        public TextPaint getPaint() {
            return paint;
        }
    }
}
