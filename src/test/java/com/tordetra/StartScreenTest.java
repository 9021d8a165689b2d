/*
 * Checks the splash's two exits: waiting out its delay thread, and a touch. In each case exactly
 * one start of MainScreen must be recorded, and after a touch the splash must be finishing. The
 * editor built from the recorded intent must then show image_hd scaled with FIT_XY.
 */
package com.tordetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Test
    public void splashOpensTheEditorOnceAfterTheDelayOrOnATouch() throws Exception {
        StartScreen splash = Robolectric.buildActivity(StartScreen.class).setup().get();
        // Bounded wait of up to five seconds on the static splash thread, so the delayed hand-over
        // has had its chance before the started intent is read.
        StartScreen.splashThread.join(5000);
        ShadowActivity shadow = shadowOf(splash);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
        // A second read returning null proves the editor was started only once.
        assertNull(shadow.getNextStartedActivity());

        StartScreen touched = Robolectric.buildActivity(StartScreen.class).setup().get();
        long start = SystemClock.uptimeMillis();
        // DOWN and UP are sent before the thread is joined, and another DOWN after it. Because a
        // single start is asserted, neither the timer nor the late touch may open a second editor.
        touched.onTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 10, 10, 0));
        touched.onTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_UP, 10, 10, 0));
        StartScreen.splashThread.join(5000);
        touched.onTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(MainScreen.class.getName(), shadowOf(touched).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(touched).getNextStartedActivity());
        assertTrue(touched.isFinishing());

        // Reuses the intent taken from the first splash, so the editor opens exactly as the splash
        // would open it.
        MainScreen editor = Robolectric.buildActivity(MainScreen.class, next).setup().get();
        ImageView background = editor.findViewById(R.id.ivBackgroundImage);
        assertEquals(R.drawable.image_hd, shadowOf(background.getDrawable()).getCreatedFromResId());
        assertEquals(ImageView.ScaleType.FIT_XY, background.getScaleType());
    }
}
