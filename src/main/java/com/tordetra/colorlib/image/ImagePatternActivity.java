/*
 * Dialog-style screen where the user picks a tiled image pattern for the preview text. onCreate
 * styles the preview from ColorActivity's static values and from the typeface of AppUtils.items at
 * pendingStyle, loads the pattern resource ids into a grid, and then applies the pattern at
 * selectedPosition so the first pattern is shown at once. Tapping a grid cell decodes that
 * resource, tiles it with a BitmapShader on the text paint and stores the index. Apply, Cancel and
 * Back all finish the screen with a "position" extra holding that index plus one.
 */
package com.tordetra.colorlib.image;

import app.util.AppUtils;
import app.util.TextStyle;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.tordetra.colorlib.ColorActivity;
import com.tordetra.colorlib.R;

import java.util.ArrayList;

public class ImagePatternActivity extends AppCompatActivity {
    private Bitmap bitmap;
    private BitmapShader shader;
    private TextView previewText;
    /**
     * The same list object is passed to PatternImageAdapter, so grid position i always maps to
     * patternIds.get(i), and clearing it here also empties the adapter's data.
     */
    private ArrayList patternIds = new ArrayList();
    /**
     * Index into patternIds; it starts at 0 and changes only in applyPattern.
     */
    private int selectedPosition = 0;
    Typeface typeface;

    private void applyPatternOnUiThread(int position) {
        this.runOnUiThread(() -> {
            applyPattern(position);
        });
    }

    private ArrayList loadPatternIds() {
        if (this.patternIds == null) {
            this.patternIds = new ArrayList();
        } else {
            this.patternIds.clear();
        }
        TypedArray typedArray = getResources().obtainTypedArray(R.array.pattern_thumbnails);
        try {
            int length = typedArray.length();
            for (int i = 0; i < length; i++) {
                // getResourceId returns the default 0 for an entry that is not a resource
                // reference, and that 0 is stored as is.
                int resourceId = typedArray.getResourceId(i, 0);
                this.patternIds.add(Integer.valueOf(resourceId));
            }
        } catch (Throwable th) {
            if (typedArray != null) {
                try {
                    typedArray.recycle();
                } catch (Throwable suppressed) {
                    th.addSuppressed(suppressed);
                }
            }
            throw th;
        }
        typedArray.recycle();
        return this.patternIds;
    }

    private void applyPattern(int position) {
        this.selectedPosition = position;
        // The bitmap is decoded from the resource on every tap, and an index outside the list
        // throws IndexOutOfBoundsException.
        this.bitmap = BitmapFactory.decodeResource(this.getResources(), (Integer) this.patternIds.get(position));
        // REPEAT on both axes tiles the bitmap across the whole text, whatever the text's size.
        this.shader = new BitmapShader(this.bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        this.previewText.getPaint().setShader(this.shader);
        // Setting the same text again makes the view redraw with the new shader.
        this.previewText.setText(this.previewText.getText().toString());
        previewText.setTypeface(typeface);
    }

    private void onApplyClicked(View v) {
        // shader is null only while no pattern has been applied; otherwise the result is sent.
        if (this.shader != null) {
            setResultAndFinish(RESULT_OK, this.selectedPosition);
        } else {
            AppUtils.showToast(getApplicationContext(), "Please Select Pattern");
        }
    }

    private void onCancelClicked(View v) {
        setResultAndFinish(RESULT_CANCELED, this.selectedPosition);
    }

    private void onPatternItemClick(AdapterView parent, View view, int position, long id) {
        this.applyPatternOnUiThread(position);
    }

    /**
     * Same steps as applyPattern, but it keeps the current selectedPosition instead of setting it.
     */
    private void refreshPattern() {
        int position = this.selectedPosition;
        this.bitmap = BitmapFactory.decodeResource(this.getResources(), (Integer) this.patternIds.get(position));
        this.shader = new BitmapShader(this.bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        this.previewText.getPaint().setShader(this.shader);
        this.previewText.setText(this.previewText.getText().toString());
        this.previewText.setTypeface(typeface);
    }

    private void registerBackCallback() {
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ImagePatternActivity.this.closeWithResult();
            }
        });
    }

    private void setResultAndFinish(int resultCode, int position) {
        Intent data = new Intent();
        // The extra is the stored index plus one, so the third cell (index 2) sends 3.
        data.putExtra("position", this.selectedPosition + 1);
        this.setResult(resultCode, data);
        this.finish();
    }

    /**
     * Back returns RESULT_CANCELED together with the current index.
     */
    public void closeWithResult() {
        setResultAndFinish(RESULT_CANCELED, this.selectedPosition);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.lockOrientation(this);
        super.onCreate(savedInstanceState);
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_image_pattern_layout);
        AppUtils.setupDialogWindow(this);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }

        // The TextStyle at pendingStyle supplies the typeface, which is set again after every
        // pattern change.
        TextStyle textStyle = (TextStyle) AppUtils.items.get(AppUtils.pendingStyle);
        typeface = textStyle.getTypeface();

        this.previewText = (TextView) findViewById(R.id.previewText);
        Button btnApply = (Button) findViewById(R.id.btn_apply);
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);

        if (this.getIntent().getStringExtra("text") != null) {
            String previewTextValue = this.getIntent().getStringExtra("text");
            this.previewText.setText(previewTextValue);
        }
        previewText.setTypeface(typeface);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Background color, padding, corner radius and shadow come from ColorActivity's static
        // state and are read once, when the screen is created.
        drawable.setColor(ColorActivity.bgArgb());
        previewText.setPadding(ColorActivity.paddingX, ColorActivity.paddingY, ColorActivity.paddingX, ColorActivity.paddingY);
        drawable.setCornerRadius(ColorActivity.cornerRadius);
        previewText.setBackground(drawable);
        previewText.setShadowLayer(ColorActivity.shadowRadius, ColorActivity.shadowDx, ColorActivity.shadowDy, ColorActivity.shadowArgb());

        btnApply.setOnClickListener((v)->{
            this.onApplyClicked(v);
        });
        btnCancel.setOnClickListener((v)->{
            this.onCancelClicked(v);
        });
        GridView gridView = (GridView) findViewById(R.id.grid_patterns);
        // loadPatternIds must run before refreshPattern, which reads patternIds at
        // selectedPosition.
        PatternImageAdapter adapter = new PatternImageAdapter(this, this.loadPatternIds());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            this.onPatternItemClick(parent, view, position, id);
        });
        // onCreate runs on the UI thread, so runOnUiThread runs refreshPattern at once, before the
        // back callback is registered.
        this.runOnUiThread(() -> {
            this.refreshPattern();
        });
        // Registered with this activity as its lifecycle owner, so the callback is removed when
        // the activity is destroyed.
        this.registerBackCallback();
    }

}
