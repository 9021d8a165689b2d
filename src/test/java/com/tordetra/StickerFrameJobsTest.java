/*
 * Drives the editor's add_layer picker end to end under Robolectric. Each test opens MainScreen
 * through TestApp, taps a picker entry and builds the activity it started by hand. It then plays
 * clicks and touches and reads the result off the editor's canvas or overlay. Results of
 * activities started for a result are fed back with receiveResult, and the main looper is advanced
 * by 300 ms after most steps so that posted work runs. Online cases fetch from a local HTTP server
 * rooted at AssetServer.ROOT, and Gate or TestApp.dropping() alter their timing and failure.
 * Stickers are found through the static MainScreen.canvasLayout.
 */
package com.tordetra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import app.util.BackgroundIdLists;
import app.util.OverlayIdLists;
import app.util.PaletteIds;
import assetserver.AssetServer;
import com.sun.net.httpserver.HttpServer;
import com.tordetra.activities.CropShapeActivity;
import com.tordetra.activities.HandCropActivity;
import com.tordetra.activities.ImageCropActivity;
import com.tordetra.activities.OfflineFrmActivity;
import com.tordetra.activities.OfflineStickActivity;
import com.tordetra.activities.OnlineFrmActivity;
import com.tordetra.activities.OnlineStickActivity;
import com.tordetra.retrofit.model.Directories;
import com.tordetra.views.StickerView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Stickers, frames and shape crops from the editor's add_layer picker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StickerFrameJobsTest {
    /**
     * Positions in the add_layer picker grid, as pick() taps them; if the picker's order changes,
     * every test lands on the wrong screen.
     */
    private static final int SHAPE_CROP = 0, GALLERY = 1, CAMERA = 2, FRAME = 3, STICKER = 4, ONLINE_FRAME = 5,
            ONLINE_STICKER = 6;

    /** A fresh process: no shape chosen in an earlier crop. */
    @Before
    public void freshStart() {
        // These fields are static, so without this reset they would keep a previous test method's
        // values for the rest of the process.
        CropShapeActivity.useDownloadedShapes = false;
        CropShapeActivity.shapeResId = CropShapeActivity.maskResId = 0;
    }

    // ---- photo sticker ---------------------------------------------------------------------

    @Test
    public void galleryAndCameraPhotosAreCroppedIntoStickers() throws Exception {
        MainScreen editor = TestApp.startEditor();
        // The gallery path starts a picker for a result; it is answered with a file URI to a solid
        // blue PNG, and cropAndReturn finishes the crop step the editor starts next.
        pick(editor, GALLERY);
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(Color.BLUE))));
        cropAndReturn(editor);

        // An activity with an ACTION_IMAGE_CAPTURE filter in the DEFAULT category is registered
        // with the shadow package manager, so a capture intent has somewhere to resolve before
        // CAMERA is picked.
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        shadowOf(editor.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(editor.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        pick(editor, CAMERA);
        Intent capture = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent names its target in the "output" extra. The camera is played by
        // writing the green photo's bytes to that URI, then returning RESULT_OK with null data, so
        // the editor has to read the picture from that URI.
        try (OutputStream out = editor.getContentResolver().openOutputStream(capture.getParcelableExtra("output"))) {
            out.write(Files.readAllBytes(photo(Color.GREEN).toPath()));
        }
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);
        cropAndReturn(editor);

        // Stickers come back in canvas order, so index 0 is the gallery one and index 1 the camera
        // one; only the centre pixel is checked, which tolerates any crop at the edges.
        List<StickerView> stickers = stickers();
        assertEquals(2, stickers.size());
        assertEquals(Color.BLUE, centre(bitmapOf(stickers.get(0).stickerImage)));
        assertEquals(Color.GREEN, centre(bitmapOf(stickers.get(1).stickerImage)));
    }

    // ---- shape crop ------------------------------------------------------------------------

    @Test
    public void shapeAndHandCropsBecomeStickers() throws Exception {
        MainScreen editor = TestApp.startEditor();
        CropShapeActivity crop = openShapeCrop(editor, Color.BLUE);
        crop.findViewById(R.id.btn_show_grid).performClick();
        GridView shapes = crop.findViewById(R.id.photogrid);
        // The built-in grid must hold 40 shapes. Item 5 is chosen so PaletteIds' primaryIds (the
        // outline shown) and secondaryIds (the mask) are indexed with the same position.
        assertEquals(40, shapes.getAdapter().getCount());
        clickItem(shapes, 5);
        ImageView shapeView = crop.findViewById(R.id.shapeView);
        Bitmap mask = BitmapFactory.decodeResource(crop.getResources(), new PaletteIds().secondaryIds[5]);
        assertTrue(bitmapOf(shapeView).sameAs(BitmapFactory.decodeResource(crop.getResources(), new PaletteIds().primaryIds[5])));
        View photo = crop.findViewById(R.id.photoPreview);
        // The shape view must sit exactly over the photo preview; comparing left, top, width and
        // height as one array reports all four on a mismatch.
        assertArrayEquals(new int[]{photo.getLeft(), photo.getTop(), photo.getWidth(), photo.getHeight()},
                new int[]{shapeView.getLeft(), shapeView.getTop(), shapeView.getWidth(), shapeView.getHeight()});

        crop.findViewById(R.id.btnCrop).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to use this image as sticker?", shadowOf(ask).getTitle().toString());
        // The confirm dialog's view is an ImageView holding the inside cut. It is kept before
        // answering No, so it can later be compared against the outside cut that is accepted.
        Bitmap inside = bitmapOf((ImageView) shadowOf(ask).getView());
        answer(ask, AlertDialog.BUTTON_NEGATIVE);
        // invertToggles switches the cut to what lies outside the shape; this second crop is
        // accepted, so the sticker holds the outside.
        crop.findViewById(R.id.invertToggles).performClick();
        crop.findViewById(R.id.btnCrop).performClick();
        answer(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(crop.isFinishing());
        Bitmap outside = bitmapOf(stickers().get(0).stickerImage);
        // The sticker keeps the mask's width, which lets the mask's coordinates be used on it
        // directly.
        assertEquals(mask.getWidth(), outside.getWidth());
        // Samples the mask's centre and the corner (1,1). A mask pixel with alpha 255 is inside:
        // there the inside cut must be opaque blue and the outside sticker 0 (transparent), and
        // the reverse elsewhere.
        for (int[] p : new int[][] {{mask.getWidth() / 2, mask.getHeight() / 2}, {1, 1}}) {
            boolean inMask = Color.alpha(mask.getPixel(p[0], p[1])) == 255;
            assertEquals(inMask ? Color.BLUE : 0, inside.getPixel(p[0], p[1]));
            assertEquals(inMask ? 0 : Color.BLUE, outside.getPixel(p[0], p[1]));
        }

        CropShapeActivity again = openShapeCrop(editor, Color.RED);
        again.findViewById(R.id.btn_show_grid).performClick();
        again.findViewById(R.id.buttonHandCrop).performClick();
        // Hand crop is started for a result; HandCropActivity is built from that same intent, and
        // its result code is later handed back to the shape crop.
        Intent handIntent = shadowOf(again).getNextStartedActivityForResult().intent;
        HandCropActivity hand = Robolectric.buildActivity(HandCropActivity.class, handIntent).setup().get();
        // Idling lets the crop view lay out, so its width and height are non-zero before touch
        // points are derived from them.
        idle();
        View outline = hand.findViewById(R.id.cropView);
        int w = outline.getWidth(), h = outline.getHeight();
        // Traces a square from 25% to 75% of each side: DOWN at top-left, moves to top-right and
        // bottom-right, UP at bottom-left. For a 400×400 view that is (100,100), (300,100),
        // (300,300), (100,300), which puts the centre inside and (1,1) outside.
        touch(outline, MotionEvent.ACTION_DOWN, w * 0.25F, h * 0.25F);
        touch(outline, MotionEvent.ACTION_MOVE, w * 0.75F, h * 0.25F);
        touch(outline, MotionEvent.ACTION_MOVE, w * 0.75F, h * 0.75F);
        touch(outline, MotionEvent.ACTION_UP, w * 0.25F, h * 0.75F);
        hand.findViewById(R.id.crop_save).performClick();
        assertTrue(hand.isFinishing());
        // Only the hand crop's result code is forwarded, with null data; the shape crop must still
        // finish and the cut sticker must appear.
        shadowOf(again).receiveResult(handIntent, shadowOf(hand).getResultCode(), null);
        assertTrue(again.isFinishing());
        Bitmap cut = bitmapOf(stickers().get(1).stickerImage);
        // A red centre and alpha 0 at (1,1) show that the cut kept the traced square and dropped
        // the rest.
        assertEquals(Color.RED, centre(cut));
        assertEquals(0, Color.alpha(cut.getPixel(1, 1)));
    }

    /**
     * The online categories list shapes/<category>/a/. Tapping a shape downloads it and its mask
     * from b/; a gate in front of the asset stand-in holds one answer back, so each order is seen
     * once. The download dialog stays until both have arrived.
     */
    @Test
    public void onlineShapeAndMaskApplyWhicheverDownloadEndsFirst() throws Exception {
        // Called before any screen fetches from the asset server.
        TestApp.server();
        MainScreen editor = TestApp.startEditor();
        CropShapeActivity crop = openShapeCrop(editor, Color.BLUE);
        crop.findViewById(R.id.btn_show_grid).performClick();
        GridView grid = crop.findViewById(R.id.photogrid);
        String[] categories = {"classic", "flowers", "texts", "lifestyle", "line", "fun", "birds", "animals", "round", "maths"};
        int[] buttons = {R.id.classicButton, R.id.flowersButton, R.id.textsButton, R.id.lifestyleButton, R.id.lineButton,
                R.id.funButton, R.id.birdsButton, R.id.animalsButton, R.id.roundButton, R.id.mathsButton};
        // Each category button must refill the grid with two items whose names start with the
        // category and an underscore. The loop ends on "maths", which is why the files below are
        // read from shapes/maths.
        for (int i = 0; i < buttons.length; i++) {
            crop.findViewById(buttons[i]).performClick();
            String category = categories[i];
            TestApp.await(() -> grid.getAdapter().getCount() == 2
                    && ((Directories) grid.getAdapter().getItem(0)).getFile().startsWith(category + "_"));
        }
        // The static remote directories are saved so that, per item, one can point at a Gate and
        // the other back at the real server.
        String maskDir = CropShapeActivity.remoteMaskDir, shapeDir = CropShapeActivity.remoteShapeDir;
        File served = new File(AssetServer.ROOT, "shapes/maths");
        // maskBitmap is private, so it is read by reflection; getQuietly turns the checked access
        // error into a test failure.
        Field maskField = CropShapeActivity.class.getDeclaredField("maskBitmap");
        maskField.setAccessible(true);
        Bitmap mask = null;
        for (int item = 0; item < 2; item++) {
            String name = ((Directories) grid.getAdapter().getItem(item)).getFile();
            Bitmap shape = BitmapFactory.decodeFile(new File(served, "a/" + name).getPath());
            // Shape and mask share a file name under a/ and b/. mask keeps the last item's mask
            // for the sticker check after the loop.
            Bitmap itemMask = mask = BitmapFactory.decodeFile(new File(served, "b/" + name).getPath());
            BooleanSupplier shapeShown = () -> shape.sameAs(bitmapOf(crop.findViewById(R.id.shapeView)));
            BooleanSupplier maskApplied = () -> itemMask.sameAs((Bitmap) getQuietly(maskField, crop));
            Gate gate = new Gate();
            // Item 0: the mask arrives last; item 1: the shape arrives last.
            CropShapeActivity.remoteMaskDir = item == 0 ? gate.url + "shapes/maths/b/" : maskDir;
            CropShapeActivity.remoteShapeDir = item == 1 ? gate.url + "shapes/maths/a/" : shapeDir;
            clickItem(grid, item);
            // Only the gated directory waits on the latch; the other half is served at once.
            Dialog downloading = ShadowDialog.getLatestDialog();
            // Waits for the ungated half (the shape for item 0, the mask for item 1), then
            // requires the dialog to still be up, proving it waits for both downloads.
            TestApp.await(item == 0 ? shapeShown : maskApplied);
            assertTrue(downloading.isShowing());
            // Releasing the latch lets the held request answer; all three conditions are then
            // awaited together because the late half arrives asynchronously.
            gate.release();
            TestApp.await(() -> shapeShown.getAsBoolean() && maskApplied.getAsBoolean() && !downloading.isShowing());
            assertTrue(crop.findViewById(R.id.btnCrop).isEnabled());
            // Each item gets its own Gate on a fresh port, so the used one is stopped at once.
            gate.server.stop(0);
        }
        crop.findViewById(R.id.btnCrop).performClick();
        answer(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Bitmap sticker = bitmapOf(stickers().get(0).stickerImage);
        // The sticker comes from item 1's shape, so that item's mask decides which pixels are blue
        // and which are 0.
        for (int[] p : new int[][] {{mask.getWidth() / 2, mask.getHeight() / 2}, {1, 1}}) {
            assertEquals(Color.alpha(mask.getPixel(p[0], p[1])) == 255 ? Color.BLUE : 0, sticker.getPixel(p[0], p[1]));
        }
    }

    // ---- frames ----------------------------------------------------------------------------

    @Test
    public void builtInAndOnlineFramesGoOnTheOverlay() throws Exception {
        TestApp.server();
        MainScreen editor = TestApp.startEditor();
        ImageView overlay = editor.findViewById(R.id.ivOverlayImage);
        OfflineFrmActivity frames = open(editor, FRAME, OfflineFrmActivity.class);
        // Built-in frame item 2 corresponds to BackgroundIdLists' id at index 2; once add_button
        // finishes the picker, the overlay must hold that exact resource.
        clickItem(frames.findViewById(R.id.images_grid_view), 2);
        frames.findViewById(R.id.add_button).performClick();
        assertTrue(frames.isFinishing());
        int frameId = new BackgroundIdLists().getBackgroundIds()[2];
        assertTrue(bitmapOf(overlay).sameAs(BitmapFactory.decodeResource(editor.getResources(), frameId)));

        OnlineFrmActivity online = open(editor, ONLINE_FRAME, OnlineFrmActivity.class);
        GridView grid = online.findViewById(R.id.gridView);
        // The online list loads asynchronously and the adapter is null until then, hence the null
        // check before counting three entries.
        TestApp.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        clickItem(grid, 1);
        String name = ((Directories) grid.getAdapter().getItem(1)).getFile();
        Bitmap served = BitmapFactory.decodeFile(new File(AssetServer.ROOT, "frames/" + name).getPath());
        // Tapping an item previews it; the preview must match the served file pixel for pixel.
        TestApp.await(() -> served.sameAs(bitmapOf(online.findViewById(R.id.imageView))));
        online.findViewById(R.id.button_download).performClick();
        // Download-all is complete when localDir holds three files and the progress dialog has
        // closed.
        File local = new File(online.localDir);
        TestApp.await(() -> local.list().length == 3 && !ShadowDialog.getLatestDialog().isShowing());
        online.findViewById(R.id.button_refresh).performClick();
        // After refresh the grid must return visible with all three entries before apply sends the
        // previewed frame to the overlay.
        TestApp.await(() -> grid.getAdapter().getCount() == 3 && grid.getVisibility() == View.VISIBLE);
        online.findViewById(R.id.button_apply).performClick();
        assertTrue(online.isFinishing());
        assertTrue(bitmapOf(overlay).sameAs(served));
    }

    /**
     * Online frames after failures: a refresh answered with an error status frees the screen, a
     * download-all broken off midway leaves no part of a frame behind, and a local frame that no
     * longer decodes is fetched again.
     */
    @Test
    public void onlineFramesRecoverFromFailedDownloads() throws Exception {
        TestApp.server();
        MainScreen editor = TestApp.startEditor();
        OnlineFrmActivity online = open(editor, ONLINE_FRAME, OnlineFrmActivity.class);
        GridView grid = online.findViewById(R.id.gridView);
        TestApp.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        String remote = online.remoteDir;
        // Appending missing/ points refresh at a folder that is not under the asset root.
        online.remoteDir = remote + "missing/";
        online.findViewById(R.id.button_refresh).performClick();
        TestApp.await(() -> !ShadowDialog.getLatestDialog().isShowing()
                && online.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Restored before the real refresh, which must bring back the three-item grid.
        online.remoteDir = remote;
        online.findViewById(R.id.button_refresh).performClick();
        TestApp.await(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() == 3);

        File served = new File(AssetServer.ROOT, "frames"), local = new File(online.localDir);
        HttpServer drop = TestApp.dropping();
        // Points downloads at the dropping server on loopback; the wait ends as soon as the
        // download dialog closes, whatever state the files are in.
        online.remoteDir = "http://127.0.0.1:" + drop.getAddress().getPort() + "/frames/";
        online.findViewById(R.id.button_download).performClick();
        TestApp.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        drop.stop(0);
        online.remoteDir = remote;
        online.findViewById(R.id.button_download).performClick();
        // The rerun against the real server must leave exactly three files, each byte-equal to its
        // served copy, so any leftover part from the broken run fails here.
        TestApp.await(() -> local.list().length == 3 && !ShadowDialog.getLatestDialog().isShowing());
        for (String name : served.list()) {
            assertArrayEquals(name, Files.readAllBytes(new File(served, name).toPath()), Files.readAllBytes(new File(local, name).toPath()));
        }

        String name = ((Directories) grid.getAdapter().getItem(1)).getFile();
        // Overwrites a downloaded frame with four bytes that only begin like a PNG. The first tap
        // must notice that it no longer decodes and fetch it again, and the second tap must
        // preview the served image.
        Files.write(new File(local, name).toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        clickItem(grid, 1);
        TestApp.await(() -> grid.getVisibility() == View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing());
        clickItem(grid, 1);
        Bitmap frame = BitmapFactory.decodeFile(new File(served, name).getPath());
        TestApp.await(() -> frame.sameAs(bitmapOf(online.findViewById(R.id.imageView))));
    }

    // ---- stickers --------------------------------------------------------------------------

    @Test
    public void builtInAndOnlineStickersAreAdded() throws Exception {
        TestApp.server();
        MainScreen editor = TestApp.startEditor();
        OfflineStickActivity builtIn = open(editor, STICKER, OfflineStickActivity.class);
        OverlayIdLists lists = new OverlayIdLists();
        // Expected id arrays in the same order as cards; for each card, the grid size and the item
        // at position 1 are checked.
        int[][] expected = {lists.getSwatchIds(), lists.getPatternIds(), lists.getFontIconIds(), lists.getRibbonIds(),
                lists.getLogoIds(), lists.getBadgeIds()};
        int[] cards = {R.id.crdShow1, R.id.crdShow2, R.id.crdShow3, R.id.crdShow4, R.id.crdShow5, R.id.crdShow6};
        GridView grid = builtIn.findViewById(R.id.sticker_grid);
        for (int i = 0; i < cards.length; i++) {
            builtIn.findViewById(cards[i]).performClick();
            assertEquals(expected[i].length, grid.getAdapter().getCount());
            assertEquals(expected[i][1], grid.getAdapter().getItem(1));
        }
        // The badge card (crdShow6) is still selected after the loop, so item 1 is the second
        // badge id.
        clickItem(grid, 1);
        builtIn.findViewById(R.id.addsticker).performClick();
        assertTrue(builtIn.isFinishing());
        Bitmap badge = BitmapFactory.decodeResource(editor.getResources(), lists.getBadgeIds()[1]);
        assertTrue(bitmapOf(stickers().get(0).stickerImage).sameAs(badge));

        OnlineStickActivity online = open(editor, ONLINE_STICKER, OnlineStickActivity.class);
        GridView onlineGrid = online.findViewById(R.id.gridview);
        String[] categories = {"arts", "poetry", "birds", "boom", "love", "ribbon", "flower", "smiles", "indicat",
                "islamic", "thanks", "label", "kids", "party", "header", "event"};
        int[] buttons = {R.id.btnartsticker, R.id.btnpoemsticker, R.id.btnbirdsticker, R.id.btnboomsticker,
                R.id.btnlovesticker, R.id.btnribbonsticker, R.id.btnflowersticker, R.id.btnsmileysticker,
                R.id.btnindicatsticker, R.id.btnislamicsticker, R.id.btnthankssticker, R.id.btnlabelsticker,
                R.id.btnkidssticker, R.id.btnpartysticker, R.id.btnclubheadersticker, R.id.btneventsticker};
        // The grid fills with two items before any category button is tapped.
        TestApp.await(() -> onlineGrid.getAdapter() != null && onlineGrid.getAdapter().getCount() == 2);
        // Walks the buttons backwards so the loop ends on "arts", matching the sticker/arts paths
        // below; walking forwards would leave "event" selected.
        for (int i = buttons.length - 1; i >= 0; i--) {
            online.findViewById(buttons[i]).performClick();
            String category = categories[i];
            TestApp.await(() -> onlineGrid.getAdapter().getCount() == 2
                    && ((Directories) onlineGrid.getAdapter().getItem(0)).getFile().startsWith(category + "_"));
        }
        String name = ((Directories) onlineGrid.getAdapter().getItem(1)).getFile();
        Bitmap served = BitmapFactory.decodeFile(new File(AssetServer.ROOT, "sticker/arts/" + name).getPath());
        clickItem(onlineGrid, 1);
        TestApp.await(() -> served.sameAs(bitmapOf(online.findViewById(R.id.imgchk))));
        online.findViewById(R.id.btndld).performClick();
        // Downloads land in PosterApp/Sticker/arts under the app's external files dir; two files
        // mean both listed stickers arrived.
        File local = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "PosterApp/Sticker/arts");
        TestApp.await(() -> local.list().length == 2 && !ShadowDialog.getLatestDialog().isShowing());
        // rebolt reloads the grid, which must return visible with two items before btnadd adds the
        // previewed sticker.
        online.findViewById(R.id.rebolt).performClick();
        TestApp.await(() -> onlineGrid.getVisibility() == View.VISIBLE && onlineGrid.getAdapter().getCount() == 2);
        online.findViewById(R.id.btnadd).performClick();
        assertTrue(online.isFinishing());
        assertTrue(bitmapOf(stickers().get(1).stickerImage).sameAs(served));
    }

    @Test
    public void onlineStickerFailuresCloseTheirDialogsAndKeepNoPartFile() throws Exception {
        TestApp.server();
        MainScreen editor = TestApp.startEditor();
        OnlineStickActivity online = open(editor, ONLINE_STICKER, OnlineStickActivity.class);
        GridView grid = online.findViewById(R.id.gridview);
        TestApp.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // remoteDir is reached by reflection here, while the frame screen's is assigned directly.
        Field remoteDir = OnlineStickActivity.class.getDeclaredField("remoteDir");
        remoteDir.setAccessible(true);
        String remote = (String) remoteDir.get(online);
        // The connection drops halfway through the preview, then through the first file of "download all".
        HttpServer drop = TestApp.dropping();
        remoteDir.set(online, "http://127.0.0.1:" + drop.getAddress().getPort() + "/sticker/arts/");
        clickItem(grid, 1);
        Dialog loading = ShadowDialog.getLatestDialog();
        TestApp.await(() -> !loading.isShowing());
        // The toast text is compared exactly, so rewording the message breaks this check.
        assertEquals("Connection fail", ShadowToast.getTextOfLatestToast());
        online.findViewById(R.id.btndld).performClick();
        Dialog downloading = ShadowDialog.getLatestDialog();
        // The download-all dialog must close after the drop as well; files are compared only after
        // the retry below.
        TestApp.await(() -> !downloading.isShowing());
        drop.stop(0);

        // Tried again, both come whole.
        remoteDir.set(online, remote);
        File served = new File(AssetServer.ROOT, "sticker/arts");
        File local = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "PosterApp/Sticker/arts");
        String name = ((Directories) grid.getAdapter().getItem(1)).getFile();
        Bitmap shown = BitmapFactory.decodeFile(new File(served, name).getPath());
        clickItem(grid, 1);
        TestApp.await(() -> shown.sameAs(bitmapOf(online.findViewById(R.id.imgchk))));
        online.findViewById(R.id.btndld).performClick();
        TestApp.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Every served file is compared with its local copy, which catches a truncated leftover
        // from the dropped download.
        for (String file : served.list()) {
            assertArrayEquals(Files.readAllBytes(new File(served, file).toPath()),
                    Files.readAllBytes(new File(local, file).toPath()));
        }

        // A folder the server does not have: its error status closes the listing's dialog and bar.
        remoteDir.set(online, remote + "missing/");
        online.findViewById(R.id.rebolt).performClick();
        Dialog listing = ShadowDialog.getLatestDialog();
        TestApp.await(() -> !listing.isShowing() && online.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    // ---- sticker layer ---------------------------------------------------------------------

    @Test
    public void aStickerMovesRotatesResizesAndItsMenuActs() throws Exception {
        MainScreen editor = TestApp.startEditor();
        // Adds two built-in stickers (items 0 and 1 of the default card). The second is the one
        // exercised, so sending it back visibly changes its index.
        for (int i = 0; i < 2; i++) {
            OfflineStickActivity picker = open(editor, STICKER, OfflineStickActivity.class);
            clickItem(picker.findViewById(R.id.sticker_grid), i);
            picker.findViewById(R.id.addsticker).performClick();
        }
        idle();
        StickerView sticker = stickers().get(1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sticker.getLayoutParams();

        // Dragging from (100,100) to (150,130) is a move of (50,30), which is exactly what the
        // margins must read.
        drag(sticker.stickerImage, 100, 100, 150, 130);
        assertEquals(50, params.leftMargin);
        assertEquals(30, params.topMargin);

        int width = sticker.getWidth(), height = sticker.getHeight();
        // Dragging the resize handle 40 px right must grow the width by 80 and move leftMargin
        // from 50 to 10, so the sticker grows 40 px on each side about its centre. Height stays
        // because the drag is horizontal.
        drag(sticker.findViewById(R.id.resize_sticker), 300, 300, 340, 300);
        assertEquals(width + 80, params.width);
        assertEquals(height, params.height);
        assertEquals(10, params.leftMargin);

        // The rotate drag is in screen coordinates around the sticker's centre: canvas origin plus
        // margins plus half the size.
        int[] origin = new int[2];
        MainScreen.canvasLayout.getLocationOnScreen(origin);
        int pivotX = origin[0] + params.leftMargin + sticker.getWidth() / 2;
        int pivotY = origin[1] + params.topMargin + sticker.getHeight() / 2;
        // Going from 100 px right of the pivot to 100 px below it is a quarter turn (screen y
        // grows downward), so the rotation must be exactly 90.
        drag(sticker.findViewById(R.id.rotate_sticker), pivotX + 100, pivotY, pivotX, pivotY + 100);
        assertEquals(90F, sticker.getRotation(), 0F);

        // Rows follow the order given for menu(); each check reads the one property that row
        // changes.
        menu(sticker, 0);
        assertEquals(0, MainScreen.canvasLayout.indexOfChild(sticker));
        menu(sticker, 1);
        assertEquals(180F, sticker.stickerImage.getRotationY(), 0F);
        menu(sticker, 2);
        assertEquals(180F, sticker.stickerImage.getRotationX(), 0F);
        menu(sticker, 3);
        assertEquals(View.VISIBLE, editor.rotationLayout.getVisibility());
        // Seek bar progress maps one to one to degrees: 30 and 60 must show up as rotationX and
        // rotationY.
        editor.rotationXSeekBar.setProgress(30);
        editor.rotationYSeekBar.setProgress(60);
        assertEquals(30F, sticker.stickerImage.getRotationX(), 0F);
        assertEquals(60F, sticker.stickerImage.getRotationY(), 0F);
        menu(sticker, 4);
        assertEquals(View.VISIBLE, editor.toolsLayout.getVisibility());
        // Dimming is read from the image's animation, not from the view's alpha: progress 40 must
        // give alpha 0.4 in the transformation sampled now.
        editor.mainSeekBar.setProgress(40);
        Transformation dim = new Transformation();
        sticker.stickerImage.getAnimation().getTransformation(SystemClock.uptimeMillis(), dim);
        assertEquals(0.4F, dim.getAlpha(), 0.001F);
        // Delete removes the sticker from canvasLayout (index -1), leaving only the first.
        menu(sticker, 5);
        assertEquals(-1, MainScreen.canvasLayout.indexOfChild(sticker));
        assertEquals(1, stickers().size());
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** Taps add_layer and the picker item at position (MainScreen.showStickerPicker order). */
    private static void pick(MainScreen editor, int position) {
        editor.findViewById(R.id.add_layer).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker is the latest dialog and holds grid_bg_picker; idling after add_layer lets it
        // show first.
        clickItem(picker.findViewById(R.id.grid_bg_picker), position);
    }

    private static <T extends Activity> T open(MainScreen editor, int position, Class<T> screen) {
        pick(editor, position);
        // For entries that start a plain activity rather than one for a result.
        return start(shadowOf(editor).getNextStartedActivity(), screen);
    }

    /** "Shape Crop": the picker is answered with a photo of one colour, and CropShapeActivity opens on it. */
    private static CropShapeActivity openShapeCrop(MainScreen editor, int colour) throws Exception {
        pick(editor, SHAPE_CROP);
        // Shape crop first asks for a photo for a result; answering it makes the editor start
        // CropShapeActivity with that photo.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(colour))));
        return start(shadowOf(editor).getNextStartedActivity(), CropShapeActivity.class);
    }

    private static <T extends Activity> T start(Intent intent, Class<T> screen) {
        // Fails before building anything if the picker started a different screen than expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The editor started ImageCropActivity for a sticker: save the crop and hand its result back. */
    private static void cropAndReturn(MainScreen editor) {
        Intent cropIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(ImageCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
        idle();
        crop.findViewById(R.id.bottom_save).performClick();
        // The crop's own result code and intent are passed back unchanged, as they would reach the
        // editor's onActivityResult.
        shadowOf(editor).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
    }

    private static File photo(int colour) throws Exception {
        // A solid 300×200 bitmap, so any crop taken from it still has the same colour at its
        // centre.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        // Written as a lossless PNG under a unique name in the cache dir, so a file URI to it can
        // serve as picker or camera data.
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private static List<StickerView> stickers() {
        List<StickerView> stickers = new ArrayList<>();
        // Only StickerView children are kept, in canvas order; other canvas children are skipped.
        for (int i = 0; i < MainScreen.canvasLayout.getChildCount(); i++) {
            if (MainScreen.canvasLayout.getChildAt(i) instanceof StickerView) {
                stickers.add((StickerView) MainScreen.canvasLayout.getChildAt(i));
            }
        }
        return stickers;
    }

    private static void clickItem(GridView grid, int position) {
        // Passes null for the item view and the position as the id, so the grid's listener has
        // only position and id to act on.
        grid.performItemClick(null, position, position);
        idle();
    }

    /** Opens the sticker's handle menu and taps a row: Back, V Flip, H Flip, Rotate, Dim, Delete. */
    private static void menu(StickerView sticker, int row) {
        sticker.findViewById(R.id.menu_button).performClick();
        // The latest popup recorded by the application shadow is taken as the handle menu; its
        // content view's children are the rows in order.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(row).performClick();
        idle();
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time equals event time and the meta state is 0; the event is recycled after
        // dispatch, since MotionEvents are pooled.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static Bitmap bitmapOf(ImageView view) {
        // Null when the view holds no BitmapDrawable; inside the waits, expected.sameAs(null) is
        // simply false, so polling goes on.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static int centre(Bitmap bitmap) {
        // Integer halves: for a 300×200 photo this reads pixel (150,100).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static Object getQuietly(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            // Wraps the checked exception so the read can sit inside a BooleanSupplier lambda.
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 300 ms of Robolectric's clock; anything
        // posted with a longer delay stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Serves the asset stand-in's tree, but answers only once released. */
    private static final class Gate {
        /**
         * One-shot latch: every request to this gate waits for release(), or 20 seconds at most,
         * and is then answered anyway.
         */
        final CountDownLatch open = new CountDownLatch(1);
        final HttpServer server;
        final String url;

        Gate() throws Exception {
            // Port 0 takes any free loopback port, and a backlog of 0 leaves the queue length to
            // the system default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                try {
                    // An interrupted wait restores the interrupt flag and still answers the
                    // request.
                    open.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // The request path is resolved under AssetServer.ROOT, so gate URLs mirror the
                // real server's paths, and the file is sent whole with status 200.
                byte[] body = Files.readAllBytes(new File(AssetServer.ROOT, exchange.getRequestURI().getPath()).toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            // Ends in a slash so callers can append paths such as shapes/maths/b/.
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }

        void release() {
            open.countDown();
        }
    }
}
