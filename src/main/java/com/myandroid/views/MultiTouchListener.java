package com.myandroid.views;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that lets the user drag the view it is set on with one finger, and with two
 * fingers drag, pinch-scale and rotate it. Touches are read in the parent's coordinates, so the
 * view's own moves do not disturb them.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private float lastX, lastY;
    private float startSpan, startAngle, startScale, startRotation;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        MotionEvent parentEvent = MotionEvent.obtain(event);
        parentEvent.transform(view.getMatrix());
        parentEvent.offsetLocation(view.getLeft(), view.getTop());
        int lifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The gesture starts again from the fingers that stay down.
                start(view, parentEvent, lifted);
                break;
            case MotionEvent.ACTION_MOVE:
                float[] focus = focus(parentEvent, -1);
                view.setTranslationX(view.getTranslationX() + focus[0] - lastX);
                view.setTranslationY(view.getTranslationY() + focus[1] - lastY);
                lastX = focus[0];
                lastY = focus[1];
                if (parentEvent.getPointerCount() > 1 && startSpan > 0) {
                    float scale = startScale * span(parentEvent, 0, 1) / startSpan;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    view.setRotation(startRotation + angle(parentEvent, 0, 1) - startAngle);
                }
                break;
        }
        parentEvent.recycle();
        return true;
    }

    private void start(View view, MotionEvent event, int lifted) {
        float[] focus = focus(event, lifted);
        lastX = focus[0];
        lastY = focus[1];
        startSpan = 0;
        if (event.getPointerCount() - (lifted >= 0 ? 1 : 0) > 1) {
            // Span and angle come from the first two pointers that stay down, as in later moves.
            int first = lifted == 0 ? 1 : 0;
            int second = lifted == first + 1 ? first + 2 : first + 1;
            startSpan = span(event, first, second);
            startAngle = angle(event, first, second);
            startScale = view.getScaleX();
            startRotation = view.getRotation();
        }
    }

    /**
     * Mean position of the pointers, leaving out the one being lifted.
     */
    private static float[] focus(MotionEvent event, int lifted) {
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        return new float[]{x / count, y / count};
    }

    private static float span(MotionEvent event, int first, int second) {
        return (float) Math.hypot(event.getX(second) - event.getX(first), event.getY(second) - event.getY(first));
    }

    private static float angle(MotionEvent event, int first, int second) {
        return (float) Math.toDegrees(Math.atan2(event.getY(second) - event.getY(first), event.getX(second) - event.getX(first)));
    }

}
