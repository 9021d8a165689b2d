/*
 * Runs an editor screen that builds a multi-stop gradient preview from the shared stop list
 * ColorPaletteAdapter.colors. The red, green, blue and alpha fields can be changed by seek bars,
 * plus/minus buttons and swatch taps. Each path rebuilds currentColor, writes it into the stop at
 * the adapter's selected index and, through onSelectionChanged, regenerates the preview with
 * buildGradient. Preset groups loaded from resources can replace the whole stop list, the slot
 * layouts append one stop at a time, and the orientation spinner picks the drawable direction. The
 * last built colors, orientation and spinner index are published in static fields, and the OK,
 * cancel and back paths finish the activity with different results.
 */
package com.tordetra.colorlib.back;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.tordetra.colorlib.R;

import com.tordetra.seekbar.IndicatorSeekBar;
import com.tordetra.seekbar.OnSeekChangeListener;
import com.tordetra.seekbar.SeekParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the listener for four adapter callbacks: swatch taps in the top row, stop selection
 * changes, and palette group clicks and selections, the last two both routed to loadPresetAt.
 */
public class GradBgColorPattern extends AppCompatActivity implements GradientRowAdapter.OnGradientClickListener, ColorPaletteAdapter.SelectionListener, PaletteGroupAdapter.OnGroupClickListener, PaletteGroupAdapter.OnGroupSelectedListener {

    /**
     * Spinner position 0 to 7, read by buildGradient to pick the orientation. Because it is
     * static, it outlives a single instance of this screen, and any value outside 0 to 7 leaves
     * the preview unchanged.
     */
    public static int gradientIndex;

    /**
     * Orientation of the last drawable buildGradient produced; it reads top-to-bottom until the
     * first build.
     */
    public static GradientDrawable.Orientation gradientOrientation = GradientDrawable.Orientation.TOP_BOTTOM;

    /**
     * Raw list filled by loadPresetGroups. Each element is a one-item list whose only entry is an
     * int[] of preset colors, so readers unwrap it with get(0) and a cast.
     */
    private final ArrayList presetGroups = new ArrayList();
    private ImageView previewView;

    private ImageView redMinusButton;

    private ImageView greenMinusButton;

    private ImageView greenPlusButton;

    private TextView redValueText;
    private ImageView redPlusButton;
    private TextView greenValueText;
    private ImageView blueMinusButton;
    private ImageView bluePlusButton;
    private TextView blueValueText;
    private ImageView alphaMinusButton;
    private ImageView alphaPlusButton;
    private TextView alphaValueText;

    private RecyclerView paletteRecycler;
    public LinearLayout panelLayout;
    public LinearLayout.LayoutParams panelLayoutParams;
    private ColorPaletteAdapter colorStopAdapter;
    private LinearLayout paletteContainer;
    private Button togglePaletteButton;
    /**
     * Swatch colors from the seekbar array resource, shown in the top row and read by index in
     * applyPresetColor.
     */
    private int[] presetColors;
    /**
     * Initial stops handed to the color stop adapter in onCreate.
     */
    private int[] defaultColors;

    private LinearLayout firstSlotLayout;
    private LinearLayout secondSlotLayout;
    private LinearLayout thirdSlotLayout;
    private LinearLayout fourthSlotLayout;

    private Spinner orientationSpinner;
    /**
     * Colors of the last gradient, copied out of the stop list each time buildGradient runs.
     */
    public static int[] gradientColors;
    /**
     * Every channel is kept within 0 to 255 by the button guards; this starting 255 is overwritten
     * by applyPresetColor(0) in onCreate.
     */
    private int alpha = 255;
    private IndicatorSeekBar alphaSeekBar;
    private IndicatorSeekBar blueSeekBar;
    private IndicatorSeekBar greenSeekBar;
    private IndicatorSeekBar redSeekBar;
    private int red;
    private int green;
    private int blue;

