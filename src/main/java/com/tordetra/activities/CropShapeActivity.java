/*
 * Lets the user cut a shape out of a photo and add the result as a sticker on the main screen.
 * onCreate loads the photo from the intent URI into a square, zoomable preview and shows a grid of
 * built-in shapes. The category buttons switch to shape and mask pairs listed by a server: the
 * lists come from a cached index.json or two chained Retrofit calls, and the image files are
 * downloaded on demand into local folders. applyCrop captures the preview, blends it with the mask
 * bitmap, and offers the result in a dialog. The selection lives in static fields shared by every
 * instance, and the two downloads use a flag handshake to decide which one closes the progress
 * dialog.
 */
package com.tordetra.activities;

import api.ApiClient;
import api.ApiService;

import app.util.AdManager;
import app.util.AppUtils;
import app.util.NetworkChecker;
import app.util.PaletteIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.exifinterface.media.ExifInterface;

import com.tordetra.MainScreen;
import com.tordetra.R;
import com.tordetra.retrofit.model.Directories;
import com.tordetra.retrofit.model.RemoteResource;
import com.tordetra.views.StickerView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.senab.photoview.PhotoViewAttacher;

import adapters.RemoteImageAdapter;
import adapters.BackgroundAdapter;

/**
 * Listens for clicks itself so that the plain button and all category buttons are routed through
 * onClick.
 */
public class CropShapeActivity extends Activity implements View.OnClickListener {

    /**
     * When both are 0, applyCurrentShape uses its fixed default pair. Category buttons set
     * shapeResId to 100 only so that this test fails and the downloaded-file branch is reached.
     */
    public static int shapeResId, maskResId;
    /**
     * Static, so the chosen folders and paths outlive this instance. shapeFolder and maskFolder
     * hold pairs such as "maths/a/" and "maths/b/"; the local and remote dirs are built from them
     * in loadShapes.
     */
    public static String remoteShapeDir, remoteMaskDir,
            localShapeDir, localMaskDir, shapeFolder,
            maskFolder, shapeImagePath, maskImagePath;
    public static String remoteShapeUrl, remoteMaskUrl;
    /**
     * Chooses between decoding shapeImagePath/maskImagePath from disk and decoding the
     * shapeResId/maskResId resources.
     */
    public static boolean useDownloadedShapes = false;
    Context context;
    GridView gridView;
    LinearLayout controlPanel;
    ProgressBar busyBar, loadingBar;
    /**
     * Raw lists of Directories. directories holds shape entries and files holds mask entries;
     * onDirectoryItemClick pairs them by grid position.
     */
    List directories, files;
    ImageView plainButton, mathsButton, classicButton,
            flowersButton, textsButton, lifestyleButton,
            lineButton, funButton, birdsButton,
            animalsButton, roundButton;
    ImageView previewView, shapeView;
    ToggleButton invertToggle;
    Matrix rotationMatrix;
    public String rootDir;
    /**
     * Base for remoteShapeDir and remoteMaskDir, which loadShapes builds by appending the category
     * folder.
     */
    public final String remoteRootDir = AppUtils.baseUrl + "shapes/";
    /**
     * Handshake flags for the paired downloads. Whichever download finishes first sets the other
     * one's flag, so the second to finish sees its own flag set and dismisses the dialog. Example:
     * shape finishes first and sets isMaskDownloading; when the mask finishes, it dismisses the
     * dialog and clears that flag.
     */
    Boolean isShapeDownloading = false, isMaskDownloading = false;
    /**
     * True keeps the pixels inside the mask (DST_IN) and false keeps the outside (DST_OUT).
     * invertToggle sets it to the opposite of its checked state.
     */
    boolean keepInside = true;
    private BackgroundAdapter shapeGridAdapter;
    private PaletteIds shapeRepository;
    private Bitmap shapeBitmap;
    private Bitmap maskBitmap;
    private ImageButton cropButton;
    private File shapeIndexFile, maskIndexFile;
    /**
     * Ratio of the photo's shorter side to its longer side, passed to PhotoViewAttacher as the
     * minimum zoom.
     */
    private float minScale;
    private StickerView stickerView;
    /**
     * Set by a back press and cleared 5 seconds later; a second press while it is set leaves the
     * activity.
     */
    private boolean backPressed = false;
    /**
     * Created by ensureCropFiles before both downloads start; can be null if no download with a
     * dialog has started yet.
     */
    private AlertDialog progressDialog;

    /**
     * smaller is a float so the division is not integer division, which would give 0. Example: a
     * 3000x4000 bitmap gives 3000f / 4000 = 0.75, and a square one gives 1.0.
     */
    private void computeMinScale(Bitmap bitmap) {
        float smaller;
        int larger;
        if (bitmap.getHeight() >= bitmap.getWidth()) {
            smaller = bitmap.getWidth();
            larger = bitmap.getHeight();
        } else {
            smaller = bitmap.getHeight();
            larger = bitmap.getWidth();
        }
        minScale = smaller / larger;
    }

