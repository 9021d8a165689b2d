/*
 * Crop-and-rotate editor whose result is a PNG path returned to the caller. onCreate registers the
 * settings launcher and asks for storage access. Once access is granted, setupCropView decodes the
 * image named by the image_path extra, scaled to the screen width, and wires RotateView, the ratio
 * buttons, the rotation seek bar and the bottom tools. The seek bar and the view share
 * imageMatrix, and the seekBarReady flag links a reset to the next seek bar callback. Saving
 * writes the crop to temp_photo in the app data directory, the same file copyUriToTemp fills, and
 * finishes with RESULT_OK.
 */
package com.tordetra.activities;

import app.util.AdManager;
import app.util.AppUtils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.tordetra.R;
import com.tordetra.views.RotateView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

public class ImageCropActivity extends AppCompatActivity implements View.OnClickListener {
    
    /**
     * Zeroed on reset and negated on flip.
     */
    private float rotation;
    private Button resetButton;
    private SeekBar rotateSeekBar;
    
    private Bitmap sourceBitmap;
    private Bitmap croppedBitmap;
    private RotateView rotateView;
    /**
     * One matrix shared with rotateView: installed as its image matrix and passed to its rotate
     * and flip calls.
     */
    private final Matrix imageMatrix = new Matrix();
    /**
     * Seek bar midpoint on a 0..100 scale; progress equal to it means no rotation.
     */
    private final float defaultProgress = 50;
    private ActivityResultLauncher<Intent> settingsLauncher;
    
