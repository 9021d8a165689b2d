/*
 * Robolectric tests for the editor's save and share buttons, whose work finishes asynchronously: a
 * save reports through a toast, and a share through a started chooser. Both results are polled by
 * sleeping and idling the main looper, for up to 200 rounds of 20 ms each, about four seconds.
 * Saved posters are compared pixel by pixel with the canvas as drawn on screen, plus the watermark
 * logo drawn at the watermark view's bounds. The share test also reads the PNG written into the
 * media row back through a registered output stream.
 */
package com.tordetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import app.util.AppUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveShareJobsTest {

    /** Idles the main looper until the save's executor has posted its toast back. */
    private static void awaitToast(String prefix) throws InterruptedException {
        // The toast is checked after every idle, so a posted toast is found at once; 200 rounds of
        // 20 ms cap the wait at about 4 s.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && toast.startsWith(prefix)) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no toast " + prefix + ", last: " + ShadowToast.getTextOfLatestToast());
    }

    private static AlertDialog openSaveDialog(MainScreen editor) {
        editor.findViewById(R.id.ibSave).performClick();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The one poster in the folder, read back; the folder is emptied for the next save. */
    private static Bitmap takeSavedPoster(File folder) throws IOException {
        // Only one file may exist because each read deletes its file, so the next save starts from
        // an empty folder. The name must follow fancyart_YYYY-MM-DD_HH-MM-SS.png.
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("fancyart_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.png"));
        byte[] png = Files.readAllBytes(files[0].toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertTrue(files[0].delete());
        return saved;
    }

    /**
     * Alpha is ignored; each of red, green and blue may differ by up to 8. For example, 0xFF102030
     * and 0xFF182030 are near (red differs by 8), but 0xFF192030 is not (9).
     */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) <= 8 && Math.abs(Color.green(a) - Color.green(b)) <= 8
                && Math.abs(Color.blue(a) - Color.blue(b)) <= 8;
    }

    /** The canvas as drawn on screen, with watermark_logo stretched over brand_watermark's place. */
    private static void assertCanvasWithWatermark(MainScreen editor, Bitmap saved) {
        View canvasView = editor.findViewById(R.id.frameArtArea);
        View mark = editor.findViewById(R.id.brand_watermark);
        Bitmap plain = Bitmap.createBitmap(canvasView.getWidth(), canvasView.getHeight(), Bitmap.Config.ARGB_8888);
        canvasView.draw(new Canvas(plain));
        // A mutable copy receives the logo, while plain stays as the bare canvas used below to
        // count the changed pixels.
        Bitmap expected = plain.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(expected);
        Drawable logo = editor.getDrawable(R.drawable.watermark_logo);
        logo.setBounds(mark.getLeft(), mark.getTop(), mark.getRight(), mark.getBottom());
        logo.draw(canvas);
        // The margin is 8 dp in pixels; at density 1.0 the mark's right and bottom edges sit 8 px
        // inside the canvas, give or take 1.
        float margin = 8 * editor.getResources().getDisplayMetrics().density;
        assertEquals(canvasView.getWidth() - margin, mark.getRight(), 1);
        assertEquals(canvasView.getHeight() - margin, mark.getBottom(), 1);

        assertEquals(expected.getWidth(), saved.getWidth());
        assertEquals(expected.getHeight(), saved.getHeight());
        int width = saved.getWidth();
        int[] want = new int[width * saved.getHeight()];
        int[] got = new int[want.length];
        int[] bare = new int[want.length];
        plain.getPixels(bare, 0, width, 0, 0, width, saved.getHeight());
        expected.getPixels(want, 0, width, 0, 0, width, saved.getHeight());
        saved.getPixels(got, 0, width, 0, 0, width, saved.getHeight());
        int markPixels = 0;
        // Every saved pixel must be near the expected image. Pixels far from the bare canvas count
        // as watermark, and more than 50 of them shows the logo really changed the output.
        for (int i = 0; i < got.length; i++) {
            assertTrue("pixel " + i % width + "," + i / width, near(want[i], got[i]));
            if (!near(bare[i], got[i])) {
                markPixels++;
            }
        }
        assertTrue("watermark drawn: " + markPixels, markPixels > 50);
    }

    @Test
    public void saveOffersCancelNoAndYesAndBothSavesCarryTheWatermark() throws Exception {
        MainScreen editor = TestApp.startEditor();
        File folder = new File(AppUtils.getStorageRoot(editor) + "TordeTra");

        AlertDialog dialog = openSaveDialog(editor);
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // Cancel must write nothing: afterwards the folder either does not exist or is empty.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!folder.exists() || folder.listFiles().length == 0);

        // No saves at once, and the result must carry the watermark.
        openSaveDialog(editor).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitToast("Image Saved into TordeTra folder");
        assertCanvasWithWatermark(editor, takeSavedPoster(folder));

        // The ad stand-in never fills, so Yes falls back to the watermarked save.
        ShadowToast.reset();
        // Toasts were reset just before, so this wait cannot match the toast left by the earlier
        // save.
        openSaveDialog(editor).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("Image Saved into TordeTra folder");
        assertCanvasWithWatermark(editor, takeSavedPoster(folder));
    }

    @Test
    public void shareInsertsThePosterIntoMediaStoreAndOpensAChooserWithIt() throws Exception {
        MainScreen editor = TestApp.startEditor();
        TestApp.installShareTarget(editor);
        // The host has no media provider: the row's stream is kept here to read the poster back.
        ShadowContentResolver resolver = shadowOf(editor.getContentResolver());
        Uri poster = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1); // the first insert
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Registering an output stream for the row URI captures the PNG bytes the share writes,
        // and they are decoded below.
        resolver.registerOutputStream(poster, written);

        editor.findViewById(R.id.ib_share).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chooser is polled because the poster is written asynchronously. If none arrives in
        // 200 rounds, chooser stays null and the next line throws.
        Intent chooser = null;
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            chooser = shadowOf(editor).getNextStartedActivity();
        }

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(poster, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The share text must be a label without a colon, then ":" and a newline, then this
        // package's store link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("[^:]+:\nhttps://play.google.com/store/apps/details\\?id=com.tordetra"));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        Bitmap inserted = BitmapFactory.decodeByteArray(written.toByteArray(), 0, written.size());
        View canvasView = editor.findViewById(R.id.frameArtArea);
        // The inserted poster must have the on-screen canvas's exact size.
        assertEquals(canvasView.getWidth(), inserted.getWidth());
        assertEquals(canvasView.getHeight(), inserted.getHeight());
    }
}
