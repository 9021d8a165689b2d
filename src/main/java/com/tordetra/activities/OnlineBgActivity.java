/*
 * Lets the user browse one remote category of background images, cache them under a local folder
 * and apply the chosen one to MainScreen's backgroundView. loadDirectories reads the category's
 * index.json from localCategoryPath or, failing that, fetches the index with Retrofit through
 * fetchRepository, which saves the JSON back as the new index. Either way, populateGrid binds the
 * directories list to the grid. A grid tap decodes the cached file or downloads it through
 * loadPreviewBitmap into selectedBitmap, downloadAllFiles fetches every missing file on a worker
 * thread, and the use button applies selectedBitmap. localCategoryPath and remoteBasePath belong
 * to one category and are set together by onCreate and setImageBgOnline.
 */
package com.tordetra.activities;

import app.util.AdManager;
import app.util.AppUtils;
import app.util.NetworkChecker;
import api.ApiClient;
import api.ApiService;
import adapters.RemoteImageAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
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

import com.google.gson.Gson;
import com.myandroid.views.MultiTouchListener;
import com.tordetra.MainScreen;
import com.tordetra.R;
import com.tordetra.retrofit.model.Directories;
import com.tordetra.retrofit.model.RemoteResource;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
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

public class OnlineBgActivity extends AppCompatActivity {
    Context context;
    private GridView gridView;
    private ImageView previewImage;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    private Bitmap selectedBitmap;
    /**
     * Points at the current category's index.json; set by loadDirectories, which the refresh item
     * and the delete button rely on having run.
     */
    private File indexFile;
    /**
     * Raw list of Directories entries from the index, replaced rather than appended on every load.
     * Grid taps, the bulk download and the progress text all read it by position.
     */
    List directories;
    Button deleteButton;
    Button downloadButton;
    Button useButton;
    /**
     * Static, so they hold the target of the latest tap; the loadPreviewBitmap worker reads
     * currentFilePath when its run starts.
     */
    public static String currentFilePath,currentFileUrl;
    /**
     * Each path ends in the category folder and a slash, for example localBasePath + "abstract/",
     * so file names and "index.json" are appended directly.
     */
    public  String localCategoryPath, localBasePath, remoteBasePath;
    /**
     * Category folders are appended to this, for example remoteRootUrl + "flower/" for the fourth
     * card.
     */
    public final String remoteRootUrl = AppUtils.baseUrl + "bgimgs/";
    /**
     * Running count for the current bulk download, shown as "file N of size"; onFinished sets it
     * back to 0.
     */
    private int downloadedCount = 0;

    /**
     * When online, deletes the cached index.json, broadcasts a media scan for its path and reloads
     * from the network with useCache false. Offline, the cache is left alone. A storage exception
     * becomes a toast.
     */
    private void onDeleteIndexClick(View view) {
        try {
            if (new NetworkChecker(this.context).isOnline()) {
                File file = this.indexFile;
                if (file.exists()) {
                    file.delete();
                    this.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                }
                this.progressBar.setVisibility(View.VISIBLE);
                loadDirectories(false);
                AdManager.showInterstitial(this);
            } else {
                this.progressBar.setVisibility(View.GONE);
                AppUtils.showToast(this.context, "No Internet Connection");
            }
        } catch (Exception e) {
            AppUtils.showToast(this, "No External Storage");
        }
    }

    /**
     * The interstitial is requested right after the worker is queued, without waiting for the
     * download to end.
     */
    private void onDownloadClick(View view) {
        if (new NetworkChecker(this.context).isOnline()) {
            downloadAllFiles();
            AdManager.showInterstitial(this);
        } else {
            AppUtils.showToast(this.context, "No Internet Connection");
        }
    }

    /**
     * FIT_XY stretches the image to fill the view, ignoring its aspect ratio. The activity closes
     * in both branches; bgFromDevice is cleared only when a background was applied.
     */
    private void onUseClick(View view) {
        Bitmap bitmap = this.selectedBitmap;
        if (bitmap != null) {
            MainScreen.getInstance().backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
            MainScreen.getInstance().backgroundView.setImageBitmap(bitmap);
            finish();
            AppUtils.bgFromDevice = false;
            return;
        }
        AppUtils.showToast(this, "No any background is selected");
        finish();
    }

