/*
 * Full-screen swipeable viewer for the poster image files that PosterFileLister.listPosters
 * returns, with share, copy-to-Downloads and delete actions in the options menu. onCreate fills
 * the list and the pager through reloadImages, which rebuilds the ImagePagerAdapter and jumps to
 * the stored start index, or closes the activity when the list is empty. Every menu action works
 * on viewPager.getCurrentItem(). A delete removes the file and then reloads the whole list. Page
 * changes, the back gesture and the Up button all go through AdManager.
 */
package com.tordetra.gallary;

import app.util.AdManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.AppUtils;
import app.util.PosterFileLister;

import com.tordetra.R;
import com.tordetra.views.TouchImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okio.BufferedSink;
import okio.Okio;

public class GalleryVpActivity extends AppCompatActivity {

    /**
     * Raw list of path strings. Each reload replaces it with a new list rather than refilling it,
     * and that same object is handed to the adapter, so imagePaths and adapter.images refer to one
     * list until the next reload.
     */
    private ArrayList imagePaths;
    private ViewPager viewPager;
    /**
     * Bundle key under which onSaveInstanceState stores the current page index; the constructor
     * sets it.
     */
    private final String stateKey;
    private Context context;
    /**
     * Start page index, taken from the "image_position" extra (default 0) or from saved state;
     * after a delete, the page change is also computed from it.
     */
    private int position;
    private ImagePagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.lockOrientation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_vp);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        viewPager = findViewById(R.id.vp);
        context = this;
        AdManager.loadInterstitial(this);
        setupActionBar();
        // Empties the list built in the constructor, then replaces it; reloadImages lists the
        // files again straight after.
        imagePaths.clear();
        imagePaths = PosterFileLister.listPosters(this);

        Bundle extra = getIntent().getExtras();
        if (extra != null)
            position = extra.getInt("image_position", 0);
        // reloadImages runs next and reads the extra again, so a saved index stays in effect only
        // when the intent has no extras.
        if (savedInstanceState != null)
            position = savedInstanceState.getInt(this.stateKey);
        // Creates the adapter and selects the page, or finishes the activity if no posters were
        // found.
        reloadImages();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs on every page selection, including ones caused by setCurrentItem after a
                // delete when the page actually changes; what the factor 3 does is decided inside
                // AdManager.
                AdManager.showInterstitialWithFactor(GalleryVpActivity.this, 3);

            }
        });
        registerBackHandler();
    }

    /**
     * Sends the system back action through goBack, so back and Up both pass the interstitial check
     * before finishing.
     */
    private void registerBackHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goBack();
            }
        });
    }

    public GalleryVpActivity() {
        stateKey = "STATE_POSITION";
        this.imagePaths = new ArrayList<>();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        } else if (id == R.id.action_share) {
            shareImage(viewPager.getCurrentItem());
            return true;
        } else if (id == R.id.action_download) {
            saveImageToDownloads(viewPager.getCurrentItem());
            return true;
        } else if (id == R.id.action_delete) {
            // With no images, only a toast is shown and no dialog appears.
            if (imagePaths == null || imagePaths.isEmpty())
                AppUtils.showToast(getApplication(), "No Image Found");
            else
                showDeleteDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares the file at the given pager index from the adapter's list as a URI from
     * AppUtils.getFileUri, with the app name and store link as text. The chooser opens only if
     * some activity resolves the intent.
     */
    private void shareImage(int position) {
        File file = new File((String) adapter.images.get(position));
        Uri uri = AppUtils.getFileUri(this, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        String shareMessage = getResources().getString(R.string.app_name) + ":\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        if (intent.resolveActivity(getPackageManager()) != null)
            startActivity(Intent.createChooser(intent, "Select"));
        else
            AppUtils.showToast(this, "No App Found to share app link");
    }

    //Delete.....................

    private void showDeleteDialog() {
        // The dialog cannot be dismissed by tapping outside it; only "Yes" leads to
        // deleteCurrentImage.
        new AlertDialog.Builder(this)
                .setMessage("Are you sure to delete?")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, id) -> onDeleteConfirmed(dialog, id))
                .setNegativeButton("Cancel", (dialog, id) -> onDeleteCancelled(dialog, id))
                .show();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int id) {
        deleteCurrentImage();
        dialog.cancel();
    }

    private static void onDeleteCancelled(DialogInterface dialog, int id) {
        dialog.cancel();
    }


    private void deleteCurrentImage() {
        String imagePath = (String) adapter.images.get(viewPager.getCurrentItem());
        File file = new File(removePrefix(imagePath, "file:////"));
        if (file.exists()) {
            if (file.delete()) {
                viewPager.invalidate();
                if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(position + 1);
                } else if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(position - 1);
                }
                reloadImages();
            }
            // Request a media scan to update the gallery contents
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
    }

    private String removePrefix(String path, String prefix) {
        // replace removes every occurrence, not only a leading one; a plain path such as
        // "/a/b.jpg" comes back unchanged.
        return path.replace(prefix, "");
    }

    private void reloadImages() {
        // Clears the old list, which the previous adapter still holds, before replacing it.
        imagePaths.clear();
        imagePaths = PosterFileLister.listPosters(this);
        // position is reset from the extra on every reload, so after a delete the pager goes back
        // to the index the activity was opened with.
        Bundle extra = getIntent().getExtras();
        if (extra != null)
            position = extra.getInt("image_position", 0);
        if (!imagePaths.isEmpty()) {
            // A new adapter is built on each reload instead of notifying the old one.
            this.adapter = new ImagePagerAdapter(this.imagePaths);
            this.viewPager.setAdapter(this.adapter);
            this.viewPager.setCurrentItem(this.position);
        } else finish();
    }

    //Save..................
    private void saveImageToDownloads(int position) {
        // The destination is the public Downloads directory plus a trailing "/", so copyImageToDir
        // can append the file name directly.
        boolean isCopy = copyImageToDir((String) imagePaths.get(position), (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)) + "/");
        AppUtils.showToast(context, isCopy ? "Image saved to Gallery" : "File are not saved");
    }

    /**
     * Keeps the source name, meaning the text after the last "/". For example, "/x/posters/p1.jpg"
     * into ".../Download/" becomes ".../Download/p1.jpg", and a path without "/" is used whole.
     * Returns false if the directory cannot be created, or shows the exception message and returns
     * false on any copy error.
     */
    private boolean copyImageToDir(String srcFilePath, String destDir) {
        File srcFile = new File(srcFilePath);
        File destDirFile = new File(destDir);
        try {
            String destFilePath = destDir + srcFilePath.substring(srcFilePath.lastIndexOf("/") + 1);
            if (!destDirFile.exists()) {
                if (!destDirFile.mkdirs()) {
                    return false;
                }
            }
            copyFile(srcFile, new File(destFilePath));
            return true;
        } catch (Exception e) {
            AppUtils.showToast(context, e.getMessage());
            return false;
        }
    }

    /**
     * try-with-resources closes the source and destination even if the write throws, and the
     * scan is requested only after that close.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        // Okio.sink on a File creates or overwrites the destination, so an existing file of the
        // same name in Downloads is replaced; writeAll streams the whole source.
        try (BufferedSink destination = Okio.buffer(Okio.sink(destFile)); okio.Source source = Okio.source(sourceFile)) {
            destination.writeAll(source);
        }

        // Request a media scan of the new file so the user can immediately see it in a gallery
        MediaScannerConnection.scanFile(context, new String[] { destFile.toString() }, null,
                (path, uri) -> onMediaScanned(path, uri));
    }

    /**
     * Empty callback; the scan finishes asynchronously after copyFile has returned.
     */
    private static void onMediaScanned(String path, Uri uri) {
    }

    /**
     * The action bar can be absent. When it is present, the Up arrow it shows is handled in
     * onOptionsItemSelected.
     */
    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gallery_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The download action is hidden while AppUtils.legacyStorage is true.
        menu.findItem(R.id.action_download).setVisible(!AppUtils.legacyStorage);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back under the same key.
        outState.putInt(stateKey, this.viewPager.getCurrentItem());
    }

    /**
     * Each page is inflated from vp_item_main, and Glide loads the image into its TouchImageView.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private final ArrayList images;
        private final LayoutInflater inflater;

        ImagePagerAdapter(ArrayList images) {
            this.images = images;
            this.inflater = getLayoutInflater();
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }

        @Override
        public int getCount() {
            return this.images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity is a
            // plain equality check.
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {

            View imageLayout = inflater.inflate(R.layout.vp_item_main, view, false);
            TouchImageView imageView = imageLayout.findViewById(R.id.img);

            Glide.with(GalleryVpActivity.this).load("file://" + imagePaths.get(position))
                    .apply(new RequestOptions().placeholder(R.drawable.ic_image).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.ic_image).override(Integer.MIN_VALUE,imageLayout.getLayoutParams().height).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(imageView);

            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void finishUpdate(ViewGroup view) {
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and rebuild every page whenever the data set
            // changes.
            return POSITION_NONE;
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is kept; the page index survives through onSaveInstanceState
            // instead.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /**
     * Lets AdManager decide whether an interstitial shows, then finishes; used by both back and
     * Up.
     */
    public void goBack() {
        AdManager.showInterstitialEvery5(this);
        this.finish();
    }
}