    /**
     * False makes the seek bar listener ignore the next progress change, then turn itself back to
     * true.
     */
    private boolean seekBarReady = true;
    /**
     * Writes the bitmap as PNG to temp_photo in the app data directory, overwriting any earlier
     * file, and returns its absolute path, or null if any step throws. PNG is lossless, so the
     * quality of 100 has no effect. Files.newOutputStream is used only from API 26 (O), where
     * java.nio.file is available.
     */
    private String saveTempBitmap(Bitmap targetBitmap) {
        String resultPath = this.getApplicationInfo().dataDir + File.separator + "temp_photo";
        File tempFile = new File(resultPath);

        try {
            OutputStream fileOutputStream =
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            ? Files.newOutputStream(tempFile.toPath())
                            : new FileOutputStream(tempFile);

            targetBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (Exception e) {
            return null;
        }

        return tempFile.getAbsolutePath();
    }
    
    /**
     * Divides each real dimension by the requested one, rounds, and keeps the smaller ratio, so
     * the tighter dimension is shrunk least. Example: 4000x3000 against 1000x750 gives ratios 4
     * and 4, so 4; 1200x500 against 1000x750 gives 1 and 1, so 1. A ratio that rounds to 0 is
     * treated as 1 by BitmapFactory.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int requestedWidth, int requestedHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int sampleSize = 1;

        if (height > requestedHeight || width > requestedWidth) {
            int widthRatio = Math.round((float) width / (float) requestedWidth);
            int heightRatio = Math.round((float) height / (float) requestedHeight);

            sampleSize = Math.min(widthRatio, heightRatio);
        }

        return sampleSize;
    }
    
    /**
     * TIRAMISU and later ask for READ_MEDIA_IMAGES through XXPermissions. M up to S_V2 ask for storage
     * read and write through Dexter. Older versions load straight away. Every granted path ends in
     * setupCropView.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            XXPermissions.with(this).permission(Manifest.permission.READ_MEDIA_IMAGES).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean allGranted) {
                    // Without allGranted nothing loads, and only a log line is written.
                    if (allGranted) {
                        setupCropView(); 
                    } else {
                        Log.i(">>>", "Not Granted");
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                    if (doNotAskAgain) {
                        Log.i(">>>", "Please manually grant permissions");
                        // When the user chose not to be asked again, the system permission page
                        // for this app is opened instead.
                        XXPermissions.startPermissionActivity(ImageCropActivity.this, permissions);
                    } else {
                        Log.i(">>>", "Failed to obtain permissions");
                    }
                }
            });
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dexter.withContext(this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    if (report.areAllPermissionsGranted()) {
                        setupCropView();
                    }
                    // A permanent denial can only be undone in settings, so the dialog offers to
                    // open them; returning from there re-runs this request.
                    if (report.isAnyPermissionPermanentlyDenied()) {
                        AppUtils.showToast(ImageCropActivity.this, "Please grant permission to the View Photos");
                        showPermissionDialog();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    // Continuing lets the system prompt appear without showing a rationale first.
                    token.continuePermissionRequest();
                }
            }).withErrorListener(error -> onPermissionError(error)).onSameThread().check();
        } else {
            setupCropView();
        }
    }
    
    private static void onPermissionError(DexterError e) {
        
    }
    
    /**
     * Two passes: the first, with inJustDecodeBounds, only fills outWidth and outHeight without
     * allocating pixels; the second decodes with the computed sample size. Returns null when the
     * file cannot be decoded.
     */
    private static Bitmap decodeSampledBitmap(String path, int requestWidth, int requestHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, requestWidth, requestHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
    
    /**
     * True means image_path holds a content URI string to copy first; false or missing means it is
     * a file path.
     */
    private boolean isStartMode() {
        Intent intent = getIntent();
        return intent.getBooleanExtra("isStart", false);
    }
	
	/**
	 * Fits the longer side of the image to the screen width in pixels, keeping the aspect ratio;
	 * images already smaller keep scale 1. Example: a 3000x4000 image on a 1080-wide screen scales
	 * by 1080/4000 = 0.27 to a request of 810x1080, both ratios round to 4, and the decode is
	 * about 750x1000.
	 */
	public static Bitmap loadScaledBitmap(Activity activity, String imagePath) {
		DisplayMetrics dm = new DisplayMetrics();

		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;

		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(imagePath, options);

		int width = options.outWidth;
		int height = options.outHeight;

		float scale = 1.0f;

		// Portrait images compare their height, landscape and square ones their width, always
		// against the screen width.
		if (width < height) {
			if (height * 1.0f > screenWidth * 1.0f) {
				scale = (screenWidth * 1.0f) / (height * 1.0f);
			}
		} else {
			if (width * 1.0f > screenWidth * 1.0f) {
				scale = (screenWidth * 1.0f) / (width * 1.0f);
			}
		}

		return decodeSampledBitmap(imagePath, (int) (width * scale),
								   (int) (height * scale));
	}
    
    /**
     * Reloads the source bitmap each time it runs, then wires every control. A thrown exception
     * shows a Try again toast; a null bitmap then stops here with the controls left unwired.
     */
    private void setupCropView() {
        try {
            if (isStartMode()) {
                sourceBitmap = loadScaledBitmap(this,
                                                copyUriToTemp(Uri.parse(getIntent().getStringExtra("image_path"))));
            } else {
                sourceBitmap = loadScaledBitmap(this, getIntent().getStringExtra("image_path"));
            }
        } catch (Exception e) {
            AppUtils.showToast(this, "Try again " + e.getMessage());
        }

        if (sourceBitmap == null) {
            AppUtils.showToast(this, "select another photo");
            return;
        }
        
        Button ratio1_1 = findViewById(R.id.btn_ratio_1_1);
        Button ratio4_3 = findViewById(R.id.btn_ratio_4_3);
        Button ratio3_4 = findViewById(R.id.btn_ratio_3_4);
        Button ratio16_9 = findViewById(R.id.btn_ratio_16_9);
        Button ratio9_16 = findViewById(R.id.btn_ratio_9_16);
        Button ratioSquare = findViewById(R.id.btn_ratio_square);
        Button ratioNone = findViewById(R.id.btn_ratio_none);
        ratioNone.setOnClickListener(this);
        ratio1_1.setOnClickListener(this);
        ratioSquare.setOnClickListener(this);
        
        ratio4_3.setOnClickListener(this);
        ratio3_4.setOnClickListener(this);
        ratio9_16.setOnClickListener(this);
        ratio16_9.setOnClickListener(this);

        rotateView = findViewById(R.id.rotateView);

        // RotateView gets the bitmap's size, a padding of 20 and bounds from the origin before it
        // gets the bitmap and shared matrix themselves.
        rotateView.setImageSize(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        rotateView.setRectPadding(20);
        RectF imageRect = new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        rotateView.setPhotoBounds(imageRect);

        rotateView.setImageBitmap(sourceBitmap);
        rotateView.setImageMatrix(imageMatrix);

        // Any operation on the view reveals the reset button, which a reset hides again.
        rotateView.setOperatedListener(() -> showResetButton());
        
        // The seek bar is looked up just below; these callbacks only fire on later crop gestures,
        // by which time it is set. It is hidden while a crop is in progress.
        rotateView.setCropListener(new RotateView.CropListener() {
                @Override
                public void onCropStart() {
                    rotateSeekBar.setVisibility(View.GONE);
                }

                @Override
                public void onCropEnd() {
                    rotateSeekBar.setVisibility(View.VISIBLE);
                }
            });

        rotateSeekBar = findViewById(R.id.seekbar);
        rotateSeekBar.setMax(100);
        rotateSeekBar.setProgress(50);

        rotateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress change caused by a reset is skipped once
                if (seekBarReady) {
                    // Progress 0..100 maps to -45..45 degrees
                    float degree = (progress - defaultProgress) / defaultProgress * 45;
                    // Example: progress 75 gives (75 - 50) / 50 * 45 = 22.5 degrees, 0 gives -45
                    // and 50 gives 0.
                    rotateView.rotateImage(degree, imageMatrix);
                    rotateView.refreshImage();
                } else {
                    seekBarReady = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a user drag reaches this, so programmatic setProgress calls never trigger
                // finishRotate.
                rotateView.finishRotate();
            }
        });

        resetButton = findViewById(R.id.bottom_reset);
        resetButton.setOnClickListener(view -> onResetClick(view));

        findViewById(R.id.bottom_flip).setOnClickListener(view -> onFlipClick(view));
        findViewById(R.id.bottom_rotate).setOnClickListener(view -> onRotateClick(view));
        findViewById(R.id.bottom_zoom_in).setOnClickListener(view -> onZoomInClick(view));
        findViewById(R.id.bottom_zoom_out).setOnClickListener(view -> onZoomOutClick(view));
        findViewById(R.id.bottom_save).setOnClickListener(view -> onSaveClick(view));
    }

    
    private void showResetButton() {
        resetButton.setVisibility(View.VISIBLE);
    }
    
    private void onResetClick(View view) {
        resetButton.setVisibility(View.GONE);
        rotation = 0;
        
        // Cleared before setProgress(50) below so the listener skips the change that call causes;
        // a bar already at 50 fires no change, so it stays set.
        seekBarReady = rotateSeekBar.getProgress() == 50;
        // Ratio 0 is the free crop, as with the none button.
        rotateView.setCropRatio(0);
        rotateView.resetRotation();
        rotateView.resetCropRect();
        rotateView.resetPosition();
        rotateSeekBar.setProgress(50);
    }
    
    private void onFlipClick(View view) {
        rotateView.flipImage(imageMatrix);
        rotation = -rotation;
    }
    
    private void onRotateClick(View view) {
        rotateView.rotate90();
    }
    
    private void onZoomInClick(View view) {
        rotateView.zoomIn();
    }
    
    private void onZoomOutClick(View view) {
        rotateView.zoomOut();
    }
    
    /**
     * Passes the tapped button's id so finishWithCrop can disable it during the save.
     */
    private void onSaveClick(View view) {
        finishWithCrop(view.getId());
    }
    
    /**
     * Runs on return from app settings. That screen always answers RESULT_CANCELED, so the
     * permission request is repeated whatever the result.
     */
    private void onSettingsResult(ActivityResult result) {
        requestStoragePermission();
    }

    private static void cancelDialog(DialogInterface dialog, int button) {
        dialog.cancel();
    }
    
    /**
     * Opens this app's details page in system settings; launching through settingsLauncher makes
     * the return re-run the permission request.
     */
    private void openAppSettings(DialogInterface dialog, int button) {
        dialog.cancel();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        settingsLauncher.launch(intent);
    }
    
    private void registerBackHandler() {
        // Back and the up arrow both end in finishEditing, so the ad check runs and no result is
        // set.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishEditing();
            }
        });
    }
    
    /**
     * Disables the triggering control against repeat taps, recycles any earlier crop, takes a new
     * crop from rotateView and returns its saved path under temp_photo. The extra is null when
     * saving failed, and RESULT_OK is sent either way. Any exception re-enables the control and
     * shows its message, leaving the screen open.
     */
    private void finishWithCrop(int buttonId) {
        try {
            findViewById(buttonId).setEnabled(false);
			if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
				croppedBitmap.recycle();
				croppedBitmap = null;
			}
            croppedBitmap = rotateView.getCroppedBitmap();
            Intent data = new Intent();
            data.putExtra("temp_photo", saveTempBitmap(croppedBitmap));
            setResult(RESULT_OK, data);
			AdManager.showInterstitialEvery5(this);
            finish();
        } catch (Exception e) {
            findViewById(buttonId).setEnabled(true);
            AppUtils.showToast(this, "" + e.getMessage());
        }
    }
    
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }
    
    /**
     * Each ratio button recenters the seek bar. Ratio 0 (none) means a free crop, and 1:1 and
     * square both give 1; a ratio is width / height. An unknown id returns
     * after the seek bar reset, leaving the ratio unchanged.
     */
    @Override
    public void onClick(View v) {
        // With seekBarReady true, a bar away from 50 fires onProgressChanged, which rotates the
        // image back to 0 degrees before the new ratio applies.
        rotateSeekBar.setProgress(50);
        float ratio = 0;
        int itemId = v.getId();
        if (itemId != R.id.btn_ratio_none) {
            if (itemId != R.id.btn_ratio_1_1 && itemId != R.id.btn_ratio_square) {
                if (itemId == R.id.btn_ratio_4_3) {
                    ratio = 4F / 3F;
                } else if (itemId == R.id.btn_ratio_3_4) {
                    ratio = 3F / 4F;
                } else if (itemId == R.id.btn_ratio_16_9) {
                    ratio = 16F / 9F;
                } else if (itemId == R.id.btn_ratio_9_16) {
                    ratio = 9F / 16F;
                } else {
                    return;
                }
            } else {
                ratio = 1;
            }
        }
        rotateView.setCropRatio(ratio);
    }
    
    /**
     * Settings opens the app details page; Cancel only closes the dialog, with no further request.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", (dialog, button) -> openAppSettings(dialog, button));
        builder.setNegativeButton("Cancel", (dialog, button) ->  cancelDialog(dialog, button));
        builder.show();
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		AppUtils.lockOrientation(this);
		super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_mode);

        setupActionBar();
		AdManager.loadInterstitial(this);
        // Must be registered before the activity is started, so it happens here rather than when
        // the dialog button is pressed.
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSettingsResult);
        
        requestStoragePermission();

        registerBackHandler();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishEditing();
            return true;
        }
        if (item.getItemId() == R.id.action_apply) {
            finishWithCrop(R.id.action_apply);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Only the first grant result decides: granted loads the crop view, anything else shows a
     * toast and closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setupCropView();
        } else {
            AppUtils.showToast(this, "You don't have SdCard or Camera Permission");
            finish();
        }
    }
    
    /**
     * Streams the URI's content in 1 KB chunks into temp_photo in the app data directory,
     * overwriting any earlier copy, and returns its absolute path. Returns null when there is no
     * resolver, the stream cannot be opened or any exception occurs; try-with-resources closes
     * both streams.
     */
    public String copyUriToTemp(Uri contentUri) {
        ContentResolver cR = this.getContentResolver();
        if (cR == null) return null;
        
        String tempFileName = "temp_photo";
        String tempFilePath = this.getApplicationInfo().dataDir + File.separator
            + tempFileName;
        File tempFile = new File(tempFilePath);

        try (InputStream is = cR.openInputStream(contentUri)) {
            if (is == null) return null;
            try (OutputStream os = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Files.newOutputStream(tempFile.toPath()) : new FileOutputStream(tempFile)) {
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop.
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            }
        } catch (Exception e) {
            return null;
        }

        return tempFile.getAbsolutePath();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        return super.onTouchEvent(event);
    }
    
    /**
     * No setResult call here, so the caller receives RESULT_CANCELED, the default, unless a result
     * was set earlier.
     */
    public void finishEditing(){
		AdManager.showInterstitialEvery5(this);
        this.finish();
    }
}
