package com.tordetra.colorlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Looper;
import android.widget.GridView;

import app.util.AppUtils;

import com.tordetra.MainScreen;
import com.tordetra.R;
import com.tordetra.colorlib.image.ImagePatternActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The text colour editor (J11, J13): a style MainScreen stored comes back on reopening, and an
 * image pattern picked in the grid is the one MainScreen applies.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorActivityTest {

    @Before
    public void layer() {
        AppUtils.items = new ArrayList();
        AppUtils.items.add(new app.util.TextStyle());
        AppUtils.pendingStyle = 0;
        MainScreen.textStyles = new ArrayList();
        MainScreen.selectedIndex = 0;
        ColorActivity.resetValues();
    }

    private static ColorActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorActivity.class)
                .putExtra("text", "Poster");
        return Robolectric.buildActivity(ColorActivity.class, intent).setup().get();
    }

    private static Intent save(ColorActivity activity) {
        activity.findViewById(R.id.save_btn).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    @Test
    public void reopeningRestoresTheStoredStyleAndSaveReportsItUnchanged() {
        // Stored with the setters MainScreen.onTextStyleResult uses for each result extra.
        TextStyle stored = new TextStyle();
        stored.setShadowRadius(0);               // operation
        stored.setAlpha(0xFF123456);             // colorCode
        stored.setShadowDy(0xFF654321);          // strokeColor
        stored.setLetterSpacing(7);              // strokeWidth
        stored.setTextColor(12);                 // width
        stored.setStrokeColor(9);                // height
        stored.setShadowColor(20);               // radius
        stored.setGradientStartX(0x80FF8000);    // bgcolor
        stored.setGradientStartY(6);             // shadowX
        stored.setGradientEndX(-5);              // shadowY
        stored.setGradientEndY(3);               // shadowRadius
        stored.setStrokeWidth(0xFF00FF00);       // shadowColor
        MainScreen.textStyles.add(stored);

        ColorActivity activity = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent result = save(activity);

        assertEquals(0, result.getIntExtra("operation", -1));
        assertEquals(0xFF123456, result.getIntExtra("colorCode", 0));
        assertEquals(0xFF654321, result.getIntExtra("strokeColor", 0));
        assertEquals(7, result.getIntExtra("strokeWidth", 0));
        assertEquals(12, result.getIntExtra("width", 0));
        assertEquals(9, result.getIntExtra("height", 0));
        assertEquals(20, result.getIntExtra("radius", 0));
        assertEquals(0x80FF8000, result.getIntExtra("bgcolor", 0));
        assertEquals(6, result.getIntExtra("shadowX", 0));
        assertEquals(-5, result.getIntExtra("shadowY", 0));
        assertEquals(3, result.getIntExtra("shadowRadius", 0));
        assertEquals(0xFF00FF00, result.getIntExtra("shadowColor", 0));
    }

    @Test
    public void pickedImagePatternIsTheFrameMainScreenApplies() {
        ColorActivity activity = open();
        activity.findViewById(R.id.imagePatternButton).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePatternActivity.class.getName(), started.getComponent().getClassName());

        ImagePatternActivity picker = Robolectric.buildActivity(ImagePatternActivity.class, started).setup().get();
        GridView grid = picker.findViewById(R.id.grid_patterns);
        grid.performItemClick(null, 4, 4);
        picker.findViewById(R.id.btn_apply).performClick();
        ShadowActivity pickerShadow = shadowOf(picker);
        shadowOf(activity).receiveResult(started, pickerShadow.getResultCode(), pickerShadow.getResultIntent());

        Intent result = save(activity);
        assertEquals(2, result.getIntExtra("operation", -1));
        Resources res = activity.getResources();
        TypedArray thumbnails = res.obtainTypedArray(R.array.pattern_thumbnails);
        TypedArray frames = res.obtainTypedArray(R.array.framesArray);
        assertEquals(thumbnails.getResourceId(4, 0), frames.getResourceId(result.getIntExtra("position", -1), -1));
        thumbnails.recycle();
        frames.recycle();
    }
}
