/*
 * Shows a grid of saved poster images from PosterFileLister. A tap opens the image in
 * GalleryVpActivity, and a long-press menu can open, save to Downloads, share, delete, or leave
 * the screen. imagePaths is a static list read by the grid adapter and by every action, which
 * index it by the adapter position carried in the menu info. It is reloaded in onCreate and on
 * each onResume, and an empty result closes the screen. AdManager's banner follows the lifecycle,
 * and an interstitial is attempted on open, save and back.
 */
package com.tordetra.gallary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tordetra.R;

import app.util.AdManager;
import app.util.AppUtils;
import app.util.PosterFileLister;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okio.Okio;

public class ArtWorkActivity extends AppCompatActivity {

    private GridView gridView;
    private Context context;
    /**
     * Static, so it outlives the activity; loadImages points it at a new list on each reload, and
     * positions stay valid only until then.
     */
    private static ArrayList imagePaths = new ArrayList();
    private ImageAdapter adapter;

    private void copyAndScan(File sourceFile, File targetFile) throws IOException {
        // try-with-resources closes both streams even if writeAll throws, and the exception passes
        // up to saveImage's catch. Okio.sink opens the target without appending, so an existing
        // file of that name is overwritten.
        try (okio.BufferedSink output = Okio.buffer(Okio.sink(targetFile)); okio.Source input = Okio.source(sourceFile)) {
            output.writeAll(input);
        }
        // Runs only after a successful copy, so the media scanner indexes the finished file and
        // other apps can see it.
        MediaScannerConnection.scanFile(
                context,
                new String[]{targetFile.toString()},
                null,
                (path, uri) -> onScanCompleted(path, uri)
        );
    }

    private static void onScanCompleted(String path, Uri uri) {
        // intentionally empty
    }

    private void onGridItemClick(AdapterView parent, View view, int position, long id) {
        openImage(position);
    }

