/*
 * Runs the main editing screen of a poster and text-art editor. Text layers (ResizableTextLayout)
 * and image stickers (StickerView) sit on a shared canvas over a background ImageView, with bottom
 * panels for size, style, alignment, rotation and spacing. Static fields here and in AppUtils
 * carry the state that static helpers, layer popup menus and other screens share, and
 * AppUtils.postView is the layer the panels act on. Picked or captured images go to a temp file,
 * then through ImageCropActivity, and fromGallery decides whether the crop becomes the background
 * or a new sticker. Actions that need storage access pass a code to ensurePermission, and
 * handleMenuAction maps that code back to the action. Save and share capture the canvas into a
 * bitmap, do the file work on a one-thread executor, and post the outcome back to the main thread.
 */
package com.tordetra;

import app.util.AdManager;
import app.util.AppUtils;
import app.util.BitmapSampler;
import app.util.TextStyle;

import model.DialogItem;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.tordetra.activities.CropShapeActivity;
import com.tordetra.activities.ImageCropActivity;
import com.tordetra.activities.OfflineBgActivity;
import com.tordetra.activities.OfflineFrmActivity;
import com.tordetra.activities.OfflineStickActivity;
import com.tordetra.activities.OnlineBgActivity;
import com.tordetra.activities.OnlineFontMain;
import com.tordetra.activities.OnlineFrmActivity;
import com.tordetra.activities.OnlineStickActivity;
import com.tordetra.colorlib.ColorActivity;
import com.tordetra.colorlib.back.ColorBgActivity;
import com.tordetra.colorlib.back.GradBgColorPattern;
import com.tordetra.gallary.ArtWorkActivity;
import com.tordetra.seekbar.IndicatorSeekBar;
import com.tordetra.seekbar.OnSeekChangeListener;
import com.tordetra.seekbar.SeekParams;
import com.tordetra.utilities.FileProvider;
import com.tordetra.views.LayerGestureInfo;
import com.tordetra.views.ResizableTextLayout;
import com.tordetra.views.ShapePickerAdapter;
import com.tordetra.views.StickerView;
import com.tordetra.views.TextInputPanel;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the click listener for the toolbar buttons, image-option buttons and canvas views
 * registered in onCreate, so each of those clicks goes through onClick and is dispatched by view
 * id.
 */
public class MainScreen extends AppCompatActivity implements View.OnClickListener {
    public static boolean rotationMode;
    /**
     * True sends the next cropped gallery or camera image to cropLauncher, where it becomes the
     * background. False sends it to secondCropLauncher, where it becomes a new sticker. The
     * background picker sets it true and the sticker picker sets it false.
     */
    public static boolean fromGallery;
    /**
     * Picks what the two shared seek bars do: 1 means X and Y rotation, 2 means line spacing on
     * the X bar and letter spacing on the Y bar. onLayerOptionSelected sets it before
     * setupSeekBarListeners, and each listener reads it on every event.
     */
    public static int seekMode;
    /**
     * Zero-based slot of the active text layer, worked out as the layer's 1-based popup index
     * minus one. It indexes both textViews and textStyles, so the first layer ever added (index 1)
     * is slot 0.
     */
    public static int selectedIndex;
    /**
     * Static so the static layer helpers can reach the canvas. onCreate sets it, and the delete
     * paths assign it again from the removed layer's parent.
     */
    public static RelativeLayout canvasLayout;
    /**
     * Filled from the display metrics in onCreate. decodeScaledBitmap uses screenWidth as the cap
     * on an image's longer side.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * One entry per layer slot: a com.tordetra.colorlib.TextStyle, or null when none was saved.
     */
    public static ArrayList textStyles;
    /**
     * Holds the scaled bitmap decoded just before CropShapeActivity starts. That activity is given
     * only the image Uri in its intent.
     */
    public static Bitmap pendingBitmap;
    public IndicatorSeekBar mainSeekBar;
    public ImageView backgroundView;
    public ImageView overlayView;
    public LinearLayout toolsLayout;
    public IndicatorSeekBar rotationXSeekBar;
    public TextView labelX;
    public IndicatorSeekBar rotationYSeekBar;
    public TextView labelY;
    public LinearLayout rotationLayout;
    /**
     * Set in onCreate and read by every static helper through getInstance(). It is null until the
     * first onCreate, so those helpers cannot run before it.
     */
    private static MainScreen instance;
    /**
     * Text layers in the order they were created. Lookups by selectedIndex assume that a layer's
     * popup index minus one equals its position in this list.
     */
    private static ArrayList<ResizableTextLayout> textViews;
    private LinearLayout colorLayout;
    /**
     * Parity counters for the style buttons. An odd value means the next press turns the style on
     * and an even value means it turns it off. All four start at 1, so the first press applies the
     * style.
     */
    static int boldToggle = 1;
    static int italicToggle = 1;
    static int boldItalicToggle = 1;
    static int underlineToggle = 1;
    private LinearLayout alignLayout;
    private LinearLayout styleLayout;
    private TextInputPanel textEditor;
    private View watermarkView;
    private LinearLayout imageOptionsLayout;
    /**
     * The intent that started this screen. handleIncomingIntent reads it, and clearCanvas drops it
     * before the screen restarts.
     */
    private Intent launchIntent = null;
    /**
     * Fixed-name file that both the camera output and the gallery copy write into, so each new
     * pick overwrites the last one. initTempPhotoFile sets it up again before each use.
     */
    private File tempPhotoFile;
    /**
     * The last cropped background. The four scale-type buttons apply it again after they change
     * the scale type.
     */
    private Bitmap previewBitmap = null;
    /**
     * Created in onCreate and dismissed in onResume. Save and share build their own local dialogs
     * instead of using this one.
     */
    private ProgressDialog progressDialog = null;
    /**
     * The loaded rewarded ad, or null while none is ready. It is also set to null once a shown ad
     * is dismissed, since a rewarded ad object can be shown only once.
     */
    private RewardedAd rewardedAd;

    private ActivityResultLauncher<Intent> colorBgLauncher;
    private ActivityResultLauncher<Intent> colorLauncher;
    private ActivityResultLauncher<Intent> pickImageLauncher;
    private ActivityResultLauncher<Intent> pickPhotoLauncher;
    private ActivityResultLauncher<Intent> cameraLauncher;
    private ActivityResultLauncher<Intent> cropLauncher;
    private ActivityResultLauncher<Intent> secondCropLauncher;

    /**
     * The four buttons get fresh listeners each time the panel opens. They share the static parity
     * counters, so the on or off state carries over between layers and between openings of the
     * panel.
     */
    public static void showStyleButtons() {
        getInstance().styleLayout.setVisibility(View.VISIBLE);
        ImageButton ibBoldItalic = getInstance().findViewById(R.id.ibBoldItalic);
        ImageButton ibBold = getInstance().findViewById(R.id.ibBold);
        ImageButton ibItalic = getInstance().findViewById(R.id.ibItalic);
        ImageButton ibUnderline = getInstance().findViewById(R.id.ibUnderline);
        ibBold.setOnClickListener(v -> toggleBold(ibBold, ibItalic, ibBoldItalic, v));
        ibItalic.setOnClickListener(v -> toggleItalic(ibItalic, ibBold, ibBoldItalic, v));
        ibUnderline.setOnClickListener(v -> toggleUnderline(ibUnderline, v));
        ibBoldItalic.setOnClickListener(v -> cycleBoldItalic(ibBoldItalic, ibBold, ibItalic, v));
    }

    private static void ignoreDialog(DialogInterface dialog, int which) {
    }

    private void onGotoSettingsClick(DialogInterface dialog, int which) {
        dialog.cancel();
        openAppSettings();
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Runs only when the rewarded ad grants its reward. It saves the capture with isButton false,
     * which leaves the watermark hidden, and then starts loading the next ad.
     */
    private void onRewardEarned(RewardItem rewardItem) {
        saveImageToGallery(captureCanvas(0, false));
        loadRewardedAd();
    }

    /**
     * Builds the stored model for the layer that was just added, with defaults of size 25,
     * centered text, no rotation, and line and letter spacing 10 and 1. It appends the model to
     * AppUtils.items and shows layerText on the view. It reads AppUtils.postView, so addTextLayer
     * must set postView first.
     */
    public static void addTextItem() {
        TextStyle ts = new TextStyle();
        ts.setTextSize(25);
        ts.setText(AppUtils.layerText);
        ts.setRotation(0);
        ts.setRotationY(0);
        ts.setRotationX(0);
        ts.setGravity(Gravity.CENTER);
        ts.setLineSpacing(10);
        ts.setLetterSpacing(1);
        ts.setTypefaceStyle(Typeface.NORMAL);
        ts.setTypeface(Typeface.DEFAULT);
        ts.setPosterView(AppUtils.postView);
        AppUtils.items.add(ts);
        AppUtils.postView.textView.setText(AppUtils.layerText);
        AppUtils.postView.textView.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Sets the text view's line-spacing multiplier to i tenths, so i=12 gives 1.2 and the X bar's
     * maximum of 20 gives 2.0. At i=0 a multiplier of 0 would stack every line on top of the
     * others, so 0.08 is used in its place.
     */
    private void setLineSpacing(int i) {
        if (i == 0) {
            AppUtils.postView.textView.setLineSpacing(0.0F, 0.08F);
        } else {
            AppUtils.postView.textView.setLineSpacing(0.0F, i * 0.1F);
        }
    }

    /**
     * Spacing is done by replacing every whitespace run in layerText with i+1 spaces, so i=2 turns
     * "a  b c" into "a   b   c". i must be 0 to 15, and the Y bar's max of 15 in spacing mode
     * keeps it there. The source is layerText, not the view text, so repeated calls do not
     * compound, and any spans on the view are replaced with the text.
     */
    private void setLetterSpacing(int i) {
        String[] spaces = {" ", "  ", "   ", "    ", "     ", "      ", "       ", "        ", "         ", "          ", "           ", "            ", "             ", "              ", "               ", "                "};
        AppUtils.postView.textView.setText(AppUtils.layerText.replaceAll("\\s+", spaces[i]));
    }

    /**
     * Uses the app's external files directory when storage is mounted and internal files
     * otherwise. It then makes sure the .nomedia marker exists. Any exception is reduced to a
     * toast, which leaves tempPhotoFile as it was.
     */
    private void initTempPhotoFile() {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                tempPhotoFile = new File(getExternalFilesDir(null), "temp_photo");
            } else {
                tempPhotoFile = new File(getFilesDir(), "temp_photo");
            }
            ensureNoMediaFile();
        } catch (Exception ignored) {
            AppUtils.showToast(this, "No External Storage");
        }
    }

