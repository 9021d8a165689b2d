/*
 * Robolectric tests that drive the editor's add_bg_layer picker through each kind of background
 * and check the result on the ivBackgroundImage canvas. Each test picks a grid position and builds
 * the activity the editor started from its recorded intent. It then works that activity's controls
 * with clicks, simulated touches and list taps, and hands the activity's result back to the editor
 * with receiveResult. The paused main looper is advanced with idle after each step that posts work
 * or animates, and the online tests poll for files and adapters with TestApp.await.
 */
package com.tordetra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import app.util.BorderIdLists;

import com.tordetra.activities.ImageCropActivity;
import com.tordetra.activities.OfflineBgActivity;
import com.tordetra.activities.OnlineBgActivity;
import com.tordetra.colorlib.back.ColorBgActivity;
import com.tordetra.colorlib.back.GradBgColorPattern;
import com.tordetra.views.RotateView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Backgrounds from the editor's add_bg_layer picker, each checked on the canvas. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private MainScreen editor;
    private ImageView canvas;

    @Before
    public void openEditor() {
        // A fresh editor for each test, so pickers and canvas state never carry over between
        // tests.
        editor = TestApp.startEditor();
        canvas = editor.findViewById(R.id.ivBackgroundImage);
    }

    private static void idle(long millis) {
        // Runs the main looper's queued and delayed tasks up to the given time; 0 runs only the
        // tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** add_bg_layer, then the picker item at that position. */
    private void pick(int position) {
        editor.findViewById(R.id.add_bg_layer).performClick();
        idle(0);
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView grid = picker.findViewById(R.id.grid_bg_picker);
        tapGridItem(grid, position);
        // The picker's click may post follow-up work, so 300 ms pass before the test looks for the
        // started activity.
        idle(300);
    }

    private static void tapGridItem(AdapterView<?> grid, int position) {
        // The cell comes straight from the adapter rather than from the grid's children, so a tap
        // works even before layout; its id equals its position.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle(0);
    }

    private static void tapListItem(RecyclerView list, int position) {
        // The first idle lets the RecyclerView lay out, because findViewHolderForAdapterPosition
        // returns only view holders that are already bound.
        idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(100);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp and carry meta state 0; the event is recycled after
        // dispatch because obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger's tap on a view at a fraction of its width (a bar takes it as a seek). */
    private static void slide(View bar, float fraction) {
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * fraction, bar.getHeight() / 2F);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * fraction, bar.getHeight() / 2F);
        idle(0);
    }

    private void returnResult(IntentForResult started, Activity screen) {
        // Sends the finished screen's result code and data intent to the editor as the answer to
        // the request that started it.
        shadowOf(editor).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle(0);
    }

    private Bitmap canvasBitmap() {
        // Assumes the canvas holds a BitmapDrawable; any other drawable makes the cast throw.
        return ((BitmapDrawable) canvas.getDrawable()).getBitmap();
    }

    @Test
    public void singleColourPaintsTheCanvas() {
        pick(0);
        IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // setup runs the activity from create through resume, so its views and lists exist before
        // they are tapped.
        ColorBgActivity screen = Robolectric.buildActivity(ColorBgActivity.class, started.intent).setup().get();
        int swatch = screen.getResources().getIntArray(com.tordetra.colorlib.R.array.color_picker)[2];

        // Selects the swatch at position 2, the same entry read from color_picker above.
        tapListItem(screen.findViewById(R.id.color_picker_recycler), 2);
        slide(screen.findViewById(R.id.x), 0F);
        slide(screen.findViewById(R.id.one), 1F);
        slide(screen.findViewById(R.id.text_letter_space_plus), 0.5F);
        slide(screen.findViewById(R.id.text_bg_corner_minus), 0.5F);
        // After the four slides the saved colour is alpha 254, red 0, the swatch's green plus one
        // and blue 255, which is the value asserted below.
        screen.findViewById(R.id.save_button).performClick();
        returnResult(started, screen);

        // A plain colour clears the canvas bitmap and goes into a ColorDrawable background
        // instead.
        assertNull(((BitmapDrawable) canvas.getDrawable()).getBitmap());
        assertEquals(Color.argb(254, 0, Color.green(swatch) + 1, 255), ((ColorDrawable) canvas.getBackground()).getColor());
    }

    @Test
    public void gradientPaintsTheCanvas() {
        pick(0);
        IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        ActivityController<ColorBgActivity> colours = Robolectric.buildActivity(ColorBgActivity.class, started.intent).setup();
        colours.get().findViewById(R.id.gradient_button).performClick();
        Intent gradientIntent = shadowOf(colours.get()).getNextStartedActivity();
        // Pausing the colour screen while the gradient screen is in front, and resuming it later,
        // follows the activity lifecycle of stacked screens.
        colours.pause();
        GradBgColorPattern gradient = Robolectric.buildActivity(GradBgColorPattern.class, gradientIntent).setup().get();
        int[] swatches = gradient.getResources().getIntArray(com.tordetra.colorlib.R.array.seekbar);
        int[] preset = gradient.getResources().getIntArray(com.tordetra.colorlib.R.array.gradient_preset_2);

        // The second preset group (three stops), then two added stops (the current colour,
        // black): five, the most.
        gradient.findViewById(R.id.btn_theme).performClick();
        RecyclerView groups = gradient.findViewById(R.id.palette_Recycler);
        idle(100);
        // Taps the first entry in the nested group list inside the second palette row.
        tapListItem(groups.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.id_group_recyclerview), 0);
        gradient.findViewById(R.id.btn_theme).performClick();
        gradient.findViewById(R.id.three).performClick();
        gradient.findViewById(R.id.four).performClick();
        idle(100);
        // With five stops in place the add button is hidden, so no sixth stop can be added.
        assertEquals(View.GONE, gradient.findViewById(R.id.four).getVisibility());
        // The added fifth stop is selected: a swatch colours it.
        tapListItem(gradient.findViewById(R.id.gradientRecycler), 6);
        // [p0, p1, p2, black, swatch 6] reversed, then its first stop selected and dragged to the
        // third place: a tap on red + steps it there. The stop that moved to the second place takes
        // the next tap and swatch.
        gradient.findViewById(R.id.btn_rotate).performClick();
        RecyclerView stops = gradient.findViewById(R.id.stop_recycler_view);
        tapListItem(stops, 0);
        drag(stops, 0, 2);
        slide(gradient.findViewById(R.id.ld_rouge), 0.5F);
        tapListItem(stops, 1);
        tapListItem(gradient.findViewById(R.id.gradientRecycler), 3);
        ((Spinner) gradient.findViewById(R.id.spinner)).setSelection(2);
        idle(100);
        gradient.findViewById(R.id.btn_ok).performClick();
        colours.resume();
        // The editor receives ColorBgActivity's result code and intent, not those of the gradient
        // screen.
        returnResult(started, colours.get());

        GradientDrawable painted = (GradientDrawable) canvas.getBackground();
        assertNull(((BitmapDrawable) canvas.getDrawable()).getBitmap());
        int stepped = Color.argb(255, Color.red(swatches[6]) + 1, Color.green(swatches[6]), Color.blue(swatches[6]));
        // Trace: reversed gives [sw6, black, p2, p1, p0]; dragging 0 to 2 gives [black, p2, sw6,
        // p1, p0]; red + turns sw6 into stepped; the tap on stop 1 replaces p2 with swatch 3.
        assertArrayEquals(new int[]{Color.BLACK, swatches[3], stepped, preset[1], preset[0]}, painted.getColors());
        assertEquals(GradientDrawable.Orientation.LEFT_RIGHT, painted.getOrientation());

        // Opened again, the editor edits its own two stops, the first one selected.
        pick(0);
        started = shadowOf(editor).getNextStartedActivityForResult();
        colours = Robolectric.buildActivity(ColorBgActivity.class, started.intent).setup();
        colours.get().findViewById(R.id.gradient_button).performClick();
        gradientIntent = shadowOf(colours.get()).getNextStartedActivity();
        colours.pause();
        gradient = Robolectric.buildActivity(GradBgColorPattern.class, gradientIntent).setup().get();
        // The first of the two default stops is selected, so swatch 6 replaces defaults[0] and
        // defaults[1] stays unchanged.
        tapListItem(gradient.findViewById(R.id.gradientRecycler), 6);
        gradient.findViewById(R.id.btn_ok).performClick();
        colours.resume();
        returnResult(started, colours.get());
        int[] defaults = gradient.getResources().getIntArray(com.tordetra.colorlib.R.array.gradientll);
        assertArrayEquals(new int[]{swatches[6], defaults[1]}, ((GradientDrawable) canvas.getBackground()).getColors());
    }

    /** Long-press the item, then move the finger over the target and lift it. */
    private static void drag(RecyclerView list, int from, int to) {
        View source = list.findViewHolderForAdapterPosition(from).itemView;
        View target = list.findViewHolderForAdapterPosition(to).itemView;
        // Both points use the item's centre in the list's own coordinates, which is where the
        // touch events are sent.
        float y = source.getTop() + source.getHeight() / 2F;
        float x = source.getLeft() + source.getWidth() / 2F;
        // Ends 2 px past the target's centre, so the finger stops over the target and not exactly
        // on its midpoint.
        float targetX = target.getLeft() + target.getWidth() / 2F + 2;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Holds the finger down longer than the platform long-press timeout, so the list starts a
        // drag rather than a scroll.
        idle(700);
        // Ten moves spaced 20 ms apart carry the item across step by step instead of in one jump.
        for (int step = 1; step <= 10; step++) {
            touch(list, MotionEvent.ACTION_MOVE, x + (targetX - x) * step / 10, y);
            idle(20);
        }
        touch(list, MotionEvent.ACTION_UP, targetX, y);
        // Lets the release and drop finish before the next tap looks up view holders by position.
        idle(500);
    }

    @Test
    public void templateBecomesTheBackground() {
        pick(1);
        OfflineBgActivity empty = Robolectric.buildActivity(OfflineBgActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        // With nothing chosen, add shows a toast and finishes, and the canvas keeps its default
        // image_hd.
        empty.findViewById(R.id.add_button).performClick();
        assertEquals("No any background is selected", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
        assertEquals(R.drawable.image_hd, shadowOf(canvas.getDrawable()).getCreatedFromResId());

        pick(1);
        OfflineBgActivity templates = Robolectric.buildActivity(OfflineBgActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        GridView grid = templates.findViewById(R.id.images_grid_view);
        BorderIdLists lists = new BorderIdLists();
        // Each tab fills the grid from its own BorderIdLists array, so the count follows the tab
        // that is selected.
        assertEquals(lists.getBorderIds().length, grid.getAdapter().getCount());
        templates.findViewById(R.id.icons).performClick();
        assertEquals(lists.getIconIds().length, grid.getAdapter().getCount());
        templates.findViewById(R.id.stamps).performClick();
        tapGridItem(grid, 3);
        assertNotNull(((ImageView) templates.findViewById(R.id.selected_image_view)).getDrawable());
        templates.findViewById(R.id.add_button).performClick();

        assertTrue(templates.isFinishing());
        assertEquals(ImageView.ScaleType.FIT_XY, canvas.getScaleType());
        // The canvas bitmap must match, pixel for pixel, the fourth stamp decoded directly from
        // resources.
        assertTrue(canvasBitmap().sameAs(BitmapFactory.decodeResource(editor.getResources(), lists.getStampIds()[3])));
    }

    /** width x 100: left half red, right half blue. */
    private static void writePhoto(OutputStream out, int width) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // Columns from width/2 upward turn blue; for width 200 that is x 100 to 199, so x 2 is
        // always red.
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < 100; y++) {
                photo.setPixel(x, y, Color.BLUE);
            }
        }
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closes the stream itself, including a content-resolver stream passed in by the camera
        // step.
        out.close();
    }

    private ImageCropActivity openCrop(IntentForResult cropStarted) {
        assertEquals(ImageCropActivity.class.getName(), cropStarted.intent.getComponent().getClassName());
        // visible() attaches the window, so the crop view has a size before crops are taken from
        // it.
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropStarted.intent).setup().visible().get();
        idle(100);
        return crop;
    }

    @Test
    public void galleryOrCameraPhotoIsCroppedIntoTheBackground() throws Exception {
        File photo = new File(editor.getCacheDir(), "picked.png");
        writePhoto(new FileOutputStream(photo), 200);
        pick(2);
        IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        // Answers the gallery request with a file Uri, and the editor then starts the crop screen
        // on it.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle(0);
        IntentForResult cropStarted = shadowOf(editor).getNextStartedActivityForResult();
        ImageCropActivity crop = openCrop(cropStarted);
        RotateView rotateView = crop.findViewById(R.id.rotateView);

        crop.findViewById(R.id.btn_ratio_16_9).performClick();
        Bitmap wide = rotateView.getCroppedBitmap();
        // 16:9 within 0.05, allowing for whole-pixel rounding of the crop.
        assertEquals(16F / 9F, wide.getWidth() / (float) wide.getHeight(), 0.05F);
        crop.findViewById(R.id.btn_ratio_1_1).performClick();
        Bitmap square = rotateView.getCroppedBitmap();
        assertEquals(square.getWidth(), square.getHeight());
        // Column 2 sits in the red left half; after the flip it is in the blue half.
        assertEquals(Color.RED, square.getPixel(2, square.getHeight() / 2));
        crop.findViewById(R.id.bottom_flip).performClick();
        assertEquals(Color.BLUE, rotateView.getCroppedBitmap().getPixel(2, square.getHeight() / 2));
        crop.findViewById(R.id.bottom_rotate).performClick();
        Bitmap turned = rotateView.getCroppedBitmap();
        // After a quarter turn the red/blue split runs across, so the two top corners match and
        // the top and bottom differ.
        assertEquals(turned.getPixel(2, 2), turned.getPixel(turned.getWidth() - 3, 2));
        assertFalse(turned.getPixel(2, 2) == turned.getPixel(2, turned.getHeight() - 3));
        crop.findViewById(R.id.bottom_zoom_in).performClick();
        // Zooming in shrinks the crop by 1.2: a 100 px square would come out near 83 px, within 2
        // px.
        assertEquals(square.getWidth() / 1.2F, rotateView.getCroppedBitmap().getWidth(), 2);
        crop.findViewById(R.id.bottom_zoom_out).performClick();
        assertEquals(square.getWidth(), rotateView.getCroppedBitmap().getWidth(), 2);
        SeekBar rotateBar = crop.findViewById(R.id.seekbar);
        Bitmap upright = rotateView.getCroppedBitmap();
        // A seek at 90% of the bar tilts the image away from its 50% upright position.
        slide(rotateBar, 0.9F);
        // Tilted, and enlarged on release so the crop holds only image.
        Bitmap tilted = rotateView.getCroppedBitmap();
        assertFalse(tilted.sameAs(upright));
        // The corner pixel is fully opaque, so the enlarged tilted image still covers the crop's
        // corner.
        assertEquals(255, Color.alpha(tilted.getPixel(0, 0)));
        assertEquals(View.VISIBLE, crop.findViewById(R.id.bottom_reset).getVisibility());
        crop.findViewById(R.id.bottom_reset).performClick();
        Bitmap whole = rotateView.getCroppedBitmap();
        // Reset brings back the whole 200x100 photo, unflipped with red on the left, and puts the
        // bar back at 50.
        assertEquals(200, whole.getWidth());
        assertEquals(100, whole.getHeight());
        assertEquals(Color.RED, whole.getPixel(2, 50));
        assertEquals(50, rotateBar.getProgress());
        crop.findViewById(R.id.btn_ratio_4_3).performClick();
        crop.findViewById(R.id.bottom_save).performClick();
        returnResult(cropStarted, crop);

        assertEquals(ImageView.ScaleType.FIT_CENTER, canvas.getScaleType());
        assertEquals(4F / 3F, canvasBitmap().getWidth() / (float) canvasBitmap().getHeight(), 0.05F);

        // The camera writes its photo to the "output" Uri; the crop is saved from the action bar.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registers a handler for the capture action so that the intent resolves under
        // Robolectric.
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(new Intent("android.media.action.IMAGE_CAPTURE"), camera);
        pick(3);
        IntentForResult shot = shadowOf(editor).getNextStartedActivityForResult();
        // The photo goes to the Uri the editor put in the output extra, standing in for what the
        // camera writes.
        writePhoto(editor.getContentResolver().openOutputStream(shot.intent.getParcelableExtra("output")), 240);
        // No data intent comes back, so the editor must read the photo from the output Uri.
        shadowOf(editor).receiveResult(shot.intent, Activity.RESULT_OK, null);
        idle(0);
        IntentForResult cameraCrop = shadowOf(editor).getNextStartedActivityForResult();
        ImageCropActivity crop2 = openCrop(cameraCrop);
        crop2.findViewById(R.id.btn_ratio_none).performClick();
        crop2.findViewById(R.id.action_apply).performClick();
        returnResult(cameraCrop, crop2);
        // No ratio and no edits keep the full 240x100 photo.
        assertEquals(240, canvasBitmap().getWidth());
        assertEquals(100, canvasBitmap().getHeight());

        pick(5);
        // Position 5 opens the options row instead of a new screen, and each button sets the scale
        // type at the same index.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ivImageOptionsLayout).getVisibility());
        int[] buttons = {R.id.ivFitXY, R.id.ivAspectRatio, R.id.ivCenterCrop, R.id.ivJustCenter};
        ImageView.ScaleType[] types = {ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_CENTER,
                ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER};
        for (int i = 0; i < buttons.length; i++) {
            editor.findViewById(buttons[i]).performClick();
            assertEquals(types[i], canvas.getScaleType());
        }
    }

    /** add_bg_layer "Online": OnlineBgActivity with its first category listed. */
    private OnlineBgActivity openOnline() throws Exception {
        TestApp.server();
        pick(4);
        OnlineBgActivity online = Robolectric.buildActivity(OnlineBgActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        GridView grid = online.findViewById(R.id.online_bg_grid);
        // The list loads in the background, so the test polls until the adapter exists and lists
        // two entries.
        TestApp.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        return online;
    }

    @Test
    public void onlineBackgroundIsListedDownloadedAndUsed() throws Exception {
        OnlineBgActivity online = openOnline();
        GridView grid = online.findViewById(R.id.online_bg_grid);

        online.findViewById(R.id.cardShow2).performClick();
        // Waits for cardShow2's entries, which list classic_1.png first.
        TestApp.await(() -> grid.getAdapter().getCount() == 2 && "classic_1.png".equals(((com.tordetra.retrofit.model.Directories) grid.getAdapter().getItem(0)).getFile()));
        File folder = new File(editor.getExternalFilesDir(null), "PosterApp/Background/classic");
        ImageView preview = online.findViewById(R.id.online_bg_preview);
        tapGridItem(grid, 0);
        TestApp.await(() -> preview.getDrawable() != null);
        // Tapping a cell downloads only that file; its neighbour is still absent.
        assertTrue(new File(folder, "classic_1.png").length() > 0);
        assertFalse(new File(folder, "classic_2.png").exists());

        online.findViewById(R.id.btnDeleteBgAll).performClick();
        // After btnDeleteBgAll, classic_2.png is on disk and the latest dialog is no longer
        // showing.
        TestApp.await(() -> new File(folder, "classic_2.png").length() > 0 && !ShadowDialog.getLatestDialog().isShowing());

        // Keeps the current adapter so the wait below can detect a new adapter instance.
        android.widget.ListAdapter before = grid.getAdapter();
        online.findViewById(R.id.btnDeleteIndexBg).performClick();
        TestApp.await(() -> grid.getAdapter() != before && grid.getAdapter().getCount() == 2);

        online.findViewById(R.id.btnShowImgBg).performClick();
        assertTrue(online.isFinishing());
        assertEquals(ImageView.ScaleType.FIT_XY, canvas.getScaleType());
        // The canvas must hold exactly the downloaded classic_1.png, stretched with FIT_XY.
        assertTrue(canvasBitmap().sameAs(BitmapFactory.decodeFile(new File(folder, "classic_1.png").getPath())));
    }

    /** Offline, a category with no saved index leaves no cell of the previous category to tap. */
    @Test
    public void onlineBackgroundCategoryPickedOfflineLeavesNoStaleCells() throws Exception {
        OnlineBgActivity online = openOnline();
        GridView grid = online.findViewById(R.id.online_bg_grid);
        // Waits for two laid-out cells, so the first cell has a window position to record.
        TestApp.await(() -> grid.getChildCount() == 2);
        int[] cell = new int[2];
        grid.getChildAt(0).getLocationInWindow(cell);
        // With no active network, the category click below only shows a toast.
        shadowOf(online.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        online.findViewById(R.id.cardShow2).performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        View window = online.getWindow().getDecorView();
        // Taps where the old first cell was; the activity must stay open, because no stale cell
        // there picks a background.
        touch(window, MotionEvent.ACTION_DOWN, cell[0] + 5, cell[1] + 5);
        touch(window, MotionEvent.ACTION_UP, cell[0] + 5, cell[1] + 5);
        idle(1000);
        assertFalse(online.isFinishing());
    }
}
