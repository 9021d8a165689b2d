/*
 * Picker for a bundled frame image drawn from BackgroundIdLists. A grid lists the drawables, a tap
 * decodes one into the preview, and apply lays it over MainScreen's overlay view. Unlike the
 * background picker, it has a single list and always finishes after apply.
 */
package com.tordetra.activities;

import app.util.AdManager;
import app.util.AppUtils;
import app.util.BackgroundIdLists;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

import androidx.appcompat.app.AppCompatActivity;

import com.myandroid.views.MultiTouchListener;
import com.tordetra.MainScreen;
import com.tordetra.R;

import adapters.BackgroundAdapter;

public class OfflineFrmActivity extends AppCompatActivity {

    private Bitmap selectedBitmap;
    private ImageView previewImage;
    private ProgressBar loadingBar;
    private GridView gridView;
    /**
     * Resource ids behind the grid; a tapped position indexes into this array.
     */
    private int[] frameIds = null;

    private void onApplyClick(View view) {
        if(selectedBitmap != null){
            
            // Stretched to fill the overlay, with its background color cleared so only the
            // bitmap's own pixels cover what lies beneath.
            MainScreen.getInstance().overlayView.setScaleType(ImageView.ScaleType.FIT_XY);
            MainScreen.getInstance().overlayView.setImageBitmap(selectedBitmap);
            MainScreen.getInstance().overlayView.setBackgroundColor(Color.TRANSPARENT);
            
        }else {
			
			AppUtils.showToast(this, "No any background is selected");
        }
		
		// Reached in both branches, so the screen closes whether or not a frame was chosen.
		this.finish();
    }
    
    private void onFrameItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            
            // A failed decode or a null id list is swallowed, leaving the last selection in place.
            selectedBitmap = BitmapFactory.decodeResource(getResources(), frameIds[position]);
            previewImage.setImageBitmap(selectedBitmap);
			AdManager.showInterstitialEvery5(this);
            
        } catch (Exception e) {
            
        }
    }
    
    private void showFrames() {
        loadingBar.setVisibility(View.GONE);
        BackgroundAdapter frameAdapter = new BackgroundAdapter(this, frameIds);
        gridView.setAdapter(frameAdapter);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.lockOrientation(this);
        super.onCreate(savedInstanceState);
        // Requested after super.onCreate but before setContentView, as AppCompat requires.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_offline_frm);
		AdManager.loadInterstitial(this);

        AppUtils.setupDialogWindow(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        previewImage = findViewById(R.id.selected_image_view);
        loadingBar = findViewById(R.id.loading_view);
        gridView = findViewById(R.id.images_grid_view);
        Button applyButton = findViewById(R.id.add_button);
        // The touch listener acts on the preview only; apply uses selectedBitmap, not the
        // preview's state.
        previewImage.setOnTouchListener(new MultiTouchListener());
        
        applyButton.setOnClickListener(view -> onApplyClick(view));
        
        try {
            
            frameIds = new BackgroundIdLists().getBackgroundIds();
            showFrames();
            
        } catch (Exception e) {
            
            // Loading failure hides the spinner and leaves the grid empty.
            loadingBar.setVisibility(View.GONE);
			AppUtils.showToast(this, "No External Storage");
        }

        // Registered after the try, so it exists even when the list failed to load.
        gridView.setOnItemClickListener((parent, view, position, id)-> onFrameItemClick(parent, view, position, id));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_apply, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        try {
            // Detaches the adapter before destruction; any exception here is ignored.
            gridView.setAdapter(null);
        } catch (Exception ignored) {}
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