    /**
     * clickCount becomes the view id and shownCount becomes the 1-based layer index, and both only
     * ever grow until a reset. selectedIndex becomes the slot for this new layer.
     */
    public static void addTextLayer(Context ctx) {
        AppUtils.clickCount++;
        AppUtils.shownCount++;
        ResizableTextLayout tv = new ResizableTextLayout(ctx);
        tv.setId(AppUtils.clickCount);
        tv.popupMenu.setLayerIndex(AppUtils.shownCount);
        tv.textView.setId(AppUtils.clickCount);
        selectedIndex = tv.popupMenu.getLayerIndex() - 1;
        // Probes the slot, and when get throws it inserts null so textStyles has an entry at this
        // index. For the first layer, get(0) on an empty list throws and add(0, null) fills the
        // slot.
        try {
            textStyles.get(selectedIndex);
        } catch (Exception ignored) {
            textStyles.add(selectedIndex, null);
        }
        // Each listener captures its own tv, so a popup choice always acts on the layer that owns
        // the menu and not on whichever layer happens to be current.
        tv.popupMenu.setOnOptionSelectedListener((gestureInfo, position, action) -> onLayerOptionSelected(tv, gestureInfo, position, action));
        tv.popupMenu.setOnHideListener(MainScreen::hideAllPanels);
        tv.setOnClickListener(MainScreen::hidePanelsOnClick);
        ColorActivity.resetValues();
        // The order matters: the view is attached, then made current, then recorded, and then
        // addTextItem runs, because addTextItem reads AppUtils.postView.
        canvasLayout.addView(tv);
        AppUtils.postView = tv;
        textViews.add(tv);
        addTextItem();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so the
     * caller owns both.
     */
    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        do {
            bytesRead = inputStream.read(buffer);
            if (bytesRead == -1) {
                return;
            }
            outputStream.write(buffer, 0, bytesRead);
        } while (true);
    }

