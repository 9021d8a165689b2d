package com.tordetra.colorlib.back;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.tordetra.colorlib.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The background pickers (J15, J16): a solid colour comes back as "colorCode"; a gradient of up to
 * five stops comes back through the statics once ColorBgActivity resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundColorTest {

    @Before
    public void openedFromMainScreen() {
        // What MainScreen sets before it starts ColorBgActivity.
        AppUtils.isPremium = true;
        AppUtils.requestCodeA = 2010;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void tapItem(RecyclerView list, int position) {
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void swatchThenSaveReturnsThatColour() {
        ColorBgActivity activity = Robolectric.buildActivity(ColorBgActivity.class).setup().get();
        int[] swatches = activity.getResources().getIntArray(R.array.color_picker);
        tapItem(activity.findViewById(R.id.color_picker_recycler), 2);
        activity.findViewById(R.id.save_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(swatches[2], shadowOf(activity).getResultIntent().getIntExtra("colorCode", 0));
        assertFalse(AppUtils.isRated);
        assertEquals(AppUtils.requestCodeA, AppUtils.index);
    }

    @Test
    public void gradientOfFiveStopsIsHandedBackOnResume() {
        ActivityController<ColorBgActivity> background = Robolectric.buildActivity(ColorBgActivity.class).setup();
        background.get().findViewById(R.id.gradient_button).performClick();
        Intent started = shadowOf(background.get()).getNextStartedActivity();
        background.pause();

        GradBgColorPattern editor = Robolectric.buildActivity(GradBgColorPattern.class, started).setup().get();
        int[] swatches = editor.getResources().getIntArray(R.array.seekbar);
        editor.findViewById(R.id.second).performClick();
        editor.findViewById(R.id.three).performClick();
        editor.findViewById(R.id.four).performClick();
        assertEquals(5, ColorPaletteAdapter.colors.size());
        // The fifth stop is selected; a swatch tap colours it.
        tapItem(editor.findViewById(R.id.gradientRecycler), 2);
        ((Spinner) editor.findViewById(R.id.spinner)).setSelection(2);
        idle();
        editor.findViewById(R.id.btn_ok).performClick();

        assertEquals(5, GradBgColorPattern.gradientColors.length);
        assertEquals(swatches[2], GradBgColorPattern.gradientColors[4]);
        assertArrayEquals(GradBgColorPattern.gradientColors,
                ColorPaletteAdapter.colors.stream().mapToInt(c -> (Integer) c).toArray());
        assertEquals(GradientDrawable.Orientation.LEFT_RIGHT, GradBgColorPattern.gradientOrientation);

        background.resume();
        assertTrue(background.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(background.get()).getResultCode());
        assertTrue(AppUtils.isRated);
        assertEquals(AppUtils.requestCodeB, AppUtils.index);
    }
}
