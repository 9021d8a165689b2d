/*
 * Lets the user pick a bundled sticker image from a grid of drawable resources, preview it, and
 * place it on the main screen's canvas. onCreate gets the swatch resource ids from OverlayIdLists
 * and passes them to showStickers, which builds the grid adapter. setImageSticker swaps in another
 * category's id array and rebuilds the adapter. A grid tap decodes the chosen resource into
 * selectedBitmap and previews it. The add button then wraps that bitmap in a new StickerView, adds
 * it to MainScreen.canvasLayout and closes the activity, so selectedBitmap is the state the tap
 * and the add step share.
 */
package com.tordetra.activities;

import app.util.AdManager;
import app.util.AppUtils;
import app.util.OverlayIdLists;
import adapters.BackgroundAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.myandroid.views.MultiTouchListener;
import com.tordetra.MainScreen;
import com.tordetra.R;
import com.tordetra.views.StickerView;

public class OfflineStickActivity extends AppCompatActivity {
    Context context;
    Button addButton;
    private GridView gridView;
    BackgroundAdapter stickerAdapter;
    private ImageView previewImage;
    private ProgressBar progressBar;
    private Bitmap selectedBitmap;
    StickerView stickerView;
    /**
     * Created in onCreate; setImageSticker reads its category arrays from it, so it relies on
     * onCreate having built it.
     */
    private OverlayIdLists stickerSource;
    /**
     * The array the grid currently shows; null until onCreate fills it, and replaced as a whole
     * for each category.
     */
    int[] stickerResIds = null;

    /**
     * Tapping a placed sticker only closes MainScreen's open panels; nothing is done to the
     * sticker itself.
     */
    private static void onStickerViewClick(View view) {
        MainScreen.hideAllPanels();
    }

    /**
     * The sticker view is sized to the bitmap's own pixel width and height. The activity finishes
     * in both branches, so tapping add with nothing selected ends the picker after the toast.
     */
    private void addSticker(View view) {
        if (this.selectedBitmap != null) {
            int width = this.selectedBitmap.getWidth();
            int height = this.selectedBitmap.getHeight();
            // the shared counter also serves as the new sticker view's id
            AppUtils.stickerCount++;
            this.stickerView = new StickerView(this.context, AppUtils.stickerCount, width, height);
            this.stickerView.setId(AppUtils.stickerCount);
            this.stickerView.stickerImage.setImageBitmap(this.selectedBitmap);
            this.stickerView.setOnClickListener(v -> onStickerViewClick(v));
            // The view goes into MainScreen's canvas layout rather than this activity's layout, so
            // the finish call below leaves it in place.
            MainScreen.canvasLayout.addView(this.stickerView);
        } else {
            AppUtils.showToast(this, "No any sticker is selected");
        }
        finish();
    }

    /**
     * position indexes stickerResIds directly, so the adapter must be built
     * from the same array; showStickers keeps the two together. A failed decode or a bad index is
     * swallowed, and the previous selection stays.
     */
    private void onStickerItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            this.selectedBitmap = BitmapFactory.decodeResource(getResources(), this.stickerResIds[position]);
            this.previewImage.setImageBitmap(this.selectedBitmap);
            AdManager.showInterstitialEvery5(this);
        } catch (Exception e) {
        }
    }

    /**
     * Hides the spinner and binds the grid to a new adapter over the current stickerResIds, so it
     * has to run after every change to that array.
     */
    private void showStickers() {
        this.progressBar.setVisibility(View.GONE);
        this.stickerAdapter = new BackgroundAdapter(this, this.stickerResIds);
        this.gridView.setAdapter(this.stickerAdapter);
    }

    @Override
    public void onCreate(Bundle bundle) {
        AppUtils.lockOrientation(this);
        super.onCreate(bundle);
        // Window features must be requested before setContentView adds content, so this call comes
        // first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_offlin_poster);
        AdManager.loadInterstitial(this);
        AppUtils.setupDialogWindow(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        this.context = this;
        this.previewImage = (ImageView) findViewById(2131296285);
        this.progressBar = (ProgressBar) findViewById(2131296282);
        this.gridView = (GridView) findViewById(2131296269);
        this.addButton = findViewById(R.id.addsticker);
        this.addButton.setOnClickListener(view -> addSticker(view));
        this.previewImage.setOnTouchListener(new MultiTouchListener());
        // If building the id lists or the adapter throws, the grid stays empty and only the
        // spinner is hidden and a toast shown.
        try {
            this.stickerSource = new OverlayIdLists();
            this.stickerResIds = this.stickerSource.getSwatchIds();
            showStickers();
        } catch (Exception e) {
            this.progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "No External Storage", Toast.LENGTH_SHORT).show();
        }
        // Attached even when loading failed; with no adapter the grid has no items to tap.
        this.gridView.setOnItemClickListener((adapterView, view, position, id) -> onStickerItemClick(adapterView, view, position, id));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.take_photo, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Unbinds the grid from its adapter; any exception is ignored so that super.onDestroy
        // still runs.
        try {
            this.gridView.setAdapter(null);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item closes the picker; every other item goes to the default
        // handling.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    /**
     * The tapped view's id chooses which of the six OverlayIdLists arrays feeds the grid. Any
     * other id leaves stickerResIds unchanged, but the grid is still rebuilt.
     */
    public void setImageSticker(View view) {
        int id = view.getId();
        if (id == R.id.crdShow1) {
            this.stickerResIds = this.stickerSource.getSwatchIds();
        } else if (id == R.id.crdShow2) {
            this.stickerResIds = this.stickerSource.getPatternIds();
        } else if (id == R.id.crdShow3) {
            this.stickerResIds = this.stickerSource.getFontIconIds();
        } else if (id == R.id.crdShow4) {
            this.stickerResIds = this.stickerSource.getRibbonIds();
        } else if (id == R.id.crdShow5) {
            this.stickerResIds = this.stickerSource.getLogoIds();
        } else if (id == R.id.crdShow6) {
            this.stickerResIds = this.stickerSource.getBadgeIds();
        }
        showStickers();
    }
}