    /**
     * ARGB value assembled from the four channel fields before each write into the stop list.
     */
    private int currentColor = Color.TRANSPARENT;

    /**
     * Reached from the back handler; it reports RESULT_CANCELED before closing.
     */
    public void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onSelectionChanged() {
        refreshGradient();
    }

    @Override
    public void onPositionSelected(int position) {
        loadPresetAt(position);
    }
    /**
     * Each button gets a click listener for single steps and a touch listener that steps on every
     * move event while the finger is down.
     */
    private void bindGreenControls() {
        greenPlusButton.setOnClickListener((v) -> increaseGreen(v));
        greenMinusButton.setOnClickListener((v) -> decreaseGreen(v));
        greenPlusButton.setOnTouchListener((v, e) -> onGreenTouchIncrease(v, e));
        greenMinusButton.setOnTouchListener((v, e) -> onGreenTouchDecrease(v, e));
    }

    /**
     * Acts only with exactly two stops. It appends the current RGB color as a third stop, selects
     * it, and sets the slot rows to the same layout loadPresetAt uses for three colors. Color.rgb
     * yields an opaque color, so the new stop ignores the alpha field.
     */
    private void selectTwoColorMode(View view) {
        if (ColorPaletteAdapter.colors.size() == 2) {
            firstSlotLayout.setVisibility(View.VISIBLE);
            secondSlotLayout.setVisibility(View.GONE);
            thirdSlotLayout.setVisibility(View.VISIBLE);
            fourthSlotLayout.setVisibility(View.VISIBLE);
            thirdSlotLayout.setBackgroundResource(R.drawable.rectangleone);
            fourthSlotLayout.setBackgroundResource(R.drawable.rectangletwo);
            ColorPaletteAdapter.colors.add(Color.rgb(red, green, blue));
            ColorPaletteAdapter.selectedPosition = 2;
            colorStopAdapter.notifyItemInserted(2);
            paletteRecycler.setVisibility(View.GONE);
            paletteContainer.setVisibility(View.VISIBLE);
            // Reapplying the same params object asks the panel to lay itself out again after the
            // visibility changes.
            panelLayout.setLayoutParams(panelLayoutParams);
            refreshGradient();
        }
    }

    /**
     * Same step from three stops to four; the resulting layout matches the four-color case in
     * loadPresetAt, with only the first and fourth slots visible.
     */
    private void selectThreeColorMode(View view) {
        if (ColorPaletteAdapter.colors.size() == 3) {
            firstSlotLayout.setVisibility(View.VISIBLE);
            secondSlotLayout.setVisibility(View.GONE);
            thirdSlotLayout.setVisibility(View.GONE);
            fourthSlotLayout.setVisibility(View.VISIBLE);
            fourthSlotLayout.setBackgroundResource(R.drawable.rectangleone);
            ColorPaletteAdapter.colors.add(Color.rgb(red, green, blue));
            ColorPaletteAdapter.selectedPosition = 3;
            colorStopAdapter.notifyItemInserted(3);
            paletteRecycler.setVisibility(View.GONE);
            paletteContainer.setVisibility(View.VISIBLE);
            panelLayout.setLayoutParams(panelLayoutParams);
            refreshGradient();
        }
    }

    /**
     * Same step from four stops to five; every slot row is hidden afterwards, matching the default
     * case in loadPresetAt.
     */
    private void selectFourColorMode(View view) {
        if (ColorPaletteAdapter.colors.size() == 4) {
            firstSlotLayout.setVisibility(View.GONE);
            secondSlotLayout.setVisibility(View.GONE);
            thirdSlotLayout.setVisibility(View.GONE);
            fourthSlotLayout.setVisibility(View.GONE);
            ColorPaletteAdapter.colors.add(Color.rgb(red, green, blue));
            ColorPaletteAdapter.selectedPosition = 4;
            colorStopAdapter.notifyItemInserted(4);
            paletteRecycler.setVisibility(View.GONE);
            paletteContainer.setVisibility(View.VISIBLE);
            panelLayout.setLayoutParams(panelLayoutParams);
            refreshGradient();
        }
    }

