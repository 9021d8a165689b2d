/*
 * Lets the user build an ARGB color from four channels of 0 to 255 and returns it to the caller as
 * the "colorCode" extra of a RESULT_OK intent. The channel values live in public static fields, so
 * getSelectedColor() can read the color from any class, and the values carry over to the next
 * instance. Every control writes one channel and then refreshes the preview, labels and seek bars:
 * seek bars through onSeeking, plus and minus icons by taps or by drag steps, and the swatch strip
 * by copying a preset's four channels. Cancel, the back gesture and onResume's non-premium branch
 * all finish without a color extra.
 */
package com.tordetra.colorlib.back;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AdManager;
import app.util.AppUtils;

import com.tordetra.colorlib.ColorAdapter;
import com.tordetra.colorlib.ColorAdapter.ColorSelectListener;
import com.tordetra.colorlib.ColorAdapter.ColorViewHolder;
import com.tordetra.colorlib.R;
import com.tordetra.seekbar.IndicatorSeekBar;
import com.tordetra.seekbar.OnSeekChangeListener;
import com.tordetra.seekbar.SeekParams;

/**
 * The plus and minus icons' touch listeners return true on moves without calling performClick,
 * which is the lint warning suppressed here.
 */
@SuppressLint("ClickableViewAccessibility")
public class ColorBgActivity extends AppCompatActivity
        implements ColorSelectListener {

    /**
     * Each bar gets a max of 255 in its init method and mirrors one channel. updateColorViews
     * moves all four bars to match the fields.
     */
    IndicatorSeekBar alphaSeekBar;
    IndicatorSeekBar blueSeekBar;
    IndicatorSeekBar redSeekBar;
    IndicatorSeekBar greenSeekBar;

    /**
     * The button guards and the seek bars' max of 255 keep the channels within 0 to 255. Alpha
     * starts opaque, but onCreate overwrites all four channels from preset 0.
     */
    public static int r = 0, g = 0, b = 0, alpha = 255;
    private int[] colors;
    /**
     * Index of the last tapped swatch. It starts at 0 and is static, so it survives between
     * openings. onColorSelected uses it to find the swatch to redraw.
     */
    public static int selectedIndex = 0;

    private TextView txtR, txtG, txtB, txtA;
    ImageView redMinus, redPlus, greenMinus, greenPlus, bluePlus, blueMinus, alphaMinus, alphaPlus;
    ImageView previewView;
    private ColorAdapter adapter;

    /**
     * Only ACTION_MOVE changes the value, one step per move event, and only moves are consumed:
     * down and up reach the view, so a tap runs the click listener once.
     */
    private boolean onBlueDecreaseTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int value = b;
            if (value > 0 && value <= 255) {
                b = value - 1;
                updateColorViews();
            }
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Steps green down once per move event while a finger drags on the minus icon. At 0 the guard
     * fails and nothing is redrawn.
     */
    private boolean onGreenDecreaseTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int value = g;
            if (value > 0 && value <= 255) {
                g = value - 1;
                updateColorViews();
            }
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Adds one per tap, up to 255: from 254 a tap gives 255, and at 255 the guard fails, so
     * nothing changes or redraws.
     */
    private void onGreenIncrease(View view) {
        int value = ColorBgActivity.g;
        if (value >= 0 && value < 255) {
            ColorBgActivity.g = value + 1;
            updateColorViews();
        }
    }

    /**
     * Mirror of onGreenIncrease that stops at 0.
     */
    private void onGreenDecrease(View view) {
        int value = ColorBgActivity.g;
        if (value > 0 && value <= 255) {
            ColorBgActivity.g = value - 1;
            updateColorViews();
        }
    }

    private boolean onGreenIncreaseTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int value = g;
            if (value >= 0 && value < 255) {
                g = value + 1;
                updateColorViews();
            }
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    private void registerBackCallback() {
        // The callback is tied to this activity's lifecycle and enabled from the start, so back
        // always ends with RESULT_CANCELED through onCancelBack.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onCancelBack();
            }
        });
    }

    /**
     * Alpha has its own update path, which also updates the alpha label.
     */
    private void initAlphaSeekBar() {
        alphaSeekBar = findViewById(R.id.a);
        alphaSeekBar.setMax(255.0f);
        alphaSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            int lastValue = 0;

            @Override
            public void onSeeking(SeekParams seekParams) {
                lastValue = seekParams.progress;
                // The progress, 0 to 255 given the max set above, goes straight into the static
                // alpha that getSelectedColor reads.
                alpha = lastValue;
                updateAlphaViews();
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
    }

    private void initBlueSeekBar() {
        blueSeekBar = findViewById(R.id.one);
        blueSeekBar.setMax(255.0f);
        blueSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            int lastValue = 0;

            @Override
            public void onSeeking(SeekParams seekParams) {
                // As with red and green, each seek event writes the channel and then refreshes all
                // views, so the labels follow the drag.
                lastValue = seekParams.progress;
                b = lastValue;
                updateColorViews();
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
    }

    private void initGreenSeekBar() {
        greenSeekBar = findViewById(R.id.text_shadow_one);
        greenSeekBar.setMax(255.0f);
        greenSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            int lastValue = 0;

            @Override
            public void onSeeking(SeekParams seekParams) {
                lastValue = seekParams.progress;
                g = lastValue;
                updateColorViews();
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
    }

    private void initRedSeekBar() {
        redSeekBar = findViewById(R.id.x);
        redSeekBar.setMax(255.0f);
        redSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            int lastValue = 0;

            @Override
            public void onSeeking(SeekParams seekParams) {
                lastValue = seekParams.progress;
                r = lastValue;
                updateColorViews();
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
    }

    private void updateAlphaViews() {
        // The preview shows the color that save returns, its alpha included, so opacity is
        // applied once.
        previewView.setBackgroundColor(getSelectedColor());
        alphaSeekBar.setProgress(alpha);
        // String concatenation gives the decimal text of the int, so 128 shows as "128".
        txtA.setText("" + alpha);
    }

    /**
     * Reads the four static channels and pushes them to every display: the preview fill, the three
     * channel labels and all four seek bars. It must run only after initViews and the seek bar
     * init methods, since it uses the views they look up.
     */
    private void updateColorViews() {
        int alphaValue = alpha;
        int redValue = r;
        int greenValue = g;
        int blueValue = b;
        // For example, alpha 255, r 51, g 102 and b 153 give 0xFF336699.
        previewView.setBackgroundColor(Color.argb(alphaValue, redValue, greenValue, blueValue));
        txtR.setText("" + redValue);
        txtG.setText("" + greenValue);
        txtB.setText("" + blueValue);
        redSeekBar.setProgress(redValue);
        greenSeekBar.setProgress(greenValue);
        blueSeekBar.setProgress(blueValue);
        alphaSeekBar.setProgress(alpha);
    }

    /**
     * Splits a preset ARGB int into the four channel fields without touching any view, so callers
     * refresh afterward. For 0x80FF0000 it sets alpha 128, r 255, g 0 and b 0. The 0xFF mask drops
     * the sign bits that >> copies in when alpha is 128 or more.
     */
    private void applyPreset(int index) {
        int color = colors[index];
        r = (color >> 16) & 0xFF;
        g = (color >> 8) & 0xFF;
        b = color & 0xFF;
        alpha = (color >> 24) & 0xFF;
    }

    /**
     * Static, so other classes can read the color built here. It returns whatever the fields hold,
     * including values left by an earlier instance.
     */
    public static int getSelectedColor() {
        return Color.argb(alpha, r, g, b);
    }

    /**
     * Looks up every view that the update and button init methods use, so it has to run first in
     * onCreate.
     */
    private void initViews() {
        Button cancelButton = findViewById(R.id.cancel_button);
        Button saveButton = findViewById(R.id.save_button);
        Button gradBtn = findViewById(R.id.gradient_button);
        previewView = findViewById(R.id.text_color_picker_preview);
        txtR = findViewById(R.id.text_shadow_dy_value);
        redMinus = findViewById(R.id.text_size_minus);
        redPlus = findViewById(R.id.text_size_plus);
        greenMinus = findViewById(R.id.text_letter_space_minus);
        greenPlus = findViewById(R.id.text_letter_space_plus);
        txtG = findViewById(R.id.text_letter_space_value);
        blueMinus = findViewById(R.id.text_shadow_dx_minus);
        bluePlus = findViewById(R.id.text_shadow_dx_plus);
        txtB = findViewById(R.id.text_shadow_dx_value);
        alphaMinus = findViewById(R.id.text_bg_corner_minus);
        alphaPlus = findViewById(R.id.text_bg_corner_plus);
        txtA = findViewById(R.id.text_alpha_value);
        cancelButton.setOnClickListener(this::onCancelClick);
        saveButton.setOnClickListener(this::onSaveClick);
        gradBtn.setOnClickListener(this::onGradientClick);
    }

    private void initRedButtons() {
        // Each plus and minus icon gets two listeners: the click one gives a single step per tap,
        // and the touch one gives repeated steps while dragging.
        redPlus.setOnClickListener(view -> onRedIncrease(view));
        redMinus.setOnClickListener(view -> onRedDecrease(view));
        redPlus.setOnTouchListener((view, event) -> onRedIncreaseTouch(view, event));
        redMinus.setOnTouchListener((view, event) -> onRedDecreaseTouch(view, event));
    }

    private void initAlphaButtons() {
        alphaPlus.setOnClickListener(view -> onAlphaIncrease(view));
        alphaMinus.setOnClickListener(view -> onAlphaDecrease(view));
        alphaPlus.setOnTouchListener((view, event) -> onAlphaIncreaseTouch(view, event));
        alphaMinus.setOnTouchListener((view, event) -> onAlphaDecreaseTouch(view, event));
    }

    private void initBlueButtons() {
        bluePlus.setOnClickListener(view -> onBlueIncrease(view));
        blueMinus.setOnClickListener(view -> onBlueDecrease(view));
        bluePlus.setOnTouchListener((view, event) -> onBlueIncreaseTouch(view, event));
        blueMinus.setOnTouchListener((view, event) -> onBlueDecreaseTouch(view, event));
    }

    private void initGreenButtons() {
        greenPlus.setOnClickListener(view -> onGreenIncrease(view));
        greenMinus.setOnClickListener(view -> onGreenDecrease(view));
        greenPlus.setOnTouchListener((view, event) -> onGreenIncreaseTouch(view, event));
        greenMinus.setOnTouchListener((view, event) -> onGreenDecreaseTouch(view, event));
    }

    /**
     * Returns the current color under "colorCode" with RESULT_OK. The result is set before finish
     * so the caller receives it. The AppUtils flags are written first, and the ad helper is called
     * before finish.
     */
    private void onSaveClick(View view) {
        AppUtils.isRated = false;
        AppUtils.index = AppUtils.requestCodeA;
        Intent intent = new Intent();
        intent.putExtra("colorCode", getSelectedColor());
        setResult(RESULT_OK, intent);
        AdManager.showInterstitialEvery5(this);
        finish();
    }

    /**
     * Sends an empty intent with RESULT_CANCELED, the same as the back gesture through
     * onCancelBack.
     */
    private void onCancelClick(View view) {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Opens the gradient screen on top without finishing, so this activity is still there when
     * that screen closes.
     */
    private void onGradientClick(View view) {
        startActivity(new Intent(this, GradBgColorPattern.class));
    }

    private void onRedIncrease(View view) {
        int value = r;
        if (value >= 0 && value < 255) {
            r = value + 1;
            updateColorViews();
        }
    }

    private void onRedDecrease(View view) {
        int value = r;
        if (value > 0 && value <= 255) {
            r = value - 1;
            updateColorViews();
        }
    }

    /**
     * Same drag stepping as the blue minus handler, but upward for red. Five move events from 252
     * reach 255, and the later moves are consumed but change nothing.
     */
    private boolean onRedIncreaseTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int value = r;
            if (value >= 0 && value < 255) {
                r = value + 1;
                updateColorViews();
            }
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    private boolean onRedDecreaseTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int value = r;
            if (value > 0 && value <= 255) {
                r = value - 1;
                updateColorViews();
            }
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Alpha buttons refresh through updateAlphaViews, which leaves the channel labels alone
     * because only alpha changed.
     */
    private void onAlphaIncrease(View view) {
        int value = alpha;
        if (value >= 0 && value < 255) {
            alpha = value + 1;
            updateAlphaViews();
        }
    }

    private void onAlphaDecrease(View view) {
        int value = alpha;
        if (value > 0 && value <= 255) {
            alpha = value - 1;
            updateAlphaViews();
        }
    }

    private boolean onAlphaIncreaseTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int value = alpha;
            if (value >= 0 && value < 255) {
                alpha = value + 1;
                updateAlphaViews();
            }
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    private boolean onAlphaDecreaseTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int value = alpha;
            if (value > 0 && value <= 255) {
                alpha = value - 1;
                updateAlphaViews();
            }
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    private void onBlueIncrease(View view) {
        int value = b;
        if (value >= 0 && value < 255) {
            b = value + 1;
            updateColorViews();
        }
    }

    private void onBlueDecrease(View view) {
        int value = b;
        if (value > 0 && value <= 255) {
            b = value - 1;
            updateColorViews();
        }
    }

    private boolean onBlueIncreaseTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int value = b;
            if (value >= 0 && value < 255) {
                b = value + 1;
                updateColorViews();
            }
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Called by the back callback. It matches the cancel button, so back returns no color.
     */
    public void onCancelBack() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onColorSelected(ColorViewHolder colorViewHolder, int position) {
        int oldIndex = selectedIndex;
        selectedIndex = position;
        if (oldIndex != -1) {
            adapter.notifyItemChanged(oldIndex);
            adapter.notifyItemChanged(selectedIndex);
        } else {
            adapter.notifyItemChanged(selectedIndex);
        }
        applyPreset(position);
        updateColorViews();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Orientation is locked and the no-title feature is requested before setContentView, since
        // window features must be set before content is added.
        AppUtils.lockOrientation(this);
        super.onCreate(bundle);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_color_bg);
        AdManager.loadInterstitial(this);
        AppUtils.setupDialogWindow(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        initViews();
        initRedSeekBar();
        initGreenSeekBar();
        initBlueSeekBar();
        initAlphaSeekBar();
        RecyclerView recyclerView = findViewById(R.id.color_picker_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        // The color_picker array needs at least one entry, since index 0 is read next.
        colors = getResources().getIntArray(R.array.color_picker);
        previewView.setBackgroundColor(colors[0]);
        // Preset 0 seeds the channels before the first refresh, so the bars and labels start on
        // the first swatch.
        applyPreset(0);
        initRedButtons();
        initAlphaButtons();
        initBlueButtons();
        initGreenButtons();
        updateColorViews();
        updateAlphaViews();
        // The adapter is created last. onColorSelected uses it, and no swatch can be tapped before
        // the RecyclerView has it.
        adapter = new ColorAdapter(this, colors);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        registerBackCallback();
    }

    @Override
    protected void onResume() {
        // When AppUtils.isPremium is false, the flags are set and the activity ends with RESULT_OK
        // and an empty intent, so the caller gets no colorCode extra. super.onResume still runs,
        // as Android requires.
        if (!AppUtils.isPremium) {
            AppUtils.isPremium = true;
            AppUtils.isRated = true;
            AppUtils.index = AppUtils.requestCodeB;
            setResult(RESULT_OK, new Intent());
            finish();
        }
        super.onResume();
    }
}