    /**
     * Runs the mask download on a fresh single-thread executor, then hands the decoded bitmap back
     * on the main thread. The executor is shut down in the main-thread callback.
     */
    private void downloadMaskAsync(String maskUrl) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            // Carries the result from the worker thread to finishMaskDownload. It stays null when
            // the download or the decode fails.
            Bitmap pendingBitmap = null;

            @Override
            public void run() {
                // maskImagePath is read when the task runs, not when it is queued.
                String savePath = maskImagePath;

                try {
                    URL url = new URL(maskUrl);
                    URLConnection connection = url.openConnection();
                    // connect() makes an unreachable host fail here, before the output file
                    // exists, so there is nothing to delete.
                    connection.connect();

                    // Files.newOutputStream on API 26 and up, FileOutputStream below; either one
                    // creates or truncates the target file.
                    try (InputStream in = new BufferedInputStream(url.openStream());
                         OutputStream out = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                                 Files.newOutputStream(Paths.get(savePath))
                                 : new FileOutputStream(savePath)) {
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        while ((bytesRead = in.read(buffer)) != -1) {
                            out.write(buffer, 0, bytesRead);
                        }
                        out.flush();
                    } catch (Exception e) {
                        // A file broken off midway is removed, so the next tap fetches it again.
                        new File(savePath).delete();
                        throw e;
                    }

                    // decodeFile gives null for bytes that are not a decodable image, which leaves
                    // the crop button and maskBitmap untouched.
                    pendingBitmap = BitmapFactory.decodeFile(savePath);
                } catch (Exception e) {
                    // Any failure, including a malformed URL, ends with a null result, but the
                    // main-thread callback still runs so the handshake flags advance.
                    pendingBitmap = null;
                }

                // The callback touches views and the dialog, so it is posted to the main looper
                // rather than run on the worker thread.
                new Handler(Looper.getMainLooper()).post(() -> finishMaskDownload(executor));
            }

