/*
 * Adds open and close events to an AppCompat spinner. A click marks it open and notifies the
 * listener. The next time the window regains focus while it is open, it is marked closed and the
 * listener is notified again.
 */
package com.tordetra.colorlib;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner
        extends AppCompatSpinner {
    private SpinnerEventsListener eventsListener;
    /**
     * True from performClick until dismissSpinner runs, so focus changes that have nothing to do
     * with the dropdown send no close event.
     */
    private boolean clicked = false;

    public boolean isClicked() {
        return clicked;
    }

    /**
     * Can be called directly to reset the state, and it notifies the listener even if the spinner
     * was not open.
     */
    public void dismissSpinner() {
        clicked = false;
        if (eventsListener != null) {
            eventsListener.onSpinnerClosed();
        }
    }

    public interface SpinnerEventsListener {
        void onSpinnerOpened();

        void onSpinnerClosed();
    }

    public CustomSpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus comes back to the window once the dropdown has been dismissed
        if (isClicked() && hasFocus) {
            dismissSpinner();
        }
    }

    @Override
    public boolean performClick() {
        clicked = true;
        if (eventsListener != null) {
            eventsListener.onSpinnerOpened();
        }
        return super.performClick();
    }

    public void setSpinnerEventsListener(SpinnerEventsListener spinnerEventsListener) {
        eventsListener = spinnerEventsListener;
    }
}
