/*
 * Lets the user build a small color palette and preview it on the text passed in the "text" intent
 * extra. Each space-separated word is colored with the next palette entry, and the spinner
 * position decides whether a horizontal, vertical or radial gradient shader is painted over the
 * text instead. The palette is the static list SelectedColorAdapter.colors, edited at its selected
 * index. Seek bars, plus/minus buttons and preset color taps change the red, green, blue and alpha
 * fields; each change is written into the selected entry and the preview is re-rendered. The last
 * shader, gradient type and colored text stay in static fields for getShader and getSpannedText,
 * and the activity finishes with "key" set to "color" or "gradient".
 */
package com.tordetra.colorlib.pattern;

import app.util.AppUtils;
import app.util.TextStyle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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

import com.tordetra.colorlib.ColorActivity;
import com.tordetra.colorlib.ColorAdapter;
import com.tordetra.colorlib.R;
import com.tordetra.seekbar.IndicatorSeekBar;
import com.tordetra.seekbar.OnSeekChangeListener;
import com.tordetra.seekbar.SeekParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class ColorPatterns extends AppCompatActivity
        implements ColorAdapter.ColorSelectListener,
        SelectedColorAdapter.SelectionListener,
        PaletteGroupAdapter.PaletteClickListener, PaletteGroupAdapter.InnerClickListener {

    /**
     * Last linear shader built by applyGradientShader, for spinner positions 1 and 2; getShader
     * returns it for every gradientType except 3.
     */
    public static LinearGradient linearGradient;
    /**
     * Last radial shader built by applyGradientShader; getShader returns it only while
     * gradientType is 3.
     */
    public static RadialGradient radialGradient;
    /**
     * Spinner position. 0 clears the shader so only the per-word span colors show, 1 builds a
     * horizontal gradient, 2 a vertical one, and any other value a radial one.
     */
    public static int gradientType;

    /**
     * The "text" extra, or a single space when the extra is absent; splitWords splits it into
     * words.
     */
    String inputText;
    /**
     * Shared builder that refreshPreview clears and refills on every render, so a reader of
     * getSpannedText sees the latest coloring.
     */
    public static SpannableStringBuilder coloredText;

    /**
     * Each element is a singleton List wrapping one int[] palette read from resources;
     * applyPalette unwraps it with get(0).
     */
    private final ArrayList presetGroups = new ArrayList<>();

    /**
     * Gradient stop positions for palettes of 5, 4, 3 and 2 colors, picked by palette size in
     * applyGradientShader; each array must match the color count it is used with.
     */
    private final float[] stops5 = {0.f, 0.25f, 0.5f, 0.75f, 1.f};
    private final float[] stops4 = {0.f, 0.4f, 0.8f, 1.f};
    private final float[] stops3 = {0.f, 0.5f, 1.f};
    private final float[] stops2 = {0.f, 1.f};

    /**
     * REPEAT tiles the gradient outside its start and end points, so the margins outside the
     * horizontal and vertical gradient bounds and everything past the radial radius keep cycling
     * colors.
     */
    private final Shader.TileMode tileMode = Shader.TileMode.REPEAT;

    private TextView previewText;
    private TextView redValue;
    ImageView redDecrease;
    ImageView redIncrease;
    ImageView alphaDecrease;
    ImageView alphaIncrease;
    ImageView greenDecrease;
    ImageView greenIncrease;
    ImageView blueDecrease;
    ImageView blueIncrease;

    private TextView greenValue;
    private TextView blueValue;
    private TextView statusText;
    private IndicatorSeekBar redSeekBar;
    private IndicatorSeekBar greenSeekBar;
    private IndicatorSeekBar blueSeekBar;
    private IndicatorSeekBar alphaSeekBar;
    private Button toggleButton;


    private Button reverseButton;
    private Button confirmButton;
    private Button cancelButton;

    private LinearLayout slot1Layout;
    private LinearLayout slot2Layout;
    private LinearLayout slot3Layout;
    private LinearLayout slot4Layout;
    private LinearLayout addLayout;

    private Spinner modeSpinner;


    /**
     * Channel values stay within 0..255, the range every button guard and seek bar max enforce;
     * alpha starts opaque, and red, green and blue are replaced by loadPresetColor(0) in onCreate.
     */
    private int alpha = 255;
    private int red;
    private int green;
    private int blue;
    /**
     * Color pool shown by ColorAdapter; onColorSelected positions index into it.
     */
    private int[] presetColors;
    /**
     * Initial palette handed to SelectedColorAdapter.
     */
    private int[] paletteColors;
    /**
     * Last ARGB composed from the four channel fields; commitCurrentColor and updatePaletteColor
     * write it into the selected palette entry.
     */
    private int currentColor = 0;

    private SelectedColorAdapter paletteAdapter;
    private RecyclerView presetList;
    private int textWidth, textHeight;
    private Typeface typeface;
    /**
     * Words of inputText, each with a trailing space re-appended by splitWords.
     */
    private String[] words;

    /**
     * Reads the color resources and the text extra, looks up every view, and fills the spinner.
     * The order of the four spinner entries fixes the gradientType values used by refreshPreview.
     */
    private void initViews() {
        presetColors = getResources().getIntArray(R.array.color_pool);
        paletteColors = getResources().getIntArray(R.array.palette_colors);

        previewText = (TextView) findViewById(R.id.tv_text);
        // With no extra the text is a single space. " ".split(" ") yields an empty array, so the
        // preview then has no words to color.
        if (getIntent().getStringExtra("text") != null) {
            inputText = getIntent().getStringExtra("text");
            previewText.setText(inputText);
        } else {
            inputText = " ";
            previewText.setText(" ");
        }
        // Still 0 here, before layout: applyGradientShader reads them again from the laid-out view.
        textWidth = previewText.getWidth();
        textHeight = previewText.getHeight();

        // typeface must already be set by onCreate, since it is applied here before any rendering.
        previewText.setTypeface(typeface);
        redValue = (TextView) findViewById(R.id.round_text_view);
        redDecrease = (ImageView) findViewById(R.id.iv_red_minus);
        redIncrease = (ImageView) findViewById(R.id.iv_red_plus);
        greenDecrease = (ImageView) findViewById(R.id.iv_green_minus);
        greenIncrease = (ImageView) findViewById(R.id.iv_green_plus);
        greenValue = (TextView) findViewById(R.id.round_text_view2);
        blueDecrease = (ImageView) findViewById(R.id.iv_blue_minus);
        blueIncrease = (ImageView) findViewById(R.id.iv_blue_plus);
        blueValue = (TextView) findViewById(R.id.round_text_view3);
        alphaDecrease = (ImageView) findViewById(R.id.iv_alpha_minus);
        alphaIncrease = (ImageView) findViewById(R.id.iv_alpha_plus);
        statusText = (TextView) findViewById(R.id.text2);
        toggleButton = (Button) findViewById(R.id.btn_toggle_bottom);
        reverseButton = (Button) findViewById(R.id.btn_reverse);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        slot1Layout = (LinearLayout) findViewById(R.id.ll_slot1);
        slot2Layout = (LinearLayout) findViewById(R.id.ll_slot2);
        slot3Layout = (LinearLayout) findViewById(R.id.ll_slot3);
        slot4Layout = (LinearLayout) findViewById(R.id.ll_slot4);
        // Spinner position becomes gradientType directly, so entries must stay in this order:
        // position 0 no shader, 1 horizontal, 2 vertical, 3 radial.
        modeSpinner = (Spinner) findViewById(R.id.spinner_mode);
        List<String> list = new ArrayList<String>();
        list.add(getResources().getString(R.string.linear));
        list.add(getResources().getString(R.string.horizantal_pattern) + (Html.fromHtml("&rarr")));
        list.add(getResources().getString(R.string.vertical_pattern) + (Html.fromHtml("&darr")));
        list.add(getResources().getString(R.string.radial));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modeSpinner.setAdapter(dataAdapter);
        modeSpinner.setBackgroundResource(R.drawable.ic_drop_down);

    }

    /**
     * Red, green and blue buttons all end in refreshColorValues. The alpha buttons end in
     * updateColorFromAlpha instead, which resyncs only the alpha seek bar.
     */
    private void bindRedButtons() {
        redIncrease.setOnClickListener(view -> increaseRed(view));
        redDecrease.setOnClickListener(view -> decreaseRed(view));
        redIncrease.setOnTouchListener((view, motionEvent) -> touchIncreaseRed(view, motionEvent));
        redDecrease.setOnTouchListener((view, motionEvent) -> touchDecreaseRed(view, motionEvent));
    }

    private void bindAlphaButtons() {
        alphaIncrease.setOnClickListener(view -> increaseAlpha(view));
        alphaDecrease.setOnClickListener(view -> decreaseAlpha(view));
        alphaIncrease.setOnTouchListener((view, motionEvent) -> touchIncreaseAlpha(view, motionEvent));
        alphaDecrease.setOnTouchListener((view, motionEvent) -> touchDecreaseAlpha(view, motionEvent));
    }

    private void bindBlueButtons() {
        blueIncrease.setOnClickListener(view -> increaseBlue(view));
        blueDecrease.setOnClickListener(view -> decreaseBlue(view));
        blueIncrease.setOnTouchListener((view, motionEvent) -> touchIncreaseBlue(view, motionEvent));
        blueDecrease.setOnTouchListener((view, motionEvent) -> touchDecreaseBlue(view, motionEvent));
    }

    private void bindGreenButtons() {
        greenIncrease.setOnClickListener(view -> increaseGreen(view));
        greenDecrease.setOnClickListener(view -> decreaseGreen(view));
        greenIncrease.setOnTouchListener((view, motionEvent) -> touchIncreaseGreen(view, motionEvent));
        greenDecrease.setOnTouchListener((view, motionEvent) -> touchDecreaseGreen(view, motionEvent));
    }

    /**
     * The three add slots form a chain. Each handler acts only at one exact palette size, so a tap
     * on the wrong slot does nothing.
     */
    private void bindPaletteAddButtons() {
        slot2Layout.setOnClickListener(view -> addTwoColorSlot(view));
        slot3Layout.setOnClickListener(view -> addThreeColorSlot(view));
        slot4Layout.setOnClickListener(view -> addFourColorSlot(view));
    }

    /**
     * Runs only when the palette has exactly 2 entries. It appends the current RGB as a third
     * entry and selects it, hides slot2, and gives slot3 the highlighted background so slot3 is
     * the next add. Color.rgb makes the new entry opaque whatever the alpha field holds; with
     * alpha at 128 the added color still has alpha 255.
     */
    private void addTwoColorSlot(View view) {
        if (SelectedColorAdapter.colors.size() == 2) {
            slot1Layout.setVisibility(View.VISIBLE);
            slot2Layout.setVisibility(View.GONE);
            slot3Layout.setVisibility(View.VISIBLE);
            slot4Layout.setVisibility(View.VISIBLE);
            slot3Layout.setBackgroundResource(R.drawable.add_circle_background);
            slot4Layout.setBackgroundResource(R.drawable.ic_add_border);
            SelectedColorAdapter.colors.add(Color.rgb(red, green, blue));
            SelectedColorAdapter.selectedPosition = 2;
            // The selected position is set before the insert notification so the new row can bind
            // as selected. Hiding the preset list and showing addLayout returns the user to the
            // add view.
            paletteAdapter.notifyItemInserted(2);
            presetList.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
            refreshPreview();
        }
    }

    /**
     * Same step from 3 to 4 entries. slot3 is hidden too, and slot4 becomes the highlighted next
     * add.
     */
    private void addThreeColorSlot(View view) {
        if (SelectedColorAdapter.colors.size() == 3) {
            slot1Layout.setVisibility(View.VISIBLE);
            slot2Layout.setVisibility(View.GONE);
            slot3Layout.setVisibility(View.GONE);
            slot4Layout.setVisibility(View.VISIBLE);
            slot4Layout.setBackgroundResource(R.drawable.add_circle_background);
            SelectedColorAdapter.colors.add(Color.rgb(red, green, blue));
            SelectedColorAdapter.selectedPosition = 3;
            paletteAdapter.notifyItemInserted(3);
            presetList.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
            refreshPreview();
        }
    }

    /**
     * Last step, from 4 to 5 entries. All slots are hidden, so the palette cannot grow past the
     * five colors covered by stops5.
     */
    private void addFourColorSlot(View view) {
        if (SelectedColorAdapter.colors.size() == 4) {
            slot1Layout.setVisibility(View.GONE);
            slot2Layout.setVisibility(View.GONE);
            slot3Layout.setVisibility(View.GONE);
            slot4Layout.setVisibility(View.GONE);
            SelectedColorAdapter.colors.add(Color.rgb(red, green, blue));
            SelectedColorAdapter.selectedPosition = 4;
            paletteAdapter.notifyItemInserted(4);
            presetList.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
            refreshPreview();
        }
    }

    /**
     * Reverses the shared list in place and rebinds every row. selectedPosition is not moved, so
     * it now points at the mirrored color: with 3 entries and index 0 selected, the next edit
     * overwrites what was the last color.
     */
    private void reversePalette(View view) {
        Collections.reverse(SelectedColorAdapter.colors);
        paletteAdapter.notifyItemRangeChanged(0, SelectedColorAdapter.colors.size());
        refreshPreview();
    }

    /**
     * Confirm and cancel both go through finishWithResult, and the static shader, type and text
     * fields stay set either way; only the result code tells them apart.
     */
    private void confirmSelection(View view) {
        finishWithResult(RESULT_OK);
    }

    private void cancelSelection(View view) {
        finishWithResult(RESULT_CANCELED);
    }

    /**
     * The guard keeps red within 0..255. At 255 the tap is ignored, so no step ever wraps or
     * overflows past the byte range.
     */
    private void increaseRed(View view) {
        if (red >= 0 && red < 255) {
            red++;
            refreshColorValues();
        }
    }

    private void decreaseRed(View view) {
        if (red > 0 && red <= 255) {
            red--;
            refreshColorValues();
        }
    }

    /**
     * Steps once per ACTION_MOVE event, so sliding a finger on the button keeps changing the
     * channel. Only the moves are consumed, so a tap reaches the click listener.
     */
    private boolean touchIncreaseRed(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (red >= 0 && red < 255) {
                    red++;
                    refreshColorValues();
                }
                break;
        }
        return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Mirror of touchIncreaseRed for decrementing. The same ACTION_MOVE-only consumption applies
     * to every touch handler below.
     */
    private boolean touchDecreaseRed(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (red > 0 && red <= 255) {
                    red--;
                    refreshColorValues();
                }
                break;

        }
        return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Alpha steps go through updateColorFromAlpha, which commits the color and re-renders the
     * preview.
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
     * Same one-step-per-move pattern as the red touch handlers, applied to alpha.
     */
    private boolean touchIncreaseAlpha(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (alpha >= 0 && alpha < 255) {
                    alpha++;
                    updateColorFromAlpha();
                }
                break;
        }
        return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
    }

    private boolean touchDecreaseAlpha(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (alpha > 0 && alpha <= 255) {
                    alpha--;
                    updateColorFromAlpha();
                }
                break;
        }
        return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
    }

    private void increaseBlue(View view) {
        if (blue >= 0 && blue < 255) {
            blue++;
            refreshColorValues();
        }
    }

    private void decreaseBlue(View view) {
        if (blue > 0 && blue <= 255) {
            blue--;
            refreshColorValues();
        }
    }

    /**
     * Same move-driven stepping for blue, kept within 0..255.
     */
    private boolean touchIncreaseBlue(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (blue >= 0 && blue < 255) {
                    blue++;
                    refreshColorValues();
                }
                break;

        }
        return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
    }

    private boolean touchDecreaseBlue(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (blue > 0 && blue <= 255) {
                    blue--;
                    refreshColorValues();
                }
                break;

        }
        return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Same move-driven stepping for green, kept within 0..255.
     */
    private boolean touchIncreaseGreen(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (green >= 0 && green < 255) {
                    green++;
                    refreshColorValues();
                }
                break;

        }
        return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
    }

    private boolean touchDecreaseGreen(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (green > 0 && green <= 255) {
                    green--;
                    refreshColorValues();
                }
                break;

        }
        return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Tap step for green, guarded like red so 255 and 0 are hard limits.
     */
    private void increaseGreen(View view) {
        if (green >= 0 && green < 255) {
            green++;
            refreshColorValues();
        }
    }

    private void decreaseGreen(View view) {
        if (green > 0 && green <= 255) {
            green--;
            refreshColorValues();
        }
    }

    /**
     * Swaps between the preset group list and the add-slot row. The mode spinner is hidden
     * whenever the preset list is visible.
     */
    private void togglePresetList(View view) {
        if (presetList.getVisibility() == View.VISIBLE) {
            presetList.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
            modeSpinner.setVisibility(View.VISIBLE);
        } else {
            presetList.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
            modeSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the list first, so a repeated call does not append the groups twice. Each entry of
     * arrays_group is itself the id of an int-array resource holding one palette.
     */
    private ArrayList loadPresets() {
        presetGroups.clear();
        TypedArray groupArrays = getResources().obtainTypedArray(R.array.arrays_group);
        try {
            for (int i = 0; i < groupArrays.length(); i++) {
                int resId = groupArrays.getResourceId(i, 0);
                int[] paletteColors = getResources().getIntArray(resId);
                // Wrapped in a one-element list because the group adapter receives a list of
                // lists; applyPalette reads the array back with get(0).
                presetGroups.add(Collections.singletonList(paletteColors));
            }
        } finally {
            // Recycled in finally so the TypedArray is released even when reading a group throws.
            groupArrays.recycle();
        }
        return presetGroups;
    }

    /**
     * The callback is created enabled, so it takes over the back press and the activity finishes
     * with RESULT_CANCELED instead of the default behavior.
     */
    private void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackPressedResult();
            }
        });
    }

    /**
     * While a shader is on the paint, the shader sets the pixel colors. The ForegroundColorSpan
     * colors only show after it is removed.
     */
    private void clearPreviewShader() {
        previewText.getPaint().setShader(null);
    }

    /**
     * Alpha bar. onSeeking writes alpha directly and pushes into the palette only at multiples of
     * 10. Releasing the bar runs refreshColorValues, which commits the exact value and re-renders.
     */
    private void initAlphaSeekBar() {
        alphaSeekBar = (IndicatorSeekBar) findViewById(R.id.alpha_seek_bar);
        alphaSeekBar.setMax(255);
        alphaSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            int lastProgress = 0;

            @Override
            public void onSeeking(SeekParams seekParams) {
                lastProgress = seekParams.progress;
                alpha = lastProgress;
                if (alpha % 10 == 0)
                    updatePaletteColor();
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                refreshColorValues();
            }
        });
    }

    /**
     * Blue bar, built like the alpha bar. Dragging from 0 to 37 updates the palette entry at 10,
     * 20 and 30 without redrawing text; the release commits 37 and refreshes the preview.
     */
    private void initBlueSeekBar() {
        blueSeekBar = (IndicatorSeekBar) findViewById(R.id.blue_seek_bar);
        blueSeekBar.setMax(255);
        blueSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            int lastProgress = 0;

            @Override
            public void onSeeking(SeekParams seekParams) {
                lastProgress = seekParams.progress;
                blue = lastProgress;
                if (blue % 10 == 0)
                    updatePaletteColor();
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                refreshColorValues();
            }
        });
    }

    /**
     * Green bar, same throttled-while-dragging and commit-on-release flow as the other channel
     * bars.
     */
    private void initGreenSeekBar() {
        greenSeekBar = (IndicatorSeekBar) findViewById(R.id.green_seek_bar);
        greenSeekBar.setMax(255);
        greenSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            int lastProgress = 0;

            @Override
            public void onSeeking(SeekParams seekParams) {
                lastProgress = seekParams.progress;
                green = lastProgress;
                if (green % 10 == 0)
                    updatePaletteColor();
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                refreshColorValues();
            }
        });
    }


    /**
     * Red bar, same flow. The max of 255 keeps seek progress within the channel range the buttons
     * also enforce.
     */
    private void initRedSeekBar() {
        redSeekBar = (IndicatorSeekBar) findViewById(R.id.red_seek_bar);
        redSeekBar.setMax(255);
        redSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            int lastProgress = 0;

            @Override
            public void onSeeking(SeekParams seekParams) {
                lastProgress = seekParams.progress;
                red = lastProgress;
                if (red % 10 == 0)
                    updatePaletteColor();
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                refreshColorValues();
            }
        });
    }

    /**
     * The extra "key" is "color" only when gradientType is 0; any shader type reports "gradient".
     * The caller reads the actual shader and text from the static getters.
     */
    private void finishWithResult(int resultCode) {
        Intent resultIntent = new Intent();
        if (gradientType == 0)
            resultIntent.putExtra("key", "color");
        else
            resultIntent.putExtra("key", "gradient");
        setResult(resultCode, resultIntent);
        finish();
    }

    /**
     * Rebuilds the colored text and reapplies the shader for the current gradientType. It needs a
     * non-empty palette, since the first word reads entry 0 and the modulo divides by the palette
     * size.
     */
    private void refreshPreview() {
        int arrayLength = words.length;
        coloredText.clear();
        int colorIndex = 0, wordCount = 0;
        // each word takes the next selected color, wrapping around the palette
        for (int i = 0; i < arrayLength; i++) {
            SpannableString colorString = new SpannableString(words[i]);
            colorString.setSpan(new ForegroundColorSpan((Integer) SelectedColorAdapter.colors.get(colorIndex)), 0, words[i].length(), 0);
            coloredText.append(colorString);
            // wordCount and colorIndex rise together, so colorIndex always equals wordCount modulo
            // the palette size. With 3 colors and 5 words the indexes are 0, 1, 2, 0, 1.
            wordCount++;
            colorIndex++;
            if (wordCount % SelectedColorAdapter.colors.size() == 0)
                colorIndex = 0;
        }
        previewText.setText(coloredText, TextView.BufferType.SPANNABLE);
        previewText.setTypeface(typeface);

        // Shader choice follows the spinner position; position 3 and any other value fall to the
        // radial branch.
        switch (gradientType) {
            case 0:
                clearPreviewShader();
                break;
            case 1:
                applyGradientShader(previewText, 1);
                break;
            case 2:
                applyGradientShader(previewText, 2);
                break;
            default:
                applyGradientShader(previewText, 3);
                break;
        }
    }

    /**
     * Replaces the selected entry with the color of the channel fields by removing it and
     * inserting at the same index. Unlike commitCurrentColor, it does not refresh the preview.
     */
    private void updatePaletteColor() {
        currentColor = Color.argb(alpha, red, green, blue);
        if (SelectedColorAdapter.colors != null && paletteAdapter != null) {
            SelectedColorAdapter.colors.remove(paletteAdapter.getSelectedPosition());
            SelectedColorAdapter.colors.add(paletteAdapter.getSelectedPosition(), currentColor);
            paletteAdapter.notifyItemChanged(paletteAdapter.getSelectedPosition());
        }

    }

    /**
     * Used after alpha buttons change alpha. It syncs only the alpha seek bar, resets the status
     * text, then commits, which also re-renders the preview.
     */
    private void updateColorFromAlpha() {
        currentColor = Color.argb(alpha, red, green, blue);
        alphaSeekBar.setProgress(alpha);
        statusText.setText(getResources().getString(R.string.select_a_single_color));
        commitCurrentColor();
    }

    /**
     * Returns early until onCreate has created paletteAdapter. The refreshColorValues and
     * updateColorFromAlpha calls made before that point therefore only sync the views. Otherwise
     * the selected entry is overwritten in place and the preview is re-rendered through
     * onSelectionChanged.
     */
    private void commitCurrentColor() {
        if (SelectedColorAdapter.colors == null || paletteAdapter == null) return;
        int pos = paletteAdapter.getSelectedPosition();
        SelectedColorAdapter.colors.set(pos, currentColor);
        paletteAdapter.notifyItemChanged(pos);
        onSelectionChanged();
    }

    /**
     * Central sync after a channel change: shows red, green and blue as numbers, moves all four
     * seek bars to the field values, composes currentColor and commits it.
     */
    private void refreshColorValues() {
        redValue.setText("" + red);
        greenValue.setText("" + green);
        blueValue.setText("" + blue);
        redSeekBar.setProgress(red);
        greenSeekBar.setProgress(green);
        blueSeekBar.setProgress(blue);
        alphaSeekBar.setProgress(alpha);
        currentColor = Color.argb(alpha, red, green, blue);
        commitCurrentColor();
    }

    /**
     * Replaces the whole palette with preset group groupIndex and selects entry 0. Removal of the
     * old count is reported before the new items are inserted, so the RecyclerView's item count
     * stays consistent with the list.
     */
    private void applyPalette(int groupIndex) {
        int oldSize = SelectedColorAdapter.colors.size();
        SelectedColorAdapter.colors.clear();
        paletteAdapter.notifyItemRangeRemoved(0, oldSize);

        // The channel fields are not changed here, so the next slider or button edit overwrites
        // entry 0 with the old channel values rather than adjusting the preset color.
        int[] group = (int[]) ((List) presetGroups.get(groupIndex)).get(0);
        for (int c : group) {
            SelectedColorAdapter.colors.add(c);
        }
        paletteAdapter.notifyItemRangeInserted(0, group.length);
        SelectedColorAdapter.selectedPosition = 0;
        // Slot layout follows the new size: 2 highlights slot2, 3 highlights slot3, 4 highlights
        // slot4. Any other size hides all slots so nothing more can be added.
        switch (group.length) {
            case 2:
                slot1Layout.setVisibility(View.VISIBLE);
                slot2Layout.setVisibility(View.VISIBLE);
                slot3Layout.setVisibility(View.VISIBLE);
                slot4Layout.setVisibility(View.VISIBLE);
                slot2Layout.setBackgroundResource(R.drawable.add_circle_background);
                slot3Layout.setBackgroundResource(R.drawable.ic_add_border);
                slot4Layout.setBackgroundResource(R.drawable.ic_add_border);
                break;
            case 3:
                slot1Layout.setVisibility(View.VISIBLE);
                slot2Layout.setVisibility(View.GONE);
                slot3Layout.setVisibility(View.VISIBLE);
                slot4Layout.setVisibility(View.VISIBLE);
                slot3Layout.setBackgroundResource(R.drawable.add_circle_background);
                slot4Layout.setBackgroundResource(R.drawable.ic_add_border);
                break;
            case 4:
                slot1Layout.setVisibility(View.VISIBLE);
                slot2Layout.setVisibility(View.GONE);
                slot3Layout.setVisibility(View.GONE);
                slot4Layout.setVisibility(View.VISIBLE);
                slot4Layout.setBackgroundResource(R.drawable.add_circle_background);
                break;
            default:
                slot1Layout.setVisibility(View.GONE);
                slot2Layout.setVisibility(View.GONE);
                slot3Layout.setVisibility(View.GONE);
                slot4Layout.setVisibility(View.GONE);
                break;
        }
        refreshPreview();
    }

    /**
     * Splits a pool color into its four channel bytes. The & 0xFF mask drops the sign bits an
     * arithmetic shift brings in for colors with alpha at or above 128; 0x80FF4010 gives alpha
     * 128, red 255, green 64, blue 16. Views are not updated here, so callers follow with
     * refreshColorValues.
     */
    private void loadPresetColor(int position) {
        int color = presetColors[position];
        red = (color >> 16) & 0xFF;
        green = (color >> 8) & 0xFF;
        blue = color & 0xFF;
        alpha = (color >> 24) & 0xFF;
        currentColor = Color.argb(alpha, red, green, blue);
    }

    /**
     * Builds the gradient from the current palette and sets it on the paint of target. Width and
     * height are read again at this point because they are 0 until the view is laid out, which
     * would collapse the gradient bounds.
     */
    private void applyGradientShader(TextView target, int type) {
        textWidth = target.getWidth();
        textHeight = target.getHeight();
        int[] colors = new int[SelectedColorAdapter.colors.size()];
        float[] positions = new float[SelectedColorAdapter.colors.size()];
        for (int i = 0; i < SelectedColorAdapter.colors.size(); i++) {
            colors[i] = (Integer) SelectedColorAdapter.colors.get(i);
        }
        // Palette sizes 2 to 5 get the matching stop array. Any other size keeps the zero-filled
        // array allocated above.
        switch (SelectedColorAdapter.colors.size()) {
            case 2:
                positions = stops2;
                break;
            case 3:
                positions = stops3;
                break;
            case 4:
                positions = stops4;
                break;
            case 5:
                positions = stops5;
                break;
        }
        switch (type) {
            case 1:
                linearGradient = null;
                // Horizontal gradient inset 100 px from each side. A 600 px wide view gets a
                // gradient from x=100 to x=500, and REPEAT continues the cycle in the margins.
                linearGradient = new LinearGradient(100, 0, textWidth - 100, 0, colors, positions, tileMode);
                target.getPaint().setShader(linearGradient);
                break;
            case 2:
                linearGradient = null;
                // Vertical gradient from y=25 to 25 px above the bottom edge.
                linearGradient = new LinearGradient(0, 25, 0, textHeight - 25, colors, positions, tileMode);
                target.getPaint().setShader(linearGradient);
                break;
            default:
                radialGradient = null;
                // Centered radial gradient with a 10 px radius. With REPEAT the color sequence
                // repeats as rings every 10 px outward.
                radialGradient = new RadialGradient(
                        target.getWidth() / 2.f,
                        target.getHeight() / 2.f,
                        10,
                        colors,
                        positions,
                        tileMode
                );
                target.getPaint().setShader(radialGradient);
                break;
        }
        // Removes any shadow layer from the paint so it is not drawn under the gradient text.
        target.getPaint().clearShadowLayer();
    }

    /**
     * Returns the radial shader only for type 3. For type 0 it returns whatever linearGradient
     * last held, which is null if no linear shader has been built.
     */
    public static Shader getShader() {
        return gradientType == 3 ? radialGradient : linearGradient;

    }

    /**
     * Null until onCreate has run splitWords; afterwards the same shared builder is returned on
     * every call.
     */
    public static SpannableStringBuilder getSpannedText() {
        return coloredText != null ? coloredText : null;
    }

    private void bindActionButtons() {
        reverseButton.setOnClickListener(v -> reversePalette(v));
        confirmButton.setOnClickListener(v -> confirmSelection(v));
        cancelButton.setOnClickListener(v -> cancelSelection(v));
    }

    /**
     * Creates a fresh shared builder and splits inputText on single spaces, re-adding one space to
     * each word. "big red" becomes "big " and "red ". Double spaces produce a lone " " word that
     * still takes a palette color.
     */
    private void splitWords() {
        coloredText = new SpannableStringBuilder();
        words = inputText.split(" ");
        for (int i = 0; i < words.length; i++) {
            words[i] = words[i] + " ";
        }
    }

    /**
     * Group tap position is used directly as an index into presetGroups, so adapter order must
     * match loadPresets order.
     */
    @Override
    public void onPaletteClick(PaletteGroupAdapter.GroupViewHolder holder, int position) {
        applyPalette(position);
    }


    /**
     * Loads all four channels, including alpha, from the tapped pool color. refreshColorValues
     * then shows them and writes them into the selected palette entry.
     */
    @Override
    public void onColorSelected(ColorAdapter.ColorViewHolder holder, int position) {
        loadPresetColor(position);
        refreshColorValues();
        redValue.setText("" + red);
        greenValue.setText("" + green);
        blueValue.setText("" + blue);
        redSeekBar.setProgress(red);
        greenSeekBar.setProgress(green);
        blueSeekBar.setProgress(blue);
        currentColor = Color.argb(alpha, red, green, blue);
        updatePaletteColor();

    }

    /**
     * Called by SelectedColorAdapter when its selection changes and by commitCurrentColor after
     * each edit; both paths re-render the preview.
     */
    @Override
    public void onSelectionChanged() {
        refreshPreview();
    }

    /**
     * Inner item taps in a group row apply the whole group, the same as a tap on the group itself.
     */
    @Override
    public void onInnerClick(int groupPosition) {
        applyPalette(groupPosition);
    }

    /**
     * Back press reports RESULT_CANCELED, the same as the cancel button.
     */
    public void onBackPressedResult() {
        finishWithResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.lockOrientation(this);
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_color_pattern_selection_list);
        AppUtils.setupDialogWindow(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        typeface = ((TextStyle) AppUtils.items.get(AppUtils.pendingStyle)).getTypeface();
        initViews();
        splitWords();
        initRedSeekBar();
        initGreenSeekBar();
        initBlueSeekBar();
        initAlphaSeekBar();

        RecyclerView colorRecyclerView = (RecyclerView) findViewById(R.id.rv_drop_down_color);
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        loadPresetColor(0);

        bindRedButtons();
        bindGreenButtons();
        bindBlueButtons();
        bindAlphaButtons();

        refreshColorValues();
        updateColorFromAlpha();
        bindActionButtons();
        bindPaletteAddButtons();

        ColorAdapter colorAdapter = new ColorAdapter(this, presetColors);
        colorAdapter.setListener(this);
        colorRecyclerView.setAdapter(colorAdapter);
        colorRecyclerView.setLayoutManager(colorLayoutManager);
        RecyclerView paletteRecyclerView = (RecyclerView) findViewById(R.id.rv_selected_colors);
        paletteRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        paletteAdapter = new SelectedColorAdapter(this, paletteColors);
        paletteRecyclerView.setAdapter(paletteAdapter);
        paletteAdapter.setSelectionListener(this);
        // ColorDragCallback is attached to the palette list so its entries can be handled by drag
        // gestures.
        ColorDragCallback callback = new ColorDragCallback(paletteAdapter);
        new ItemTouchHelper(callback).attachToRecyclerView(paletteRecyclerView);

        presetList = (RecyclerView) findViewById(R.id.rv_preset_patterns);
        presetList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // loadPresets fills presetGroups, which applyPalette later indexes with the same positions
        // this adapter reports.
        PaletteGroupAdapter groupAdapter = new PaletteGroupAdapter(this, loadPresets());
        presetList.setAdapter(groupAdapter);
        groupAdapter.setInnerClickListener(this);
        // addLayout is assigned only here, after the slot click handlers are registered but before
        // any user tap can reach them.
        addLayout = (LinearLayout) findViewById(R.id.ll_add_default);
        toggleButton.setOnClickListener(v -> togglePresetList(v));
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position becomes the gradient type, and the preview is re-rendered
                // with the matching shader.
                gradientType = position;
                Log.e("position selected", "" + position);
                refreshPreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // First full render, once the palette adapter and word list both exist.
        onSelectionChanged();

        // The preview background color, padding and corner radius are taken from ColorActivity's
        // static values, with padding mirrored on both sides.
        GradientDrawable previewBg = new GradientDrawable();
        previewBg.setShape(GradientDrawable.RECTANGLE);
        previewBg.setColor(ColorActivity.bgArgb());
        previewText.setPadding(ColorActivity.paddingX,
                ColorActivity.paddingY,
                ColorActivity.paddingX,
                ColorActivity.paddingY);
        previewBg.setCornerRadius(ColorActivity.cornerRadius);
        previewText.setBackground(previewBg);
        registerBackCallback();
    }

}
