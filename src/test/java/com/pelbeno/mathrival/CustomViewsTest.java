/*
 * Checks two custom views on a bare activity: ScoreGraphicView must draw its corner circles in its
 * own coordinates, and CharacterParticleView must leave no work on the main looper once it is
 * removed from its window.
 */
package com.pelbeno.mathrival;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;

import com.pelbeno.mathrival.views.CharacterParticleView;
import com.pelbeno.mathrival.views.ScoreGraphicView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomViewsTest extends AppTestBase {

    /**
     * Native graphics mode makes Canvas draw real pixels, so getPixel reads what the view actually
     * painted.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scoreCirclesSitOnTheViewsOwnTopCorners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScoreGraphicView view = new ScoreGraphicView(activity);
        // The bitmap is only the view's 400x200 size, so pixels (1,1) and (398,1) show green and
        // pink only if drawing ignores the 300,200 offset from the parent.
        view.layout(300, 200, 700, 400); // away from its parent's top-left corner
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        assertEquals(ContextCompat.getColor(activity, R.color.main_green), bitmap.getPixel(1, 1));
        assertEquals(ContextCompat.getColor(activity, R.color.main_pink), bitmap.getPixel(398, 1));
    }

    @Test
    public void particleThreadsStopOnceTheViewLeavesItsWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        CharacterParticleView view = new CharacterParticleView(activity);
        root.addView(view);
        idle();

        // An idle sits between two real-time sleeps; if a particle thread still posted to the main
        // looper after removal, work would be queued and isIdle would fail.
        root.removeView(view);
        sleep(100);
        idle();
        sleep(100);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