    /**
     * The entry's file name is appended to the local folder and to the remote base. An entry whose
     * canonical path falls outside localCategoryPath is ignored. A cached file is decoded
     * directly; if decoding fails, the file is deleted and the list is reloaded from the cached
     * index. An uncached file is downloaded only when online.
     */
    private void onBackgroundItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // For an entry named "a.jpg" in the abstract category this gives localBasePath +
        // "abstract/a.jpg" and remoteRootUrl + "abstract/a.jpg". Both statics are written before
        // the folder check below.
        OnlineBgActivity.currentFilePath = this.localCategoryPath + ((Directories) this.directories.get(position)).getFile();
        OnlineBgActivity.currentFileUrl = this.remoteBasePath + ((Directories) this.directories.get(position)).getFile();
        try {
            File file = new File(OnlineBgActivity.currentFilePath);
            if (!isInsideFolder(file, this.localCategoryPath)) {
                return;
            }
            if (file.exists()) {
                try {
                    this.selectedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    this.previewImage.setImageBitmap(this.selectedBitmap);
                    // decodeFile returns null instead of throwing for an unreadable image. The
                    // preview has already been cleared to null; the exception sends the code on to
                    // the delete-and-reload path.
                    if (this.selectedBitmap == null) {
                        throw new IOException("Cannot decode " + file);
                    }
                    AdManager.showInterstitialEvery5(this);
                } catch (Exception e) {
                    if (file.exists()) {
                        file.delete();
                    }
                    // The index is kept and only the bad image file is gone, so the next tap on
                    // this entry downloads it again when online.
                    loadDirectories(true);
                }
            } else if (new NetworkChecker(this.context).isOnline()) {
                AdManager.showInterstitialEvery5(this);
                loadPreviewBitmap(OnlineBgActivity.currentFileUrl);
            } else {
                this.progressBar.setVisibility(View.GONE);
                AppUtils.showToast(this.context, "No Internet Connection");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on its own single-thread executor, which onFinished shuts down on the main thread.
     * Entries outside the category folder are skipped, cached non-empty files only raise the
     * counter, and the rest are streamed to disk with per-chunk progress. The first exception ends
     * the loop and clears downloadedAny, so files fetched before it stay on disk but the toast
     * still appears.
     */
    private void downloadAllFiles() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        toggleDownloadDialog(true);
        executor.execute(new Runnable() {
            // Set once any entry is found cached or is fetched; any exception forces it back to
            // false.
            private boolean downloadedAny = false;
            private long bytesRead = 0;

            private void onFinished(ExecutorService executorService) {
                try {
                    OnlineBgActivity.this.progressDialog.setMessage("Downloading file...");
                    OnlineBgActivity.this.downloadedCount = 0;
                    OnlineBgActivity.this.toggleDownloadDialog(false);
                    // The toast shows when this run broke off or found no file to fetch or keep.
                    if (!this.downloadedAny) {
                        AppUtils.showToast(OnlineBgActivity.this.context, "No External Storage");
                    }
                } catch (Exception e) {
                    Log.e(">>>>>", "An error occurred", e);
                }
                // The executor's only task has finished, so shutting it down just lets its thread
                // exit.
                executorService.shutdown();
            }

            @Override
            public void run() {
                try {
                    for (int i = 0; i < OnlineBgActivity.this.directories.size(); i++) {
                        String localPath = OnlineBgActivity.this.localCategoryPath + ((Directories) OnlineBgActivity.this.directories.get(i)).getFile();
                        String remoteUrl = OnlineBgActivity.this.remoteBasePath + ((Directories) OnlineBgActivity.this.directories.get(i)).getFile();
                        File file = new File(localPath);
                        if (!OnlineBgActivity.this.isInsideFolder(file, OnlineBgActivity.this.localCategoryPath)) {
                            continue;
                        }
                        // Zero-length files count as missing and are fetched again.
                        if (file.exists() && file.length() > 0) {
                            OnlineBgActivity.this.downloadedCount++;
                            this.downloadedAny = true;
                        } else {
                            URL url = new URL(remoteUrl);
                            URLConnection openConnection = url.openConnection();
                            openConnection.connect();
                            // This length comes from the first connection; the bytes are read from
                            // a second stream opened by url.openStream().
                            int contentLength = openConnection.getContentLength();
                            try (BufferedInputStream bufferedInputStream = new BufferedInputStream(url.openStream(), 8192);
                                 OutputStream out = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Files.newOutputStream(Paths.get(localPath)) : new FileOutputStream(localPath)) {
                                byte[] buffer = new byte[1024];
                                // Counted before any bytes arrive, so the message names the file
                                // now being fetched, for example "file 3 of 10".
                                OnlineBgActivity.this.downloadedCount++;
                                this.bytesRead = 0;
                                while (true) {
                                    int read = bufferedInputStream.read(buffer);
                                    if (read == -1) {
                                        break;
                                    }
                                    this.bytesRead += read;
                                    // Percent of this file only: 4096 of 16384 bytes gives 25.
                                    // reportProgress posts it to the UI thread.
                                    OnlineBgActivity.this.reportProgress((int) ((this.bytesRead * 100) / contentLength));
                                    out.write(buffer, 0, read);
                                }
                                out.flush();
                            } catch (Exception e) {
                                // A file broken off midway is removed, so the next run fetches it again.
                                file.delete();
                                throw e;
                            }
                            this.downloadedAny = true;
                        }
                    }
                } catch (Exception e) {
                    this.downloadedAny = false;
                    Log.e(">>>>>", "An error occurred", e);
                }
                // Posted to the main looper because onFinished touches the dialog and shows a
                // toast.
                new Handler(Looper.getMainLooper()).post(() -> onFinished(executor));
            }
        });
    }

    /**
     * Asks ApiService for the index at folderUrl. Only a successful response with a non-null body
     * replaces directories, shows the grid and saves the body, re-serialised with Gson, as
     * index.json. Retrofit on Android delivers these callbacks on the main thread, so they change
     * views directly.
     */
    private void fetchRepository(String folderUrl) {
        // A local dialog, separate from the progressDialog field that bulk downloads use.
        final ProgressDialog progressDialog = new ProgressDialog(this.context, ProgressDialog.THEME_TRADITIONAL);
        try {
            Call call = ApiClient.getRetrofit().create(ApiService.class).getRemoteResource(folderUrl);
            try {
                this.progressBar.setVisibility(View.VISIBLE);
                // The grid stays hidden while loading; onResponse shows it again only for a usable
                // body.
                this.gridView.setVisibility(View.GONE);
                progressDialog.setMessage("Downloading background repository...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                AppUtils.showToast(this, "slow down...!!!");
            }
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    OnlineBgActivity.this.progressBar.setVisibility(View.GONE);
                    OnlineBgActivity.this.gridView.setVisibility(View.GONE);
                    AppUtils.showToast(OnlineBgActivity.this.context, "" + t);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        RemoteResource remoteResource = (RemoteResource) response.body();
                        if (remoteResource != null) {
                            if (OnlineBgActivity.this.directories != null) {
                                OnlineBgActivity.this.directories.clear();
                            }
                            OnlineBgActivity.this.directories = remoteResource.getDir();
                            try {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                OnlineBgActivity.this.progressBar.setVisibility(View.GONE);
                                OnlineBgActivity.this.gridView.setVisibility(View.VISIBLE);
                                OnlineBgActivity.this.populateGrid();
                            } catch (Exception e) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                AppUtils.showToast(OnlineBgActivity.this, "slow down...!!!");
                            }
                            // Saved even when showing the grid failed, so a later load can still
                            // use the cache.
                            String json = new Gson().toJson(response.body());
                            OnlineBgActivity.this.saveIndexFile(json, OnlineBgActivity.this.localCategoryPath);
                        }
                    }
                    // Also reached for failed HTTP codes and empty bodies, so after any response
                    // the dialog and spinner are gone; on those paths the grid stays hidden.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    OnlineBgActivity.this.progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            this.progressBar.setVisibility(View.GONE);
            this.gridView.setVisibility(View.GONE);
            AppUtils.showToast(this.context, "" + e);
        }
    }