            // Only the mask callback enables the crop button, so cropping becomes possible once a
            // mask bitmap exists, even if the shape preview is still loading.
            private void finishMaskDownload(ExecutorService executor) {
                try {
                    // the dialog is dismissed by whichever of the two downloads finishes last
                    if (isMaskDownloading && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        isMaskDownloading = false;
                    } else {
                        // Arms the shape side so that finishShapeDownload, when it runs later,
                        // dismisses the dialog.
                        isShapeDownloading = true;
                    }
                    if (pendingBitmap != null) {
                        cropButton.setEnabled(true);
                        maskBitmap = pendingBitmap;
                    }
                } catch (Exception e) {
                    // A failure in the block above shows a toast instead of crashing, and the
                    // shutdown below still runs.
                    AppUtils.showToast(CropShapeActivity.this, "slow down...!!!");
                }
                // The task has already finished, so shutdown only lets the single worker thread
                // end.
                executor.shutdown();
            }
        });
    }

    /**
     * Mirror of downloadMaskAsync for shapeImagePath. On success it updates shapeBitmap and the
     * shape preview but leaves the crop button as it is.
     */
    private void downloadShapeAsync(String shapeUrl) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            Bitmap pendingBitmap = null;

            @Override
            public void run() {
                String savePath = shapeImagePath;

                try {
                    URL url = new URL(shapeUrl);
                    URLConnection connection = url.openConnection();
                    connection.connect();

                    try (InputStream in = new BufferedInputStream(url.openStream());
                         OutputStream out = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                                 Files.newOutputStream(Paths.get(savePath))
                                 : new FileOutputStream(savePath)) {
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        while ((bytesRead = in.read(buffer)) != -1) {
                            out.write(buffer, 0, bytesRead);
                        }
                        out.flush();
                    } catch (Exception e) {
                        // A file broken off midway is removed, so the next tap fetches it again.
                        new File(savePath).delete();
                        throw e;
                    }

                    pendingBitmap = BitmapFactory.decodeFile(savePath);
                } catch (Exception e) {
                    pendingBitmap = null;
                }

                new Handler(Looper.getMainLooper()).post(() -> finishShapeDownload(executor));
            }

            private void finishShapeDownload(ExecutorService executor) {
                try {
                    // Same handshake as the mask side, with the roles of the two flags swapped.
                    if (isShapeDownloading && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        isShapeDownloading = false;
                    } else {
                        isMaskDownloading = true;
                    }

                    if (pendingBitmap != null) {
                        shapeBitmap = pendingBitmap;
                        shapeView.setImageBitmap(shapeBitmap);
                    }
                } catch (Exception e) {
                    AppUtils.showToast(CropShapeActivity.this, "slow down...!!!");
                }
                executor.shutdown();
            }
        });
    }

    /**
     * Caches a listing as savePath/index.json, which loadShapes reads back on later visits. It
     * writes only while external storage is mounted, and any error is ignored.
     */
    private void saveIndexJson(String json, String savePath) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                File path = new File(savePath);
                if (!path.exists()) {
                    path.mkdirs();
                }
                // A body of 100 characters or fewer is not written, so any earlier index.json is
                // left as it was.
                if (json.length() > 100) {
                    FileWriter fw = new FileWriter(path.getPath() + "/index.json");
                    fw.write("" + json);
                    fw.flush();
                    fw.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Renders the photo preview, at its current zoom and pan, through the view's drawing cache.
     */
    private Bitmap captureView() {
        View view = getWindow().getDecorView().findViewById(R.id.photoPreview);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap ret = view.getDrawingCache();

        // The cache bitmap belongs to the view and is destroyed when the cache is disabled on the
        // next line, so an immutable copy is returned instead.
        Bitmap bitmap = ret.copy(ret.getConfig(), false);
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * First of two chained requests: it fetches the shape listing, caches it, then asks
     * fetchFileList for the mask listing. The grid is shown only after both have arrived.
     */
    private void fetchDirectories(String remotePath, String localPath) {
        try {
            Call call = ApiClient.getRetrofit().create(ApiService.class).getRemoteResource(remotePath);
            loadingBar.setVisibility(LinearLayout.VISIBLE);
            gridView.setVisibility(GridView.GONE);
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    // A non-successful response falls through without changing the loading bar or
                    // the grid.
                    if (response.isSuccessful()) {

                        RemoteResource apiResponse = (RemoteResource) response.body();

                        if (apiResponse != null) {
                            if (directories != null) {
                                directories.clear();
                            }
                            directories = apiResponse.getDir();
                            // The parsed body is serialised again with Gson, so the cached file
                            // has the RemoteResource layout that loadShapes parses back.
                            String content = new com.google.gson.Gson().toJson(response.body());
                            saveIndexJson(content, localPath);
                            // Always uses the static mask dir fields set by loadShapes, not the
                            // parameters of this method.
                            fetchFileList(remoteMaskDir, localMaskDir);
                        }

                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    loadingBar.setVisibility(LinearLayout.GONE);
                    gridView.setVisibility(GridView.GONE);
                    AppUtils.showToast(context, "" + t);
                }
            });
        } catch (Exception e) {
            loadingBar.setVisibility(LinearLayout.GONE);
            gridView.setVisibility(GridView.GONE);
            AppUtils.showToast(context, "" + e);
        }
    }

    /**
     * Second step of the chain: it stores the mask listing in files, shows the grid built from
     * directories, then caches the listing under localPath.
     */
    private void fetchFileList(String remotePath, String localPath) {
        try {
            Call call = ApiClient.getRetrofit().create(ApiService.class).getRemoteResource(remotePath);
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {

                        RemoteResource apiResponse = (RemoteResource) response.body();
                        if (apiResponse != null) {
                            if (files != null)
                                files.clear();
                            files = apiResponse.getDir();
                            try {
                                // A failure while building the grid only shows a toast; the mask
                                // listing is still cached below.
                                showShapeGrid();
                            } catch (Exception e) {
                                AppUtils.showToast(context, "slow down...!!!");
                            }
                            String content = new com.google.gson.Gson().toJson(response.body());
                            saveIndexJson(content, localPath);
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    loadingBar.setVisibility(LinearLayout.GONE);
                    gridView.setVisibility(GridView.GONE);
                    AppUtils.showToast(context, "" + t);
                }
            });
        } catch (Exception e) {
            loadingBar.setVisibility(LinearLayout.GONE);
            gridView.setVisibility(GridView.GONE);
            AppUtils.showToast(context, "" + e);
        }
    }

    /**
     * Builds the download dialog. It is not cancelable, so only the download callbacks or
     * hideCropView close it.
     */
    private AlertDialog createProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater li = this.getLayoutInflater();
        View v = li.inflate(R.layout.custom_progress, null);
        TextView msgTv = v.findViewById(R.id.msgTv);
        msgTv.setText("Downloading cropping shape...");

        builder.setView(v);
        builder.setCancelable(false);

        return builder.create();
    }

    /**
     * Maps the EXIF orientation tag to degrees clockwise. Only the 90, 180 and 270 tags give a
     * non-zero result; every other tag, or an unreadable file, gives 0.
     */
    private int readExifRotation(String imagePath) {
        int rotationAngle = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
            }
        } catch (Exception e) {
            Log.e(">>>>>", "Error reading EXIF data", e);
        }
        return rotationAngle;
    }

    /**
     * Fallback path lookup for document URIs. The document id is split at ':' and the second part
     * is used as the MediaStore _ID, e.g. "image:42" queries row 42. A non-document URI or an id
     * without ':' throws, which is logged and gives null.
     */
    private String queryImagePathFromUri(Uri uri) {
        String path = null;
        try {
            String docId = DocumentsContract.getDocumentId(uri);
            String id = docId.split(":")[1];
            String[] columns = {MediaStore.Images.Media.DATA};
            String selection = MediaStore.Images.Media._ID + "=?";
            String[] selectionArgs = {id};
            try (Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    path = cursor.getString(columnIndex);
                }
            }
        } catch (Exception e) {
            Log.e(">>>>>", "Error retrieving image path from URI", e);
        }
        return path;
    }

    /**
     * Copies the content to a temp file first, falling back to the MediaStore path. It then
     * decodes at half size, rotates by the EXIF angle, and sets minScale and the preview. onCreate
     * relies on minScale being set here before it configures the zoom.
     */
    private Bitmap loadBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;
        String path = copyUriToTempFile(uri);
        if (path == null) {
            path = queryImagePathFromUri(uri);
        }
        if (path != null) {
            try {
                bitmap = decodeSampled(new File(path));
                int rotation = readExifRotation(path);
                if (rotation != 0 && bitmap != null) {
                    bitmap = rotateBitmap(bitmap, rotation);
                }
            } catch (Exception e) {
                Log.e(">>>>>", "An error occurred while processing the image", e);
            }
        }
        if (bitmap != null) {
            computeMinScale(bitmap);
            previewView.setImageBitmap(bitmap);
        }
        return bitmap;
    }

    /**
     * Switches the grid to the remote listing and routes taps to onDirectoryItemClick, replacing
     * whichever listener was installed before.
     */
    private void showShapeGrid() {
        loadingBar.setVisibility(LinearLayout.GONE);
        gridView.setVisibility(GridView.VISIBLE);
        try {
            RemoteImageAdapter adapter = new RemoteImageAdapter(this, directories, remoteShapeDir);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener((parent, view, position, id) ->
                    onDirectoryItemClick(parent, view, position, id));
        } catch (Exception e) {
            AppUtils.showToast(this, "Error " + e.getLocalizedMessage());
        }
    }

    /**
     * Shape and mask names are taken from the same position in the two lists. Both combined paths
     * must canonicalise inside their folders; otherwise the tap is ignored.
     */
    private void onDirectoryItemClick(AdapterView<?> parent, View view, int position, long id) {
        String shapeName = ((Directories) directories.get(position)).getFile();
        String maskName = ((Directories) files.get(position)).getFile();
        if (!isInsideDir(localShapeDir, localShapeDir + shapeName)
                || !isInsideDir(localMaskDir, localMaskDir + maskName)) {
            return;
        }
        // The paths and URLs must be set before ensureCropFiles, which reads these static fields.
        shapeImagePath = localShapeDir + shapeName;
        remoteShapeUrl = remoteShapeDir + shapeName;
        maskImagePath = localMaskDir + maskName;
        remoteMaskUrl = remoteMaskDir + maskName;
        ensureCropFiles();
        AdManager.showInterstitialEvery5(this);
    }

    /**
     * The separator is appended so that a sibling folder sharing a prefix does not match. Example:
     * base "/x/maths/a" becomes "/x/maths/a/", so "/x/maths/ab/s.png" fails while
     * "/x/maths/a/s.png" passes; "/x/maths/a/../b/s.png" canonicalises to "/x/maths/b/s.png" and
     * also fails.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Posted by onBackPressed to run 5 seconds after a press.
     */
    private void resetBackPressed() {
        backPressed = false;
    }

    /**
     * Listener for the plain grid installed by onClick. The position indexes both id arrays, and
     * since useDownloadedShapes was cleared there, applyCurrentShape decodes the two resources.
     */
    private void onShapeItemClick(AdapterView<?> parent, View view, int position, long id) {
        shapeResId = shapeRepository.primaryIds[position];
        maskResId = shapeRepository.secondaryIds[position];
        applyCurrentShape();
        AdManager.showInterstitialEvery5(this);
    }

    /**
     * A checked toggle means the outside of the mask is kept.
     */
    private void onInvertToggled(CompoundButton buttonView, boolean isChecked) {
        keepInside = !isChecked;
    }

    /**
     * Listener for the grid installed by onCreate. It decodes the resource pair directly instead
     * of calling applyCurrentShape, so it does not change the shape view's visibility.
     */
    private void onMaskItemClick(AdapterView<?> parent, View view, int position, long id) {
        cropButton.setEnabled(true);
        useDownloadedShapes = false;
        shapeResId = shapeRepository.primaryIds[position];
        maskResId = shapeRepository.secondaryIds[position];
        shapeBitmap = BitmapFactory.decodeResource(getResources(), shapeResId);
        maskBitmap = BitmapFactory.decodeResource(getResources(), maskResId);
        shapeView.setImageBitmap(shapeBitmap);
        AdManager.showInterstitialEvery5(this);
    }

    private static void onNoOpClick(View v) {
    }

    /**
     * applyCurrentShape runs first so that shapeBitmap and maskBitmap match the current selection.
     * The capture is scaled to the mask's size, so the output always has the mask's dimensions.
     * Example: a 1080x1080 capture with a 500x500 mask gives a 500x500 sticker.
     */
    private void applyCrop(View v) {
        applyCurrentShape();
        busyBar.setVisibility(LinearLayout.VISIBLE);
        Bitmap capture = captureView();

        Bitmap scaledCapture = Bitmap.createScaledBitmap(capture, maskBitmap.getWidth(),
                maskBitmap.getHeight(), true);

        // ARGB_8888 keeps an alpha channel, which the transparent cut-out needs.
        Bitmap result = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // keep either the inside or the outside of the mask shape
        paint.setXfermode(keepInside ? new PorterDuffXfermode(PorterDuff.Mode.DST_IN) : new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // With no paint the capture is drawn normally onto the empty bitmap, which becomes the
        // destination for the mask pass.
        canvas.drawBitmap(scaledCapture, 0.0f, 0.0f, null);
        canvas.drawBitmap(maskBitmap, 0.0f, 0.0f, paint);
        paint.setXfermode(null);
        showResultDialog(result);
        busyBar.setVisibility(LinearLayout.GONE);
    }

    /**
     * Listener for btnAdjust; it returns to the uncropped state through hideCropView.
     */
    private void onResetClick(View v) {
        hideCropView();
    }

    /**
     * Reverse of hideCropView: it hides the view that hideCropView shows, reveals the control
     * panel, and loads the current shape.
     */
    private void onShowGridClick(View v) {
        findViewById(2131296375).setVisibility(LinearLayout.GONE);
        controlPanel.setVisibility(LinearLayout.VISIBLE);
        applyCurrentShape();
    }

    private void onHandCropClick(View v) {
        // The request code must match the one checked in onActivityResult, which closes this
        // screen when hand cropping returns RESULT_OK.
        startActivityForResult(new Intent(this, HandCropActivity.class), 0x7c8);
    }

    /**
     * Tapping a placed sticker hides the main screen's panels.
     */
    private static void onStickerTap(View v) {
        MainScreen.hideAllPanels();
    }

    /**
     * Positive button of the result dialog. The shared sticker counter is incremented first and
     * then used as the new view's id, so a failure after the increment still uses up that number.
     * On success the sticker is added to MainScreen.canvasLayout and this activity finishes; any
     * error, including out of memory, leaves the screen open.
     */
    private void addStickerView(Bitmap bitmap, DialogInterface dialog, int which) {
        int width, height;
        try {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            AppUtils.stickerCount++;
            stickerView = new StickerView(this, AppUtils.stickerCount, width, height);
            stickerView.setId(AppUtils.stickerCount);
            stickerView.stickerImage.setImageBitmap(bitmap);
            stickerView.setOnClickListener(view -> onStickerTap(view));
            MainScreen.canvasLayout.addView(stickerView);
            finish();
        } catch (OutOfMemoryError | Exception e) {
        }
    }

    /**
     * Negative button: closes the dialog and stays on the crop screen.
     */
    private static void onCancelClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Reads the whole file, adding '\n' after each line. On error it returns whatever was read so
     * far, which can be empty.
     */
    private String readTextFile(String filePath) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }

            reader.close();
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * Returns the screen to its initial state: it closes any showing download dialog, hides the
     * control panel and shape overlay, shows the other view again, and disables cropping.
     */
    private void hideCropView() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        controlPanel.setVisibility(LinearLayout.GONE);
        findViewById(2131296375).setVisibility(LinearLayout.VISIBLE);
        cropButton.setEnabled(false);
        shapeView.setVisibility(LinearLayout.GONE);
    }

    /**
     * createBitmap sizes the output to the rotated bounds, so 90 or 270 degrees swaps the sides,
     * e.g. 4000x3000 becomes 3000x4000.
     */
    private Bitmap rotateBitmap(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.setRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * If both files are already on disk it just applies them. Otherwise it downloads both under
     * the progress dialog, but only in downloaded-shape mode and only when online.
     */
    private void ensureCropFiles() {
        File shapeFile = new File(shapeImagePath);
        File maskFile = new File(maskImagePath);
        // A zero-length file counts as missing, so it is fetched again.
        if (shapeFile.exists() && shapeFile.length() > 0 && maskFile.exists() && maskFile.length() > 0) {
            applyCurrentShape();
            return;
        }

        if (useDownloadedShapes) {
            if (new NetworkChecker(this).isOnline()) {
                progressDialog = createProgressDialog();
                progressDialog.show();
                downloadShapeAsync(remoteShapeUrl);
                downloadMaskAsync(remoteMaskUrl);
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                AppUtils.showToast(CropShapeActivity.this, "No Internet Connection");
            }
        }
    }

    /**
     * Sets the four folder fields for the chosen category, then fills the grid from the cached
     * index files or from the server. The cache is used only when both index files exist, are
     * non-empty, and showGrid is true.
     */
    private void loadShapes(boolean showGrid) {
        localShapeDir = rootDir + shapeFolder;
        localMaskDir = rootDir + maskFolder;
        // The remote folders are built on remoteRootDir, which starts from AppUtils.baseUrl. The
        // local folders are built on rootDir, and both must end in "/" because file names and
        // "index.json" are appended directly.
        remoteShapeDir = remoteRootDir + shapeFolder;
        remoteMaskDir = remoteRootDir + maskFolder;

        File shapePath, maskPath;
        // Only the folders created here switch to getCacheDir(); localShapeDir, localMaskDir and
        // the index paths below stay as they are.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            shapePath = new File(localShapeDir);
            maskPath = new File(localMaskDir);
        } else {
            shapePath = getCacheDir();
            maskPath = getCacheDir();
        }

        if (!shapePath.exists()) {
            shapePath.mkdirs();
        }

        if (!maskPath.exists()) {
            maskPath.mkdirs();
        }

        // Reset to empty lists so that no entries from a previous category remain.
        directories = new ArrayList<Directories>();
        files = new ArrayList<Directories>();

        shapeIndexFile = new File(localShapeDir + "index.json");
        maskIndexFile = new File(localMaskDir + "index.json");

        if (shapeIndexFile.exists() && shapeIndexFile.length() > 0 && maskIndexFile.exists() && maskIndexFile.length() > 0 && showGrid) {
            String shapes = readTextFile(shapeIndexFile.getPath());
            String masks = readTextFile(maskIndexFile.getPath());

            com.google.gson.Gson gson = new com.google.gson.Gson();
            // A cache that cannot be parsed ends in an exception, which onClick catches and shows
            // as a toast.
            RemoteResource responseLocalShape = gson.fromJson(shapes, RemoteResource.class);
            RemoteResource responseLocalMask = gson.fromJson(masks, RemoteResource.class);

            directories = responseLocalShape.getDir();
            files = responseLocalMask.getDir();

            showShapeGrid();
        } else {
            // Without a connection the grid stays hidden and only a toast is shown.
            if (new NetworkChecker(this).isOnline()) {
                loadingBar.setVisibility(LinearLayout.VISIBLE);
                gridView.setVisibility(GridView.GONE);
                fetchDirectories(remoteShapeDir, localShapeDir);
            } else {
                loadingBar.setVisibility(LinearLayout.GONE);
                gridView.setVisibility(GridView.GONE);
                AppUtils.showToast(this, "No Internet Connection");
            }
        }
    }

    /**
     * Loads shapeBitmap and maskBitmap for the current selection. The crop button is disabled
     * first and re-enabled only once both bitmaps are in place; when the files must be downloaded,
     * finishMaskDownload enables it later.
     */
    public void applyCurrentShape() {
        cropButton.setEnabled(false);
        shapeView.setVisibility(LinearLayout.VISIBLE);
        if (shapeResId == 0 && maskResId == 0) {
            // Both ids being 0 selects this fixed default pair, e.g. right after the plain button
            // is pressed.
            shapeBitmap = BitmapFactory.decodeResource(getResources(), 2131230922);
            maskBitmap = BitmapFactory.decodeResource(getResources(), 2131230923);
            shapeView.setImageBitmap(shapeBitmap);
            cropButton.setEnabled(true);
        } else if (useDownloadedShapes) {
            try {
                File shapeFile = new File(shapeImagePath);
                File maskFile = new File(maskImagePath);
                if (shapeFile.exists() && shapeFile.length() > 0 && maskFile.exists() && maskFile.length() > 0) {
                    try {
                        shapeBitmap = BitmapFactory.decodeFile(shapeFile.getAbsolutePath());
                        maskBitmap = BitmapFactory.decodeFile(maskFile.getAbsolutePath());
                        shapeView.setImageBitmap(shapeBitmap);
                        cropButton.setEnabled(true);
                    } catch (Exception e) {
                        // Files that fail to decode are removed, so the next selection downloads
                        // them again.
                        shapeFile.delete();
                        maskFile.delete();
                    }

                } else {
                    // These downloads run without creating a progress dialog.
                    downloadShapeAsync(remoteShapeUrl);
                    downloadMaskAsync(remoteMaskUrl);
                }

            } catch (Exception e) {
            }
        } else {
            shapeBitmap = BitmapFactory.decodeResource(getResources(), shapeResId);
            maskBitmap = BitmapFactory.decodeResource(getResources(), maskResId);
            shapeView.setImageBitmap(shapeBitmap);
            cropButton.setEnabled(true);
        }
    }

    /**
     * Decodes at inSampleSize 2, which halves each side and quarters the pixel count, e.g.
     * 4000x3000 becomes 2000x1500. Running out of memory or any other error is logged and returns
     * null.
     */
    public Bitmap decodeSampled(File photo) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = new FileInputStream(photo)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;

            try (InputStream in = new FileInputStream(photo)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } catch (OutOfMemoryError e) {
                Log.e(">>>>>", "An error occurred", e);
            }
        } catch (Exception e) {
            Log.e(">>>>>", "An error occurred", e);
        }
        return bitmap;
    }

    /**
     * Streams the URI's content into a single temp_file under the app's data directory,
     * overwriting it each time. This gives ExifInterface and the decoder a real path. It returns
     * null when there is no resolver, no stream, or any error.
     */
    public String copyUriToTempFile(Uri source) {
        ContentResolver contentResolver = getContentResolver();
        String baseDirectory;
        File receivingFile;
        if (contentResolver == null) {
            return null;
        }
        baseDirectory = getApplicationInfo().dataDir;
        receivingFile = new File(baseDirectory + File.separator + "temp_file");
        try (InputStream fileStream = contentResolver.openInputStream(source)) {
            if (fileStream == null) {
                return null;
            }
            try (OutputStream fileOutputStream = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    Files.newOutputStream(receivingFile.toPath())
                    : new FileOutputStream(receivingFile)) {
                int read = 0;
                int maxBufferSize = 1024;
                byte[] bytes = new byte[maxBufferSize];
                while ((read = fileStream.read(bytes)) > 0) {
                    fileOutputStream.write(bytes, 0, read);
                }
            }
        } catch (Exception exception) {
            return null;
        }
        return receivingFile.getAbsolutePath();
    }

    /**
     * A null bitmap shows only a toast. The dialog cannot be dismissed by tapping outside it, so
     * the user must choose Yes or No.
     */
    void showResultDialog(Bitmap bitmap) {
        if (bitmap != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Do you want to use this image as sticker?");
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(bitmap);
            builder.setView(imageView);
            builder.setCancelable(false).setPositiveButton("Yes",
                            (dialog, which) -> addStickerView(bitmap, dialog, which))
                    .setNegativeButton("No", (dialog, which) -> onCancelClick(dialog, which));
            AlertDialog alert = builder.create();
            alert.show();

        } else {
            AppUtils.showToast(this, "Image too large select with in a boundary");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x7c8
                && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        hideCropView();
        if (backPressed) {
            AdManager.showInterstitialEvery5(this);
            super.onBackPressed();
        }
        backPressed = true;
        // The Handler is created on the main thread, so the reset runs there.
        new Handler().postDelayed(() -> resetBackPressed(), 5000L);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plainButton:
                // Zero ids make applyCurrentShape use the default pair until a grid item is
                // tapped.
                shapeResId = 0;
                maskResId = 0;
                useDownloadedShapes = false;
                shapeGridAdapter = new BackgroundAdapter(this, shapeRepository.primaryIds);
                loadingBar.setVisibility(LinearLayout.GONE);
                gridView.setVisibility(GridView.VISIBLE);
                gridView.setAdapter(shapeGridAdapter);
                gridView.setOnItemClickListener((parent, view, position, id) ->
                        onShapeItemClick(parent, view, position, id));
                break;
            case R.id.mathsButton:
                useDownloadedShapes = true;
                // A non-zero marker so that applyCurrentShape takes the downloaded-file branch
                // instead of the default one.
                shapeResId = 100;
                shapeFolder = "maths/a/";
                maskFolder = "maths/b/";
                try {
                    loadShapes(true);
                } catch (Exception e) {
                    AppUtils.showToast(this, "Error " + e.getLocalizedMessage());
                }
                break;
            case R.id.classicButton:
                useDownloadedShapes = true;
                shapeResId = 100;
                shapeFolder = "classic/a/";
                maskFolder = "classic/b/";
                try {
                    loadShapes(true);
                } catch (Exception e) {
                    AppUtils.showToast(this, "Error " + e.getLocalizedMessage());
                }
                break;
            case R.id.flowersButton:
                useDownloadedShapes = true;
                shapeResId = 100;
                shapeFolder = "flowers/a/";
                maskFolder = "flowers/b/";
                try {
                    loadShapes(true);
                } catch (Exception e) {
                    AppUtils.showToast(this, "Error " + e.getLocalizedMessage());
                }
                break;
            case R.id.textsButton:
                useDownloadedShapes = true;
                shapeResId = 100;
                shapeFolder = "texts/a/";
                maskFolder = "texts/b/";
                try {
                    loadShapes(true);
                } catch (Exception e) {
                    AppUtils.showToast(this, "Error " + e.getLocalizedMessage());
                }
                break;
            case R.id.lifestyleButton:
                useDownloadedShapes = true;
                shapeResId = 100;
                shapeFolder = "lifestyle/a/";
                maskFolder = "lifestyle/b/";
                try {
                    loadShapes(true);
                } catch (Exception e) {
                    AppUtils.showToast(this, "Error " + e.getLocalizedMessage());
                }
                break;
            case R.id.lineButton:
                useDownloadedShapes = true;
                shapeResId = 100;
                shapeFolder = "line/a/";
                maskFolder = "line/b/";
                try {
                    loadShapes(true);
                } catch (Exception e) {
                    AppUtils.showToast(this, "Error " + e.getLocalizedMessage());
                }
                break;
            case R.id.funButton:
                useDownloadedShapes = true;
                shapeResId = 100;
                shapeFolder = "fun/a/";
                maskFolder = "fun/b/";
                try {
                    loadShapes(true);
                } catch (Exception e) {
                    AppUtils.showToast(this, "Error " + e.getLocalizedMessage());
                }
                break;
            case R.id.birdsButton:
                useDownloadedShapes = true;
                shapeResId = 100;
                shapeFolder = "birds/a/";
                maskFolder = "birds/b/";
                try {
                    loadShapes(true);
                } catch (Exception e) {
                    AppUtils.showToast(this, "Error " + e.getLocalizedMessage());
                }
                break;
            case R.id.animalsButton:
                useDownloadedShapes = true;
                shapeResId = 100;
                shapeFolder = "animals/a/";
                maskFolder = "animals/b/";
                try {
                    loadShapes(true);
                } catch (Exception e) {
                    AppUtils.showToast(this, "Error " + e.getLocalizedMessage());
                }
                break;
            case R.id.roundButton:
                useDownloadedShapes = true;
                shapeResId = 100;
                shapeFolder = "round/a/";
                maskFolder = "round/b/";
                try {
                    loadShapes(true);
                } catch (Exception e) {
                    AppUtils.showToast(this, "Error " + e.getLocalizedMessage());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is locked before super.onCreate, and the window flags are set before
        // setContentView.
        AppUtils.lockOrientation(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.crop_activity);

        context = this;
        // Ends with "/" because loadShapes appends category folders to it directly.
        rootDir = AppUtils.getStorageRoot(context) + "/PosterApp/Shapes/";

        AdManager.loadInterstitial(this);

        controlPanel = (LinearLayout) findViewById(R.id.cropping);
        previewView = (ImageView) findViewById(R.id.photoPreview);
        shapeView = (ImageView) findViewById(R.id.shapeView);
        invertToggle = (ToggleButton) findViewById(R.id.invertToggles);
        invertToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onInvertToggled(buttonView, isChecked));
        gridView = (GridView) findViewById(R.id.photogrid);
        loadingBar = (ProgressBar) findViewById(R.id.loginProgress);

        shapeRepository = new PaletteIds();
        // The first grid shows the built-in shapes and uses onMaskItemClick until a category
        // button replaces the listener.
        shapeGridAdapter = new BackgroundAdapter(this, shapeRepository.primaryIds);
        loadingBar.setVisibility(LinearLayout.GONE);
        gridView.setVisibility(GridView.VISIBLE);
        gridView.setAdapter(shapeGridAdapter);
        gridView.setOnItemClickListener((parent, view, position, id) ->
                onMaskItemClick(parent, view, position, id));
        busyBar = (ProgressBar) findViewById(R.id.busy_Bar);

        plainButton = (ImageView) findViewById(R.id.plainButton);
        plainButton.setOnClickListener(this);

        mathsButton = (ImageView) findViewById(R.id.mathsButton);
        mathsButton.setOnClickListener(this);

        classicButton = (ImageView) findViewById(R.id.classicButton);
        classicButton.setOnClickListener(this);

        flowersButton = (ImageView) findViewById(R.id.flowersButton);
        flowersButton.setOnClickListener(this);

        textsButton = (ImageView) findViewById(R.id.textsButton);
        textsButton.setOnClickListener(this);

        lifestyleButton = (ImageView) findViewById(R.id.lifestyleButton);
        lifestyleButton.setOnClickListener(this);

        lineButton = (ImageView) findViewById(R.id.lineButton);
        lineButton.setOnClickListener(this);

        funButton = (ImageView) findViewById(R.id.funButton);
        funButton.setOnClickListener(this);

        birdsButton = (ImageView) findViewById(R.id.birdsButton);
        birdsButton.setOnClickListener(this);

        animalsButton = (ImageView) findViewById(R.id.animalsButton);
        animalsButton.setOnClickListener(this);

        roundButton = (ImageView) findViewById(R.id.roundButton);
        roundButton.setOnClickListener(this);

        rotationMatrix = new Matrix();
        rotationMatrix.postRotate(0);

        // The preview is made a square as wide as the screen, e.g. 1080x1080 on a 1080-pixel-wide
        // display.
        int size = getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = previewView.getLayoutParams();
        params.height = size;
        params.width = size;
        previewView.setLayoutParams(params);
        // Must run before setMinimumScale, because it is what sets minScale; if the photo fails to
        // load, minScale stays 0.
        MainScreen.pendingBitmap = loadBitmapFromUri(getIntent().getData());
        PhotoViewAttacher attacher = new PhotoViewAttacher(previewView);
        attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
        attacher.setMinimumScale(minScale);
        findViewById(R.id.btnTransparently).setOnClickListener(v -> onNoOpClick(v));
        cropButton = (ImageButton) findViewById(R.id.btnCrop);
        cropButton.setOnClickListener(v -> applyCrop(v));
        findViewById(R.id.btnAdjust).setOnClickListener(v -> onResetClick(v));
        findViewById(2131296550).setOnClickListener(v -> onShowGridClick(v));
        findViewById(R.id.buttonHandCrop).setOnClickListener(v -> onHandCropClick(v));
    }
}
