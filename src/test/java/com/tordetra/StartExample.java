/*
 * Runs the app's start sequence under Robolectric as a runnable example rather than a check. It
 * grants image-reading permission, builds the splash activity, waits for its background thread,
 * and then builds the editor from the intent the splash started. The editor's window is drawn into
 * an ARGB bitmap and saved as PNG, with the server URL, activity name and file path printed along
 * the way.
 */
package com.tordetra;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app in its host, Robolectric: the asset stand-in, then StartScreen, whose splash hands
 * over to MainScreen. Prints the activity on screen and writes target/start-screen.png.
 * Run with: mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        System.out.println("Asset stand-in at " + TestApp.server().getBaseUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        StartScreen splash = Robolectric.buildActivity(StartScreen.class).setup().get();
        // The join has no timeout, so getNextStartedActivity below sees the intent the splash
        // thread started; a thread that never ends would hang the run.
        StartScreen.splashThread.join();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // visible() attaches the window so the decor view is laid out; otherwise its width and
        // height could be zero, and createBitmap rejects zero sizes.
        MainScreen editor = Robolectric.buildActivity(MainScreen.class, next).setup().visible().get();
        System.out.println("On screen: " + editor.getClass().getName());

        View root = editor.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/start-screen.png");
        // FileOutputStream does not create missing directories, so target/ must already exist;
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