    /**
     * Downloads fileUrl into currentFilePath on a worker thread behind a horizontal progress
     * dialog, then decodes the saved file. Only HTTP 200 is accepted. Any other code or exception
     * yields a null bitmap and a "Connection fail" toast, and the previous selection stays.
     */
    private void loadPreviewBitmap(final String fileUrl) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        ProgressDialog loadingDialog = new ProgressDialog(this.context);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loadingDialog.setMessage("Loading file...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        executorService.execute(new Runnable() {
            Bitmap bitmap = null;
            long bytesRead = 0;

            // Percent from the shared bytesRead counter: 512 of 2048 bytes sets 25.
            private void updateProgress(ProgressDialog dialog, int contentLength) {
                dialog.setProgress((int) (this.bytesRead * 100 / contentLength));
            }

            private void finishLoad(ProgressDialog dialog, ExecutorService service) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Bitmap loaded = this.bitmap;
                if (loaded != null) {
                    OnlineBgActivity.this.selectedBitmap = loaded;
                    OnlineBgActivity.this.previewImage.setImageBitmap(OnlineBgActivity.this.selectedBitmap);
                } else {
                    AppUtils.showToast(OnlineBgActivity.this, "Connection fail");
                }
                service.shutdown();
            }

            @Override
            public void run() {
                // The path is read once here, so a tap that changes the static later does not
                // redirect this download.
                String dir = OnlineBgActivity.currentFilePath;
                try {
                    URL url = new URL(fileUrl);
                    File file = new File(dir);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.connect();
                    int responseCode = httpURLConnection.getResponseCode();
                    int contentLength = httpURLConnection.getContentLength();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // The file is created or truncated before the first byte arrives.
                        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
                             InputStream inputStream = httpURLConnection.getInputStream()) {
                            byte[] buffer = new byte[1024];
                            while (true) {
                                int read = inputStream.read(buffer);
                                // With a 1024-byte buffer, read returns at least 1 or -1, so this
                                // test ends the loop only at end of stream.
                                if (read <= 0) {
                                    break;
                                }
                                this.bytesRead += read;
                                // Each chunk posts its own UI update; the dialog reads bytesRead
                                // at the moment the post runs.
                                runOnUiThread(() -> updateProgress(loadingDialog, contentLength));
                                fileOutputStream.write(buffer, 0, read);
                            }
                        } catch (Exception e) {
                            // A file broken off midway is removed, so the next tap fetches it again.
                            file.delete();
                            throw e;
                        }
                        // Decoded from the file just written. A response that is not an image
                        // gives null and the failure toast, but the file stays cached, so the next
                        // tap deletes it and reloads.
                        this.bitmap = BitmapFactory.decodeFile(dir);
                    } else {
                        this.bitmap = null;
                    }
                } catch (Exception e) {
                    this.bitmap = null;
                }
                new Handler(Looper.getMainLooper()).post(() -> finishLoad(loadingDialog, executorService));
            }
        });
    }

    /**
     * useCache true uses a non-empty cached index.json. With it false, or with no usable cache,
     * the index is fetched from the network. Offline with no cache, directories stays empty, the
     * grid is hidden and a toast appears. The index path always uses localCategoryPath, even when
     * the folder created is the app cache directory.
     */
    private void loadDirectories(boolean useCache) {
        File cacheDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(this.localCategoryPath);
        } else {
            cacheDir = getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // Reset before any branch, so an early return leaves an empty list rather than the
        // previous category's entries.
        this.directories = new ArrayList();
        this.indexFile = new File(this.localCategoryPath + "index.json");
        if (!this.indexFile.exists() || this.indexFile.length() <= 0 || !useCache) {
            if (new NetworkChecker(this).isOnline()) {
                this.progressBar.setVisibility(View.VISIBLE);
                fetchRepository(this.remoteBasePath);
                return;
            }
            this.progressBar.setVisibility(View.GONE);
            // The grid would still show the cells of the list replaced above.
            this.gridView.setVisibility(View.GONE);
            AppUtils.showToast(this, "No Internet Connection");
            return;
        }
        String json = readTextFile(this.indexFile.getPath());
        // The cached text is fetchRepository's re-serialised RemoteResource, so it maps back to
        // the same class.
        this.directories = new Gson().fromJson(json, RemoteResource.class).getDir();
        populateGrid();
    }

    /**
     * A new adapter, also given remoteBasePath, is built on every call, so each reload binds the
     * grid to the current list.
     */
    private void populateGrid() {
        this.progressBar.setVisibility(View.GONE);
        this.gridView.setVisibility(View.VISIBLE);
        this.gridView.setAdapter(new RemoteImageAdapter(this, this.directories, this.remoteBasePath));
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links. With base
     * "/s/Background/abstract/", the file "/s/Background/abstract/../classic/a.jpg" resolves to
     * "/s/Background/classic/a.jpg" and is rejected. The added separator stops a sibling folder
     * such as "abstract2" from matching. getCanonicalPath can throw IOException, and the callers
     * catch it.
     */
    private boolean isInsideFolder(File file, String folder) throws IOException {
        String base = new File(folder).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Appends '\n' after every line. Any read error is dropped, so an unreadable file gives a
     * partial or empty string instead of an exception.
     */
    private String readTextFile(String path) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(path));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
                sb.append('\n');
            }
            bufferedReader.close();
        } catch (Exception e) {
        }
        return sb.toString();
    }

    /**
     * Writes only when external storage is mounted and the JSON is longer than 100 characters, so
     * a tiny body never replaces the cache. FileWriter overwrites any existing index, and write
     * errors are dropped.
     */
    private void saveIndexFile(String json, String folder) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                File file = new File(folder);
                if (!file.exists()) {
                    file.mkdirs();
                }
                if (json.length() > 100) {
                    FileWriter fileWriter = new FileWriter(file.getPath() + "/index.json");
                    fileWriter.write("" + json);
                    fileWriter.flush();
                    fileWriter.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Showing builds a new dialog each time and stores it in progressDialog, which
     * setDownloadProgress updates. Hiding dismisses it only if one exists and is showing.
     */
    private void toggleDownloadDialog(boolean show) {
        if (show) {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setMessage("Downloading file...");
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setMax(100);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            return;
        }
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        AppUtils.lockOrientation(this);
        super.onCreate(bundle);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_simple_gridview);
        AdManager.loadInterstitial(this);
        AppUtils.setupDialogWindow(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        this.context = this;
        // Base folder for every category; the category name is appended below and in
        // setImageBgOnline.
        this.localBasePath = AppUtils.getStorageRoot(this.context) + "/PosterApp/Background/";
        this.previewImage = (ImageView) findViewById(2131296801);
        this.progressBar = (ProgressBar) findViewById(2131296810);
        this.gridView = (GridView) findViewById(2131296561);
        this.deleteButton = (Button) findViewById(R.id.btnDeleteIndexBg);
        this.downloadButton = (Button) findViewById(R.id.btnDeleteBgAll);
        this.useButton = (Button) findViewById(R.id.btnShowImgBg);
        this.deleteButton.setOnClickListener(view -> onDeleteIndexClick(view));
        this.useButton.setOnClickListener(view -> onUseClick(view));
        this.downloadButton.setOnClickListener(view -> onDownloadClick(view));
        this.previewImage.setOnTouchListener(new MultiTouchListener());
        // The abstract category is the default until a card is chosen.
        this.localCategoryPath = this.localBasePath + "abstract/";
        this.remoteBasePath = this.remoteRootUrl + "abstract/";
        try {
            loadDirectories(true);
        } catch (Exception e) {
            this.progressBar.setVisibility(View.GONE);
            AppUtils.showToast(this, "No External Storage");
        }
        this.gridView.setOnItemClickListener((adapterView, view, position, id) -> onBackgroundItemClick(adapterView, view, position, id));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.take_photo, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        try {
            this.gridView.setAdapter(null);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        // Starts the same bulk download as the download button, but without the interstitial.
        if (itemId == R.id.menu_action_save) {
            if (new NetworkChecker(this.context).isOnline()) {
                downloadAllFiles();
            } else {
                AppUtils.showToast(this.context, "No Internet Connection");
            }
            return true;
        }
        if (itemId == R.id.refresh) {
            // Unlike the delete button, this removes the cached index even when offline, so an
            // offline refresh leaves the category with no index until the next online load.
            if (this.indexFile.exists()) {
                try {
                    this.indexFile.delete();
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(this.indexFile)));
                } catch (Exception e) {
                }
            }
            if (new NetworkChecker(this.context).isOnline()) {
                loadDirectories(false);
            } else {
                AppUtils.showToast(this.context, "No Internet Connection");
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps each of seven category cards to one folder name used for both paths; for example,
     * cardShow3 gives localBasePath + "colorful/". Any other view id returns without reloading.
     */
    public void setImageBgOnline(View view) {
        int id = view.getId();
        String category;
        if (id == R.id.cardShow1) {
            category = "abstract/";
        } else if (id == R.id.cardShow2) {
            category = "classic/";
        } else if (id == R.id.cardShow3) {
            category = "colorful/";
        } else if (id == R.id.cardShow4) {
            category = "flower/";
        } else if (id == R.id.cardShow5) {
            category = "islamic/";
        } else if (id == R.id.cardShow6) {
            category = "linedpg/";
        } else if (id != R.id.cardShow7) {
            return;
        } else {
            category = "lovepg/";
        }
        this.localCategoryPath = this.localBasePath + category;
        this.remoteBasePath = this.remoteRootUrl + category;
        try {
            loadDirectories(true);
        } catch (Exception e) {
            this.progressBar.setVisibility(View.GONE);
            AppUtils.showToast(this, "No External Storage");
        }
    }

    /**
     * Has to run on the main thread, where reportProgress posts it. The "of" figure is the full
     * list size, so skipped entries still count toward it.
     */
    private void setDownloadProgress(int progress) {
        this.progressDialog.setProgress(progress);
        this.progressDialog.setMessage("Downloading file " + this.downloadedCount + " of " + this.directories.size());
    }

    private void reportProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                setDownloadProgress(progress);
            }
        });
    }
}
