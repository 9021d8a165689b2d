/*
 * Traces a triangle with touch events over a red image in a DrawCropView, then checks that the
 * bitmap handed to the crop listener keeps red inside the outline and is fully transparent outside
 * it.
 */
package com.tordetra.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawCropViewTest {

    private static void touch(DrawCropView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void theCutOutKeepsTheInsideOfTheTracedOutlineAndIsTransparentOutside() {
        Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        DrawCropView view = new DrawCropView(RuntimeEnvironment.getApplication(), null);
        view.setImageBitmap(image);
        // The 100 px image is shown at twice its size.
        view.layout(0, 0, 200, 200);
        Bitmap[] cutOut = new Bitmap[1];
        view.setOnCropListener(bitmap -> cutOut[0] = bitmap);

        // A triangle with corners (20,20), (80,20), (20,80) in image pixels.
        touch(view, MotionEvent.ACTION_DOWN, 40, 40);
        touch(view, MotionEvent.ACTION_MOVE, 160, 40);
        touch(view, MotionEvent.ACTION_MOVE, 40, 160);
        // The up repeats the last point, and the side from (20,80) back to (20,20) closes the
        // outline.
        touch(view, MotionEvent.ACTION_UP, 40, 160);

        assertNotNull(cutOut[0]);
        // The result has the image's 100 px size, not the view's 200 px or the triangle's bounds.
        assertEquals(100, cutOut[0].getWidth());
        assertEquals(Color.RED, cutOut[0].getPixel(30, 30));
        // (45,40) counts as inside because 45+40 = 85 is under 100, the x+y of the hypotenuse;
        // (70,70) gives 140 and falls outside.
        assertEquals(Color.RED, cutOut[0].getPixel(45, 40));
        assertEquals(0, Color.alpha(cutOut[0].getPixel(70, 70)));
        assertEquals(0, Color.alpha(cutOut[0].getPixel(5, 5)));
        assertEquals(0, Color.alpha(cutOut[0].getPixel(90, 50)));
    }
}
