/*
 * Checks, under Robolectric, that IndicatorSeekBar reports progress to its OnSeekChangeListener
 * both from setProgress and from a touch drag, recording each callback as a string so one
 * assertion checks values and order.
 */
package com.tordetra.seekbar;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IndicatorSeekBarTest {

    /**
     * Dispatches a single-pointer event at x, halfway down the bar; getHeight is 0 until layout
     * has run.
     */
    private static void touch(IndicatorSeekBar bar, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2F, 0);
        bar.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void progressChangesFromCodeAndTouchReachTheListener() {
        IndicatorSeekBar bar = new IndicatorSeekBar(RuntimeEnvironment.getApplication(), null);
        List<String> calls = new ArrayList<>();
        bar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                calls.add("" + seekParams.progress);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                calls.add("start");
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                calls.add("stop");
            }
        });

        // The default max is 100.
        bar.setProgress(40);
        // 150 is above the default max, so the expected list holds 100 for it.
        bar.setProgress(150);
        bar.setMax(180);
        // Together with setMax, this call adds a single "180" to the expected list, printed as a
        // whole number rather than 179.6.
        bar.setProgress(179.6F);
        // Layout gives the bar its 300 px width: the down at x 150 expects 90, half of max 180,
        // and the up at 400, past the right edge, expects the max.
        bar.layout(0, 0, 300, 40);
        touch(bar, MotionEvent.ACTION_DOWN, 150);
        touch(bar, MotionEvent.ACTION_UP, 400);

        assertEquals(Arrays.asList("40", "100", "180", "start", "90", "180", "stop"), calls);
    }
}
