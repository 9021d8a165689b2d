package com.tordetra.activities;

import app.util.AdManager;
import app.util.AppUtils;
import app.util.NetworkChecker;
import api.ApiClient;
import api.ApiService;
import adapters.BackgroundAdapter2;

import android.app.Dialog;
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
    private File indexFile;
    List directories;
    Button deleteButton;
    Button downloadButton;
    Button useButton;
    /**
     * These are static, so they are shared across instances. Each grid tap sets them, and
     * loadPreviewBitmap's worker reads currentFilePath when it starts.
     */
    public static String currentFilePath,currentFileUrl;
    public  String localCategoryPath, localBasePath, remoteBasePath;
    public final String remoteRootUrl = AppUtils.baseUrl + "bgimgs/";
    /**
     * Counts files already present plus those started in the current bulk download. It is reset to
     * 0 when the run finishes.
     */
    private int downloadedCount = 0;

    /**
     * Acts only when online: it deletes the cached index, notifies the media scanner, and
     * refetches, since false skips the cache. Offline, the cached index is kept.
     */
    private void onDeleteIndexClick(View view) {
        try {
            if (new NetworkChecker(this.context).isOnline()) {
                File file = this.indexFile;
                if (file.exists()) {
                    file.delete();
                    this.context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
                }
                this.progressBar.setVisibility(0);
                loadDirectories(false);
                AdManager.showInterstitial(this);
            } else {
                this.progressBar.setVisibility(8);
                AppUtils.showToast(this.context, "No Internet Connection");
            }
        } catch (Exception e) {
            AppUtils.showToast(this, "No External Storage");
        }
    }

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
    private void onBackgroundItemClick(AdapterView<?> adapterView, View view, int i2, long j2) {
        OnlineBgActivity.currentFilePath = this.localCategoryPath + ((Directories) this.directories.get(i2)).getFile();
        OnlineBgActivity.currentFileUrl = this.remoteBasePath + ((Directories) this.directories.get(i2)).getFile();
        try {
            File file = new File(OnlineBgActivity.currentFilePath);
            if (!isInsideFolder(file, this.localCategoryPath)) {
                return;
            }
            if (file.exists()) {
                try {
                    this.selectedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    this.previewImage.setImageBitmap(this.selectedBitmap);
                    if (this.selectedBitmap == null) {
                        throw new IOException("Cannot decode " + file);
                    }
                    AdManager.showInterstitialEvery5(this);
                } catch (Exception e) {
                    if (file.exists()) {
                        file.delete();
                    }
                    loadDirectories(true);
                }
            } else if (new NetworkChecker(this.context).isOnline()) {
                AdManager.showInterstitialEvery5(this);
                loadPreviewBitmap(OnlineBgActivity.currentFileUrl);
            } else {
                this.progressBar.setVisibility(8);
                AppUtils.showToast(this.context, "No Internet Connection");
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Fetches every index entry that is not already cached, on its own single-thread executor.
     * Progress reaches the UI thread through reportProgress. Completion is posted to the main
     * looper, so the dialog is dismissed on the UI thread. An exception stops the remaining
     * entries and clears downloadedAny, so the storage toast appears even if earlier files were
     * saved.
     */
    private void downloadAllFiles() {
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
        toggleDownloadDialog(true);
        newSingleThreadExecutor.execute(new Runnable() {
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
                // Each bulk download makes its own executor. Shutting it down here lets its thread
                // end.
                executorService.shutdown();
            }

            @Override
            public void run() {
                try {
                    for (int i2 = 0; i2 < OnlineBgActivity.this.directories.size(); i2++) {
                        String str = OnlineBgActivity.this.localCategoryPath + ((Directories) OnlineBgActivity.this.directories.get(i2)).getFile();
                        String str2 = OnlineBgActivity.this.remoteBasePath + ((Directories) OnlineBgActivity.this.directories.get(i2)).getFile();
                        File file = new File(str);
                        if (!OnlineBgActivity.this.isInsideFolder(file, OnlineBgActivity.this.localCategoryPath)) {
                            continue;
                        }
                        // A file that exists and is non-empty counts as done and is not fetched
                        // again; a zero-length file is downloaded again.
                        if (file.exists() && file.length() > 0) {
                            OnlineBgActivity.this.downloadedCount++;
                            this.downloadedAny = true;
                        } else {
                            URL url = new URL(str2);
                            URLConnection openConnection = url.openConnection();
                            openConnection.connect();
                            int contentLength = openConnection.getContentLength();
                            try (BufferedInputStream bufferedInputStream = new BufferedInputStream(url.openStream(), 8192);
                                 OutputStream newOutputStream = Build.VERSION.SDK_INT >= 26 ? Files.newOutputStream(Paths.get(str)) : new FileOutputStream(str)) {
                                byte[] bArr = new byte[1024];
                                // This is incremented before the copy, so the dialog reads "file N of
                                // M" for the file that is in progress.
                                OnlineBgActivity.this.downloadedCount++;
                                this.bytesRead = 0;
                                while (true) {
                                    int read = bufferedInputStream.read(bArr);
                                    if (read == -1) {
                                        break;
                                    }
                                    // bytesRead is a long, so bytesRead * 100 is computed in long
                                    // arithmetic before the division. With 50000 of 200000 bytes read,
                                    // the progress is 25.
                                    long j2 = this.bytesRead + read;
                                    this.bytesRead = j2;
                                    OnlineBgActivity.this.reportProgress((int) ((j2 * 100) / contentLength));
                                    newOutputStream.write(bArr, 0, read);
                                }
                                newOutputStream.flush();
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
                Handler handler = new Handler(Looper.getMainLooper());
                ExecutorService executorService = newSingleThreadExecutor;
                handler.post(() -> onFinished(executorService));
            }
        });
    }

    /**
     * The request runs asynchronously, and Retrofit on Android delivers the callbacks on the main
     * thread. On success with a body, directories is replaced, the grid is shown, and the index is
     * written to index.json.
     */
    private void fetchRepository(String str) {
        final ProgressDialog progressDialog = new ProgressDialog(this.context, 1);
        try {
            Call call = ApiClient.getRetrofit().create(ApiService.class).getRemoteResource(str);
            try {
                this.progressBar.setVisibility(0);
                this.gridView.setVisibility(8);
                progressDialog.setMessage("Downloading background repository...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                AppUtils.showToast(this, "slow down...!!!");
            }
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable th) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    OnlineBgActivity.this.progressBar.setVisibility(8);
                    OnlineBgActivity.this.gridView.setVisibility(8);
                    AppUtils.showToast(OnlineBgActivity.this.context, "" + th);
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
                                OnlineBgActivity.this.progressBar.setVisibility(8);
                                OnlineBgActivity.this.gridView.setVisibility(0);
                                OnlineBgActivity.this.populateGrid();
                            } catch (Exception e) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                AppUtils.showToast(OnlineBgActivity.this, "slow down...!!!");
                            }
                            // The body is re-serialized with Gson, so the cached file has the
                            // shape that loadDirectories parses back into RemoteResource.
                            String r = new Gson().toJson(response.body());
                            OnlineBgActivity.this.saveIndexFile(r, OnlineBgActivity.this.localCategoryPath);
                        }
                    }
                    // Dismissing here as well covers failed or empty responses.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    OnlineBgActivity.this.progressBar.setVisibility(8);
                }
            });
        } catch (Exception e) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            this.progressBar.setVisibility(8);
            this.gridView.setVisibility(8);
            AppUtils.showToast(this.context, "" + e);
        }
    }

    /**
     * Downloads one file to currentFilePath and decodes it. Only a 200 response writes the file.
     * Any other code, or an exception, leaves bitmap null, and the UI shows "Connection fail".
     */
    private void loadPreviewBitmap(final String str) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        ProgressDialog loadingDialog = new ProgressDialog(this.context);
        loadingDialog.setProgressStyle(1);
        loadingDialog.setMessage("Loading file...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        executorService.execute(new Runnable() {
            Bitmap bitmap = null;
            long bytesRead = 0;

            private void updateProgress(ProgressDialog dialog, int contentLength) {
                // This is long arithmetic, as in the bulk download: 30000 of 120000 bytes gives
                // 25.
                dialog.setProgress(Integer.parseInt("" + (int) (this.bytesRead * 100 / contentLength)));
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
                String dir = OnlineBgActivity.currentFilePath;
                try {
                    URL url = new URL(str);
                    File file = new File(dir);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.connect();
                    int responseCode = httpURLConnection.getResponseCode();
                    int contentLength = httpURLConnection.getContentLength();
                    if (responseCode == 200) {
                        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
                             InputStream inputStream = httpURLConnection.getInputStream()) {
                            byte[] bArr = new byte[1024];
                            while (true) {
                                int read = inputStream.read(bArr);
                                if (read <= 0) {
                                    break;
                                }
                                this.bytesRead += read;
                                runOnUiThread(() -> updateProgress(loadingDialog, contentLength));
                                fileOutputStream.write(bArr, 0, read);
                            }
                        } catch (Exception e) {
                            // A file broken off midway is removed, so the next tap fetches it again.
                            file.delete();
                            throw e;
                        }
                        this.bitmap = BitmapFactory.decodeFile(dir);
                    } else {
                        this.bitmap = null;
                    }
                } catch (Exception e) {
                    this.bitmap = null;
                }
                // finishLoad runs on the main looper, because it touches the dialog and the
                // preview view.
                new Handler(Looper.getMainLooper()).post(() -> finishLoad(loadingDialog, executorService));
            }
        });
    }

    /**
     * With z true, a non-empty cached index.json is used. With z false, or with no usable cache,
     * the index is fetched from the network. Offline with no cache, directories stays empty, the
     * grid is hidden and a toast appears. The index path always uses localCategoryPath, even when
     * the folder created is the app cache directory.
     */
    private void loadDirectories(boolean z) {
        File cacheDir;
        if (Environment.getExternalStorageState().equals("mounted")) {
            cacheDir = new File(this.localCategoryPath);
        } else {
            cacheDir = getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        this.directories = new ArrayList();
        File file = new File(this.localCategoryPath + "index.json");
        this.indexFile = file;
        if (!file.exists() || this.indexFile.length() <= 0 || !z) {
            if (new NetworkChecker(this).isOnline()) {
                this.progressBar.setVisibility(0);
                fetchRepository(this.remoteBasePath);
                return;
            }
            this.progressBar.setVisibility(8);
            // The grid would still show the cells of the list replaced above.
            this.gridView.setVisibility(8);
            AppUtils.showToast(this, "No Internet Connection");
            return;
        }
        String readTextFile = readTextFile(this.indexFile.getPath());
        // A malformed or empty index throws here. onCreate, setImageBgOnline and
        // onBackgroundItemClick catch that.
        this.directories = ((RemoteResource) new Gson().fromJson(readTextFile, RemoteResource.class)).getDir();
        populateGrid();
    }

    private void populateGrid() {
        this.progressBar.setVisibility(8);
        this.gridView.setVisibility(0);
        BackgroundAdapter2 backgroundAdapter2 = new BackgroundAdapter2(this, this.directories, this.remoteBasePath);
        this.gridView.setAdapter(backgroundAdapter2);
    }

    /**
     * Canonical paths resolve ".." and symlinks before the comparison. The trailing separator
     * stops a folder such as ".../abstract" from matching a sibling such as ".../abstract2/x.jpg".
     */
    private boolean isInsideFolder(File file, String folder) throws IOException {
        String base = new File(folder).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Lines are joined with '\n'. A read error returns whatever was read so far, which may be
     * empty.
     */
    private String readTextFile(String str) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(str));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
                sb.append('\n');
            }
            bufferedReader.close();
        } catch (Exception e) {
        }
        return sb.toString();
    }

    /**
     * The index is written only while external storage is mounted. A body of 100 characters or
     * fewer is not cached, so the next load goes to the network again.
     */
    private void saveIndexFile(String str, String str2) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            try {
                File file = new File(str2);
                if (!file.exists()) {
                    file.mkdirs();
                }
                if (str.length() > 100) {
                    FileWriter fileWriter = new FileWriter(file.getPath() + "/index.json");
                    fileWriter.write("" + str);
                    fileWriter.flush();
                    fileWriter.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * true creates a new dialog and replaces the field each time. false dismisses the current
     * dialog only if it is showing.
     */
    private void toggleDownloadDialog(boolean z) {
        if (z) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            this.progressDialog = progressDialog;
            progressDialog.setMessage("Downloading file...");
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setMax(100);
            this.progressDialog.setProgressStyle(1);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            return;
        }
        Dialog dialog = this.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        AppUtils.lockOrientation(this);
        super.onCreate(bundle);
        supportRequestWindowFeature(1);
        setContentView(R.layout.activity_simple_gridview);
        AdManager.loadInterstitial(this);
        AppUtils.setupDialogWindow(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        this.context = this;
        this.localBasePath = AppUtils.getStorageRoot(this.context) + "/PosterApp/Background/";
        this.previewImage = (ImageView) findViewById(2131296801);
        this.progressBar = (ProgressBar) findViewById(2131296810);
        this.gridView = (GridView) findViewById(2131296561);
        this.deleteButton = (Button) findViewById(R.id.btnDeleteIndexBg);
        // The button with id btnDeleteBgAll starts the bulk download.
        this.downloadButton = (Button) findViewById(R.id.btnDeleteBgAll);
        this.useButton = (Button) findViewById(R.id.btnShowImgBg);
        this.deleteButton.setOnClickListener(view -> onDeleteIndexClick(view));
        this.useButton.setOnClickListener(view -> onUseClick(view));
        this.downloadButton.setOnClickListener(view -> onDownloadClick(view));
        this.previewImage.setOnTouchListener(new MultiTouchListener());
        // The default category. Both paths end in '/', so file names are appended directly.
        this.localCategoryPath = this.localBasePath + "abstract/";
        this.remoteBasePath = this.remoteRootUrl + "abstract/";
        try {
            loadDirectories(true);
        } catch (Exception e) {
            this.progressBar.setVisibility(8);
            AppUtils.showToast(this, "No External Storage");
        }
        this.gridView.setOnItemClickListener((adapterView, view, i2, j2) -> onBackgroundItemClick(adapterView, view, i2, j2));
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
        if (itemId == 16908332) {
            finish();
            return true;
        }
        // Starts the same bulk download as the download button, but without an interstitial.
        if (itemId == R.id.menu_action_save) {
            if (new NetworkChecker(this.context).isOnline()) {
                downloadAllFiles();
            } else {
                AppUtils.showToast(this.context, "No Internet Connection");
            }
            return true;
        }
        // The cached index is deleted before the online check, so offline the list cannot reload
        // from cache until it is fetched again.
        if (itemId == R.id.refresh) {
            if (this.indexFile.exists()) {
                try {
                    this.indexFile.delete();
                    File file = this.indexFile;
                    sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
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
     * Click handler for the category cards. An unknown id returns without changing the category.
     */
    public void setImageBgOnline(View view) {
        int id = view.getId();
        String str;
        if (id == R.id.cardShow1) {
            str = "abstract/";
        } else if (id == R.id.cardShow2) {
            str = "classic/";
        } else if (id == R.id.cardShow3) {
            str = "colorful/";
        } else if (id == R.id.cardShow4) {
            str = "flower/";
        } else if (id == R.id.cardShow5) {
            str = "islamic/";
        } else if (id == R.id.cardShow6) {
            str = "linedpg/";
        } else if (id != R.id.cardShow7) {
            return;
        } else {
            str = "lovepg/";
        }
        this.localCategoryPath = this.localBasePath + str;
        this.remoteBasePath = this.remoteRootUrl + str;
        try {
            loadDirectories(true);
        } catch (Exception e) {
            this.progressBar.setVisibility(8);
            AppUtils.showToast(this, "No External Storage");
        }
    }

    /**
     * Runs on the UI thread. It relies on progressDialog, which toggleDownloadDialog(true) creates
     * before the worker starts.
     */
    private void setDownloadProgress(int i2) {
        this.progressDialog.setProgress(i2);
        this.progressDialog.setMessage("Downloading file " + this.downloadedCount + " of " + this.directories.size());
    }

    private void reportProgress(final int i2) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                setDownloadProgress(i2);
            }
        });
    }
}
