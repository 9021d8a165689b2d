/*
 * Runs an editing screen for one text layer's look: the text fill, a background box, a shadow and
 * a stroke, all shown live on a preview view and returned to the caller as intent extras. The edit
 * values live in public static fields, so they outlast this activity and can be cleared from
 * outside through resetValues. A spinner picks which of four targets (text, background, shadow,
 * stroke) the shared red, green, blue and alpha controls act on. Color seeks, step buttons and
 * swatches write that target's static channel and then call refreshTextControls or
 * refreshColorControls to push it onto the preview. About 200 ms after onCreate a timer loads the
 * selected style from MainScreen over the defaults; pattern and image pickers return through
 * activity result launchers, Save packs the values with setResult, and Cancel or Back finish with
 * RESULT_CANCELED.
 */
package com.tordetra.colorlib;

import app.util.AdManager;
import app.util.AppUtils;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordetra.MainScreen;
import com.tordetra.R;
import com.tordetra.colorlib.image.ImagePatternActivity;
import com.tordetra.colorlib.pattern.ColorPatterns;
import com.tordetra.seekbar.IndicatorSeekBar;
import com.tordetra.seekbar.OnSeekChangeListener;
import com.tordetra.seekbar.SeekParams;
import com.tordetra.views.CusTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives swatch taps from ColorAdapter and open/close events from CustomSpinner; both register
 * this activity as their listener during onCreate and initViews.
 */
public class ColorActivity extends AppCompatActivity implements ColorAdapter.ColorSelectListener, CustomSpinner.SpinnerEventsListener {
    /**
     * Number labels for the current target's channels; refreshTextControls fills red, green and
     * blue, while alpha is written by refreshColorControls and by the text branch of
     * refreshTextControls.
     */
    private TextView valueRed, valueGreen, valueBlue, valueAlpha;
    private TextView labelRadius;
    private TextView labelPaddingX;
    private TextView labelPaddingY;
    /**
     * Live preview. Its setStrokeColor and setStrokeWidth serve the stroke target, and the shader
     * on its Paint carries the gradient and image fills.
     */
    private CusTextView previewText;
    private LinearLayout paddingLayout;
    /**
     * Rounded rectangle drawn behind the preview. It is created in initViews and recolored from
     * bgArgb whenever the background target changes, so it must exist before any refresh method
     * runs.
     */
    private GradientDrawable previewBackground;
    /**
     * Step buttons for the shadow's blur radius (kept in 0..22) and for the X and Y offset seek
     * positions (both kept in 0..76).
     */
    private ImageView shadowRadiusDown;
    private ImageView shadowRadiusUp;

    private ImageView shadowOffsetUp;

    private ImageView shadowOffsetDown;

    private ImageView shadowYUp;

    private ImageView shadowYDown;

    /**
     * Shadow seeks act only while the shadow tab (2) is selected; they store raw positions in
     * shadowOffsetX and shadowOffsetY, which are shifted to pixel offsets when applied.
     */
    private IndicatorSeekBar shadowYSeek;

    private IndicatorSeekBar shadowOffsetSeek;
    private IndicatorSeekBar shadowRadiusSeek;
    /**
     * Stroke width seek, capped at 75 in initViews.
     */
    private IndicatorSeekBar strokeWidthSeek;

    /**
     * Background box seeks, active only on tab 1; the spinner sets their max to 90 for both
     * paddings and 100 for the radius each time tab 1 is chosen.
     */
    private IndicatorSeekBar paddingXSeek;
    private IndicatorSeekBar paddingYSeek;
    private IndicatorSeekBar radiusSeek;

    /**
     * Up and down step buttons. Each gets a click handler for one step and a touch handler that
     * repeats the step while dragged, bound by the bind...Listeners methods.
     */
    ImageView redUp, redDown;
    ImageView greenUp, greenDown;
    ImageView blueUp, blueDown;
    ImageView paddingXUp, paddingXDown;
    ImageView paddingYUp, paddingYDown;
    ImageView cornerUp, cornerDown;
    ImageView alphaUp, alphaDown;

    /**
     * Shared channel seeks with max 255; which static channel they write depends on selectedTab.
     */
    private IndicatorSeekBar redSeek;
    private IndicatorSeekBar greenSeek;
    private IndicatorSeekBar blueSeek;
    private IndicatorSeekBar alphaSeek;

    /**
     * Registered in registerLaunchers during onCreate; their results arrive in onPatternPicked and
     * onImagePicked.
     */
    private ActivityResultLauncher<Intent> patternPickerLauncher, imagePickerLauncher;
    private Button patternButton;
    private Button imagePatternButton;

    /**
     * Plain text being styled, taken from the "text" intent extra and left empty when the extra is
     * absent. Many refreshes set the preview back to this string, which drops any spans a color
     * pattern added.
     */
    String text = "";

    /**
     * Chooses the target tab; its open and close events swap its background in onSpinnerOpened and
     * onSpinnerClosed.
     */
    private CustomSpinner tabSpinner;

    /**
     * Adapter over swatchColors; onColorSelected asks it to redraw the previously and newly
     * selected rows.
     */
    private ColorAdapter swatchAdapter;

    /**
     * Index of the highlighted swatch. Being static, it outlasts this activity instance;
     * onColorSelected skips redrawing the previous row when it is -1.
     */
    public static int selectedSwatch = 0;
    /**
     * The word colors or gradient the preview shows in pattern mode, which a save gives the
     * layer. Set from the layer's stored style or from a confirmed ColorPatterns visit.
     */
    public static SpannableStringBuilder patternText;
    /**
     * Gradient shader kept beside patternText: taken from the stored style when a preset loads, or
     * from ColorPatterns.getShader when a gradient is picked.
     */
    public static Shader patternShader;
    /**
     * Swatch palette read from an integer-array resource in onCreate; applySwatch indexes it
     * directly, so any index passed in must lie within its length.
     */
    private int[] swatchColors;

    /**
     * Tiled bitmap shader built by onImagePicked for image mode.
     */
    Shader shader;
    /**
     * Typeface of the pending item in AppUtils.items, read in onCreate before initViews applies
     * it; the preset loader uses AppUtils.typeface instead.
     */
    Typeface typeface;


    /**
     * Packs the four text channels with Color.argb and caches the result in textArgbValue, so that
     * field is current only after a call; alpha 255 with red 255, green 0 and blue 0 gives opaque
     * red.
     */
    public static int textArgb() {
        textArgbValue = Color.argb(textAlpha, textRed, textGreen, textBlue);
        return textArgbValue;
    }

    /**
     * Text color channels, each kept within 0..255 by the step buttons and seeks; the defaults
     * give opaque black.
     */
    public static int textRed=0;
    public static int textGreen=0;
    public static int textBlue=0;
    public static int textAlpha=255;
    /**
     * Target of the shared controls: 0 text, 1 background, 2 shadow, 3 stroke, following the
     * spinner item order built in initViews. Every value other than 1, 2 or 3 falls through to the
     * text branches.
     */
    private int selectedTab=0;
    /**
     * Cached text color; starts as Color.BLUE and is replaced by the first textArgb call or by a
     * loaded solid-color style.
     */
    public static int textArgbValue=Color.BLUE;

    /**
     * Stroke channels and width. strokeColor is set from a loaded style and used by the stroke
     * width seek, while the color controls and save build the color from the four channels through
     * strokeArgb.
     */
    public static int strokeAlpha=255;
    public static int strokeRed=0;
    public static int strokeGreen=0;
    public static int strokeBlue=0;
    public static int strokeColor=Color.BLACK;
    public static int strokeWidth=5;

    /**
     * Unlike the other packers it caches nothing, so strokeColor is not updated by it.
     */
    public static int strokeArgb(){
        return Color.argb(strokeAlpha,strokeRed,strokeGreen,strokeBlue);
    }

    /**
     * Preview padding in pixels, X for left and right and Y for top and bottom, plus the
     * background corner radius; the step buttons keep each within 0..100.
     */
    public static int paddingX=5;
    public static int paddingY=5;
    public static int cornerRadius=5;