    /**
     * The list entry is removed only when file.delete() succeeds, which keeps the grid in step
     * with the disk; a file that is already gone stays listed.
     */
    private void onDeleteConfirmed(AdapterView.AdapterContextMenuInfo menuInfo, DialogInterface dialog, int which) {
        if (menuInfo != null) {
            String path = (String) imagePaths.get(menuInfo.position);
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    if (file.delete()) {
                        imagePaths.remove(menuInfo.position);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private static void onDeleteCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private boolean onContextAction(MenuItem menuItem) {
        // The menu is registered on the GridView, so its info is an AdapterContextMenuInfo whose
        // position indexes imagePaths.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        // These ids match the items added in onCreateContextMenu: 1 open, 2 share, 3 delete, 4
        // exit, 5 save.
        switch (menuItem.getItemId()) {
            case 1:
                if (menuInfo != null) {
                    openImage(menuInfo.position);
                }
                break;
            case 2:
                if (menuInfo != null) {
                    shareImage(menuInfo.position);
                }
                break;
            case 3:
                // Deletion waits for the dialog; the lambda captures menuInfo, so the long-pressed
                // position is kept until the user confirms.
                new AlertDialog.Builder(context)
                        .setMessage("Are you sure you want to delete this Image?")
                        .setPositiveButton(android.R.string.yes, (d, w) -> onDeleteConfirmed(menuInfo, d, w))
                        .setNegativeButton(android.R.string.no, (d, w) -> onDeleteCancelled(d, w))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                break;
            case 4:
                finish();
                break;
            case 5:
                if (menuInfo != null) {
                    // A trailing slash is added because saveImage appends the file name directly
                    // to this path.
                    boolean saved = saveImage((String) imagePaths.get(menuInfo.position), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/");
                    if (saved) {
                        AdManager.showInterstitialEvery5(this);
                        AppUtils.showToast(context, "Image saved to this device");
                    } else {
                        AppUtils.showToast(context, "File are not saved");
                    }
                }
                break;
        }
        // Returning false marks the click as not consumed, so the activity's default context-item
        // handling also runs.
        return false;
    }

    private void registerBackCallback() {
        // Tied to this activity's lifecycle and enabled from the start, so the back key always
        // runs goBack.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goBack();
            }
        });
    }

    class ImageAdapter extends BaseAdapter {
        ImageAdapter() {
        }

        public int getCount() {
            return imagePaths.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when the grid recycles a cell; otherwise it inflates
            // item_gallery, whose root must be an ImageView.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = (ImageView) getLayoutInflater().inflate(R.layout.item_gallery, parent, false);
            }
            Glide.with(context)
                    .load("file://" + imagePaths.get(position))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_location_error)
                            .error(R.drawable.ic_location_error)
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(imageView);
            return imageView;
        }
    }

    private boolean saveImage(String src, String destPath) {
        File sourceFile = new File(src);
        File destFile = new File(destPath);
        try {
            // The name after the last slash is appended to destPath; for example, src
            // /a/b/poster.png with destPath /d/ gives /d/poster.png.
            String destFilePath = destPath + src.substring(src.lastIndexOf("/") + 1);
            // The folder is created only if it is missing, and the method returns false without
            // copying if mkdirs fails.
            if (!destFile.exists()) {
                if (destFile.mkdirs()) {
                    copyAndScan(sourceFile, new File(destFilePath));
                    return true;
                }
                return false;
            }
            copyAndScan(sourceFile, new File(destFilePath));
            return true;
        } catch (Exception e) {
            // Any exception, including a failed copy, shows its message and makes the save report
            // failure.
            AppUtils.showToast(context, "" + e.getMessage());
            return false;
        }
    }

    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    private void loadImages() {
        // Empties the previous list before the field is pointed at the new one; on the first call
        // it is the initial empty list.
        if (imagePaths != null) {
            imagePaths.clear();
        }
        imagePaths = PosterFileLister.listPosters(context);
        // A null or empty result shows a toast and closes the screen instead of showing an empty
        // grid.
        if (imagePaths == null || imagePaths.isEmpty()) {
            AppUtils.showToast(context, "No image in workspace");
            finish();
        } else {
            // A new adapter is set on each reload, so the grid rebinds every cell from the new
            // list.
            adapter = new ImageAdapter();
            gridView.setAdapter(adapter);
        }
    }

    private void shareImage(int index) {
        Uri imageUri = AppUtils.getFileUri(context, new File((String) imagePaths.get(index)));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                getResources().getString(R.string.app_name) + ":\nhttps://play.google.com/store/apps/details?id=" + getPackageName()
        );
        // resolveActivity returns null when no app accepts ACTION_SEND with an image type, so the
        // chooser is opened only when it has a target.
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(shareIntent, "Select"));
        } else {
            AppUtils.showToast(this, "No app found");
        }
    }

    private void openImage(int index) {
        Intent openIntent = new Intent(this, GalleryVpActivity.class);
        // The whole path list is passed with the tapped index so the viewer can page from that
        // image; ArrayList is Serializable, so it fits in the extra.
        openIntent.putExtra("images", imagePaths);
        openIntent.putExtra("image_position", index);
        startActivity(openIntent);
        AdManager.showInterstitialEvery5(this);
    }

    public void goBack() {
        AdManager.showInterstitialEvery5(this);
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        // The orientation is locked before super.onCreate, ahead of any layout.
        AppUtils.lockOrientation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        setupActionBar();
        AdManager.loadInterstitial(this);

        FrameLayout adContainer = findViewById(R.id.adViewContainer);
        AdManager.loadBanner(this, adContainer);

        gridView = findViewById(R.id.gridView);
        // loadImages may call finish on an empty list, but the listener setup below still runs in
        // this call.
        loadImages();
        gridView.setOnItemClickListener((parent, view, position, id) -> onGridItemClick(parent, view, position, id));
        // Registering the grid makes a long press call onCreateContextMenu with the pressed item's
        // position.
        registerForContextMenu(gridView);
        registerBackCallback();
    }

    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // One listener is shared by all items and sends each click to onContextAction by item id.
        MenuItem.OnMenuItemClickListener listener = item -> onContextAction(item);
        menu.setHeaderTitle("Select Option!");
        menu.add(0, 1, 0, "Open Image").setOnMenuItemClickListener(listener);
        // The Save item is offered only when AppUtils.legacyStorage is false.
        if (!AppUtils.legacyStorage) {
            menu.add(0, 5, 0, "Save Image").setOnMenuItemClickListener(listener);
        }
        menu.add(0, 2, 0, "Share Image").setOnMenuItemClickListener(listener);
        menu.add(0, 3, 0, "Delete Image").setOnMenuItemClickListener(listener);
        menu.add(0, 4, 0, "Exit").setOnMenuItemClickListener(listener);
    }

    protected void onDestroy() {
        // The banner is destroyed before super.onDestroy tears down the activity.
        AdManager.destroyBanner();
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    protected void onPause() {
        AdManager.pauseBanner();
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        AdManager.resumeBanner();
        // The list is reloaded on every resume, so images added or deleted while the screen was in
        // the background show up.
        adapter.notifyDataSetChanged();
        loadImages();
    }
}
