/*
 * Robolectric tests of text colour styling on a layer, through ColorActivity and the pickers it
 * opens. Robolectric does not run activities started for a result, so each test builds every
 * screen from the intent its parent started and hands the result back with receiveResult in the
 * finish helper: ColorPatterns or ImagePatternActivity to ColorActivity, then ColorActivity to
 * MainScreen. Time is moved with idleFor so posted and delayed work runs between steps. Assertions
 * read the layer's text colour, its GradientDrawable background, padding, shadow, paint shader and
 * colour spans, and count pixels of the text drawn into a bitmap.
 */
package com.tordetra.colorlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordetra.MainScreen;
import com.tordetra.R;
import com.tordetra.TestApp;
import com.tordetra.colorlib.image.ImagePatternActivity;
import com.tordetra.colorlib.pattern.ColorPatterns;
import com.tordetra.seekbar.IndicatorSeekBar;
import com.tordetra.views.CusTextView;
import com.tordetra.views.ResizableTextLayout;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Text colours, colour patterns and image fill, each from a text layer's popup
 * "Color" through ColorActivity and its pickers, back to the layer through MainScreen's launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class TextColorJobsTest {
    private MainScreen editor;
    /**
     * The layer the helpers act on; tests reassign it to switch between layers.
     */
    private ResizableTextLayout layer;
    private ColorActivity screen;

    @Before
    public void startEditor() {
        editor = TestApp.startEditor();
        // A five-word text, so a colour per word shows one span for each of five pattern stops.
        layer = addLayer("Big Sale Today At Noon");
    }

    private ResizableTextLayout addLayer(String words) {
        editor.findViewById(R.id.add_text).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.text_input)).setText(words);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With 0 ms only the tasks already due run.
        idle(0);
        ViewGroup canvas = editor.findViewById(R.id.layArtArea);
        return (ResizableTextLayout) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Picks the layer's popup item "Color" and opens the ColorActivity that MainScreen started. */
    private Intent openColor() {
        layer.menuButton.performClick();
        LinearLayout rows = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) rows.getChildAt(i);
            if (((TextView) row.getChildAt(1)).getText().toString().equals("Color")) {
                row.performClick();
            }
        }
        // getNextStartedActivityForResult removes the record it returns; its intent is kept so
        // receiveResult can match the result to this start.
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(ColorActivity.class, started).setup().get();
        // 300 ms lets delayed setup work on the new screen run before the test touches it.
        idle(300);
        return started;
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        idle(0);
    }

    /** A finger's tap on the view: down and up at its centre. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Events go to the view itself, so the coordinates are the view's own centre, not
            // window coordinates.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        }
        idle(0);
    }

    private void tap(int id) {
        tap(screen.findViewById(id));
    }

    private void tab(int position) {
        ((Spinner) screen.findViewById(R.id.tab_spinner)).setSelection(position);
        idle(100);
    }

    private void swatch(int position) {
        tapItem(screen.findViewById(R.id.swatch_recycler), position);
    }

    private void bar(int id, int progress) {
        ((IndicatorSeekBar) screen.findViewById(id)).setProgress(progress);
        idle(0);
    }

    /** Taps the button that closes the activity and hands its result to the one that started it. */
    private static void finish(Activity from, int viewId, Activity to, Intent started) {
        from.findViewById(viewId).performClick();
        idle(0);
        // Hands from's result code and intent to to's onActivityResult, as the system would on
        // finish.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle(0);
    }

    private void finish(Intent started, int viewId) {
        finish(screen, viewId, editor, started);
    }

    private Intent startedByScreen(int buttonId) {
        click(buttonId);
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    private static void tapItem(RecyclerView list, int position) {
        // Scrolling and idling first makes sure a view holder is bound at that position.
        list.scrollToPosition(position);
        idle(0);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(0);
    }

    /** From the open ColorActivity, the pattern picker in that mode, closed by that button. */
    private void pattern(int mode, int buttonId) {
        Intent patternStarted = startedByScreen(R.id.patternButton);
        ColorPatterns patterns = Robolectric.buildActivity(ColorPatterns.class, patternStarted).setup().get();
        ((Spinner) patterns.findViewById(R.id.spinner_mode)).setSelection(mode);
        idle(100);
        finish(patterns, buttonId, screen, patternStarted);
    }

    /** Long-presses the item and drags it sideways by dx with real touch events. */
    private static void drag(RecyclerView list, View item, float dx) {
        // getLeft and its siblings are relative to the list, so the centre is in the list's
        // coordinates, as the events need.
        float x = (item.getLeft() + item.getRight()) / 2f;
        float y = (item.getTop() + item.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding down for 1000 ms is longer than the platform's long-press timeout, so the press
        // turns into a drag.
        idle(1000);
        // Ten moves, each a tenth of dx, 50 ms apart: with dx 150 the finger passes x + 15, x + 30
        // and so on up to x + 150.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * i / 10, y, 0));
            idle(50);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x + dx, y, 0));
        idle(500);
    }

    /** Whether the shader tiles exactly the bitmap of resId from the origin. */
    private static boolean tiles(Shader shader, int resId) {
        Bitmap image = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), resId);
        // Twice the image's width, so one repeat across x is checked as well as the first copy.
        Bitmap filled = Bitmap.createBitmap(image.getWidth() * 2, image.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(shader);
        new Canvas(filled).drawPaint(paint);
        for (int x = 0; x < filled.getWidth(); x += 3) {
            for (int y = 0; y < filled.getHeight(); y += 3) {
                // Every third pixel is compared with the image at x modulo its width; with a 64 px
                // image, x 66 is compared with image x 2.
                if (filled.getPixel(x, y) != image.getPixel(x % image.getWidth(), y)) return false;
            }
        }
        return true;
    }

    private void assertLayerStyle(int text, int box, int padX, int padY, int corner,
                                  int shadow, float radius, float dx, float dy, int stroke) {
        CusTextView view = layer.textView;
        assertEquals(text, view.getCurrentTextColor());
        // The background must be a GradientDrawable, or this cast fails the test.
        GradientDrawable background = (GradientDrawable) view.getBackground();
        assertEquals(box, background.getColor().getDefaultColor());
        assertEquals(corner, background.getCornerRadius(), 0f);
        // Only the left and top padding are compared.
        assertEquals(padX, view.getPaddingLeft());
        assertEquals(padY, view.getPaddingTop());
        assertEquals(shadow, view.getShadowColor());
        assertEquals(radius, view.getShadowRadius(), 0f);
        assertEquals(dx, view.getShadowDx(), 0f);
        assertEquals(dy, view.getShadowDy(), 0f);
        // The outline shows in its own colour around the glyphs.
        assertTrue(outlinePixels(stroke) > 0);
    }

    /** The pixels of the layer's text, drawn without its shadow, that have the stroke colour. */
    private int outlinePixels(int stroke) {
        CusTextView view = layer.textView;
        float radius = view.getShadowRadius(), dx = view.getShadowDx(), dy = view.getShadowDy();
        int shadow = view.getShadowColor();
        // The shadow is cleared while drawing so shadow pixels are not counted as outline, then
        // restored from the saved values.
        view.setShadowLayer(0, 0, 0, 0);
        // The view must already be laid out; a zero width or height would make createBitmap fail.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        view.setShadowLayer(radius, dx, dy, shadow);
        int outline = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                // Only exact matches with the stroke colour count; blended edge pixels do not.
                if (drawn.getPixel(x, y) == stroke) outline++;
            }
        }
        return outline;
    }

    @Test
    public void colorSaveStylesTheLayerCancelAndBackLeaveItReopenKeepsIt() {
        // The second layer is added first and gets no style until the end of the test.
        ResizableTextLayout second = addLayer("Second");
        Intent started = openColor();
        swatch(2);                                  // 0xFFF44336
        tap(R.id.btn_red_up);                       // red 245
        bar(R.id.txt_green, 100);
        tap(R.id.btn_alpha_down);                   // alpha 254
        // From 0xFFF44336, red 0xF4 plus one is 245, the green bar gives 100, alpha is 255 minus
        // one, and blue stays 0x36.
        int text = Color.argb(254, 245, 100, 0x36);

        tab(1);
        swatch(6);                                  // 0xFF2196F3
        bar(R.id.txt_alpha, 200);
        bar(R.id.seek_padding_x, 30);
        // Padding x is the bar's 30 plus one step, the 31 asserted below.
        tap(R.id.btn_padding_x_up);
        tap(R.id.btn_padding_y_up);
        bar(R.id.seek_radius, 20);
        // Corner radius is the bar's 20 plus one step, 21.
        tap(R.id.btn_corner_up);
        // The box keeps the swatch's RGB with the alpha of 200 set by the bar.
        int box = Color.argb(200, 0x21, 0x96, 0xF3);

        tab(2);
        swatch(4);                                  // 0xFF9C27B0
        click(R.id.btn_color_toggle);
        tap(R.id.btn_blue_down);                    // blue 0xAF
        bar(R.id.txt_shadow_radius, 10);
        // Shadow radius is the bar's 10 plus one step, 11.
        tap(R.id.btn_shadow_radius_up);
        bar(R.id.txt_shadow_offset, 50);
        tap(R.id.btn_shadow_x_up);                  // dx 9
        bar(R.id.txt_shadow_y, 40);
        tap(R.id.btn_shadow_y_down);                // dy 7
        int shadow = Color.argb(255, 0x9C, 0x27, 0xAF);

        tab(3);
        swatch(12);                                 // 0xFFFF9800
        tap(R.id.btn_green_up);                     // green 0x99
        bar(R.id.txt_stroke_size, 20);
        int stroke = Color.argb(255, 0xFF, 0x99, 0x00);
        finish(started, R.id.save_btn);
        assertLayerStyle(text, box, 31, 6, 21, shadow, 11, 9, 7, stroke);

        // Cancel leaves the layer; a shadow offset moved here is not what a later Save restores.
        started = openColor();
        // A swatch picked on the first tab changes the text colour on this screen only; Cancel
        // must discard it.
        swatch(9);
        tab(2);
        bar(R.id.txt_shadow_offset, 20);
        finish(started, R.id.cancel_btn);
        assertLayerStyle(text, box, 31, 6, 21, shadow, 11, 9, 7, stroke);

        started = openColor();
        tab(1);
        swatch(9);
        // Back is expected to act as cancel; its result goes to the editor the same way.
        screen.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(editor).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle(0);
        assertLayerStyle(text, box, 31, 6, 21, shadow, 11, 9, 7, stroke);

        started = openColor();
        // Opening and saving without changes must write back the layer's own saved values.
        finish(started, R.id.save_btn);
        assertLayerStyle(text, box, 31, 6, 21, shadow, 11, 9, 7, stroke);

        // A layer with no saved style gets no shadow and no stroke from the one styled before.
        layer = second;
        started = openColor();
        finish(started, R.id.save_btn);
        // A shadow colour with alpha 0 draws nothing.
        assertEquals(0, Color.alpha(layer.textView.getShadowColor()));
        assertEquals(0, outlinePixels(stroke));
    }

    @Test
    public void colorPatternStopsAndModesApplyToTheLayer() {
        Intent started = openColor();
        Intent patternStarted = startedByScreen(R.id.patternButton);
        ColorPatterns patterns = Robolectric.buildActivity(ColorPatterns.class, patternStarted).setup().get();
        idle(100);
        // The pool the drop-down colour list is expected to show, read so expected colours can be
        // named by index.
        int[] pool = patterns.getResources().getIntArray(R.array.color_pool);
        // Shows the preset groups.
        patterns.findViewById(R.id.btn_toggle_bottom).performClick();
        idle(100);
        RecyclerView groups = patterns.findViewById(R.id.rv_preset_patterns);
        // Taps the first colour inside the second group's own list.
        tapItem(groups.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemList), 0);
        // The colours of the second preset group.
        int[] group = patterns.getResources().getIntArray(R.array.palette_group_2);
        patterns.findViewById(R.id.ll_slot3).performClick();
        patterns.findViewById(R.id.ll_slot4).performClick();
        idle(100);
        RecyclerView stops = patterns.findViewById(R.id.rv_selected_colors);
        // Selecting stop 3 makes the next drop-down pick go into it.
        stops.findViewHolderForAdapterPosition(3).itemView.performClick();
        tapItem(patterns.findViewById(R.id.rv_drop_down_color), 12);
        View added = stops.findViewHolderForAdapterPosition(3).itemView;
        // The chosen stop's background must show the picked pool colour.
        assertEquals(pool[12], ((GradientDrawable) added.getBackground()).getColor().getDefaultColor());
        // The first stop, selected and dragged to the second place, takes a tap on blue +; the
        // stop that moved to the first place takes the next pick.
        stops.findViewHolderForAdapterPosition(0).itemView.performClick();
        View first = stops.findViewHolderForAdapterPosition(0).itemView;
        drag(stops, first, 1.5f * (stops.findViewHolderForAdapterPosition(1).itemView.getLeft() - first.getLeft()));
        tap(patterns.findViewById(R.id.iv_blue_plus));
        stops.findViewHolderForAdapterPosition(0).itemView.performClick();
        tapItem(patterns.findViewById(R.id.rv_drop_down_color), 5);
        // Reverses the order of the stops before confirming.
        patterns.findViewById(R.id.btn_reverse).performClick();
        idle(100);
        finish(patterns, R.id.btn_confirm, screen, patternStarted);
        finish(started, R.id.save_btn);

        // A colour per word from the five stops: pool colour 5, the picked pool colour stepped, the
        // group's third, the picked pool colour and the added first pool colour, all reversed.
        Spanned text = (Spanned) layer.textView.getText();
        int[] expected = {pool[0], pool[12], group[2], pool[12] + 1, pool[5]};
        // Spans left empty by the picker's earlier rebuilds colour nothing: only those over text count.
        int[] colours = Arrays.stream(text.getSpans(0, text.length(), ForegroundColorSpan.class))
                .filter(span -> text.getSpanEnd(span) > text.getSpanStart(span))
                .sorted((a, b) -> text.getSpanStart(a) - text.getSpanStart(b))
                .mapToInt(ForegroundColorSpan::getForegroundColor).toArray();
        // Spans are sorted by start, so the colours are compared in word order.
        assertArrayEquals(expected, colours);

        // A gradient mode chosen on a second visit fills the text, and stays after a reopen.
        started = openColor();
        // Mode 3 on a second visit, confirmed, then saved onto the layer.
        pattern(3, R.id.btn_confirm);
        finish(started, R.id.save_btn);
        Shader radial = layer.textView.getPaint().getShader();
        assertTrue(radial instanceof RadialGradient);
        // The layer must hold the very shader object ColorPatterns exposes statically.
        assertSame(ColorPatterns.getShader(), radial);
        started = openColor();
        finish(started, R.id.save_btn);
        // Reopening and saving must keep the same shader instance.
        assertSame(radial, layer.textView.getPaint().getShader());

        // Another layer's pattern, then a cancelled pattern visit: Save keeps this layer's own.
        ResizableTextLayout styled = layer;
        layer = addLayer("Second words");
        started = openColor();
        // Mode 2 applied to the other layer.
        pattern(2, R.id.btn_confirm);
        finish(started, R.id.save_btn);
        layer = styled;
        started = openColor();
        finish(started, R.id.save_btn);
        assertSame(radial, layer.textView.getPaint().getShader());
        started = openColor();
        // Mode 1 chosen but the picker cancelled; Save must still restore the first layer's radial
        // shader.
        pattern(1, R.id.btn_cancel);
        finish(started, R.id.save_btn);
        assertSame(radial, layer.textView.getPaint().getShader());
    }

    @Test
    public void imagePatternFillsTheLayerWithThePickedImage() {
        Intent started = openColor();
        Intent pickerStarted = startedByScreen(R.id.imagePatternButton);
        ImagePatternActivity picker =
                Robolectric.buildActivity(ImagePatternActivity.class, pickerStarted).setup().get();
        GridView grid = picker.findViewById(R.id.grid_patterns);
        // Picks the fifth pattern in the grid.
        grid.performItemClick(grid.getChildAt(4), 4, grid.getItemIdAtPosition(4));
        idle(0);
        finish(picker, R.id.btn_apply, screen, pickerStarted);
        // After the image, a box colour from tab 1, swatch 6, is picked before saving.
        tab(1);
        swatch(6);
        finish(started, R.id.save_btn);
        // The box colour picked after the image leaves the image on the text.
        assertEquals(0xFF2196F3, ((GradientDrawable) layer.textView.getBackground()).getColor().getDefaultColor());

        TypedArray thumbnails = editor.getResources().obtainTypedArray(R.array.pattern_thumbnails);
        // Position 4 of this array is expected to be the image behind the grid's fifth item.
        int picked = thumbnails.getResourceId(4, 0);
        thumbnails.recycle();
        // The text's shader must tile that image from the origin.
        assertTrue(tiles(layer.textView.getPaint().getShader(), picked));

        started = openColor();
        finish(started, R.id.save_btn);
        // Reopening and saving must keep the image fill.
        assertTrue(tiles(layer.textView.getPaint().getShader(), picked));
    }
}
