/*
 * Lets the user trace a crop on the bitmap MainScreen left pending, previews the result and, on
 * save, places it on MainScreen's canvas as a new sticker. onCreate hands a mutable copy of the
 * pending bitmap to DrawCropView. Its crop callback swaps to the preview and wires save and cancel
 * for that bitmap. Save finishes with RESULT_OK; cancel returns to crop mode for another try.
 */
package com.tordetra.activities;

import app.util.AdManager;
import app.util.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tordetra.MainScreen;
import com.tordetra.R;
import com.tordetra.views.DrawCropView;
import com.tordetra.views.StickerView;

public class HandCropActivity extends Activity {
    private LinearLayout cropLayout;
    private DrawCropView cropView;
    private ImageView previewView;
    private LinearLayout previewLayout;
    private StickerView photoView;

    /**
     * true hides the crop layout and view and shows the preview pair; false does the reverse, so
     * exactly one pair is visible.
     */
    private void showPreview(boolean preview) {
        if (preview) {
            cropLayout.setVisibility(View.GONE);
            cropView.setVisibility(View.GONE);
            previewLayout.setVisibility(View.VISIBLE);
            previewView.setVisibility(View.VISIBLE);
        } else {
            previewLayout.setVisibility(View.GONE);
            previewView.setVisibility(View.GONE);
            cropLayout.setVisibility(View.VISIBLE);
            cropView.setVisibility(View.VISIBLE);
        }
    }
    private static void onPhotoTapped(View v) {
        MainScreen.hideAllPanels();
    }

    private void acceptCrop(Bitmap bitmap, View button) {
        try {
            // Result code 2 stays in place if anything below throws before setResult(RESULT_OK).
            // Errors, including OutOfMemoryError, are swallowed and the screen stays
            // open.
            setResult(2, new Intent());
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The shared counter is bumped first, so the sticker gets a new number used as both
            // constructor argument and view id; for example a count of 3 gives id 4.
            AppUtils.stickerCount++;
            photoView = new StickerView(this, AppUtils.stickerCount, width, height);
            photoView.setId(AppUtils.stickerCount);
            photoView.stickerImage.setImageBitmap(bitmap);
            photoView.setOnClickListener(v -> onPhotoTapped(v));
            // The sticker is added straight to MainScreen's static canvas layout, so it stays
            // there after this activity finishes.
            MainScreen.canvasLayout.addView(photoView);
            setResult(RESULT_OK);
            AdManager.showInterstitialEvery5(this);
            finish();
        } catch (OutOfMemoryError | Exception e) {
        }
    }

    private void cancelCrop(View button) {
        showPreview(false);
		AdManager.showInterstitialEvery5(this);
    }

    private void showCroppedPreview(Bitmap bitmap) {
        previewView.bringToFront();
        showPreview(true);
        previewView.setImageBitmap(bitmap);

        // Rewired on each crop so save always captures the latest cropped bitmap.
        findViewById(R.id.crop_save).setOnClickListener(v -> acceptCrop(bitmap, v));
        findViewById(R.id.crop_cancel).setOnClickListener(v -> cancelCrop(v));
    }

	@Override
    public void onBackPressed() {
		// The ad check runs before the default handling closes the screen.
		AdManager.showInterstitialEvery5(this);
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle bundle) {
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppUtils.lockOrientation(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_hand_crop);
		AdManager.loadInterstitial(this);
        
        previewLayout = (LinearLayout) findViewById(R.id.previewLayout);
        cropLayout = (LinearLayout) findViewById(R.id.cropLayout);
        cropView = (DrawCropView) findViewById(R.id.cropView);
        previewView = (ImageView) findViewById(R.id.previewView);
        
        showPreview(false);

        Bitmap pendingBitmap = MainScreen.pendingBitmap;
        if (pendingBitmap != null) {
            // With no pending bitmap the crop listener is never set, so no preview can appear.
            cropView.setImageBitmap(pendingBitmap.copy(Bitmap.Config.ARGB_8888, true));
            cropView.setOnCropListener(bitmap -> showCroppedPreview(bitmap));
        }
    }
}
