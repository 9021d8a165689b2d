/*
 * Robolectric tests that open ColorPatterns over the text "one two three" with one fresh pending
 * TextStyle, then switch its mode spinner and check what each mode produces. One mode gives
 * per-word foreground spans cycling through the palette stops. The others give a LinearGradient
 * set on the preview TextView and exposed by the static getShader. The helpers share the activity
 * and palette set in open, and each UI action idles the main looper before results are read.
 * Confirming returns a result whose "key" extra names the mode family.
 */
package com.tordetra.colorlib.pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.Spinner;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.TextStyle;

import com.tordetra.colorlib.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pattern picker: how the colour-per-word and linear modes lay the stops over the text.
 * The stops, the radial mode and the way to the layer are driven end to end in TextColorJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorPatternsTest {
    private ColorPatterns activity;
    private int[] palette;

    @Before
    public void open() {
        // AppUtils.items and pendingStyle are static and outlive a test, so each test resets them
        // to a single style at index 0.
        AppUtils.items = new ArrayList();
        AppUtils.items.add(new TextStyle());
        AppUtils.pendingStyle = 0;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorPatterns.class)
                .putExtra("text", "one two three");
        activity = Robolectric.buildActivity(ColorPatterns.class, intent).setup().get();
        // Expected colours come from the same resource array the activity uses; the tests only
        // assert against the first two stops.
        palette = activity.getResources().getIntArray(R.array.palette_colors);
    }

    private void selectMode(int mode) {
        ((Spinner) activity.findViewById(R.id.spinner_mode)).setSelection(mode);
        // Idling the looper after setSelection lets the selection callback and any posted rebuild
        // run before the test reads spans or shaders.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private Shader previewShader() {
        return ((TextView) activity.findViewById(R.id.tv_text)).getPaint().getShader();
    }

    private int[] wordColors() {
        // Reads the static spanned text the activity built, not the TextView, so span positions
        // map directly to words.
        SpannableStringBuilder text = ColorPatterns.getSpannedText();
        // Spans left empty by an earlier rebuild colour nothing, so only spans over text count.
        return Arrays.stream(text.getSpans(0, text.length(), ForegroundColorSpan.class))
                .filter(span -> text.getSpanEnd(span) > text.getSpanStart(span))
                .sorted((x, y) -> text.getSpanStart(x) - text.getSpanStart(y))
                .mapToInt(ForegroundColorSpan::getForegroundColor).toArray();
    }

    /**
     * Paints the shader over a whole bitmap so the colour at chosen pixels can be compared; two
     * samples along one axis show whether the gradient varies along it.
     */
    private static Bitmap fill(Shader shader, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(shader);
        new Canvas(bitmap).drawRect(0, 0, width, height, paint);
        return bitmap;
    }

    /**
     * Confirm must finish with RESULT_OK before the key is read; the key tells the modes apart
     * after they are confirmed.
     */
    private String confirmedKey() {
        click(R.id.btn_confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("key");
    }

    @Test
    public void colourPerWordCyclesThroughTheStops() {
        selectMode(0);
        // Three words over two stops: word 0 gets stop 0, word 1 gets stop 1, and word 2 wraps
        // back to stop 0. No shader is set in this mode.
        assertArrayEquals(new int[]{palette[0], palette[1], palette[0]}, wordColors());
        assertNull(previewShader());
        assertEquals("color", confirmedKey());
    }

    @Test
    public void horizontalAndVerticalGradientsRunAlongTheirAxis() {
        selectMode(1);
        Shader horizontal = ColorPatterns.getShader();
        assertTrue(horizontal instanceof LinearGradient);
        assertSame(horizontal, previewShader());
        Bitmap h = fill(horizontal, 100, 60);
        // Horizontal: x 20 and x 80 on one row differ, while y 10 and y 50 in one column match.
        assertNotEquals(h.getPixel(20, 10), h.getPixel(80, 10));
        assertEquals(h.getPixel(20, 10), h.getPixel(20, 50));
        // The band spans the laid-out text, 100 px in from each side: first stop to last stop.
        int width = activity.findViewById(R.id.tv_text).getWidth();
        Bitmap row = fill(horizontal, width, 1);
        // Pixel 100 and pixel width-101 are the two ends of the inset band, compared on the red
        // channel within 8 to allow for interpolation.
        assertEquals(Color.red(palette[0]), Color.red(row.getPixel(100, 0)), 8);
        assertEquals(Color.red(palette[1]), Color.red(row.getPixel(width - 101, 0)), 8);

        selectMode(2);
        Shader vertical = ColorPatterns.getShader();
        assertTrue(vertical instanceof LinearGradient);
        assertSame(vertical, previewShader());
        Bitmap v = fill(vertical, 100, 60);
        // Vertical is the mirror case: rows 5 and 20 differ, columns 10 and 80 on row 5 match.
        assertNotEquals(v.getPixel(10, 5), v.getPixel(10, 20));
        assertEquals(v.getPixel(10, 5), v.getPixel(80, 5));
        assertEquals("gradient", confirmedKey());
    }
}