    /**
     * Background channels. Default alpha 0 makes the box fully transparent until an alpha is set,
     * a swatch with alpha is picked, or the background tab is opened, which sets alpha to 100.
     */
    public static int bgRed=0;
    public static int bgGreen=255;
    public static int bgBlue=0;
    public static int bgAlpha=0;
    /**
     * Cached background color, refreshed by each bgArgb call; it starts as Color.WHITE, which does
     * not match the channels until that first call.
     */
    public static int bgArgbValue=Color.WHITE;
    /**
     * Packs the background channels and caches the result in bgArgbValue; with the defaults (alpha
     * 0, green 255) it yields a fully transparent color.
     */
    public static int bgArgb(){
        int bgArgb = Color.argb(bgAlpha,bgRed,bgGreen,bgBlue);
       bgArgbValue = bgArgb;
        return bgArgb;
    }

    /**
     * Shadow color. Alpha defaults to 0, so no shadow shows until alpha is raised, a swatch is
     * picked on the shadow tab, or the Y offset seek is moved.
     */
    public static int shadowRed=0;
    public static int shadowGreen=0;
    public static int shadowBlue=0;
    public static int shadowAlpha=0;

    /**
     * Raw seek positions for the shadow offset, not pixels: the pixel offsets are X minus 42 and Y
     * minus 32, so the defaults 39 and 36 give dx -3 and dy 4. Buttons keep them within 0..76,
     * i.e. dx -42..34 and dy -32..44.
     */
    public static int shadowOffsetX=39;
    public static int shadowOffsetY=36;
    public static int shadowRadius=1;
    /**
     * Pixel offsets derived from the seek positions before each setShadowLayer and again in save,
     * so assigning them alone does not change what save sends.
     */
    public static int shadowDx=0;
    public static int shadowDy=0;
    public static int shadowArgbValue=Color.BLACK;


    /**
     * Packs the shadow channels and caches them in shadowArgbValue; it supplies the color for
     * every setShadowLayer here except the one in the preset load.
     */
    public static int shadowArgb(){
        int shadowArgb = Color.argb(shadowAlpha,shadowRed,shadowGreen,shadowBlue);
        shadowArgbValue=shadowArgb;
        return shadowArgb;
    }


    /**
     * Fill mode of the text: 0 solid color, 1 pattern (color spans or gradient, see
     * useSolidColor), 2 tiled image. Save sends a different extra for each mode, and resetPreview
     * returns it to 0.
     */
    private int operation=0;
    /**
     * Image index used by image mode; save sends it minus one.
     */
    private int imagePosition=0;
    /**
     * In pattern mode, true for the color-span pattern and false for a gradient; save turns it
     * into the key extra "color" or "gradient".
     */
    private boolean useSolidColor=true;