    /**
     * The Activity Result API requires launchers to be registered before the activity reaches
     * STARTED, which is why onCreate calls this first. Each launcher is bound to a single result
     * handler.
     */
    private void registerActivityLaunchers() {
        colorBgLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onBackgroundResult(result));
        colorLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onTextStyleResult(result));
        pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onShapeImageResult(result));
        pickPhotoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onGalleryResult(result));
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCameraResult(result));
        cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCropResult(result));
        secondCropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onStickerImageResult(result));
    }

    /**
     * The settings dialog always appears first, and the toast text then depends on the permission
     * code, using the same numbering as handleMenuAction. A code outside 0 to 9 still shows the
     * dialog but shows no toast.
     */
    private void showPermissionDeniedMessage(int index) {
        showPermissionRationale();
        String message = "";
        switch (index) {
            case 0, 1 ->
                message = "Please grant SDCard permission to show photos";
            case 9, 6, 8 ->
                message = "Please grant gallery permission to the View Photos";
            case 2, 3, 4 ->
                message = "Please grant SDCard permission to Download Online Resource";
            case 5, 7 ->
                message = "Please grant SDCard permission to Save/Share a photos";
            default -> {
                return;
            }
        }
        AppUtils.showToast(this, message);
    }

    /**
     * Takes every text layer on the canvas out of edit mode and hides every sticker's controls. It
     * then hides all six bottom panels and the current layer's rotate button. Captures call it
     * first so that no handles or panels end up in the saved image.
     */
    public static void hideAllPanels() {
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            if (canvasLayout.getChildAt(i) instanceof ResizableTextLayout) {
                ((ResizableTextLayout) canvasLayout.getChildAt(i)).showTextMode();
            }
            if (canvasLayout.getChildAt(i) instanceof StickerView) {
                ((StickerView) canvasLayout.getChildAt(i)).hideControls();
            }
        }
        getInstance().imageOptionsLayout.setVisibility(View.GONE);
        getInstance().colorLayout.setVisibility(View.GONE);
        getInstance().alignLayout.setVisibility(View.GONE);
        getInstance().styleLayout.setVisibility(View.GONE);
        getInstance().toolsLayout.setVisibility(View.GONE);
        getInstance().rotationLayout.setVisibility(View.GONE);
        if (AppUtils.postView != null) AppUtils.postView.rotateButton.setVisibility(View.GONE);
    }

    private void openAppSettings() {
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Exceptions are swallowed, so this does nothing if the dialog was never created or has
     * already gone.
     */
    private void dismissProgress() {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception exception) {
        }
    }

    // Returns true only when no runtime request is needed; otherwise the action runs from the callback.
    private boolean ensurePermission(int permissionCode) {
        // From TIRAMISU up, the media-image permission goes through XXPermissions. Between M and
        // S_V2, both storage permissions go through Dexter. Below M there are no runtime grants, so the
        // caller runs the action itself. Whenever a request is made this returns false and the
        // action runs only from handleMenuAction after a grant, so callers must not run it too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // XXPermissions reports a partial grant through onGranted with allGranted set to
            // false. In that case the action is only logged and is not run.
            XXPermissions.with(this).permission(Manifest.permission.READ_MEDIA_IMAGES).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean allGranted) {
                    if (!allGranted) {
                        Log.i(">>>", "Not Granted");
                    } else {
                        handleMenuAction(permissionCode);
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    if (never) {
                        Log.i(">>>", "Please manually grant permissions");
                    }
                    showPermissionDeniedMessage(permissionCode);
                }
            });
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            }
            Dexter.withContext(this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    // The two checks are independent. A full grant runs the action, and any
                    // permanent denial shows the message. A plain denial that is not permanent
                    // does neither.
                    if (report.areAllPermissionsGranted()) {
                        handleMenuAction(permissionCode);
                    }
                    if (report.isAnyPermissionPermanentlyDenied()) {
                        showPermissionDeniedMessage(permissionCode);
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    // Goes straight on to the system prompt and shows no rationale of its own
                    // first.
                    token.continuePermissionRequest();
                }
            }).withErrorListener(MainScreen::ignoreError).onSameThread().check();
        }
        return false;
    }

    /**
     * Looks up the drawable at position index in R.array.framesArray and returns -1 when index is
     * outside the array. The try block closes the typed array on every path.
     */
    private int getFrameResourceId(int index) {
        try (TypedArray frames = getResources().obtainTypedArray(R.array.framesArray)) {
            if (index < 0 || index >= frames.length()) return -1;
            return frames.getResourceId(index, -1);
        }
    }

    /**
     * Prefers ACTION_PICK on the media store. When nothing on the device handles that, it falls
     * back to a generic image ACTION_GET_CONTENT.
     */
    private Intent createPickImageIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = new Intent().setType("image/*").setAction(Intent.ACTION_GET_CONTENT);
        }
        return intent;
    }

    /**
     * Returns false only when the launching intent has no action or no MIME type, and true in
     * every other case. Text payloads open the text editor as a new layer, and image payloads go
     * to the cropper through cropLauncher, so the result becomes the background.
     */
    private boolean handleIncomingIntent() {
        launchIntent = getIntent();
        String action = launchIntent.getAction();
        String type = launchIntent.getType();
        if (action == null || type == null) {
            return false;
        }
        Uri uri;
        switch (action) {
            case Intent.ACTION_EDIT, Intent.ACTION_VIEW,
                 Intent.ACTION_PICK -> {
                if (type.startsWith("text/")) {
                    uri = launchIntent.getData();
                    StringBuilder text = new StringBuilder();
                    try {
                        // file: Uris that point inside this app's data directory are not read, so
                        // the editor opens empty for them. A read error partway through keeps the
                        // lines read so far, and the editor still opens.
                        if (uri != null && !isPrivateAppFile(uri)) {
                            try (BufferedReader fileReader = new BufferedReader(new InputStreamReader(getContentResolver().openInputStream(uri)))) {
                                while (true) {
                                    // Each line is followed by a newline, so the text always ends
                                    // with one even if the source did not.
                                    String readLine = fileReader.readLine();
                                    if (readLine == null) {
                                        break;
                                    }
                                    text.append(readLine);
                                    text.append('\n');
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    AppUtils.addingText = true;
                    AppUtils.editingText = false;
                    textEditor.show(text.toString());
                } else if (type.startsWith("image/")) {
                    uri = launchIntent.getData();
                    if (uri != null) {
                        Intent cropIntent = new Intent(this, ImageCropActivity.class);
                        cropIntent.putExtra("isStart", true);
                        cropIntent.putExtra("image_path", uri.toString());
                        cropLauncher.launch(cropIntent);
                        return true;
                    }
                }
                return true;
            }
            case Intent.ACTION_SEND -> {
                if (type.startsWith("text/")) {
                    String extra = launchIntent.getStringExtra(Intent.EXTRA_TEXT);
                    if (extra != null) {
                        AppUtils.addingText = true;
                        AppUtils.editingText = false;
                        textEditor.show(extra);
                    }
                    return true;
                } else if (type.startsWith("image/")) {
                    // For ACTION_SEND the image comes in EXTRA_STREAM and not in the data Uri.
                    // Without a stream nothing is cropped, but the method still returns true.
                    uri = launchIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (uri != null) {
                        Intent cropIntent = new Intent(this, ImageCropActivity.class);
                        cropIntent.putExtra("isStart", true);
                        cropIntent.putExtra("image_path", uri.toString());
                        cropLauncher.launch(cropIntent);
                        return true;
                    }
                }
                return true;
            }
            case Intent.ACTION_MAIN -> {
                Log.i("MainApp", " Main....");
                return true;
            }
        }
        return true;
    }

    /**
     * Returns true when a file: Uri resolves to the app data directory or to anything under it. A
     * missing path or a failed canonicalization also counts as private. For example, with a data
     * directory of /d/app, /d/app/../app/f resolves to /d/app/f and gives true, while /d/apple/f
     * fails the separator check and gives false.
     */
    private boolean isPrivateAppFile(Uri uri) {
        if (!"file".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        if (uri.getPath() == null) {
            return true;
        }
        try {
            String path = new File(uri.getPath()).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * The callback is enabled from the start, so the back gesture never finishes the screen
     * directly. It always opens the more-apps dialog instead.
     */
    private void registerBackHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showMoreAppsDialog();
            }
        });
    }

    public static MainScreen getInstance() {
        return instance;
    }

    /**
     * layerText is emptied so the next editor session starts with no text. If anything throws, the
     * screen is still finished.
     */
    public static void resetAndFinish() {
        try {
            AppUtils.layerText = "";
            instance.finish();
            finishActivity();
        } catch (Exception exception) {
            instance.finish();
        }
    }

    /**
     * Reads the media store DATA column for the first row. When the query returns no cursor, the
     * Uri's own path is used instead.
     */
    public static String getRealPathFromUri(Uri contentUri, Context context) {
        String[] column = new String[]{MediaStore.MediaColumns.DATA};
        String result = null;
        Cursor cursor = context.getContentResolver().query(contentUri, column, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            result = cursor.getString(cursor.getColumnIndex(column[0]));
            cursor.close();
        } else {
            result = contentUri.getPath();
        }
        return result;
    }

    /**
     * The first pass decodes only the bounds, to learn the size without loading pixels. The longer
     * side is then scaled down to screenWidth. With a screen 1080 wide, a 3000x4000 portrait image
     * gets a factor of 0.27 and a target of 810x1080, and a 4000x3000 landscape image gets
     * 1080x810. Images that already fit keep a factor of 1.
     */
    private Bitmap decodeScaledBitmap(Uri imageUri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream inputStream = getContentResolver().openInputStream(imageUri)) {
            BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e) {
            Log.e(">>>>>", "An error occurred", e);
        }
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        float scaleFactor = 1.0F;
        if (imageWidth < imageHeight) {
            if (imageHeight > screenWidth * 1.0F) {
                scaleFactor = (1.0F * screenWidth) / (imageHeight * 1.0F);
            }
        } else if (imageWidth > screenWidth * 1.0F) {
            scaleFactor = (1.0F * screenWidth) / (imageWidth * 1.0F);
        }

        return BitmapSampler.decodeSampledBitmap(this, imageUri, (int) (imageWidth * scaleFactor), (int) (imageHeight * scaleFactor));
    }

    /**
     * The dialog is shown on the main thread, and the PNG is written on a one-thread executor.
     * Completion is posted back to the main looper, which dismisses the dialog, shows a toast and
     * shuts the executor down. PNG is lossless, so the quality value of 75 has no effect.
     */
    private void saveImageToGallery(Bitmap bitmap) {
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getString(R.string.saving_photo_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        executorService.execute(new Runnable() {
            String errorLog = "";
            File imageFile = null;

            private static void onScanCompleted(String path, Uri uri) {
            }

            private void onSaveFinished(ProgressDialog progressDialog, ExecutorService executorService) {
                progressDialog.dismiss();

                if (imageFile != null) {
                    AppUtils.showToast(getApplicationContext(), "Image Saved into TordeTra folder");
                } else {
                    AppUtils.showToast(getApplicationContext(), "Image in not saved " + errorLog);
                }

                executorService.shutdown();
            }


            @Override
            public void run() {
                // The name carries a timestamp down to the second. Two saves in the same second
                // get the same name, and the second one overwrites the first.
                String imageName = new SimpleDateFormat("'fancyart_'yyyy-MM-dd_HH-mm-ss'.png'", Locale.US).format(new Date());
                File directory = new File(AppUtils.getStorageRoot(MainScreen.this) + "TordeTra");

                if (!directory.exists()) {
                    directory.mkdirs();
                }


                imageFile = new File(directory.getAbsolutePath() + File.separator + imageName);
                FileOutputStream outputStream;
                try {
                    outputStream = new FileOutputStream(imageFile);
                    try {
                        // When compress returns false, the stream is closed and imageFile is set
                        // to null, so the finishing toast reports that nothing was saved.
                        if (bitmap.compress(Bitmap.CompressFormat.PNG, 75, outputStream)) {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
                        } else {
                            outputStream.close();
                            imageFile = null;
                        }
                    } catch (Throwable throwable) {
                        if (outputStream != null && imageFile != null) {
                            outputStream.flush();
                            outputStream.close();
                            MediaScannerConnection.scanFile(MainScreen.this, new String[]{imageFile.toString()}, null, (path, uri) -> onScanCompleted(path, uri));
                        }
                        throw throwable;
                    }
                    if (imageFile != null && outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                        MediaScannerConnection.scanFile(MainScreen.this, new String[]{imageFile.toString()}, null, (path, uri) -> onScanCompleted(path, uri));
                    }
                } catch (Exception e) {
                    imageFile = null;
                    errorLog = e.getMessage();
                }


                // The progress dialog and the toasts have to be touched on the UI thread, so the
                // finishing step is posted to the main looper instead of running on the worker.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> onSaveFinished(progressDialog, executorService));

            }
        });
    }

    // Runs the action that was waiting for the permission request.
    private void handleMenuAction(int action) {
        // The codes are 0 for the temp file alone, 1 for the temp file plus the launching intent,
        // 2 for online fonts, 3 for the sticker picker, 4 for the background picker, 5 for share,
        // 6 for the artwork gallery, 7 for save and 8 for the camera. Any other code, such as the
        // 9 sent by the sticker picker, opens the gallery pick.
        if (action == 0) {
            initTempPhotoFile();
        } else if (action == 1) {
            initTempPhotoFile();
            handleIncomingIntent();
        } else if (action == 2) {
            startActivity(new Intent(getInstance(), OnlineFontMain.class));
        } else if (action == 3) {
            showStickerPicker();
        } else if (action == 4) {
            showBackgroundPicker();
        } else if (action == 5) {
            showShareDialog();
        } else if (action == 6) {
            Intent intent = new Intent(this, ArtWorkActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if (action == 7) {
            showSaveDialog();
        } else if (action == 8) {
            openCamera();
        } else {
            pickPhotoLauncher.launch(createPickImageIntent());
        }
    }

    /**
     * selection is a grid position, in the item order built by showBackgroundPicker. Option 0
     * leads to onBackgroundResult through colorBgLauncher. Options 2 and 3 set fromGallery so the
     * cropped image becomes the background. Options 1 and 4 start their screens without waiting
     * for a result.
     */
    private void onBackgroundOptionSelected(Dialog pickerDialog, int selection) {
        pickerDialog.dismiss();
        if (selection == 0) {
            AppUtils.bgFromDevice = false;
            AppUtils.isPremium = true;
            AppUtils.requestCodeA = 2010;
            colorBgLauncher.launch(new Intent(this, ColorBgActivity.class));
            return;
        }
        if (selection == 1) {
            startActivity(new Intent(this, OfflineBgActivity.class));
            return;
        }
        if (selection == 2) {
            fromGallery = true;
            pickPhotoLauncher.launch(createPickImageIntent());
            return;
        }
        if (selection == 3) {
            fromGallery = true;
            openCamera();
            return;
        }
        if (selection == 4) {
            startActivity(new Intent(this, OnlineBgActivity.class));
            return;
        }
        // Tools only apply when the background is a device image, which onCropResult marks with
        // bgFromDevice.
        if (selection == 5) {
            if (AppUtils.bgFromDevice) {
                imageOptionsLayout.setVisibility(View.VISIBLE);
            } else {
                AppUtils.showToast(this, "select image first from device");
            }
        }
    }

    /**
     * Works like saving: a dialog on the main thread, the work on a one-thread executor, and the
     * result posted back to the main looper. insertImage adds the bitmap to the media store and
     * returns its content Uri as a string. If it fails, imageUri stays null, so the dialog closes
     * and nothing is shared.
     */
    private void shareBitmap(final Bitmap bitmap) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getString(R.string.preparing_image));
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        executorService.execute(new Runnable() {
            Uri imageUri;

            private void onShareFinished(ProgressDialog progressDialog, ExecutorService executorService) {
                progressDialog.dismiss();
                if (imageUri != null) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    // Grants read access on the content Uri to the app the user picks, which that
                    // app needs in order to open the image.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.install_app_text) + ":\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                    if (shareIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(Intent.createChooser(shareIntent, "Select"));
                    } else {
                        AppUtils.showToast(instance, "No app found");
                    }
                }
                executorService.shutdown();
            }


            @Override
            public void run() {
                try {
                    ByteArrayOutputStream bOut = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bOut);
                    String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, getResources().getString(R.string.saved_picture_share_text), null);
                    imageUri = Uri.parse(path);
                } catch (Exception exception) {
                    imageUri = null;
                }

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> onShareFinished(progressDialog, executorService));

            }
        });
    }

    /**
     * Starts the slide-out animation at once and delays the actual choice by 200 ms, so the
     * animation plays before onBackgroundOptionSelected dismisses the dialog.
     */
    private void onBackgroundItemClick(final Dialog pickerDialog, AdapterView<?> parent, View view, int position, long id) {
        if (pickerDialog.getWindow() != null) {
            ViewGroup decorView = (ViewGroup) pickerDialog.getWindow().getDecorView();
            View child = decorView.getChildAt(0);
            Animation slideOut = AnimationUtils.loadAnimation(instance, android.R.anim.slide_out_right);
            child.startAnimation(slideOut);
        }
        new Handler().postDelayed(() -> onBackgroundOptionSelected(pickerDialog, position), 200);
    }

    /**
     * Used by every denial path. GOTO SETTINGS opens this app's system settings page and Cancel
     * only closes the dialog.
     */
    private void showPermissionRationale() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", (dialog, id) -> onGotoSettingsClick(dialog, id));
        builder.setNegativeButton("Cancel", (dialog, id) -> cancelDialog(dialog, id));
        builder.show();
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * With no ad loaded, it saves at once with the watermark and shows an interstitial. Otherwise
     * it shows the rewarded ad, and only an earned reward saves without the watermark. A dismissal
     * with no reward saves nothing, and an ad that fails to show falls back to a watermarked save.
     */
    private void showRewardedAdThenSave() {
        if (rewardedAd == null) {
            saveImageToGallery(captureCanvas(0, true));
            AdManager.showInterstitial(this);
            loadRewardedAd();
            return;
        }
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                saveImageToGallery(captureCanvas(0, true));
                AdManager.showInterstitialEvery5(MainScreen.this);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Set to null before reloading, since loadRewardedAd does nothing while an ad is
                // still held.
                rewardedAd = null;
                loadRewardedAd();
            }
        });
        rewardedAd.show(this, this::onRewardEarned);
    }

    /**
     * Bound by showAlignControls. It gives the center button its plain icon and the other two
     * their _a icons, the same kind of swap the left and right listeners make.
     */
    private static void setCenterAlignment(ImageButton ibLeft, ImageButton ibRight, ImageButton ibCenter, View v) {
        ibLeft.setImageResource(R.drawable.ic_align_left);
        ibRight.setImageResource(R.drawable.ic_align_right_a);
        ibCenter.setImageResource(R.drawable.ic_align_center);
        AppUtils.textGravity = Gravity.CENTER;
        // textGravity mirrors the value given to the text view. Left and right follow the same
        // pattern.
        AppUtils.postView.textView.setGravity(AppUtils.textGravity);
    }

    /**
     * Each launch prepares the temp file again. The camera writes its output there when storage is
     * mounted and to FileProvider.contentUri otherwise. onCameraResult later reads
     * tempPhotoFile.getPath(). When no camera app resolves, only a toast is shown.
     */
    private void openCamera() {
        initTempPhotoFile();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) == null) {
            AppUtils.showToast(this, "There no any Camera app");
            return;
        } else {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? AppUtils.getFileUri(this, tempPhotoFile) : FileProvider.contentUri);
        }
        cameraIntent.putExtra("return-data", true);
        cameraLauncher.launch(cameraIntent);
    }

    /**
     * An even counter clears the style and an odd one applies bold, then the counter advances.
     * Pressing italic or bold-italic sets this counter to 1, so the next bold press applies bold.
     * typefaceStyle keeps the applied style so toggleUnderline can reapply it.
     */
    private static void toggleBold(ImageButton ibBold, ImageButton ibItalic, ImageButton ibBoldItalic, View v) {
        italicToggle = 1;
        boldItalicToggle = 1;
        if (boldToggle % 2 == 0) {
            ibBold.setImageResource(R.drawable.ic_bold);
            AppUtils.postView.textView.setTypeface(AppUtils.typeface, Typeface.NORMAL);
            AppUtils.typefaceStyle = Typeface.NORMAL;
        } else {
            ibBold.setImageResource(R.drawable.ic_bold_a);
            ibItalic.setImageResource(R.drawable.ic_italic);
            ibBoldItalic.setImageResource(R.drawable.ic_bold_italic);
            AppUtils.postView.textView.setTypeface(AppUtils.typeface, Typeface.BOLD);
            AppUtils.typefaceStyle = Typeface.BOLD;
        }
        boldToggle++;
    }

    /**
     * The last deleted view comes back first. After two deletes, the first undo restores the
     * second layer and keeps the button visible, and the next undo restores the first layer and
     * hides the button. With an empty cache, the button is only hidden.
     */
    private void restoreDeletedView() {
        List<View> cache = AppUtils.cachedItems;
        View restoreBtn;
        if (!cache.isEmpty()) {
            canvasLayout.addView(cache.get(cache.size() - 1));
            cache.remove(cache.size() - 1);
            if (!cache.isEmpty()) return;
            restoreBtn = getInstance().findViewById(R.id.restore_view);
        } else {
            restoreBtn = findViewById(R.id.restore_view);
        }
        restoreBtn.setVisibility(View.GONE);
    }

    /**
     * Same parity scheme as toggleBold. Resetting the other two counters to 1 means a later press
     * on bold or bold-italic turns that style on, whatever state it was left in.
     */
    private static void toggleItalic(ImageButton ibItalic, ImageButton ibBold, ImageButton ibBoldItalic, View v) {
        boldItalicToggle = 1;
        boldToggle = 1;
        if (italicToggle % 2 == 0) {
            ibItalic.setImageResource(R.drawable.ic_italic);
            AppUtils.postView.textView.setTypeface(AppUtils.typeface, Typeface.NORMAL);
            AppUtils.typefaceStyle = Typeface.NORMAL;
        } else {
            ibItalic.setImageResource(R.drawable.ic_italic_a);
            ibBold.setImageResource(R.drawable.ic_bold);
            ibBoldItalic.setImageResource(R.drawable.ic_bold_italic);
            AppUtils.postView.textView.setTypeface(AppUtils.typeface, Typeface.ITALIC);
            AppUtils.typefaceStyle = Typeface.ITALIC;
        }
        italicToggle++;
    }

    /**
     * A .nomedia file tells media scanners to skip the directory. It is written into a PosterApp
     * directory under the storage root when storage is mounted, and into the cache directory
     * otherwise. An existing marker is left alone, and write errors only show a toast.
     */
    private void ensureNoMediaFile() {
        final String root = AppUtils.getStorageRoot(this) + "/PosterApp/";
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(root);
        } else {
            dir = instance.getCacheDir();
        }

        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dir.getPath() + "/.nomedia");
        if (!file.exists()) {
            try {
                Writer writer = new FileWriter(file);
                writer.write(" ");
                writer.flush();
                writer.close();
            } catch (Exception e) {
                AppUtils.showToast(this, "" + e);
            }
        }
    }

    /**
     * Turning off replaces the whole paint-flag set with 1, which clears underline along with any
     * other flag. Turning on adds the underline flag and reapplies typefaceStyle so
     * bold or italic survives.
     */
    private static void toggleUnderline(ImageButton ibUnderline, View v) {
        if (underlineToggle % 2 == 0) {
            ibUnderline.setImageResource(R.drawable.ic_underline);
            AppUtils.postView.textView.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
            AppUtils.underlineState = 0;
        } else {
            ibUnderline.setImageResource(R.drawable.ic_underline_a);
            AppUtils.postView.textView.setPaintFlags(AppUtils.postView.textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            AppUtils.postView.textView.setTypeface(AppUtils.typeface, AppUtils.typefaceStyle);
            AppUtils.underlineState = 1;
        }
        underlineToggle++;
    }

    /**
     * Same parity scheme as toggleBold, with the two single-style counters reset. It records the
     * applied style once, at the end, so toggleUnderline can reapply it.
     */
    private static void cycleBoldItalic(ImageButton ibBoldItalic, ImageButton ibBold, ImageButton ibItalic, View v) {
        italicToggle = 1;
        boldToggle = 1;
        int style;
        if (boldItalicToggle % 2 == 0) {
            ibBoldItalic.setImageResource(R.drawable.ic_bold_italic);
            AppUtils.postView.textView.setTypeface(AppUtils.typeface, Typeface.NORMAL);
            style = Typeface.NORMAL;
        } else {
            ibBoldItalic.setImageResource(R.drawable.ic_bold_italic_a);
            ibBold.setImageResource(R.drawable.ic_bold);
            ibItalic.setImageResource(R.drawable.ic_italic);
            AppUtils.postView.textView.setTypeface(AppUtils.typeface, Typeface.BOLD_ITALIC);
            style = Typeface.BOLD_ITALIC;
        }
        AppUtils.typefaceStyle = style;
        boldItalicToggle++;
    }

    /**
     * position follows the item order built in showStickerPicker. Dismissal waits 200 ms for the
     * slide-out animation, but the chosen action starts at once. Gallery and camera set
     * fromGallery to false, so their crops become stickers, and they pass codes 9 and 8, which
     * handleMenuAction maps to the same actions.
     */
    private void onPickerItemClick(final Dialog pickerDialog, AdapterView<?> parent, View view, int position, long id) {
        if (pickerDialog.getWindow() != null) {
            ViewGroup decorView = (ViewGroup) pickerDialog.getWindow().getDecorView();
            View child = decorView.getChildAt(0);
            Animation slideOut = AnimationUtils.loadAnimation(instance, android.R.anim.slide_out_right);
            child.startAnimation(slideOut);
        }
        new Handler().postDelayed(pickerDialog::dismiss, 200);
        if (position == 0) {
            pickImageLauncher.launch(createPickImageIntent());
        } else if (position == 1) {
            fromGallery = false;
            if (ensurePermission(9)) {
                pickPhotoLauncher.launch(createPickImageIntent());
            }
        } else if (position == 2) {
            fromGallery = false;
            if (ensurePermission(8)) {
                openCamera();
            }
        } else if (position == 3) {
            startActivity(new Intent(this, OfflineFrmActivity.class));
        } else if (position == 4) {
            startActivity(new Intent(this, OfflineStickActivity.class));
        } else if (position == 5) {
            startActivity(new Intent(this, OnlineFrmActivity.class));
        } else if (position == 6) {
            startActivity(new Intent(this, OnlineStickActivity.class));
        }
    }

    private static void dismissAction(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Resets the layer counters and the item list, then starts a fresh copy of this screen with
     * NEW_TASK and CLEAR_TASK. That copy's onCreate rebuilds every list.
     */
    private void clearCanvas(DialogInterface dialog, int which) {
        launchIntent = null;
        AppUtils.clickCount = 0;
        AppUtils.shownCount = 0;
        AppUtils.items = null;
        finish();
        startActivity(new Intent(instance, MainScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        AdManager.showInterstitialEvery5(this);
    }

    private static void ignoreCancel(DialogInterface dialog, int which) {
    }

    /**
     * Removes the layer's root view and pushes the layer onto cachedItems so undo can bring it
     * back. performClick on the canvas runs onClick for layArtArea, which hides all panels. The
     * layer's model and style slot are not changed.
     */
    private static void deleteLayer(ResizableTextLayout layer, DialogInterface dialog, int which) {
        canvasLayout = (RelativeLayout) layer.getParent();
        canvasLayout.performClick();
        canvasLayout.removeView(layer.root);
        AppUtils.cachedItems.add(layer);
        instance.findViewById(R.id.restore_view).setVisibility(View.VISIBLE);
    }

    private static void dismissOnClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Dispatches on actionId from the layer's popup menu. pendingStyle and selectedIndex are
     * taken from this layer first because the panels opened below read them.
     */
    private static void onLayerOptionSelected(ResizableTextLayout layer, LayerGestureInfo gestureInfo, int position, int actionId) {
        hideAllPanels();
        AppUtils.pendingStyle = layer.popupMenu.getLayerIndex() - 1;
        selectedIndex = layer.popupMenu.getLayerIndex() - 1;
        AppUtils.postView = layer;
        if (actionId == layer.editId) {
            AppUtils.addingText = false;
            AppUtils.editingText = true;
            getInstance().textEditor.show("");
        } else if (actionId == layer.rotateId) {
            // Both bars get a maximum of 180. Each change applies only to the layer stored in
            // postView, which was set just above.
            seekMode = 1;
            rotationMode = true;
            layer.rotateButton.setVisibility(View.VISIBLE);
            getInstance().rotationLayout.setVisibility(View.VISIBLE);
            getInstance().labelX.setText("X");
            getInstance().labelY.setText("Y");
            getInstance().rotationXSeekBar.setMax(180.0F);
            getInstance().rotationYSeekBar.setMax(180.0F);
            getInstance().setupSeekBarListeners();
        } else if (actionId == layer.spaceId) {
            seekMode = 2;
            // Reloads layerText from this layer's stored model, so setLetterSpacing builds its
            // spaced text from this layer's own words. The X bar tops out at 20 (a multiplier of
            // 2.0), and the Y bar at 15, the last of the 16 spacing entries. The labels are set
            // straight from integer resource ids.
            AppUtils.layerText = ((TextStyle) AppUtils.items.get(AppUtils.pendingStyle)).getText();
            getInstance().labelX.setText(2131820661);
            getInstance().labelY.setText(2131820662);
            getInstance().rotationXSeekBar.setMax(20.0F);
            getInstance().rotationYSeekBar.setMax(15.0F);
            getInstance().setupSeekBarListeners();
        } else if (actionId == layer.sizeId) {
            showTextSizeControls();
        } else if (actionId == layer.fontsId) {
            // Code 2 maps to the same online-fonts screen in handleMenuAction, so the screen
            // starts from here or from the grant callback, never from both.
            if (getInstance().ensurePermission(2)) {
                instance.startActivity(new Intent(getInstance(), OnlineFontMain.class));
            }
        } else if (actionId == layer.styleId) {
            showStyleButtons();
        } else if (actionId == layer.colorId) {
            // The current text of the selected layer goes along to ColorActivity.
            // onTextStyleResult applies the returned style to textViews at selectedIndex, which is
            // why selectedIndex was set above.
            AppUtils.isRated = false;
            Intent intent = new Intent(getInstance(), ColorActivity.class);
            intent.putExtra("text", textViews.get(selectedIndex).textView.getText().toString());
            instance.colorLauncher.launch(intent);
        } else if (actionId == layer.alignId) {
            showAlignControls();
        } else if (actionId == layer.deleteId) {
            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
            builder.setMessage("Are you sure you want to delete this view?").setPositiveButton(android.R.string.yes, (dialog, id) -> deleteLayer(layer, dialog, id)).setNegativeButton(android.R.string.no, (dialog, id) -> dismissOnClick(dialog, id)).setIcon(android.R.drawable.ic_dialog_alert).show();
        } else {
            // Ids not handled above remove the layer at once, with no entry on cachedItems.
            canvasLayout = (RelativeLayout) layer.getParent();
            canvasLayout.performClick();
            canvasLayout.removeView(layer.root);
            AppUtils.items.remove(layer);
        }
    }

    /**
     * Click listener on each text layer: any plain tap on a layer closes every panel.
     */
    private static void hidePanelsOnClick(View view) {
        hideAllPanels();
    }

    /**
     * isRated picks the branch. False applies a solid color. True applies the GradBgColorPattern
     * gradient, but only when index equals requestCodeB. The image is cleared first so the color
     * or gradient behind it shows. bgFromDevice goes false because the background is no longer a
     * device image, which turns off the Tools option.
     */
    private void onBackgroundResult(ActivityResult result) {
        Intent data = result.getData();
        if (data != null && result.getResultCode() == Activity.RESULT_OK) {
            if (!AppUtils.isRated) {
                backgroundView.setImageBitmap(null);
                backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
                int colorCode = data.getIntExtra("colorCode", Color.BLACK);
                backgroundView.setBackgroundColor(colorCode);
                AppUtils.bgFromDevice = false;
                AppUtils.requestCodeA = 9999;
            } else if (AppUtils.index == AppUtils.requestCodeB) {
                backgroundView.setImageBitmap(null);
                backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
                GradientDrawable gd = new GradientDrawable(GradBgColorPattern.gradientOrientation, GradBgColorPattern.gradientColors);
                gd.setCornerRadius(0.0F);
                backgroundView.setBackground(gd);
                AppUtils.bgFromDevice = false;
                AppUtils.requestCodeB = 9999;
            }
        }
    }

    /**
     * The operation extra picks the fill: 1 means a color pattern or gradient shader, 2 means a
     * tiled frame bitmap, and any other value means a plain color with a stroke. The box
     * background, padding, corner radius and shadow are applied after that in every case.
     * Everything applied is also recorded in a new style object that replaces this layer's slot.
     */
    private void onTextStyleResult(ActivityResult result) {
        Intent data = result.getData();
        if (data != null && result.getResultCode() == Activity.RESULT_OK) {
            int textColor = data.getIntExtra("colorCode", Color.BLACK);
            Log.i("textColor OnAct", textColor + "");
            int operation = data.getIntExtra("operation", 0);
            com.tordetra.colorlib.TextStyle textStyle = new com.tordetra.colorlib.TextStyle();
            textStyle.setOperation(operation);
            if (operation == 1) {
                String tag = data.getStringExtra("key");
                if (tag != null && tag.equalsIgnoreCase("color")) {
                    // The shader is cleared before the spannable pattern text is set, because a
                    // paint shader would paint over the per-character colors that the pattern
                    // spans carry.
                    textViews.get(selectedIndex).textView.getPaint().setShader(null);
                    textViews.get(selectedIndex).textView.setText(ColorActivity.patternText, TextView.BufferType.SPANNABLE);
                    textStyle.setShader(null);
                    textStyle.setText(ColorActivity.patternText);
                    textStyle.setPatternType("color");
                }
                if (tag != null && tag.equalsIgnoreCase("gradient")) {
                    if (ColorActivity.patternShader != null) {
                        textViews.get(selectedIndex).textView.getPaint().setShader(ColorActivity.patternShader);
                        textStyle.setShader(ColorActivity.patternShader);
                        textStyle.setPatternType("gradient");
                    } else {
                        Log.i("gradient", "null");
                    }
                }
            } else if (operation == 2) {
                // position indexes R.array.framesArray, so position 3 tiles the fourth frame
                // drawable with REPEAT on both axes. The text is set again as a plain string to
                // drop any spans, so the bitmap fills every character.
                int shaderIndex = data.getIntExtra("position", 0);
                int frameResId = getFrameResourceId(shaderIndex);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), frameResId);
                BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                textViews.get(selectedIndex).textView.getPaint().setShader(bitmapShader);
                textViews.get(selectedIndex).textView.setText(textViews.get(selectedIndex).textView.getText().toString());
                textStyle.setShader(bitmapShader);
                textStyle.setImageIndex(shaderIndex);
            } else {
                textViews.get(selectedIndex).textView.getPaint().setShader(null);
                // NORMAL buffer type with the shader cleared means the single text color now
                // covers the whole text.
                textViews.get(selectedIndex).textView.setText(textViews.get(selectedIndex).textView.getText().toString(), TextView.BufferType.NORMAL);
                textViews.get(selectedIndex).textView.setTextColor(textColor);
                textStyle.setTextColor(textColor);
                textStyle.setShader(null);
                textStyle.setStrokeColor(data.getIntExtra("strokeColor", Color.BLACK));
                textStyle.setStrokeWidth(data.getIntExtra("strokeWidth", 0));
                textViews.get(selectedIndex).textView.setStrokeColor(data.getIntExtra("strokeColor", Color.BLACK));
                textViews.get(selectedIndex).textView.setStrokeWidth(data.getIntExtra("strokeWidth", 0));
            }
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            int paddingH = data.getIntExtra("width", 0);
            int paddingV = data.getIntExtra("height", 0);
            int cornerRadius = data.getIntExtra("radius", 0);
            int bgColor = data.getIntExtra("bgcolor", 0);
            gradientDrawable.setColor(bgColor);
            textViews.get(selectedIndex).textView.setPadding(paddingH, paddingV, paddingH, paddingV);
            gradientDrawable.setCornerRadius(cornerRadius);
            textViews.get(selectedIndex).textView.setBackgroundDrawable(gradientDrawable);
            int shadowDx = data.getIntExtra("shadowX", 0);
            int shadowDy = data.getIntExtra("shadowY", 0);
            int shadowRadius = data.getIntExtra("shadowRadius", 0);
            int shadowColor = data.getIntExtra("shadowColor", 0);
            textViews.get(selectedIndex).textView.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            textViews.get(selectedIndex).textView.invalidate();
            textStyle.setPaddingX(paddingH);
            textStyle.setPaddingY(paddingV);
            textStyle.setCornerRadius(cornerRadius);
            textStyle.setBgColor(bgColor);
            textStyle.setShadowDx(shadowDx);
            textStyle.setShadowDy(shadowDy);
            textStyle.setShadowRadius(shadowRadius);
            textStyle.setShadowColor(shadowColor);
            // Removing and then inserting at the same index keeps the list size, so every other
            // layer's slot stays where it was.
            textStyles.remove(selectedIndex);
            textStyles.add(selectedIndex, textStyle);
        }
    }

    /**
     * The picked image is decoded to screen scale into pendingBitmap before CropShapeActivity
     * starts. It is started with startActivity, so no result comes back to this screen. Any
     * failure shows a toast.
     */
    private void onShapeImageResult(ActivityResult result) {
        Intent data = result.getData();
        if (data != null && result.getResultCode() == Activity.RESULT_OK) {
            try {
                pendingBitmap = decodeScaledBitmap(data.getData());
                Intent intent = new Intent(MainScreen.this, CropShapeActivity.class);
                intent.setData(data.getData());
                startActivity(intent);
            } catch (Exception e) {
                AppUtils.showToast(MainScreen.this, "image selection fail");
            }
        }
    }

    /**
     * The picked image is copied into tempPhotoFile so the cropper always gets a plain file path.
     * Failures are dropped silently.
     */
    private void onGalleryResult(ActivityResult result) {
        initTempPhotoFile();
        Intent data = result.getData();
        if (data != null && data.getData() != null && result.getResultCode() == Activity.RESULT_OK) {
            try (InputStream in = MainScreen.this.getContentResolver().openInputStream(data.getData());
                 FileOutputStream out = new FileOutputStream(MainScreen.this.tempPhotoFile)) {
                if (in != null) {
                    MainScreen.this.copyStream(in, out);
                    out.close();
                    in.close();
                    // fromGallery decides where the crop ends up: cropLauncher makes it the
                    // background and secondCropLauncher adds it as a sticker.
                    Intent cropIntent = new Intent(MainScreen.this, ImageCropActivity.class);
                    cropIntent.putExtra("image_path", MainScreen.this.tempPhotoFile.getPath());
                    (MainScreen.fromGallery ? MainScreen.this.cropLauncher : MainScreen.this.secondCropLauncher).launch(cropIntent);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The result data is ignored. The photo is read from tempPhotoFile, which openCamera gave the
     * camera as its output target.
     */
    private void onCameraResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                Intent intent = new Intent(MainScreen.this, ImageCropActivity.class);
                intent.putExtra("isStart", false);
                intent.putExtra("image_path", MainScreen.this.tempPhotoFile.getPath());
                (MainScreen.fromGallery ? MainScreen.this.cropLauncher : MainScreen.this.secondCropLauncher).launch(intent);
            } catch (Exception e) {
                AppUtils.showToast(MainScreen.this, "image selection fail");
            }
        }
    }

    /**
     * Only requires result data and does not check the result code. The crop is loaded from the
     * path in the temp_photo extra, shown with FIT_CENTER, and the image options panel opens.
     * bgFromDevice set to true turns on the background Tools option.
     */
    private void onCropResult(ActivityResult result) {
        Intent data = result.getData();
        if (data != null) {
            try {
                String path = data.getStringExtra("temp_photo");
                previewBitmap = ImageCropActivity.loadScaledBitmap(this, path);
                backgroundView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageOptionsLayout.setVisibility(View.VISIBLE);
                backgroundView.setImageBitmap(previewBitmap);
                AppUtils.bgFromDevice = true;
            } catch (Exception e) {
                AppUtils.showToast(MainScreen.this, "image selection fail");
            }
        }
    }

    private static void onImageLayerClick(View view) {
        hideAllPanels();
    }

    /**
     * stickerCount is incremented before use, so each StickerView gets a new value. The sticker is
     * sized from the bitmap's own dimensions.
     */
    private void onStickerImageResult(ActivityResult result) {
        Intent data = result.getData();
        if (data != null) {
            try {
                String path = data.getStringExtra("temp_photo");
                Bitmap scaled = ImageCropActivity.loadScaledBitmap(MainScreen.this, path);
                int width = scaled.getWidth();
                int height = scaled.getHeight();
                AppUtils.stickerCount++;
                StickerView sv = new StickerView(instance, AppUtils.stickerCount, width, height);
                sv.stickerImage.setImageBitmap(scaled);
                sv.setOnClickListener(MainScreen::onImageLayerClick);
                canvasLayout.addView(sv);
            } catch (Exception e) {
                AppUtils.showToast(MainScreen.this, "image selection fail");
            }
        }
    }


    /**
     * Tries the store app first and falls back to the web listing when no activity handles the
     * market scheme. The dialog closes in both cases.
     */
    private void openStoreListing(String packageName, Dialog dialog, View view) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
            startActivity(webIntent);
        }
        dialog.dismiss();
    }

    /**
     * Session state is dropped before finishing. resetAndFinish also empties layerText so old text
     * is not reused.
     */
    private static void clearAndReset(Dialog dialog, View view) {
        dialog.dismiss();
        AppUtils.pendingStyle = 0;
        AppUtils.items = null;
        textStyles = null;
        resetAndFinish();
    }

    /**
     * Opens this app's own store page. If the market scheme fails, it tries a web Uri, and if that
     * also fails it shows a toast. The dialog closes on every path.
     */
    private void openPlayStore(Dialog dialog, View view) {
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(marketIntent);
        } catch (Exception e) {
            try {
                Uri uri = Uri.parse("https://market.android.com/details?id=" + getPackageName());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e2) {
                AppUtils.showToast(MainScreen.this, "No Application Found to open link");
            }
        }
        dialog.dismiss();
    }

    public static void finishActivity() {
        instance.finish();
    }

    private static void ignoreError(DexterError error) {
    }

    private void onWatchAdClick(DialogInterface dialog, int which) {
        showRewardedAdThenSave();
    }

    /**
     * getTextSize returns pixels and seeking sets COMPLEX_UNIT_PX, so the bar's range of 0 to 600
     * is in pixels and the starting position matches the current size. For example, 25sp on a
     * screen with density 3 starts the bar at 75. The stored text is set on the view first, which
     * drops any spans.
     */
    public static void showTextSizeControls() {
        getInstance().colorLayout.setVisibility(View.VISIBLE);
        IndicatorSeekBar seekBar = getInstance().findViewById(R.id.sb_text_size);
        seekBar.setMax(600.0F);
        AppUtils.postView.textView.setText(((TextStyle) AppUtils.items.get(AppUtils.pendingStyle)).getText());
        seekBar.setProgress(Math.round(AppUtils.postView.textView.getTextSize()));
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                AppUtils.textSize = seekParams.progress;
                AppUtils.postView.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.textSize);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // The layer's menu button is shown again only after the drag ends.
                AppUtils.postView.menuButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Saves with the watermark and then shows an interstitial. Unmounted storage, or an exception
     * thrown while capturing or before the save starts, shows the storage toast instead. Errors on
     * the save thread are reported by the save's own toast.
     */
    private void onSaveNoAdClick(DialogInterface dialog, int which) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                saveImageToGallery(captureCanvas(0, true));
                AdManager.showInterstitial(this);
                return;
            } catch (Exception ignored) {
            }
        }
        AppUtils.showToast(instance, "Storage not ready...");
    }

    /**
     * Each opening resets the icons to the state in which center is not highlighted and binds new
     * listeners. Each button records its gravity in AppUtils.textGravity and applies it to the
     * current layer only.
     */
    public static void showAlignControls() {
        getInstance().alignLayout.setVisibility(View.VISIBLE);
        ImageButton ibLeft = getInstance().findViewById(R.id.ib_align_left);
        ImageButton ibRight = getInstance().findViewById(R.id.btn_align_Right);
        ImageButton ibCenter = getInstance().findViewById(R.id.iv_center);
        ibLeft.setImageResource(R.drawable.ic_align_left);
        ibRight.setImageResource(R.drawable.ic_align_right_a);
        ibCenter.setImageResource(R.drawable.ic_align_center_a);
        ibCenter.setOnClickListener(v -> setCenterAlignment(ibLeft, ibRight, ibCenter, v));
        ibLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ibLeft.setImageResource(R.drawable.ic_align_left_a);
                ibRight.setImageResource(R.drawable.ic_align_right_a);
                ibCenter.setImageResource(R.drawable.ic_align_center_a);
                AppUtils.textGravity = Gravity.LEFT;
                AppUtils.postView.textView.setGravity(Gravity.LEFT);
            }
        });
        ibRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ibLeft.setImageResource(R.drawable.ic_align_left);
                ibRight.setImageResource(R.drawable.ic_align_right);
                ibCenter.setImageResource(R.drawable.ic_align_center_a);
                AppUtils.textGravity = Gravity.RIGHT;
                AppUtils.postView.textView.setGravity(Gravity.RIGHT);
            }
        });
    }

    private static void cancelSaveDialog(DialogInterface dialog, int which) {
    }

    /**
     * Shares the watermarked capture. Unmounted storage only shows a toast.
     */
    private void onShareYesClick(DialogInterface dialog, int which) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            shareBitmap(captureCanvas(0, true));
            AdManager.showInterstitialEvery5(this);
            return;
        }
        AppUtils.showToast(instance, "No External Storage...");
    }

    /**
     * The item order here sets the positions that onPickerItemClick handles. The dialog sits at
     * the bottom with no dim behind it and cannot be cancelled, so only Cancel or an item choice
     * closes it.
     */
    public void showStickerPicker() {
        ArrayList<DialogItem> items = new ArrayList<>();
        items.add(new DialogItem("Shape Crop", R.drawable.ic_shape_crop));
        items.add(new DialogItem("From Gallery", R.drawable.ic_photo));
        items.add(new DialogItem("From Camera", R.drawable.ic_camera));
        items.add(new DialogItem("Frame", R.drawable.ic_frames));
        items.add(new DialogItem("Sticker", R.drawable.ic_stickers));
        items.add(new DialogItem("Online Frame", R.drawable.ic_fram_online));
        items.add(new DialogItem("Online Sticker", R.drawable.ic_stick_online));

        final Dialog pickerDialog = new Dialog(instance);
        pickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pickerDialog.setContentView(R.layout.dialog_grid);
        Window window = pickerDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(lp);
        }

        TextView title = pickerDialog.findViewById(R.id.tv_title_grid);
        title.setText("Select Sticker");
        ImageView imageView = pickerDialog.findViewById(R.id.ivTitleWallart);
        imageView.setImageResource(R.drawable.ic_round_layers);

        if (pickerDialog.getWindow() != null) {
            pickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            ViewGroup decorView = (ViewGroup) pickerDialog.getWindow().getDecorView();
            View child = decorView.getChildAt(0);
            Animation slideIn = AnimationUtils.loadAnimation(instance, android.R.anim.slide_in_left);
            child.startAnimation(slideIn);
        }
        pickerDialog.setCancelable(false);

        Button btnCancel = pickerDialog.findViewById(R.id.btn_cancel);
        ShapePickerAdapter adapter = new ShapePickerAdapter(instance, items);
        GridView grid = pickerDialog.findViewById(R.id.grid_bg_picker);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onPickerItemClick(pickerDialog, parent, view, position, id));

        btnCancel.setOnClickListener(v -> dismissAction(pickerDialog, v));
        hideAllPanels();
        pickerDialog.show();
    }

    /**
     * fromFilter 0 hides every panel before the capture. isButton true shows the watermark only
     * for this capture, and it is hidden again right after. createBitmap copies the drawing cache,
     * so turning the cache off afterwards leaves the returned bitmap intact.
     */
    protected Bitmap captureCanvas(int fromFilter, boolean isButton) {
        if (fromFilter == 0) {
            hideAllPanels();
        }
        FrameLayout canvas = findViewById(R.id.frameArtArea);
        if (isButton) {
            this.watermarkView.setBackgroundResource(R.drawable.watermark_logo);
            this.watermarkView.setVisibility(View.VISIBLE);
        }
        canvas.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(canvas.getDrawingCache());
        this.watermarkView.setVisibility(View.GONE);
        canvas.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Cannot be cancelled. Yes restarts the screen through clearCanvas, and No does nothing.
     */
    public void confirmClear() {
        hideAllPanels();
        new AlertDialog.Builder(instance).setCancelable(false).setMessage("Do you want to clear?")
                .setPositiveButton("Yes", (dialog, which) -> clearCanvas(dialog, which))
                .setNegativeButton("No", (dialog, which) -> ignoreCancel(dialog, which))
                .show();
    }

    /**
     * Opened by back presses. The clear button drops the session state and finishes the screen,
     * the app icon opens another app's store listing, and the other button opens this app's store
     * page.
     */
    public void showMoreAppsDialog() {
        final Dialog exitDialog = new Dialog(this);
        exitDialog.setTitle("Title...");
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);
        exitDialog.setContentView(R.layout.dialog_exit_more_apps);

        Window window = exitDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setBackgroundDrawableResource(android.R.color.transparent);
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        ImageView appImage = exitDialog.findViewById(R.id.iv_round_dialog);
        appImage.setImageResource(R.drawable.app_icon_round);
        appImage.setOnClickListener(v -> openStoreListing("com.example.otherapp", exitDialog, v));

        exitDialog.findViewById(R.id.tv_btn_clear).setOnClickListener(v -> clearAndReset(exitDialog, v));
        exitDialog.findViewById(R.id.tv_btn_app).setOnClickListener(v -> openPlayStore(exitDialog, v));
        exitDialog.show();
    }

    /**
     * Yes takes the rewarded-ad path, where only an earned reward gives an image without the
     * watermark. No saves straight away with the watermark, and Cancel does nothing.
     */
    public void showSaveDialog() {
        hideAllPanels();
        new AlertDialog.Builder(instance).setCancelable(true)
                .setMessage("Do you want to save your poster with no watermark by watching video Ad?")
                .setPositiveButton("Yes", (dialog, which) -> onWatchAdClick(dialog, which))
                .setNegativeButton("No", (dialog, which) -> onSaveNoAdClick(dialog, which))
                .setNeutralButton("Cancel", (dialog, which) -> cancelSaveDialog(dialog, which))
                .show();
    }

    /**
     * Cannot be cancelled, so the user has to answer Yes, which shares, or No, which does nothing.
     */
    public void showShareDialog() {
        hideAllPanels();
        new AlertDialog.Builder(instance).setCancelable(false).setMessage("Do you want to share image")
                .setPositiveButton("Yes", (dialog, which) -> onShareYesClick(dialog, which))
                .setNegativeButton("No", (dialog, which) -> ignoreDialog(dialog, which))
                .show();
    }

    /**
     * The item order here sets the selection numbers that onBackgroundOptionSelected handles, with
     * Tools last at 5. The dialog setup matches showStickerPicker.
     */
    public void showBackgroundPicker() {
        ArrayList<DialogItem> items = new ArrayList<>();
        items.add(new DialogItem("Single Color", R.drawable.ic_single_color));
        items.add(new DialogItem("Templates", R.drawable.ic_gradient));
        items.add(new DialogItem("From Gallery", R.drawable.ic_photo));
        items.add(new DialogItem("From Camera", R.drawable.ic_camera));
        items.add(new DialogItem("Online", R.drawable.ic_online_bg));
        items.add(new DialogItem("Tools", R.drawable.ic_tools2));

        final Dialog pickerDialog = new Dialog(instance);
        pickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pickerDialog.setContentView(R.layout.dialog_grid);
        Window window = pickerDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(lp);
        }

        TextView title = pickerDialog.findViewById(R.id.tv_title_grid);
        ImageView imageView = pickerDialog.findViewById(R.id.ivTitleWallart);
        imageView.setImageResource(R.drawable.ic_paint_pallet);
        title.setText("Select Background");

        if (pickerDialog.getWindow() != null) {
            pickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            ViewGroup decorView = (ViewGroup) pickerDialog.getWindow().getDecorView();
            View child = decorView.getChildAt(0);
            Animation slideIn = AnimationUtils.loadAnimation(instance, android.R.anim.slide_in_left);
            child.startAnimation(slideIn);
        }
        pickerDialog.setCancelable(false);

        Button btnCancel = pickerDialog.findViewById(R.id.btn_cancel);
        ShapePickerAdapter adapter = new ShapePickerAdapter(instance, items);
        GridView grid = pickerDialog.findViewById(R.id.grid_bg_picker);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onBackgroundItemClick(pickerDialog, parent, view, position, id));

        btnCancel.setOnClickListener(v -> dismissDialog(pickerDialog, v));
        hideAllPanels();
        pickerDialog.show();
    }

    /**
     * Skips the request while an ad is held. A failed load leaves the field null, and the next
     * save then takes the fallback path with the watermark.
     */
    public void loadRewardedAd() {
        if (rewardedAd == null) {
            RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    rewardedAd = null;
                }

                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    MainScreen.this.rewardedAd = rewardedAd;
                }
            });
        }
    }


    /**
     * Listeners are replaced on every call, and both check seekMode on each event, so the same two
     * bars serve rotation and spacing.
     */
    protected void setupSeekBarListeners() {
        getInstance().rotationLayout.setVisibility(View.VISIBLE);
        getInstance().rotationXSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (seekMode == 1) {
                    AppUtils.rotationX = seekParams.progress;
                    // Each bar writes both axes from the shared rotationX and rotationY values, so
                    // moving one bar leaves the other axis where it was.
                    AppUtils.postView.textView.setRotationX(AppUtils.rotationX);
                    AppUtils.postView.textView.setRotationY(AppUtils.rotationY);
                } else if (seekMode == 2) {
                    // In spacing mode the X bar drives the line-spacing multiplier in tenths.
                    AppUtils.lineSpacing = seekParams.progress;
                    getInstance().setLineSpacing(AppUtils.lineSpacing);
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
        getInstance().rotationYSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (seekMode == 1) {
                    AppUtils.rotationY = seekParams.progress;
                    AppUtils.postView.textView.setRotationX(AppUtils.rotationX);
                    AppUtils.postView.textView.setRotationY(AppUtils.rotationY);
                } else if (seekMode == 2) {
                    // The Y bar value indexes the 16 space strings in setLetterSpacing, which is
                    // why its maximum is 15 in this mode.
                    AppUtils.letterSpacing = seekParams.progress;
                    getInstance().setLetterSpacing(AppUtils.letterSpacing);
                }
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
     * Codes 3 to 7 passed to ensurePermission match handleMenuAction, so each action runs here
     * only when no runtime request was needed. The four scale-type buttons only change how
     * previewBitmap is fitted, and taps on the canvas or either image view close every panel.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_text) {
            hideAllPanels();
            AppUtils.addingText = true;
            AppUtils.editingText = false;
            textEditor.show("");
        } else if (id == R.id.add_layer) {
            hideAllPanels();
            if (ensurePermission(3)) {
                showStickerPicker();
            }
        } else if (id == R.id.add_bg_layer) {
            hideAllPanels();
            if (ensurePermission(4)) {
                showBackgroundPicker();
            }
        } else if (id == R.id.menu_undo || id == R.id.restore_view) {
            hideAllPanels();
            restoreDeletedView();
        } else if (id == R.id.ib_share) {
            if (ensurePermission(5)) {
                showShareDialog();
            }
        } else if (id == R.id.ib_word_art) {
            if (ensurePermission(6)) {
                Intent intent = new Intent(this, ArtWorkActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        } else if (id == R.id.ibFacebook) {
            startActivity(AppUtils.facebookIntent(this));
        } else if (id == R.id.ibClear) {
            confirmClear();
        } else if (id == R.id.ibSave) {
            if (ensurePermission(7)) {
                showSaveDialog();
            }
        } else if (id == R.id.ivFitXY) {
            backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (previewBitmap != null) backgroundView.setImageBitmap(previewBitmap);
        } else if (id == R.id.ivAspectRatio) {
            backgroundView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (previewBitmap != null) backgroundView.setImageBitmap(previewBitmap);
        } else if (id == R.id.ivCenterCrop) {
            backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (previewBitmap != null) backgroundView.setImageBitmap(previewBitmap);
        } else if (id == R.id.ivJustCenter) {
            backgroundView.setScaleType(ImageView.ScaleType.CENTER);
            if (previewBitmap != null) backgroundView.setImageBitmap(previewBitmap);
        } else if (id == R.id.ivOverlayImage || id == R.id.ivBackgroundImage || id == R.id.layArtArea) {
            hideAllPanels();
        }
    }

    /**
     * instance must be set before anything calls a static helper, and the launchers must be
     * registered before the screen starts. The lists are created empty on every creation, which
     * throws away any earlier session. The screen size is read here before any image decode uses
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acivity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        registerActivityLaunchers();
        instance = this;
        canvasLayout = findViewById(R.id.layArtArea);
        mainSeekBar = findViewById(R.id.layerSeekbar);
        rotationXSeekBar = findViewById(R.id.angleSeekbar);
        rotationYSeekBar = findViewById(R.id.scaleSeekbar);
        labelX = findViewById(R.id.tv_angle);
        labelY = findViewById(R.id.tv_scale);
        AppUtils.typeface = AppUtils.loadTypeface(this, 1);
        textViews = new ArrayList<>();
        textStyles = new ArrayList<>();
        AppUtils.items = new ArrayList<>();
        AppUtils.cachedItems.clear();
        progressDialog = new ProgressDialog(this);
        AppUtils.layerText = "";
        AppUtils.bgFromDevice = false;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        backgroundView = this.findViewById(R.id.ivBackgroundImage);
        overlayView = findViewById(R.id.ivOverlayImage);
        watermarkView = findViewById(R.id.brand_watermark);
        imageOptionsLayout = findViewById(R.id.ivImageOptionsLayout);
        toolsLayout = findViewById(R.id.toolsLayout);
        rotationLayout = findViewById(R.id.rotationLayout);
        colorLayout = findViewById(R.id.colorLayout);
        alignLayout = findViewById(R.id.alignLayout);
        styleLayout = findViewById(R.id.styleLayout);
        backgroundView.setImageResource(R.drawable.image_hd);
        backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        textEditor = new TextInputPanel(instance);
        // One request also sets up the temp photo file: the platform takes one request at a time.
        if (ensurePermission(1)) {
            handleMenuAction(1);
        }
        findViewById(R.id.add_text).setOnClickListener(this);
        findViewById(R.id.add_layer).setOnClickListener(this);
        findViewById(R.id.add_bg_layer).setOnClickListener(this);
        findViewById(R.id.menu_undo).setOnClickListener(this);
        findViewById(R.id.restore_view).setOnClickListener(this);
        findViewById(R.id.ib_share).setOnClickListener(this);
        findViewById(R.id.ib_word_art).setOnClickListener(this);
        findViewById(R.id.ibFacebook).setOnClickListener(this);
        findViewById(R.id.ibClear).setOnClickListener(this);
        findViewById(R.id.ibSave).setOnClickListener(this);
        findViewById(R.id.ivFitXY).setOnClickListener(this);
        findViewById(R.id.ivAspectRatio).setOnClickListener(this);
        findViewById(R.id.ivCenterCrop).setOnClickListener(this);
        findViewById(R.id.ivJustCenter).setOnClickListener(this);
        findViewById(R.id.ivOverlayImage).setOnClickListener(this);
        findViewById(R.id.ivBackgroundImage).setOnClickListener(this);
        findViewById(R.id.layArtArea).setOnClickListener(this);
        AdManager.loadInterstitial(this);
        loadRewardedAd();
        registerBackHandler();
    }

    /**
     * When no text layer exists, the counters go back to zero, so the next addTextLayer gives
     * index 1 and slot 0. Any progress dialog left open is closed.
     */
    @Override
    protected void onResume() {
        if (textViews.isEmpty()) {
            AppUtils.pendingStyle = 0;
            AppUtils.clickCount = 0;
            AppUtils.shownCount = 0;
            selectedIndex = 0;
        }
        dismissProgress();
        super.onResume();
    }
}