    /**
     * Reverses the shared list in place. Every position changes, so the whole range is notified.
     * The selected index stays put and now points at the mirrored stop: with three stops, index 0
     * now holds what was the last color.
     */
    private void reverseColors(View view) {
        List<Integer> currentColors = ColorPaletteAdapter.colors;
        Collections.reverse(currentColors);
        colorStopAdapter.notifyItemRangeChanged(0, currentColors.size());
        refreshGradient();
    }

    /**
     * Sets the shared AppUtils flags and codes, then returns RESULT_OK with no data Intent, so the
     * chosen gradient is available only through the static gradientColors and gradientOrientation
     * fields.
     */
    private void confirmSelection(View view) {
        AppUtils.isPremium = false;
        AppUtils.isRated = true;
        AppUtils.requestCodeB = 2011;
        AppUtils.index = 2011;
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Sets the opposite flag values and finishes without calling setResult, so the caller gets
     * whatever result was last set, by default RESULT_CANCELED.
     */
    private void cancelSelection(View view) {
        AppUtils.isPremium = true;
        AppUtils.isRated = false;
        AppUtils.requestCodeA = 2010;
        AppUtils.index = 2010;
        finish();
    }

    /**
     * The guard stops red at 255, so a tap there does nothing. Unlike a seek bar drag, every
     * button step writes the stop and rebuilds the preview through updateAllControls.
     */
    private void increaseRed(View view) {
        if (red >= 0 && red < 255) {
            red++;
            updateAllControls();
        }
    }

    /**
     * At 0 the guard makes the tap a no-op, so red never goes negative.
     */
    private void decreaseRed(View view) {
        if (red > 0 && red <= 255) {
            red--;
            updateAllControls();
        }
    }

    // Holding a button and moving the finger keeps stepping the value
    private boolean onRedTouchIncrease(View view, MotionEvent event) {
        // Returning true only for move events consumes them. Down and up fall through to the
        // view's own handling, so a plain tap still reaches the click listener and steps once.
        if (event.getAction() == MotionEvent.ACTION_MOVE && red >= 0 && red < 255) {
            red++;
            updateAllControls();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    private boolean onRedTouchDecrease(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && red > 0 && red <= 255) {
            red--;
            updateAllControls();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Alpha steps go through updateColorFromAlpha, which refreshes only the alpha seek bar and
     * label before writing the stop and rebuilding the preview.
     */
    private void increaseAlpha(View view) {
        if (alpha >= 0 && alpha < 255) {
            alpha++;
            updateColorFromAlpha();
        }
    }

    private void decreaseAlpha(View view) {
        if (alpha > 0 && alpha <= 255) {
            alpha--;
            updateColorFromAlpha();
        }
    }

    /**
     * Same move-driven stepping as the red buttons, routed through updateColorFromAlpha.
     */
    private boolean onAlphaTouchIncrease(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && alpha >= 0 && alpha < 255) {
            alpha++;
            updateColorFromAlpha();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    private boolean onAlphaTouchDecrease(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && alpha > 0 && alpha <= 255) {
            alpha--;
            updateColorFromAlpha();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Blue follows the same 0 to 255 guard and update path as red.
     */
    private void increaseBlue(View view) {
        if (blue >= 0 && blue < 255) {
            blue++;
            updateAllControls();
        }
    }

    private void decreaseBlue(View view) {
        if (blue > 0 && blue <= 255) {
            blue--;
            updateAllControls();
        }
    }

    private boolean onBlueTouchIncrease(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && blue >= 0 && blue < 255) {
            blue++;
            updateAllControls();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    private boolean onBlueTouchDecrease(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && blue > 0 && blue <= 255) {
            blue--;
            updateAllControls();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Green mirrors the red touch handlers; non-move events return false so the click listener
     * still fires.
     */
    private boolean onGreenTouchIncrease(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && green >= 0 && green < 255) {
            green++;
            updateAllControls();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    private boolean onGreenTouchDecrease(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && green > 0 && green <= 255) {
            green--;
            updateAllControls();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    private void increaseGreen(View view) {
        if (green >= 0 && green < 255) {
            green++;
            updateAllControls();
        }
    }

    private void decreaseGreen(View view) {
        if (green > 0 && green <= 255) {
            green--;
            updateAllControls();
        }
    }

    /**
     * Swaps which of the palette group list and the stop panel is shown; after each call exactly
     * one of the two is visible.
     */
    private void togglePalette(View view) {
        if (paletteRecycler.getVisibility() == View.VISIBLE) {
            paletteRecycler.setVisibility(View.GONE);
            paletteContainer.setVisibility(View.VISIBLE);
        } else {
            paletteRecycler.setVisibility(View.VISIBLE);
            paletteContainer.setVisibility(View.GONE);
        }
        panelLayout.setLayoutParams(panelLayoutParams);
    }

    @Override
    public void onItemClick(PaletteGroupAdapter.GroupViewHolder holder, int position) {
        loadPresetAt(position);
    }

    // Each entry wraps one preset's color array in a single-element list
    private ArrayList loadPresetGroups() {
        // Clearing first keeps a repeated call from stacking duplicate groups.
        presetGroups.clear();
        // The group resource is an array of references, each pointing to an integer array of
        // colors.
        TypedArray groupArray = getResources().obtainTypedArray(R.array.gradient_preset_group);
        try {
            for (int i = 0; i < groupArray.length(); i++) {
                int arrayId = groupArray.getResourceId(i, 0);
                int[] colorValues = getResources().getIntArray(arrayId);
                presetGroups.add(Collections.singletonList(colorValues));
            }
        } finally {
            // Recycling in finally releases the TypedArray even if reading a nested array throws.
            groupArray.recycle();
        }
        return presetGroups;
    }

    /**
     * Back presses go through cancelAndFinish, so back reports RESULT_CANCELED while the cancel
     * button sets no result itself.
     */
    private void registerBackHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                cancelAndFinish();
            }
        });
    }

    /**
     * While dragging, the selected stop is written only when alpha lands on a multiple of ten, and
     * the preview is not rebuilt. Releasing calls updateAllControls, which writes the exact value
     * and rebuilds. For example, dragging from 0 to 37 writes at 10, 20 and 30, and the release
     * writes 37.
     */
    private void setupAlphaSeekBar() {
        alphaSeekBar = findViewById(R.id.iv_alpha);
        alphaSeekBar.setMax(255.0F);
        alphaSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            int lastProgress = 0;
            @Override
            public void onSeeking(SeekParams seekParams) {
                lastProgress = seekParams.progress;
                alpha = lastProgress;
                if (alpha % 10 == 0) {
                    replaceSelectedColor();
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                updateAllControls();
            }
        });
    }

    /**
     * Same drag rule as the alpha bar, applied to blue.
     */
    private void setupBlueSeekBar() {
        blueSeekBar = findViewById(R.id.iv_blue);
        blueSeekBar.setMax(255.0F);
        blueSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            int lastProgress = 0;
            @Override
            public void onSeeking(SeekParams seekParams) {
                lastProgress = seekParams.progress;
                blue = lastProgress;
                if (blue % 10 == 0) {
                    replaceSelectedColor();
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                updateAllControls();
            }
        });
    }

    /**
     * Same drag rule, applied to green.
     */
    private void setupGreenSeekBar() {
        greenSeekBar = findViewById(R.id.iv_green);
        greenSeekBar.setMax(255.0F);
        greenSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            int lastProgress = 0;
            @Override
            public void onSeeking(SeekParams seekParams) {
                lastProgress = seekParams.progress;
                green = lastProgress;
                if (green % 10 == 0) {
                    replaceSelectedColor();
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                updateAllControls();
            }
        });
    }

    /**
     * Same drag rule, applied to red.
     */
    private void setupRedSeekBar() {
        redSeekBar = findViewById(R.id.iv_red);
        redSeekBar.setMax(255.0F);
        redSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            int lastProgress = 0;
            @Override
            public void onSeeking(SeekParams seekParams) {
                lastProgress = seekParams.progress;
                red = lastProgress;
                if (red % 10 == 0) {
                    replaceSelectedColor();
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                updateAllControls();
            }
        });
    }

    private void applyPreviewBackground(GradientDrawable drawable) {
        previewView.setBackground(drawable);
    }

    /**
     * Sole caller of buildGradient; every rebuild path goes through here.
     */
    private void refreshGradient() {
        buildGradient();
    }

    @Override
    public void onSwatchClick(GradientRowAdapter.GradientRowViewHolder holder, int position) {
        applyPresetColor(position);
        updateAllControls();
        redValueText.setText("" + red);
        greenValueText.setText("" + green);
        blueValueText.setText("" + blue);
        redSeekBar.setProgress(red);
        greenSeekBar.setProgress(green);
        blueSeekBar.setProgress(blue);
        currentColor = Color.argb(alpha, red, green, blue);
        replaceSelectedColor();
    }

    /**
     * Writes the color of the channel fields, which the seek bars have just changed. Removing and
     * re-adding keeps the list size and puts the new color at the same index. This method does
     * not rebuild the preview.
     */
    private void replaceSelectedColor() {
        currentColor = Color.argb(alpha, red, green, blue);
        // The guard turns the write into a no-op when either the shared list or the stop adapter
        // is not set.
        if (ColorPaletteAdapter.colors != null && colorStopAdapter != null) {
            ColorPaletteAdapter.colors.remove(colorStopAdapter.getSelectedPosition());
            ColorPaletteAdapter.colors.add(colorStopAdapter.getSelectedPosition(), currentColor);
            colorStopAdapter.notifyItemChanged(colorStopAdapter.getSelectedPosition());
        }
    }

    /**
     * Refreshes only the alpha seek bar and label; the red, green and blue controls are left
     * untouched.
     */
    private void updateColorFromAlpha() {
        currentColor = Color.argb(alpha, red, green, blue);
        alphaSeekBar.setProgress(alpha);
        alphaValueText.setText("" + alpha);
        writeSelectedColor();
    }

    /**
     * Overwrites the selected stop in place with set, so the list size is unchanged, then rebuilds
     * the preview through onSelectionChanged.
     */
    private void writeSelectedColor() {
        // In onCreate, updateAllControls and updateColorFromAlpha run before colorStopAdapter
        // exists, so the writes are skipped there and the first preview comes from the
        // onSelectionChanged call at the end of onCreate.
        if (ColorPaletteAdapter.colors != null && colorStopAdapter != null) {
            int selected = colorStopAdapter.getSelectedPosition();
            ColorPaletteAdapter.colors.set(selected, currentColor);
            colorStopAdapter.notifyItemChanged(selected);
            onSelectionChanged();
        }
    }

    /**
     * Pushes the channels to the RGB labels and all four seek bars, rebuilds currentColor, then
     * writes it into the selected stop. The alpha label is not set here.
     */
    private void updateAllControls() {
        redValueText.setText("" + red);
        greenValueText.setText("" + green);
        blueValueText.setText("" + blue);
        redSeekBar.setProgress(red);
        greenSeekBar.setProgress(green);
        blueSeekBar.setProgress(blue);
        alphaSeekBar.setProgress(alpha);
        currentColor = Color.argb(alpha, red, green, blue);
        writeSelectedColor();
    }

    /**
     * Removal is notified with the old size before anything is inserted, so the adapter's count
     * matches the list at each step. Selection resets to 0 because the old index may lie past the
     * end of the new list.
     */
    private void loadPresetAt(int groupIndex) {
        List<Integer> active = ColorPaletteAdapter.colors;
        int oldSize = active.size();
        active.clear();
        colorStopAdapter.notifyItemRangeRemoved(0, oldSize);
        ColorPaletteAdapter.selectedPosition = 0;
        // groupIndex indexes presetGroups directly, so it must be below the number of groups
        // loaded.
        List values = (List) presetGroups.get(groupIndex);
        int[] presetValues = (int[]) values.get(0);
        for (int color : presetValues) {
            active.add(color);
        }
        int insertedCount = presetValues.length;
        colorStopAdapter.notifyItemRangeInserted(0, insertedCount);
        // Slot rows follow the stop count, and each slot's click handler needs an exact count. For
        // example, a three-color preset hides the second slot and shows the third and fourth: the
        // third slot then adds a fourth stop, and the fourth slot adds a fifth. Counts outside 2
        // to 4 hide every slot.
        switch (insertedCount) {
            case 2:
                firstSlotLayout.setVisibility(View.VISIBLE);
                secondSlotLayout.setVisibility(View.VISIBLE);
                thirdSlotLayout.setVisibility(View.VISIBLE);
                fourthSlotLayout.setVisibility(View.VISIBLE);
                secondSlotLayout.setBackgroundResource(R.drawable.rectangleone);
                thirdSlotLayout.setBackgroundResource(R.drawable.rectangletwo);
                fourthSlotLayout.setBackgroundResource(R.drawable.rectangletwo);
                break;
            case 3:
                firstSlotLayout.setVisibility(View.VISIBLE);
                secondSlotLayout.setVisibility(View.GONE);
                thirdSlotLayout.setVisibility(View.VISIBLE);
                fourthSlotLayout.setVisibility(View.VISIBLE);
                thirdSlotLayout.setBackgroundResource(R.drawable.rectangleone);
                fourthSlotLayout.setBackgroundResource(R.drawable.rectangletwo);
                break;
            case 4:
                firstSlotLayout.setVisibility(View.VISIBLE);
                secondSlotLayout.setVisibility(View.GONE);
                thirdSlotLayout.setVisibility(View.GONE);
                fourthSlotLayout.setVisibility(View.VISIBLE);
                fourthSlotLayout.setBackgroundResource(R.drawable.rectangleone);
                break;
            default:
                firstSlotLayout.setVisibility(View.GONE);
                secondSlotLayout.setVisibility(View.GONE);
                thirdSlotLayout.setVisibility(View.GONE);
                fourthSlotLayout.setVisibility(View.GONE);
                break;
        }
        refreshGradient();
    }

    /**
     * Splits a packed ARGB int into the channel fields. For example, 0x80FF4020 gives alpha 128,
     * red 255, green 64 and blue 32. index must lie within presetColors.
     */
    private void applyPresetColor(int index) {
        int color = presetColors[index];
        red = (color >> 16) & 0xFF;
        green = (color >> 8) & 0xFF;
        blue = color & 0xFF;
        alpha = (color >> 24) & 0xFF;
        currentColor = Color.argb(alpha, red, green, blue);
    }

    /**
     * Unboxes the shared stop list into a fresh array, so later list edits do not alter
     * gradientColors.
     */
    private void buildGradient() {
        int[] colors = new  int[ColorPaletteAdapter.colors.size()];
        for(int i = 0; i <  ColorPaletteAdapter.colors.size(); i++) {
            colors[i] = (Integer) ColorPaletteAdapter.colors.get(i) ;
        }
        gradientColors = colors;
        GradientDrawable gradient = null;
        GradientDrawable.Orientation orientation = null;
        // Cases follow the order of the spinner names in initViews. An index outside 0 to 7
        // returns before the preview or gradientOrientation changes, but gradientColors has
        // already been updated by then.
        switch (gradientIndex) {
            case 0:
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                gradient = new GradientDrawable(orientation, colors);
                break;
            case 1:
                orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                gradient = new GradientDrawable(orientation, colors);
                break;
            case 2:
                orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                gradient = new GradientDrawable(orientation, colors);
                break;
            case 3:
                orientation = GradientDrawable.Orientation.RIGHT_LEFT;
                gradient = new GradientDrawable(orientation, colors);
                break;
            case 4:
                orientation = GradientDrawable.Orientation.BL_TR;
                gradient = new GradientDrawable(orientation, colors);
                break;
            case 5:
                orientation = GradientDrawable.Orientation.BR_TL;
                gradient = new GradientDrawable(orientation, colors);
                break;
            case 6:
                orientation = GradientDrawable.Orientation.TL_BR;
                gradient = new GradientDrawable(orientation, colors);
                break;
            case 7:
                orientation = GradientDrawable.Orientation.TR_BL;
                gradient = new GradientDrawable(orientation, colors);
                break;
            default:
                return;
        }
        // Uses square corners. The orientation is published only after a drawable has been built.
        gradient.setCornerRadius(0f);
        gradientOrientation = orientation;
        applyPreviewBackground(gradient);
    }


    /**
     * The first slot gets no listener; each other slot appends a stop only when the count equals
     * the size its handler requires.
     */
    private void bindSlotClicks() {
        secondSlotLayout.setOnClickListener((v) -> selectTwoColorMode(v));
        thirdSlotLayout.setOnClickListener((v) -> selectThreeColorMode(v));
        fourthSlotLayout.setOnClickListener((v) -> selectFourColorMode(v));
    }

    private void initViews() {
        // Both color arrays are loaded here because onCreate builds the adapters that need them
        // later.
        presetColors = getResources().getIntArray(R.array.seekbar);
        defaultColors = getResources().getIntArray(R.array.gradientll);
        previewView = findViewById(R.id.iv_image);
        redValueText = findViewById(R.id.rouge);
        redMinusButton = findViewById(R.id.fd_rouge);
        redPlusButton = findViewById(R.id.ld_rouge);
        greenMinusButton = findViewById(R.id.fd_vert);
        greenPlusButton = findViewById(R.id.ld_vert);
        greenValueText = findViewById(R.id.vert);
        blueMinusButton = findViewById(R.id.fd_bleu);
        bluePlusButton = findViewById(R.id.ld_bleu);
        blueValueText = findViewById(R.id.bleu);
        alphaMinusButton = findViewById(R.id.fd_alpha);
        alphaPlusButton = findViewById(R.id.ld_alpha);
        alphaValueText = findViewById(R.id.alpha);
        togglePaletteButton = findViewById(R.id.btn_theme);
        Button rotateButton = findViewById(R.id.btn_rotate);
        Button confirmButton = findViewById(R.id.btn_ok);
        Button cancelButton = findViewById(R.id.btn_cancel);
        firstSlotLayout = findViewById(R.id.first);
        secondSlotLayout = findViewById(R.id.second);
        thirdSlotLayout = findViewById(R.id.three);
        fourthSlotLayout = findViewById(R.id.four);
        orientationSpinner = findViewById(R.id.spinner);
        // The names must stay in the order of buildGradient's switch, because the selected spinner
        // position is stored as gradientIndex.
        List<String> orientationNames = new ArrayList<>();
        orientationNames.add("TOP_BOTTOM");
        orientationNames.add("BOTTOM_TOP");
        orientationNames.add("LEFT_RIGHT");
        orientationNames.add("RIGHT_LEFT");
        orientationNames.add("BL_TR");
        orientationNames.add("BR_TL");
        orientationNames.add("TL_BR");
        orientationNames.add("TR_BL");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.item_grad, orientationNames);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orientationSpinner.setAdapter(arrayAdapter);
        orientationSpinner.setBackgroundResource(R.drawable.spinner1);
        rotateButton.setOnClickListener((v) -> reverseColors(v));
        confirmButton.setOnClickListener((v) -> confirmSelection(v));
        cancelButton.setOnClickListener((v) -> cancelSelection(v));
    }

    private void bindRedControls() {
        redPlusButton.setOnClickListener((v) -> increaseRed(v));
        redMinusButton.setOnClickListener((v) -> decreaseRed(v));
        redPlusButton.setOnTouchListener((v, e) -> onRedTouchIncrease(v, e));
        redMinusButton.setOnTouchListener((v, e) -> onRedTouchDecrease(v, e));
    }

    private void bindAlphaControls() {
        alphaPlusButton.setOnClickListener((v) -> increaseAlpha(v));
        alphaMinusButton.setOnClickListener((v) -> decreaseAlpha(v));
        alphaPlusButton.setOnTouchListener((v, e) -> onAlphaTouchIncrease(v, e));
        alphaMinusButton.setOnTouchListener((v, e) -> onAlphaTouchDecrease(v, e));
    }

    private void bindBlueControls() {
        bluePlusButton.setOnClickListener((v) -> increaseBlue(v));
        blueMinusButton.setOnClickListener((v) -> decreaseBlue(v));
        bluePlusButton.setOnTouchListener((v, e) -> onBlueTouchIncrease(v, e));
        blueMinusButton.setOnTouchListener((v, e) -> onBlueTouchDecrease(v, e));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is locked before super.onCreate runs.
        AppUtils.lockOrientation(GradBgColorPattern.this);
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gradienteditor);
        AppUtils.setupDialogWindow(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        initViews();
        setupRedSeekBar();
        setupGreenSeekBar();
        setupBlueSeekBar();
        setupAlphaSeekBar();
        RecyclerView topRecyclerView = findViewById(R.id.gradientRecycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        // Seeds the channel fields from the first swatch, so presetColors must not be empty.
        applyPresetColor(0);
        bindRedControls();
        bindGreenControls();
        bindBlueControls();
        bindAlphaControls();
        // These calls run before colorStopAdapter exists, so they only fill the controls and write
        // no stop.
        updateAllControls();
        updateColorFromAlpha();
        bindSlotClicks();
        GradientRowAdapter topAdapter = new GradientRowAdapter(this, presetColors);
        topAdapter.setClickListener(this);
        topRecyclerView.setAdapter(topAdapter);
        topRecyclerView.setLayoutManager(layoutManager);
        RecyclerView stopRecycler = findViewById(R.id.stop_recycler_view);
        LinearLayoutManager stopLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        stopRecycler.setLayoutManager(stopLayoutManager);
        colorStopAdapter = new ColorPaletteAdapter(this, defaultColors);
        stopRecycler.setAdapter(colorStopAdapter);
        colorStopAdapter.setSelectionListener(this);
        ReorderCallback touchCallback = new ReorderCallback(colorStopAdapter);
        (new ItemTouchHelper(touchCallback)).attachToRecyclerView(stopRecycler);
        paletteRecycler = findViewById(R.id.palette_Recycler);
        LinearLayoutManager paletteLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        paletteRecycler.setLayoutManager(paletteLayoutManager);
        PaletteGroupAdapter paletteGroupAdapter = new PaletteGroupAdapter(this, loadPresetGroups());
        paletteRecycler.setAdapter(paletteGroupAdapter);
        paletteGroupAdapter.setSelectionListener(this);
        paletteContainer = findViewById(R.id.layoutOne);
        panelLayout = findViewById(R.id.linearLayout);
        // The panel's params are captured once and reused by togglePalette and the slot handlers,
        // which depend on these fields being set before any click.
        panelLayoutParams = (LinearLayout.LayoutParams) panelLayout.getLayoutParams();
        togglePaletteButton.setOnClickListener((v) -> togglePalette(v));
        orientationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This is the only place gradientIndex changes on this screen; the rebuild applies
                // the new orientation immediately.
                gradientIndex = position;
                Log.e("position selected", "" + position);
                refreshGradient();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Builds the first preview now that the stop adapter exists.
        onSelectionChanged();
        registerBackHandler();
    }
}
