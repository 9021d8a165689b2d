/*
 * End-to-end Robolectric test of the saved-works flow, which begins at the editor's word-art
 * button. It reaches ArtWorkActivity, whose grid lists the PNG posters in the "TordeTra" storage
 * folder newest first and offers open, save, share, delete and exit from a long-press menu. It
 * continues into GalleryVpActivity, a ViewPager viewer with share, download and delete actions.
 * Helpers write dated single-colour posters, pick menu items by id, synthesise swipe and
 * two-finger pinch MotionEvents, and poll until a page shows a given poster. The one test runs its
 * steps in order because each step changes the files later steps count.
 */
package com.tordetra.gallary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.viewpager.widget.ViewPager;
import app.util.AppUtils;
import com.google.android.gms.ads.AdView;
import com.tordetra.MainScreen;
import com.tordetra.R;
import com.tordetra.TestApp;
import com.tordetra.views.TouchImageView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyWorksJobsTest {

    /**
     * Writes a 120x160 PNG of one solid colour and stamps its modified time; the colour lets
     * shownPage tell posters apart by their centre pixel, and the time fixes the list order.
     */
    private static File poster(File folder, String name, int color, long modified) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.setLastModified(modified));
        return file;
    }

    /**
     * Robolectric records the started intent instead of launching it, so this returns the intent
     * for the test to build ArtWorkActivity from.
     */
    private static Intent openMyWorks(MainScreen editor) {
        editor.findViewById(R.id.ib_word_art).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(ArtWorkActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Long-presses a tile: the context menu the activity registered on its grid, as shown. */
    private static ListView contextMenu(ArtWorkActivity works, int tile) {
        GridView grid = works.findViewById(R.id.gridView);
        // Long-click needs laid-out children, so callers must have made the activity visible
        // first.
        assertTrue(grid.getChildAt(tile).performLongClick());
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /**
     * Picks by item id, not position; as used below, 1 opens, 2 shares, 3 deletes, 4 exits and 5
     * saves.
     */
    private static void longPressAndPick(ArtWorkActivity works, int tile, int itemId) {
        ListView items = contextMenu(works, tile);
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
                // The looper idle after the click runs the activity's handler before the test
                // inspects files or intents.
                items.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no menu item " + itemId);
    }

    /** The page on screen once Glide has put the poster of that colour in it. */
    private static TouchImageView shownPage(ViewPager pager, int color) throws InterruptedException {
        // Loading runs off the main thread, so this polls up to 250 rounds, each idling the looper
        // for 20 ms and sleeping 20 ms, about 10 s at most.
        for (int tries = 0; tries < 250; tries++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            pager.computeScroll(); // the frame the host never draws: the pager settles in computeScroll
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                TouchImageView image = child.findViewById(R.id.img);
                // The page on screen is the child whose left edge equals the pager's scroll
                // offset; it matches once its bitmap's centre pixel equals the poster colour.
                if (child.getLeft() == pager.getScrollX() && image.getDrawable() instanceof BitmapDrawable) {
                    Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
                    if (shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == color) {
                        return image;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("poster not shown");
    }

    /**
     * The horizontal scale of the image matrix serves as the zoom level compared before and after
     * a pinch.
     */
    private static float scaleOf(TouchImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * One finger down, ten moves 10 ms apart in equal steps, then up at 110 ms; for 40 to 280 the
     * moves land at 64, 88, and so on up to 280.
     */
    private static void swipe(View view, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** Two fingers from `from` px apart to `to` px apart, about the view's centre. */
    private static void pinch(View view, float from, float to) {
        // The first finger goes down at x - from/2 and the second joins at 10 ms. Both spread
        // symmetrically over ten 20 ms moves, then index 1 lifts at 240 ms and the last finger at
        // 250 ms. For 200 to 600 the fingers start 100 px from the centre and end 300 px out.
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x - from / 2, y, 0));
        // Pointer index 1 is packed into the action bits so the event reports the second finger
        // going down.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.dispatchTouchEvent(twoFingers(down, 10, pointerDown, x, y, from));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(twoFingers(down, 10 + step * 20, MotionEvent.ACTION_MOVE, x, y, from + (to - from) * step / 10));
        }
        int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.dispatchTouchEvent(twoFingers(down, 240, pointerUp, x, y, to));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, x - to / 2, y, 0));
    }

    /**
     * Builds one event holding pointers 0 and 1 at span/2 either side of the centre; `at` is the
     * offset from the gesture's down time.
     */
    private static MotionEvent twoFingers(long down, long at, int action, float x, float y, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x - span / 2 : x + span / 2;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, down + at, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static Intent sentImage(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void myWorksListsNewestFirstAndItsMenuAndViewerAct() throws Exception {
        MainScreen editor = TestApp.startEditor();
        TestApp.installShareTarget(editor);

        // None saved: a toast, and the screen closes.
        ArtWorkActivity empty = Robolectric.buildActivity(ArtWorkActivity.class, openMyWorks(editor)).create().get();
        assertEquals("No image in workspace", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());

        File folder = new File(AppUtils.getStorageRoot(editor) + "TordeTra");
        assertTrue(folder.mkdirs());
        long now = System.currentTimeMillis();
        // Written red, green, blue, but the timestamps make green newest and red oldest, so the
        // grid order cannot come from names or write order.
        File oldest = poster(folder, "fancyart_a.png", Color.RED, now - 30000);
        File newest = poster(folder, "fancyart_c.png", Color.GREEN, now - 10000);
        File middle = poster(folder, "fancyart_b.png", Color.BLUE, now - 20000);

        // setup().visible() gives the grid laid-out tiles that can be long-clicked.
        ActivityController<ArtWorkActivity> worksController = Robolectric.buildActivity(ArtWorkActivity.class, openMyWorks(editor)).setup().visible();
        ArtWorkActivity works = worksController.get();
        ShadowLooper.idleMainLooper();
        GridView grid = works.findViewById(R.id.gridView);
        assertEquals(3, grid.getAdapter().getCount());
        FrameLayout banner = works.findViewById(R.id.adViewContainer);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, banner.getVisibility());
        List<String> titles = new ArrayList<>();
        ListView items = contextMenu(works, 0);
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((MenuItem) items.getItemAtPosition(i)).getTitle().toString());
        }
        assertEquals(Arrays.asList("Open Image", "Save Image", "Share Image", "Delete Image", "Exit"), titles);
        ShadowDialog.getLatestDialog().dismiss();

        // Save Image: a copy into Downloads.
        longPressAndPick(works, 1, 5);
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), middle.getName());
        assertArrayEquals(Files.readAllBytes(middle.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals("Image saved to this device", ShadowToast.getTextOfLatestToast());

        // Share Image: a chooser holding a send of that poster.
        longPressAndPick(works, 0, 2);
        Intent send = sentImage(shadowOf(works).getNextStartedActivity());
        assertEquals(AppUtils.getFileUri(works, newest), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete Image: after the confirm, the file and its tile are gone.
        longPressAndPick(works, 2, 3);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(oldest.exists());
        assertEquals(2, grid.getAdapter().getCount());

        // Open: the viewer at that poster, newest first.
        longPressAndPick(works, 1, 1);
        Intent open = shadowOf(works).getNextStartedActivity();
        assertEquals(GalleryVpActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("image_position", -1));
        assertEquals(Arrays.asList(newest.getPath(), middle.getPath()), open.getSerializableExtra("images"));
        // Pausing ArtWorkActivity stands for it being covered by the viewer; it is resumed at the
        // end so it reloads after the viewer deletes.
        worksController.pause();

        GalleryVpActivity gallery = Robolectric.buildActivity(GalleryVpActivity.class, open).setup().visible().get();
        ViewPager pager = gallery.findViewById(R.id.vp);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Swiping right from 40 to 280 moves the pager from page 1 back to page 0, the green
        // poster.
        swipe(pager, 40, 280);
        TouchImageView page = shownPage(pager, Color.GREEN);
        float fitted = scaleOf(page);
        // Spreading the fingers from 200 to 600 px must zoom the page to more than 1.5 times its
        // fitted scale.
        pinch(page, 200, 600);
        assertTrue(scaleOf(page) > fitted * 1.5);

        // The options menu is inflated into a MenuBuilder and driven through the activity's own
        // callbacks; share on page 0 sends the newest poster.
        Menu menu = new MenuBuilder(gallery);
        gallery.onCreateOptionsMenu(menu);
        gallery.onPrepareOptionsMenu(menu);
        assertTrue(gallery.onOptionsItemSelected(menu.findItem(R.id.action_share)));
        assertEquals(AppUtils.getFileUri(gallery, newest), sentImage(shadowOf(gallery).getNextStartedActivity()).getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(menu.findItem(R.id.action_download).isVisible());
        // Download writes a copy into the same Downloads folder the grid's Save used.
        assertTrue(gallery.onOptionsItemSelected(menu.findItem(R.id.action_download)));
        assertEquals("Image saved to Gallery", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(copy.getParentFile(), newest.getName()).exists());
        // Delete removes the shown poster after confirming, the pager drops to one page, and the
        // blue poster becomes the page on screen.
        assertTrue(gallery.onOptionsItemSelected(menu.findItem(R.id.action_delete)));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(newest.exists());
        assertEquals(1, pager.getAdapter().getCount());
        shownPage(pager, Color.BLUE);

        gallery.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(gallery.isFinishing());
        // Resuming ArtWorkActivity must reload the grid from disk: only the blue poster survives.
        worksController.resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, grid.getAdapter().getCount());
        // Exit (id 4) finishes the works screen.
        longPressAndPick(works, 0, 4);
        assertTrue(works.isFinishing());
    }
}
