/*
 * Picker for a bundled background image. A grid shows drawables from the current id list, a tap
 * decodes the chosen one into the preview, and apply puts it on MainScreen's background view and
 * closes. setImageBG switches the grid between the border, stamp and icon lists that BorderIdLists
 * supplies.
 */
package com.tordetra.activities;

import app.util.AdManager;
import app.util.AppUtils;
import app.util.BorderIdLists;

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

import androidx.appcompat.app.AppCompatActivity;

import com.tordetra.MainScreen;
import com.tordetra.R;

import adapters.BackgroundAdapter;

public class OfflineBgActivity extends AppCompatActivity {
    /**
     * Kept so setImageBG can switch lists later.
     */
    private BorderIdLists bgSource;
    private Bitmap selectedBitmap;
    private ImageView previewImage;
    private ProgressBar loadingBar;
    private GridView gridView;
    /**
     * Current resource id list; grid positions index into it.
     */
    int[] imageIds = null;
    private void onApplyClick(View view) {
        
        if(selectedBitmap != null){
            
            // FIT_XY stretches the bitmap to the view's bounds, ignoring its aspect ratio.
            MainScreen.getInstance().backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
            MainScreen.getInstance().backgroundView.setImageBitmap(selectedBitmap);
            this.finish();
            AppUtils.bgFromDevice = false;
            
        }else {
			// With nothing selected the toast is shown and the screen still closes.
			AppUtils.showToast(this, "No any background is selected");
            this.finish();
        }
    }
    
    private void onImageItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Any failure here is swallowed, so the previous selection and preview stay.
            selectedBitmap = BitmapFactory.decodeResource(getResources(), imageIds[position]);
            previewImage.setImageBitmap(selectedBitmap);
			AdManager.showInterstitialEvery5(this);
        } catch (Exception e) {}
    }
    
    private void showImages() {
        loadingBar.setVisibility(View.GONE);
        // A new adapter is built for each list so the grid shows the current imageIds.
        gridView.setAdapter(new BackgroundAdapter(this, imageIds));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.lockOrientation(this);
        super.onCreate(savedInstanceState);

        // AppCompat needs window features requested before setContentView.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_offline_bg);
		AdManager.loadInterstitial(this);

        AppUtils.setupDialogWindow(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        previewImage = findViewById(R.id.selected_image_view);
        loadingBar = findViewById(R.id.loading_view);
        gridView = findViewById(R.id.images_grid_view);
        Button applyButton = findViewById(R.id.add_button);
        
        applyButton.setOnClickListener(view -> onApplyClick(view));   
        
        try {

            bgSource=new BorderIdLists();
            imageIds=bgSource.getBorderIds();
            showImages();

        } catch (Exception e) {

            // On failure the spinner is hidden and the grid is left without an adapter.
            loadingBar.setVisibility(View.GONE);

            AppUtils.showToast(this, "No External Storage");
        }

        // Set after the try so taps are handled even if loading failed; with imageIds null the
        // catch in onImageItemClick absorbs the error.
        gridView.setOnItemClickListener((parent, view, position, id)-> onImageItemClick(parent, view, position, id));
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_apply, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        try {
            gridView.setAdapter(null);
        } catch (Exception e) {}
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
    
    /**
     * Takes the clicked View and picks the list by its id; an unmatched id keeps the current list
     * but still rebuilds the grid. The selected bitmap is kept across switches.
     */
    public void setImageBG(View view) {
        int itemId = view.getId();
        
        if(itemId==R.id.borders){
            
            imageIds= bgSource.getBorderIds();
            
        }else 
            if(itemId==R.id.stamps){
            imageIds= bgSource.getStampIds();
        }else 
            if(itemId==R.id.icons){
            imageIds= bgSource.getIconIds();
        }
        showImages();
    }
}
