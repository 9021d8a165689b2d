/*
 * Splash screen that shows its layout, waits one second on a background thread, then opens
 * MainScreen. Back presses are swallowed, and a touch cuts the wait short. Both pausing and
 * touching finish this activity, so it does not remain behind MainScreen.
 */
package com.tordetra;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

public class StartScreen extends AppCompatActivity {

    /**
     * Static so the touch handler can reach it; each onCreate replaces it with a new thread.
     */
    public static Thread splashThread;

    private void registerBackCallback() {
        // Back is ignored while the splash screen is shown
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {}
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        AppUtils.lockOrientation(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_start_screen);
        splashThread = new Thread() {

            @Override
            public void run() {
                super.run();
                try {
                    // An interrupt during this sleep throws InterruptedException, which the catch
                    // logs.
                    sleep(1000);
                } catch (Exception e) {
                    Log.e(">>>>>", "An error occurred", e);
                } finally {
                    startActivity(new Intent(StartScreen.this, MainScreen.class));
                }
            }
        };
        splashThread.start();
        registerBackCallback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Opening MainScreen pauses this screen, so it finishes itself here.
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        finish();
        // The interrupt cuts the splash short; the thread's finally block then opens MainScreen once.
        try {
            splashThread.interrupt();
        } catch (Exception e) {
            finish();
        }
        return super.onTouchEvent(motionEvent);
    }
}