    /**
     * One-shot 200 ms timer started at the end of onCreate. When it finishes it loads the selected
     * style, so that style replaces the swatch and defaults applied during onCreate; the tick does
     * nothing because the interval equals the whole duration.
     */
    final CountDownTimer refreshTimer = new CountDownTimer(200L, 200L) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            loadPresetFromMain();
        }
    };

    /**
     * Load selected TextStyle preset from MainScreen and apply to UI/preview.
     */
    private void loadPresetFromMain() {
        // Needs a non-empty style list and a non-null entry at MainScreen.selectedIndex; otherwise
        // the else branch only zeroes the shadow alpha and the stroke width.
        if (!MainScreen.textStyles.isEmpty() && MainScreen.textStyles.get(MainScreen.selectedIndex) != null) {
            TextStyle style = (TextStyle) MainScreen.textStyles.get(MainScreen.selectedIndex);

            paddingX = style.getPaddingX();
            paddingY = style.getPaddingY();
            cornerRadius = style.getCornerRadius();

            // Each color is stored both packed and as channels, because the controls and save
            // rebuild colors from the channels; a stored background 0x80FF0000 gives alpha 128,
            // red 255, green 0, blue 0.
            bgArgbValue = style.getBgColor();
            bgRed = Color.red(bgArgbValue);
            bgBlue = Color.blue(bgArgbValue);
            bgGreen = Color.green(bgArgbValue);
            bgAlpha = Color.alpha(bgArgbValue);

            // The drawable is recolored and rounded, then set on the preview again so the new box
            // is shown.
            previewBackground.setColor(bgArgbValue);
            previewText.setPadding(paddingX, paddingY, paddingX, paddingY);
            previewBackground.setCornerRadius(cornerRadius);
            previewText.setBackgroundDrawable(previewBackground);

            // Apply shadow presets
            shadowDx = style.getShadowDx();
            shadowDy = style.getShadowDy();
            // The seek positions follow, because save derives the offsets from them.
            shadowOffsetX = shadowDx + 42;
            shadowOffsetY = shadowDy + 32;
            shadowRadius = style.getShadowRadius();
            shadowArgbValue = style.getShadowColor();
            shadowRed = Color.red(shadowArgbValue);
            shadowBlue = Color.blue(shadowArgbValue);
            shadowGreen = Color.green(shadowArgbValue);
            shadowAlpha = Color.alpha(shadowArgbValue);

            // Stroke color and width are applied to the preview at once, whatever the selected
            // tab.
            strokeColor = style.getStrokeColor();
            strokeWidth = style.getStrokeWidth();
            strokeRed = Color.red(strokeColor);
            strokeBlue = Color.blue(strokeColor);
            strokeGreen = Color.green(strokeColor);
            strokeAlpha = Color.alpha(strokeColor);
            previewText.setStrokeColor(strokeColor);
            previewText.setStrokeWidth(strokeWidth);

            // The shadow uses the stored color directly instead of shadowArgb.
            previewText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowArgbValue);

            // The stored operation picks the fill: 1 pattern, 2 image, anything else solid text
            // color.
            switch (style.getOperation()) {
                case 1:
                    operation = 1;
                    patternText = style.getText();
                    patternShader = style.getShader();
                    // For a color pattern the stored spanned text replaces the preview text;
                    // useSolidColor keeps its current value in this case.
                    if (style.getPatternType().equalsIgnoreCase("color")) {
                        previewText.setText(style.getText(), TextView.BufferType.SPANNABLE);
                        previewText.setTypeface(AppUtils.typeface);
                    }

                    // A gradient switches useSolidColor off so save reports "gradient", and
                    // installs the stored shader only when there is one.
                    if (style.getPatternType().equalsIgnoreCase("gradient")) {
                        useSolidColor = false;
                        if (style.getShader() != null) {
                            previewText.getPaint().setShader(style.getShader());
                            previewText.setTypeface(AppUtils.typeface);

                        }
                    }

                    break;
                case 2:
                    operation = 2;
                    // Stored image index of the layer.
                    int pos = style.getImageIndex();
                    // Save sends imagePosition minus one, so a later save reports this pattern.
                    imagePosition = pos + 1;
                  // Stored indexes are resolved through the patterns_array resource; an index
                  // outside it makes getPatternResId return -1.
                  int  resId = getPatternResId(pos);
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
                    // The bitmap is tiled in both directions so text of any size is covered.
                    BitmapShader bShader = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

                    previewText.getPaint().setShader(bShader);
                    // Plain text is set under the image fill, dropping spans from an earlier
                    // pattern.
                    previewText.setText(text);

                    previewText.setTypeface(AppUtils.typeface);
                    break;
                default:
                    // Solid mode clears any shader before applying the color, since a Paint shader
                    // would otherwise override the text color.
                    operation = 0;
                    previewText.getPaint().setShader(null);
                    previewText.setText(text, TextView.BufferType.NORMAL);
                    // Only solid mode copies the stored text color into the text channels; pattern
                    // and image modes keep the current ones.
                    textArgbValue = style.getTextColor();
                    textRed = Color.red(textArgbValue);
                    textBlue = Color.blue(textArgbValue);
                    textGreen = Color.green(textArgbValue);
                    textAlpha = Color.alpha(textArgbValue);
                    previewText.setTextColor(textArgbValue);

                    previewText.setTypeface(AppUtils.typeface);
                    break;
            }
        } else {
            // A layer with no saved style shows no shadow and no stroke, so save gives it none.
            shadowAlpha = 0;
            strokeWidth = 0;
        }

        // Forces a redraw so stroke and shader changes made on the Paint show up.
        previewText.invalidate();
    }

    /**
     * Leaves pattern or image mode: removes the Paint shader and, for a color pattern, replaces
     * the spanned text with the plain text. refreshTextControls and refreshColorControls call it
     * on tab 0, so any text-color refresh ends a pattern or image fill.
     */
    private void resetPreview() {
        if (operation == 1) {
            previewText.getPaint().setShader(null);
            previewText.setText(text, TextView.BufferType.NORMAL);
        } else if (operation == 2) {
            previewText.getPaint().setShader(null);
        }
        operation = 0;
    }

    // Helper to map pattern index to drawable resource id
    private int getPatternResId(int index) {
        // Reads the resource id at index from the patterns_array typed array and returns -1 for an
        // index outside it; the finally block recycles the array on both paths, as TypedArray
        // requires.
        TypedArray patterns = getResources().obtainTypedArray(R.array.patterns_array);
        try {
            if (index >= 0 && index < patterns.length()) return patterns.getResourceId(index, -1);
        } finally {
            patterns.recycle();
        }
        return -1;
    }

    // Helper to map image index to drawable resource id
    private int getImageResId(int index) {
        // Fixed table of 56 resource ids chosen by image index; an index outside 0..55 returns the
        // last entry of the table.
        int[] imageIds = new int[]{
                2131230978, 2131230979, 2131230980, 2131230981, 2131230982, 2131230983, 2131230984, 2131230985,
                2131230986, 2131230987, 2131230988, 2131230989, 2131230990, 2131230991, 2131230992, 2131230993,
                2131230994, 2131230995, 2131230996, 2131230997, 2131230998, 2131230999, 2131231000, 2131231001,
                2131231002, 2131231003, 2131231004, 2131231005, 2131231006, 2131231007, 2131231008, 2131231009,
                2131231010, 2131231011, 2131231012, 2131231013, 2131231014, 2131231015, 2131231016, 2131231017,
                2131231018, 2131231019, 2131231020, 2131231021, 2131231022, 2131231023, 2131231024, 2131231025,
                2131231026, 2131231027, 2131231028, 2131231029, 2131231030, 2131231031, 2131231032, 2131231033
        };
        if (index >= 0 && index < imageIds.length) return imageIds[index];
        return 2131231033;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is locked before the activity is created.
        AppUtils.lockOrientation(this);
        super.onCreate(savedInstanceState);
        // supportRequestWindowFeature must run before setContentView, which the platform enforces.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_color);

        AdManager.loadInterstitial(this);
        AppUtils.setupDialogWindow(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // typeface must be set before initViews, which applies it to the preview.
        typeface = ((app.util.TextStyle) AppUtils.items.get(AppUtils.pendingStyle)).getTypeface();

        // initViews creates the preview background and the shadow, padding, stroke and spinner
        // controls; the seek setups, refreshes and swatches that follow depend on those views.
        initViews();
        setupRedSeek();
        setupGreenSeek();
        setupBlueSeek();
        setupAlphaSeek();
        registerLaunchers();

        RecyclerView swatchRecycler = findViewById(2131296826);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // The palette is loaded before applySwatch(0), which copies its first color into the text
        // channels because selectedTab is still 0.
        swatchColors = getResources().getIntArray(2130903042);
        previewText.setTextColor(swatchColors[0]);
        applySwatch(0);

        bindRedListeners();
        bindGreenListeners();
        bindBlueListeners();
        bindAlphaListeners();
        bindPaddingXListeners();
        bindCornerListeners();
        bindPaddingYListeners();

        // These refreshes run with selectedTab 0, so they push the text color and plain text to
        // the preview; refreshPaddingControls does nothing outside tab 1.
        refreshTextControls();
        refreshColorControls();
        refreshPaddingControls();
        bindShadowListeners();

        // The adapter reports taps back to onColorSelected through setListener.
        swatchAdapter = new ColorAdapter(this, swatchColors);
        swatchAdapter.setListener(this);
        swatchRecycler.setAdapter(swatchAdapter);
        swatchRecycler.setLayoutManager(manager);

        // Started last so the preset is loaded after every view and listener exists.
        refreshTimer.start();
        registerBackHandler();
    }

    private void initViews() {
        Button cancel = findViewById(R.id.cancel_btn);
        Button save = findViewById(R.id.save_btn);
        previewText = findViewById(R.id.previewText);

        // The text extra is read once and kept in text for every later reset of the preview.
        if (getIntent().getStringExtra("text") != null) {
            text = getIntent().getStringExtra("text");
            previewText.setText(text);
        }
        previewText.setTypeface(typeface);

        valueRed = findViewById(R.id.txt_value_red);
        redDown = findViewById(2131297060);
        redUp = findViewById(2131297064);
        greenDown = findViewById(2131297042);
        greenUp = findViewById(2131297046);
        valueGreen = findViewById(R.id.txt_value_green);
        blueDown = findViewById(2131297032);
        blueUp = findViewById(2131297036);
        valueBlue = findViewById(R.id.txt_value_blue);
        alphaDown = findViewById(2131297024);
        alphaUp = findViewById(2131297028);
        valueAlpha = findViewById(R.id.txt_value_alpha);
        labelPaddingX = findViewById(2131297015);
        paddingXDown = findViewById(2131297051);
        paddingXUp = findViewById(2131297052);
        labelPaddingY = findViewById(2131297011);
        paddingYDown = findViewById(2131297050);
        paddingYUp = findViewById(2131297049);
        labelRadius = findViewById(2131297006);
        cornerDown = findViewById(2131297038);
        cornerUp = findViewById(2131297037);
        shadowRadiusDown = findViewById(2131297047);
        shadowRadiusUp = findViewById(2131297048);
        shadowOffsetUp = findViewById(2131297053);
        shadowOffsetDown = findViewById(2131297054);
        shadowYUp = findViewById(2131297055);
        shadowYDown = findViewById(2131297056);
        patternButton = findViewById(R.id.patternButton);
        imagePatternButton = findViewById(R.id.imagePatternButton);

        strokeWidthSeek = findViewById(R.id.txt_stroke_size);
        strokeWidthSeek.setMax(75f);
        strokeWidthSeek.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // During a drag the preview is redrawn only at multiples of 5, such as 10 and 15
                // but not 12; the release below applies the exact width.
                strokeWidth = seekParams.progress;
                if (strokeWidth % 5 == 0) {
                    previewText.setStrokeWidth(strokeWidth);
                    previewText.setStrokeColor(strokeColor);
                    refreshTextControls();
                    previewText.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // On release the exact width and strokeColor are applied and the plain text is set
                // again, which drops any spanned pattern text.
                previewText.setStrokeWidth(strokeWidth);
                previewText.setStrokeColor(strokeColor);
                previewText.setText(text);
                refreshTextControls();
                previewText.invalidate();
            }
        });

        patternButton.setOnClickListener(this::openPatternPicker);
        imagePatternButton.setOnClickListener(v -> openImagePicker(v));

        save.setOnClickListener(v -> saveAndFinish(v));
        cancel.setOnClickListener(v -> cancelEdit(v));

        // Shows or hides the RGB panel through toggleLayoutVisibility; on the text tab it can only
        // show it.
        Button colorToggleButton = findViewById(2131296396);
        LinearLayout colorControlsLayout = findViewById(2131296670);
        colorToggleButton.setOnClickListener(v -> toggleLayoutVisibility(colorControlsLayout, v));

        paddingLayout = findViewById(2131296651);
        LinearLayout shadowLayout = findViewById(2131296652);
        paddingYSeek = findViewById(2131296848);
        paddingXSeek = findViewById(2131296850);
        radiusSeek = findViewById(2131296849);

        shadowYSeek = findViewById(R.id.txt_shadow_y);
        shadowYSeek.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (selectedTab == 2) {
                    shadowOffsetY = seekParams.progress;
                    shadowDx = shadowOffsetX - 42;
                    shadowDy = shadowOffsetY - 32;
                    shadowAlpha = 255;
                    previewText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowArgb());
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        shadowOffsetSeek = findViewById(R.id.txt_shadow_offset);
        shadowOffsetSeek.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (selectedTab == 2) {
                    shadowOffsetX = seekParams.progress;
                    shadowDx = shadowOffsetX - 42;
                    shadowDy = shadowOffsetY - 32;
                    previewText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowArgb());
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        shadowRadiusSeek = findViewById(R.id.txt_shadow_radius);
        shadowRadiusSeek.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (selectedTab == 2) {
                    // The radius is the blur passed to setShadowLayer; offsets are recomputed so
                    // they match the stored positions.
                    shadowRadius = seekParams.progress;
                    shadowDx = shadowOffsetX - 42;
                    shadowDy = shadowOffsetY - 32;
                    previewText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowArgb());
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        // The background drawable is built from the static values before any refresh recolors it;
        // with the default channels bgArgb is fully transparent.
        previewBackground = new GradientDrawable();
        previewBackground.setShape(GradientDrawable.RECTANGLE);
        previewBackground.setColor(bgArgb());
        previewText.setPadding(paddingX, paddingY, paddingX, paddingY);
        previewBackground.setCornerRadius(cornerRadius);
        previewText.setBackgroundDrawable(previewBackground);

        paddingYSeek.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // paddingY feeds top and bottom, while paddingX stays on left and right.
                if (selectedTab == 1) {
                    paddingY = seekParams.progress;
                    previewText.setPadding(paddingX, paddingY, paddingX, paddingY);
                    labelPaddingY.setText(getString(R.string.txt_height));
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        radiusSeek.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (selectedTab == 1) {
                    // Radius changes only the drawable; the preview padding stays as it is.
                    cornerRadius = seekParams.progress;
                    previewBackground.setCornerRadius(cornerRadius);
                    labelRadius.setText(getString(R.string.txt_radius));
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        paddingXSeek.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (selectedTab == 1) {
                    paddingX = seekParams.progress;
                    previewText.setPadding(paddingX, paddingY, paddingX, paddingY);
                    labelPaddingX.setText(getString(R.string.txt_width));
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // On release the background color is reapplied from the channels.
                if (selectedTab == 1) {
                    previewBackground.setColor(bgArgb());
                }
            }
        });

        tabSpinner = findViewById(2131296912);
        tabSpinner.setSpinnerEventsListener(this);
        // Item positions become selectedTab: 0 text, 1 background, 2 shadow, 3 stroke, so
        // reordering this list changes every branch that tests selectedTab.
        List<String> tabs = new ArrayList<>();
        tabs.add("Text Color");
        tabs.add("Background Color");
        tabs.add("Shadow Color");
        tabs.add("Stroke Color");
        ArrayAdapter<String> tabAdapter = new ArrayAdapter<>(this, 2131492918, tabs);
        tabAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tabSpinner.setAdapter(tabAdapter);

        LinearLayout strokeLayout = findViewById(2131296653);
        tabSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // selectedTab is set first because the refresh calls at the end branch on it.
                selectedTab = position;
                if (position == 1) {
                    colorToggleButton.setVisibility(View.VISIBLE);
                    patternButton.setVisibility(View.GONE);
                    imagePatternButton.setVisibility(View.GONE);
                    paddingLayout.setVisibility(View.VISIBLE);
                    shadowLayout.setVisibility(View.GONE);
                    strokeLayout.setVisibility(View.GONE);
                    labelPaddingX.setText(getString(R.string.txt_width));
                    // Each seek is moved to the stored value and then given its max: 90 for both
                    // paddings and 100 for the radius.
                    paddingXSeek.setProgress(paddingX);
                    paddingXSeek.setMax(90f);
                    labelPaddingY.setText(getString(R.string.txt_height));
                    paddingYSeek.setProgress(paddingY);
                    paddingYSeek.setMax(90f);
                    labelRadius.setText(getString(R.string.txt_radius));
                    radiusSeek.setProgress(cornerRadius);
                    radiusSeek.setMax(100f);
                    // Opening the background tab sets its alpha to 100 of 255 each time, replacing
                    // any loaded or chosen background alpha.
                    bgAlpha = 100;
                    colorControlsLayout.setVisibility(View.GONE);
                    refreshPaddingControls();
                } else if (position == 2) {
                    colorToggleButton.setVisibility(View.VISIBLE);
                    patternButton.setVisibility(View.GONE);
                    imagePatternButton.setVisibility(View.GONE);
                    shadowLayout.setVisibility(View.VISIBLE);
                    paddingLayout.setVisibility(View.GONE);
                    // Shadow seeks show the raw positions, not the pixel offsets derived from
                    // them.
                    shadowRadiusSeek.setProgress(shadowRadius);
                    shadowOffsetSeek.setProgress(shadowOffsetX);
                    shadowYSeek.setProgress(shadowOffsetY);
                    strokeLayout.setVisibility(View.GONE);
                    colorControlsLayout.setVisibility(View.GONE);
                    refreshPaddingControls();
                } else if (position == 3) {
                    // The stroke tab shows the width seek and the RGB panel; the pattern buttons
                    // are hidden on every tab but text.
                    strokeWidthSeek.setProgress(strokeWidth);
                    paddingLayout.setVisibility(View.GONE);
                    strokeLayout.setVisibility(View.VISIBLE);
                    patternButton.setVisibility(View.GONE);
                    imagePatternButton.setVisibility(View.GONE);
                    shadowLayout.setVisibility(View.GONE);
                    colorControlsLayout.setVisibility(View.VISIBLE);
                } else {
                    // The text tab brings back the pattern and image buttons and hides the box,
                    // shadow and stroke panels.
                    colorToggleButton.setVisibility(View.GONE);
                    paddingLayout.setVisibility(View.GONE);
                    strokeLayout.setVisibility(View.GONE);
                    patternButton.setVisibility(View.VISIBLE);
                    imagePatternButton.setVisibility(View.VISIBLE);
                    colorControlsLayout.setVisibility(View.VISIBLE);
                    shadowLayout.setVisibility(View.GONE);
                }
                // Both refreshes load the chosen target's channels into the shared RGB and alpha
                // controls; on tab 0 this also ends any pattern or image fill through
                // resetPreview.
                refreshTextControls();
                refreshColorControls();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Sends the plain text to ColorPatterns; its result returns through onPatternPicked.
     */
    private void openPatternPicker(View view) {
        Intent intent = new Intent(ColorActivity.this, ColorPatterns.class);
        intent.putExtra("text", text);
        patternPickerLauncher.launch(intent);
    }

    /**
     * Sends the plain text to ImagePatternActivity; its result returns through onImagePicked.
     */
    private void openImagePicker(View view) {
        Intent intent = new Intent(ColorActivity.this, ImagePatternActivity.class);
        intent.putExtra("text", text);
        imagePickerLauncher.launch(intent);
    }

    /**
     * Builds the result intent. Only one fill extra is added, chosen by operation: colorCode for
     * 0, key for 1, position for 2; the remaining extras are added in every mode.
     */
    private void saveAndFinish(View view) {
        Intent intent = new Intent();

        if (operation == 0) {
            intent.putExtra("colorCode", textArgb());

        }
        if (operation == 1) {
            intent.putExtra("key", useSolidColor ? "color" : "gradient");

        }
        if (operation == 2) {
            intent.putExtra("position", imagePosition - 1);

        }

        // Offsets are recomputed from the seek positions so the saved values match the controls;
        // the defaults 39 and 36 give shadowX -3 and shadowY 4.
        shadowDx = shadowOffsetX - 42;
        shadowDy = shadowOffsetY - 32;
        intent.putExtra("width", paddingX);
        intent.putExtra("height", paddingY);
        intent.putExtra("radius", cornerRadius);
        // bgArgb and shadowArgb also refresh their cached fields as they are packed.
        intent.putExtra("bgcolor", bgArgb());
        intent.putExtra("shadowX", shadowDx);
        intent.putExtra("shadowY", shadowDy);
        intent.putExtra("shadowRadius", shadowRadius);
        intent.putExtra("shadowColor", shadowArgb());


        intent.putExtra("operation", operation);

        intent.putExtra("strokeColor", strokeArgb());
        intent.putExtra("strokeWidth", strokeWidth);

        // setResult must come before finish for the caller to receive these extras.
        setResult(RESULT_OK, intent);


        AdManager.showInterstitialEvery5(this);

        finish();
    }


    /**
     * Finishes with RESULT_CANCELED and an empty intent; edits already written to the static
     * fields are not rolled back.
     */
    private void cancelEdit(View view) {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Public form of cancelEdit, used by the back handler.
     */
    public void closeWithoutSaving() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * AndroidX requires registerForActivityResult to be called before the activity is started,
     * which is why onCreate calls this.
     */
    private void registerLaunchers() {
        imagePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onImagePicked);
        patternPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onPatternPicked);
    }

    /**
     * Back is handled like Cancel; the callback is tied to this activity's lifecycle and enabled
     * from the start.
     */
    private void registerBackHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                closeWithoutSaving();
            }
        });
    }

    /**
     * A non-OK result or missing data leaves the preview unchanged; a missing position extra
     * defaults to 0.
     */
    private void onImagePicked(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                operation = 2;
                imagePosition = data.getIntExtra("position", 0);
                int resId = getImageResId(imagePosition);
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
                // The image is tiled in both directions so the fill covers text of any size.
                shader = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                previewText.getPaint().setShader(shader);
                // Setting the text again as a String drops spans left by a color pattern.
                previewText.setText(previewText.getText().toString());
                previewText.setTypeface(typeface);
            }
        }
    }

    /**
     * A non-OK result or missing data leaves the preview unchanged; otherwise the mode becomes
     * pattern.
     */
    private void onPatternPicked(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                operation = 1;
                String key = data.getStringExtra("key");
                if (key != null) {
                    // The color pattern removes any shader and shows the spanned text held by
                    // ColorPatterns, keeping it in patternText.
                    if (key.equalsIgnoreCase("color")) {
                        useSolidColor = true;
                        previewText.getPaint().setShader(null);
                        patternText = ColorPatterns.getSpannedText();
                        previewText.setText(patternText, TextView.BufferType.SPANNABLE);
                        previewText.setTypeface(typeface);
                    } else if (ColorPatterns.getShader() != null) {
                        useSolidColor = false;
                        shadowDx = shadowOffsetX - 42;
                        shadowDy = shadowOffsetY - 32;
                        // The shadow layer is cleared, then set again from the current positions
                        // and color once the shader is installed.
                        previewText.getPaint().clearShadowLayer();
                        patternShader = ColorPatterns.getShader();
                        previewText.getPaint().setShader(patternShader);
                        previewText.setTypeface(typeface);
                        shadowDx = shadowOffsetX - 42;
                        shadowDy = shadowOffsetY - 32;
                        previewText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowArgb());
                    }
                }
            }
        }
    }

    @Override
    public void onColorSelected(ColorAdapter.ColorViewHolder holder, int position) {
        int previous = selectedSwatch;
        selectedSwatch = position;
        // -1 means there was no previous selection, so only the new row is redrawn.
        if (previous != -1) {
            swatchAdapter.notifyItemChanged(previous);
        }
        swatchAdapter.notifyItemChanged(selectedSwatch);
        // A text swatch leaves pattern or image mode before its color is applied; the other
        // targets keep the fill.
        if (selectedTab == 0) {
            resetPreview();
        }
        // applySwatch writes the color into the current target; refreshTextControls then pushes it
        // to the preview and the controls.
        applySwatch(position);
        refreshTextControls();
    }

    /**
     * On the text tab the panel can only be shown; on the other tabs each press flips it between
     * visible and gone.
     */
    private void toggleLayoutVisibility(LinearLayout layout, View view) {
        if (selectedTab == 0) {
            layout.setVisibility(View.VISIBLE);

        } else {

            if (layout.getVisibility() == View.VISIBLE) {
                layout.setVisibility(View.GONE);
            } else {
                layout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSpinnerOpened() {
        // Swaps the spinner background between two drawables while its list is open and after it
        // closes.
        tabSpinner.setBackgroundResource(2131231406);
    }

    @Override
    public void onSpinnerClosed() {
        tabSpinner.setBackgroundResource(2131231405);
    }

    /**
     * Restores the static edit values for a new edit. Text alpha and the stroke channels and alpha
     * keep their current values, and the stroke color, stroke width and cached shadow color are
     * set to 0.
     */
    public static void resetValues() {
        textArgbValue = Color.BLACK;
        textRed = 0;
        textGreen = 0;
        textBlue = 0;
        paddingX = 5;
        paddingY = 5;
        cornerRadius = 5;
        bgRed = 0;
        bgBlue = 0;
        bgGreen = 255;
        bgAlpha = 0;
        bgArgbValue = Color.WHITE;
        shadowRed = 0;
        shadowBlue = 0;
        shadowGreen = 0;
        shadowAlpha = 0;
        shadowOffsetX = 39;
        shadowOffsetY = 36;
        shadowRadius = 1;
        shadowDx = 0;
        shadowDy = 0;
        shadowArgbValue = 0;
        strokeColor = 0;
        strokeWidth = 0;
    }

    /** One step of a 0..255 channel; a step that would leave the range keeps the value. */
    private static int stepChannel(int value, int step) {
        // A step of 1 from 10 gives 11, while 255 with step 1 stays 255 and 0 with step -1 stays
        // 0.
        int next = value + step;
        return next < 0 || next > 255 ? value : next;
    }

    /**
     * One click steps red of the current target by 1. The background channel rises only while
     * below 100; shadow, stroke and text stop at 255.
     */
    private void redUp(View v) {

        if (selectedTab == 1) {
            if (bgRed >= 0 && bgRed < 100) {
                bgRed = bgRed + 1;
            }
        } else if (selectedTab == 2) {
            shadowRed = stepChannel(shadowRed, 1);
        } else if (selectedTab == 3) {
            strokeRed = stepChannel(strokeRed, 1);
        } else {
            if (textRed >= 0 && textRed < 255) {
                textRed = textRed + 1;
            }
        }
        refreshTextControls();
    }

    /**
     * One click lowers red of the current target by 1, stopping at 0 for every target.
     */
    private void redDown(View v) {

        if (selectedTab == 1) {
            if (bgRed > 0 && bgRed <= 255) {
                bgRed = bgRed - 1;
            }
        } else if (selectedTab == 2) {
            shadowRed = stepChannel(shadowRed, -1);
        } else if (selectedTab == 3) {
            strokeRed = stepChannel(strokeRed, -1);
        } else {
            if (textRed > 0 && textRed <= 255) {
                textRed = textRed - 1;
            }
        }
        refreshTextControls();
    }

    /**
     * Each ACTION_MOVE while the finger is on the button steps the value once, so a drag repeats
     * the step. Only the moves are consumed: down and up reach the view, so a tap clicks once.
     */
    private boolean redUpTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (selectedTab == 1) {
                if (bgRed >= 0 && bgRed < 100) {
                    bgRed = bgRed + 1;
                }
            } else if (selectedTab == 2) {
                shadowRed = stepChannel(shadowRed, 1);
            } else if (selectedTab == 3) {
                strokeRed = stepChannel(strokeRed, 1);
            } else {
                if (textRed >= 0 && textRed < 255) {
                    textRed = textRed + 1;
                }
            }
            refreshTextControls();

        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Same drag-repeat rule as redUpTouch, stepping red down and stopping at 0.
     */
    private boolean redDownTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (selectedTab == 1) {
                if (bgRed > 0 && bgRed <= 255) {
                    bgRed = bgRed - 1;
                }
            } else if (selectedTab == 2) {
                shadowRed = stepChannel(shadowRed, -1);
            } else if (selectedTab == 3) {
                strokeRed = stepChannel(strokeRed, -1);
            } else {
                if (textRed > 0 && textRed <= 255) {
                    textRed = textRed - 1;
                }
            }
            refreshTextControls();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Alpha steps refresh through refreshColorControls, which also updates the alpha seek and
     * label; every target stops at 255.
     */
    private void alphaUp(View v) {

        if (selectedTab == 1) {
            if (bgAlpha >= 0 && bgAlpha < 255) {
                bgAlpha = bgAlpha + 1;
            }
        } else if (selectedTab == 2) {
            if (shadowAlpha >= 0 && shadowAlpha < 255) {
                shadowAlpha = shadowAlpha + 1;
            }
        } else if (selectedTab == 3) {
            strokeAlpha = stepChannel(strokeAlpha, 1);
        } else {
            if (textAlpha >= 0 && textAlpha < 255) {
                textAlpha = textAlpha + 1;
            }
        }
        refreshColorControls();
    }

    /**
     * Lowers the current target's alpha by 1, stopping at 0.
     */
    private void alphaDown(View v) {

        if (selectedTab == 1) {
            if (bgAlpha > 0 && bgAlpha <= 255) {
                bgAlpha = bgAlpha - 1;
            }
        } else if (selectedTab == 2) {
            if (shadowAlpha > 0 && shadowAlpha <= 255) {
                shadowAlpha = shadowAlpha - 1;
            }
        } else if (selectedTab == 3) {
            strokeAlpha = stepChannel(strokeAlpha, -1);
        } else {
            if (textAlpha > 0 && textAlpha <= 255) {
                textAlpha = textAlpha - 1;
            }
        }
        refreshColorControls();
    }

    /**
     * Drag-repeat form of alphaUp: each move steps once and is consumed.
     */
    private boolean alphaUpTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (selectedTab == 1) {
                if (bgAlpha >= 0 && bgAlpha < 255) {
                    bgAlpha = bgAlpha + 1;
                }
            } else if (selectedTab == 2) {
                if (shadowAlpha >= 0 && shadowAlpha < 255) {
                    shadowAlpha = shadowAlpha + 1;
                }
            } else if (selectedTab == 3) {
                strokeAlpha = stepChannel(strokeAlpha, 1);
            } else {
                if (textAlpha >= 0 && textAlpha < 255) {
                    textAlpha = textAlpha + 1;
                }
            }
            refreshColorControls();

        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Drag-repeat form of alphaDown.
     */
    private boolean alphaDownTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (selectedTab == 1) {
                if (bgAlpha > 0 && bgAlpha <= 255) {
                    bgAlpha = bgAlpha - 1;
                }
            } else if (selectedTab == 2) {
                if (shadowAlpha > 0 && shadowAlpha <= 255) {
                    shadowAlpha = shadowAlpha - 1;
                }
            } else if (selectedTab == 3) {
                strokeAlpha = stepChannel(strokeAlpha, -1);
            } else {
                if (textAlpha > 0 && textAlpha <= 255) {
                    textAlpha = textAlpha - 1;
                }
            }
            refreshColorControls();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Steps blue of the current target by 1; the background channel rises only while below 100,
     * the others stop at 255.
     */
    private void blueUp(View v) {

        if (selectedTab == 1) {
            if (bgBlue >= 0 && bgBlue < 100) {
                bgBlue = bgBlue + 1;
            }
        } else if (selectedTab == 2) {
            shadowBlue = stepChannel(shadowBlue, 1);
        } else if (selectedTab == 3) {
            strokeBlue = stepChannel(strokeBlue, 1);
        } else {
            if (textBlue >= 0 && textBlue < 255) {
                textBlue = textBlue + 1;
            }
        }
        refreshTextControls();
    }

    /**
     * Lowers blue of the current target by 1, stopping at 0.
     */
    private void blueDown(View v) {

        if (selectedTab == 1) {
            if (bgBlue > 0 && bgBlue <= 255) {
                bgBlue = bgBlue - 1;
            }
        } else if (selectedTab == 2) {
            shadowBlue = stepChannel(shadowBlue, -1);
        } else if (selectedTab == 3) {
            strokeBlue = stepChannel(strokeBlue, -1);
        } else {
            if (textBlue > 0 && textBlue <= 255) {
                textBlue = textBlue - 1;
            }
        }
        refreshTextControls();
    }

    /**
     * Drag-repeat form of blueUp: each move steps once and is consumed.
     */
    private boolean blueUpTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (selectedTab == 1) {
                if (bgBlue >= 0 && bgBlue < 100) {
                    bgBlue = bgBlue + 1;
                }
            } else if (selectedTab == 2) {
                shadowBlue = stepChannel(shadowBlue, 1);
            } else if (selectedTab == 3) {
                strokeBlue = stepChannel(strokeBlue, 1);
            } else {
                if (textBlue >= 0 && textBlue < 255) {
                    textBlue = textBlue + 1;
                }
            }
            refreshTextControls();

        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Drag-repeat form of blueDown.
     */
    private boolean blueDownTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (selectedTab == 1) {
                if (bgBlue > 0 && bgBlue <= 255) {
                    bgBlue = bgBlue - 1;
                }
            } else if (selectedTab == 2) {
                shadowBlue = stepChannel(shadowBlue, -1);
            } else if (selectedTab == 3) {
                strokeBlue = stepChannel(strokeBlue, -1);
            } else {
                if (textBlue > 0 && textBlue <= 255) {
                    textBlue = textBlue - 1;
                }
            }
            refreshTextControls();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Corner radius steps within 0..100, and the controls refresh only when the value changed.
     */
    private void cornerUp(View v) {

        if (cornerRadius >= 0 && cornerRadius < 100) {
            cornerRadius = cornerRadius + 1;
            refreshPaddingControls();
        }

    }

    private void cornerDown(View v) {

        if (cornerRadius > 0 && cornerRadius <= 100) {
            cornerRadius = cornerRadius - 1;
            refreshPaddingControls();
        }
    }

    /**
     * Drag-repeat form of cornerUp.
     */
    private boolean cornerUpTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (cornerRadius >= 0 && cornerRadius < 100) {
                cornerRadius = cornerRadius + 1;
                refreshPaddingControls();
            }

        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Acts only on tab 1: writes the labels and moves the three seeks to the stored padding and
     * radius; on other tabs the values change without any visible update.
     */
    private void refreshPaddingControls() {

        if (selectedTab == 1) {

            labelPaddingX.setText(getString(R.string.txt_width));
            paddingXSeek.setProgress(paddingX);

            labelPaddingY.setText(getString(R.string.txt_height));
            paddingYSeek.setProgress(paddingY);

            labelRadius.setText(getString(R.string.txt_radius));
            radiusSeek.setProgress(cornerRadius);


            paddingXSeek.setProgress(paddingX);
            radiusSeek.setProgress(cornerRadius);
            paddingYSeek.setProgress(paddingY);
        }

    }

    /**
     * Drag-repeat form of cornerDown.
     */
    private boolean cornerDownTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (cornerRadius > 0 && cornerRadius <= 100) {
                cornerRadius = cornerRadius - 1;
                refreshPaddingControls();
            }
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Steps green of the current target by 1; the background channel rises only while below 100,
     * the others stop at 255.
     */
    private void greenUp(View v) {

        if (selectedTab == 1) {
            if (bgGreen >= 0 && bgGreen < 100) {
                bgGreen = bgGreen + 1;
            }
        } else if (selectedTab == 2) {
            shadowGreen = stepChannel(shadowGreen, 1);
        } else if (selectedTab == 3) {
            strokeGreen = stepChannel(strokeGreen, 1);
        } else {
            if (textGreen >= 0 && textGreen < 255) {
                textGreen = textGreen + 1;
            }
        }
        refreshTextControls();
    }

    /**
     * Lowers green of the current target by 1, stopping at 0.
     */
    private void greenDown(View v) {

        if (selectedTab == 1) {
            if (bgGreen > 0 && bgGreen <= 255) {
                bgGreen = bgGreen - 1;
            }
        } else if (selectedTab == 2) {
            shadowGreen = stepChannel(shadowGreen, -1);
        } else if (selectedTab == 3) {
            strokeGreen = stepChannel(strokeGreen, -1);
        } else {
            if (textGreen > 0 && textGreen <= 255) {
                textGreen = textGreen - 1;
            }
        }
        refreshTextControls();
    }

    /**
     * Drag-repeat form of greenUp.
     */
    private boolean greenUpTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (selectedTab == 1) {
                if (bgGreen >= 0 && bgGreen < 100) {
                    bgGreen = bgGreen + 1;
                }
            } else if (selectedTab == 2) {
                shadowGreen = stepChannel(shadowGreen, 1);
            } else if (selectedTab == 3) {
                strokeGreen = stepChannel(strokeGreen, 1);
            } else {
                if (textGreen >= 0 && textGreen < 255) {
                    textGreen = textGreen + 1;
                }
            }
            refreshTextControls();

        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Drag-repeat form of greenDown.
     */
    private boolean greenDownTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (selectedTab == 1) {
                if (bgGreen > 0 && bgGreen <= 255) {
                    bgGreen = bgGreen - 1;
                }
            } else if (selectedTab == 2) {
                shadowGreen = stepChannel(shadowGreen, -1);
            } else if (selectedTab == 3) {
                strokeGreen = stepChannel(strokeGreen, -1);
            } else {
                if (textGreen > 0 && textGreen <= 255) {
                    textGreen = textGreen - 1;
                }
            }
            refreshTextControls();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Vertical padding steps within 0..100 and refreshes only when changed.
     */
    private void paddingYUp(View v) {

        if (paddingY >= 0 && paddingY < 100) {
            paddingY = paddingY + 1;
            refreshPaddingControls();
        }
    }

    private void paddingYDown(View v) {

        if (paddingY > 0 && paddingY <= 100) {
            paddingY = paddingY - 1;
            refreshPaddingControls();
        }
    }

    /**
     * Drag-repeat form of paddingYUp.
     */
    private boolean paddingYUpTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (paddingY >= 0 && paddingY < 100) {
                paddingY = paddingY + 1;
                refreshPaddingControls();
            }

        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Drag-repeat form of paddingYDown.
     */
    private boolean paddingYDownTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (paddingY > 0 && paddingY <= 100) {
                paddingY = paddingY - 1;
                refreshPaddingControls();
            }
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Horizontal padding steps within 0..100 and refreshes only when changed.
     */
    private void paddingXUp(View v) {

        if (paddingX >= 0 && paddingX < 100) {
            paddingX = paddingX + 1;
            refreshPaddingControls();
        }

    }

    private void paddingXDown(View v) {

        if (paddingX > 0 && paddingX <= 100) {
            paddingX = paddingX - 1;
            refreshPaddingControls();
        }

    }

    /**
     * Drag-repeat form of paddingXUp.
     */
    private boolean paddingXUpTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (paddingX >= 0 && paddingX < 100) {
                paddingX = paddingX + 1;
                refreshPaddingControls();
            }

        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Drag-repeat form of paddingXDown.
     */
    private boolean paddingXDownTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (paddingX > 0 && paddingX <= 100) {
                paddingX = paddingX - 1;
                refreshPaddingControls();
            }
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Click handlers give one step per tap; the touch handlers return true only for moves, so the
     * click still fires on release.
     */
    private void bindRedListeners() {
        redUp.setOnClickListener(this::redUp);
        redDown.setOnClickListener(this::redDown);
        redUp.setOnTouchListener(this::redUpTouch);
        redDown.setOnTouchListener(this::redDownTouch);
    }

    private void bindAlphaListeners() {
        alphaUp.setOnClickListener(this::alphaUp);
        alphaDown.setOnClickListener(this::alphaDown);
        alphaUp.setOnTouchListener(this::alphaUpTouch);
        alphaDown.setOnTouchListener(this::alphaDownTouch);
    }

    private void bindBlueListeners() {
        blueUp.setOnClickListener(this::blueUp);
        blueDown.setOnClickListener(this::blueDown);
        blueUp.setOnTouchListener(this::blueUpTouch);
        blueDown.setOnTouchListener(this::blueDownTouch);
    }

    private void bindCornerListeners() {
        cornerUp.setOnClickListener(this::cornerUp);
        cornerDown.setOnClickListener(this::cornerDown);
        cornerUp.setOnTouchListener(this::cornerUpTouch);
        cornerDown.setOnTouchListener(this::cornerDownTouch);
    }

    private void bindGreenListeners() {
        greenUp.setOnClickListener(this::greenUp);
        greenDown.setOnClickListener(this::greenDown);
        greenUp.setOnTouchListener(this::greenUpTouch);
        greenDown.setOnTouchListener(this::greenDownTouch);
    }

    private void bindPaddingYListeners() {
        paddingYUp.setOnClickListener(this::paddingYUp);
        paddingYDown.setOnClickListener(this::paddingYDown);
        paddingYUp.setOnTouchListener(this::paddingYUpTouch);
        paddingYDown.setOnTouchListener(this::paddingYDownTouch);
    }

    private void bindPaddingXListeners() {
        paddingXUp.setOnClickListener(this::paddingXUp);
        paddingXDown.setOnClickListener(this::paddingXDown);
        paddingXUp.setOnTouchListener(this::paddingXUpTouch);
       paddingXDown.setOnTouchListener(this::paddingXDownTouch);
    }

    /**
     * The alpha seek writes the current target's alpha and refreshes through refreshColorControls;
     * its max is 255.
     */
    private void setupAlphaSeek() {
        alphaSeek = findViewById(R.id.txt_alpha);
        alphaSeek.setMax(255f);
        alphaSeek.setOnSeekChangeListener(new OnSeekChangeListener() {
            int seekValue = 0;

            @Override
            public void onSeeking(SeekParams seekParams) {
                seekValue = seekParams.progress;
                if (selectedTab == 1) {
                    bgAlpha = seekValue;
                } else if (selectedTab == 2) {
                    shadowAlpha = seekValue;
                } else if (selectedTab == 3) {
                    strokeAlpha = seekValue;
                } else {
                    textAlpha = seekValue;
                }
                refreshColorControls();
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
    }

    /**
     * Steps the Y seek position within 0..76, i.e. dy -32..44, and reapplies the shadow and seeks.
     */
    private void shadowYUp(View v) {
        if (shadowOffsetY >= 0 && shadowOffsetY < 76) {
            shadowOffsetY = shadowOffsetY + 1;
            refreshShadowControls();
        }
    }

    private void shadowYDown(View v) {
        if (shadowOffsetY > 0 && shadowOffsetY <= 76) {
            shadowOffsetY = shadowOffsetY - 1;
            refreshShadowControls();
        }
    }

    /**
     * The blue seek writes the current target's blue channel and refreshes through
     * refreshTextControls; its max is 255.
     */
    private void setupBlueSeek() {
        blueSeek = findViewById(R.id.txt_blue);
        blueSeek.setMax(255f);
        blueSeek.setOnSeekChangeListener(new OnSeekChangeListener() {
            int seekValue = 0;

            @Override
            public void onSeeking(SeekParams seekParams) {
                seekValue = seekParams.progress;
                if (selectedTab == 1) {
                    bgBlue = seekValue;
                } else if (selectedTab == 2) {
                    shadowBlue = seekValue;
                } else if (selectedTab == 3) {
                    strokeBlue = seekValue;
                } else {
                    textBlue = seekValue;
                }
                refreshTextControls();
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
    }

    /**
     * The green seek writes the current target's green channel and refreshes through
     * refreshTextControls; its max is 255.
     */
    private void setupGreenSeek() {
        greenSeek = findViewById(R.id.txt_green);
        greenSeek.setMax(255f);
        greenSeek.setOnSeekChangeListener(new OnSeekChangeListener() {
            int seekValue = 0;

            @Override
            public void onSeeking(SeekParams seekParams) {
                seekValue = seekParams.progress;
                if (selectedTab == 1) {
                    bgGreen = seekValue;
                } else if (selectedTab == 2) {
                    shadowGreen = seekValue;
                } else if (selectedTab == 3) {
                    strokeGreen = seekValue;
                } else {
                    textGreen = seekValue;
                }
                refreshTextControls();
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
    }

    /**
     * Drag-repeat form of shadowYUp.
     */
    private boolean shadowYUpTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (shadowOffsetY >= 0 && shadowOffsetY < 76) {
                shadowOffsetY = shadowOffsetY + 1;
                refreshShadowControls();
            }

        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * The red seek writes the current target's red channel and refreshes through
     * refreshTextControls; its max is 255.
     */
    private void setupRedSeek() {
        redSeek = findViewById(R.id.txt_red);
        redSeek.setMax(255f);

        redSeek.setOnSeekChangeListener(new OnSeekChangeListener() {
            int seekValue = 0;

            @Override
            public void onSeeking(SeekParams seekParams) {
                seekValue = seekParams.progress;

                if (selectedTab == 1) {
                    bgRed = seekValue;
                } else if (selectedTab == 2) {
                    shadowRed = seekValue;
                } else if (selectedTab == 3) {
                    strokeRed = seekValue;
                } else {
                    textRed = seekValue;
                }

                refreshTextControls();
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
    }

    /**
     * Drag-repeat form of shadowYDown.
     */
    private boolean shadowYDownTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (shadowOffsetY > 0 && shadowOffsetY <= 76) {
                shadowOffsetY = shadowOffsetY - 1;
                refreshShadowControls();
            }
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Pushes the current target's alpha to the preview and to the alpha seek and label. On tab 2
     * the shadow is reapplied; on tab 0 the preview leaves pattern or image mode and shows the
     * plain text in the text color.
     */
    private void refreshColorControls() {
        if (selectedTab == 1) {
            previewBackground.setColor(bgArgb());
            alphaSeek.setProgress(bgAlpha);
            valueAlpha.setText(bgAlpha + "");

        } else if (selectedTab == 2) {
            shadowDx = shadowOffsetX - 42;
            shadowDy = shadowOffsetY - 32;
            previewText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowArgb());
            alphaSeek.setProgress(shadowAlpha);
            valueAlpha.setText(shadowAlpha + "");

        } else if (selectedTab == 3) {
            alphaSeek.setProgress(strokeAlpha);
            previewText.setStrokeColor(strokeArgb());
            previewText.setStrokeWidth(strokeWidth);
            valueAlpha.setText(strokeAlpha + "");

        } else {
            resetPreview();
            previewText.setTextColor(textArgb());
            alphaSeek.setProgress(textAlpha);
            valueAlpha.setText(textAlpha + "");

            previewText.setText(text);
            previewText.invalidate();
        }
    }

    /**
     * Same dispatch for the RGB controls: fills the three labels and seeks from the current target
     * and applies the color to the preview, with tab 3 also reapplying the stroke width. The alpha
     * seek is moved only for tabs 1 to 3.
     */
    private void refreshTextControls() {
        if (selectedTab == 1) {
            previewBackground.setColor(bgArgb());
            valueRed.setText(bgRed + "");
            valueGreen.setText(bgGreen + "");
            valueBlue.setText(bgBlue + "");
            redSeek.setProgress(bgRed);
            greenSeek.setProgress(bgGreen);
            blueSeek.setProgress(bgBlue);
            alphaSeek.setProgress(bgAlpha);

        } else if (selectedTab == 2) {
            shadowDx = shadowOffsetX - 42;
            shadowDy = shadowOffsetY - 32;
            previewText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowArgb());

            valueRed.setText(shadowRed + "");
            valueGreen.setText(shadowGreen + "");
            valueBlue.setText(shadowBlue + "");
            redSeek.setProgress(shadowRed);
            greenSeek.setProgress(shadowGreen);
            blueSeek.setProgress(shadowBlue);
            alphaSeek.setProgress(shadowAlpha);

        } else if (selectedTab == 3) {
            valueRed.setText(strokeRed + "");
            valueGreen.setText(strokeGreen + "");
            valueBlue.setText(strokeBlue + "");
            redSeek.setProgress(strokeRed);
            greenSeek.setProgress(strokeGreen);
            blueSeek.setProgress(strokeBlue);
            alphaSeek.setProgress(strokeAlpha);
            strokeWidthSeek.setProgress(strokeWidth);
            previewText.setStrokeColor(strokeArgb());
            previewText.setStrokeWidth(strokeWidth);

        } else {
            resetPreview();
            previewText.setTextColor(textArgb());

            valueRed.setText(textRed + "");
            valueGreen.setText(textGreen + "");
            valueBlue.setText(textBlue + "");
            valueAlpha.setText(textAlpha + "");

            redSeek.setProgress(textRed);
            greenSeek.setProgress(textGreen);
            blueSeek.setProgress(textBlue);

            previewText.setText(text);
            previewText.invalidate();
        }
    }

    /**
     * Used by the shadow step buttons: reapplies the shadow and moves all three shadow seeks to
     * the stored values, whatever tab is selected.
     */
    private void refreshShadowControls() {
        // Seek positions are shifted so that the shadow offset can be negative
        shadowDx = shadowOffsetX - 42;
        shadowDy = shadowOffsetY - 32;
        previewText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowArgb());

        shadowRadiusSeek.setProgress(shadowRadius);
        shadowOffsetSeek.setProgress(shadowOffsetX);
        shadowYSeek.setProgress(shadowOffsetY);
    }

    /**
     * Blur radius steps down within 0..22 and refreshes only when changed.
     */
    private void shadowRadiusDown(View v) {
        if (shadowRadius > 0 && shadowRadius <= 22) {
            shadowRadius = shadowRadius - 1;
            refreshShadowControls();
        }
    }

    /**
     * Blur radius steps up within 0..22 and refreshes only when changed.
     */
    private void shadowRadiusUp(View v) {
        if (shadowRadius >= 0 && shadowRadius < 22) {
            shadowRadius = shadowRadius + 1;
            refreshShadowControls();
        }
    }

    /**
     * Drag-repeat form of shadowRadiusUp.
     */
    private boolean shadowRadiusUpTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (shadowRadius >= 0 && shadowRadius < 22) {
                shadowRadius = shadowRadius + 1;
                refreshShadowControls();
            }
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * X position steps within 0..76, i.e. dx -42..34.
     */
    private void shadowOffsetDown(View v) {
        if (shadowOffsetX > 0 && shadowOffsetX <= 76) {
            shadowOffsetX = shadowOffsetX - 1;
            refreshShadowControls();
        }
    }

    private void shadowOffsetUp(View v) {
        if (shadowOffsetX >= 0 && shadowOffsetX < 76) {
            shadowOffsetX = shadowOffsetX + 1;
            refreshShadowControls();
        }
    }

    /**
     * Drag-repeat form of shadowOffsetUp.
     */
    private boolean shadowOffsetUpTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (shadowOffsetX >= 0 && shadowOffsetX < 76) {
                shadowOffsetX = shadowOffsetX + 1;
                refreshShadowControls();
            }
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Drag-repeat form of shadowOffsetDown.
     */
    private boolean shadowOffsetDownTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (shadowOffsetX > 0 && shadowOffsetX <= 76) {
                shadowOffsetX = shadowOffsetX - 1;
                refreshShadowControls();
            }
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Drag-repeat form of shadowRadiusDown.
     */
    private boolean shadowRadiusDownTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (shadowRadius > 0 && shadowRadius <= 22) {
                shadowRadius = shadowRadius - 1;
                refreshShadowControls();
            }
        }
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Pairs each shadow button with a one-step click handler and a drag-repeat touch handler.
     */
    private void bindShadowListeners(){
        shadowYDown.setOnClickListener(this::shadowYDown);
        shadowYDown.setOnTouchListener(this::shadowYDownTouch);
        shadowOffsetDown.setOnClickListener(this::shadowOffsetDown);
        shadowOffsetDown.setOnTouchListener(this::shadowOffsetDownTouch);
        shadowRadiusDown.setOnClickListener(this::shadowRadiusDown);
        shadowRadiusDown.setOnTouchListener(this::shadowRadiusDownTouch);
        shadowRadiusUp.setOnClickListener(this::shadowRadiusUp);
        shadowRadiusUp.setOnTouchListener(this::shadowRadiusUpTouch);
        shadowOffsetUp.setOnClickListener(this::shadowOffsetUp);
        shadowOffsetUp.setOnTouchListener(this::shadowOffsetUpTouch);
        shadowYUp.setOnClickListener(this::shadowYUp);
        shadowYUp.setOnTouchListener(this::shadowYUpTouch);
    }

    /**
     * Copies the swatch color, alpha included, into the current target's channels. Only the shadow
     * branch redraws at once; the text branch resets the plain text, and the others rely on the
     * caller's refresh, such as refreshTextControls in onColorSelected.
     */
    private void applySwatch(int index) {
        int selectedColor = swatchColors[index];

        if (selectedTab == 1) {
            bgRed = Color.red(selectedColor);
            bgGreen = Color.green(selectedColor);
            bgBlue = Color.blue(selectedColor);
            bgAlpha = Color.alpha(selectedColor);

        } else if (selectedTab == 2) {
            shadowRed = Color.red(selectedColor);
            shadowGreen = Color.green(selectedColor);
            shadowBlue = Color.blue(selectedColor);
            shadowAlpha = Color.alpha(selectedColor);
            shadowRadiusSeek.setProgress(shadowRadius);
            shadowDx = shadowOffsetX - 42;
            shadowDy = shadowOffsetY - 32;
            previewText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowArgb());

        } else if (selectedTab == 3) {
            strokeRed = Color.red(selectedColor);
            strokeGreen = Color.green(selectedColor);
            strokeBlue = Color.blue(selectedColor);
            strokeAlpha = Color.alpha(selectedColor);

        } else {
            textRed = Color.red(selectedColor);
            textGreen = Color.green(selectedColor);
            textBlue = Color.blue(selectedColor);
            textAlpha = Color.alpha(selectedColor);
            previewText.setText(text);
            previewText.invalidate();

        }
    }

}
