/*
 * Shows a grid of frame images from a remote index, previews a chosen frame, can download every
 * frame into a local frames folder, and applies the selected bitmap to the main screen's overlay
 * view. onCreate builds the local and remote base paths and calls loadDirectories, which either
 * parses a cached index.json or asks the Retrofit service for the list. A successful fetch also
 * writes the index back to disk. The shared directories list feeds the grid adapter, the item
 * click handler and the bulk downloader, so it must be loaded before those run. Previews and bulk
 * downloads run on single-thread executors and post their endings to the main looper.
 */
package com.tordetra.activities;

import api.ApiClient;
import api.ApiService;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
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

import app.util.AdManager;
import app.util.AppUtils;
import app.util.NetworkChecker;
import com.google.gson.Gson;
import com.myandroid.views.MultiTouchListener;
import com.tordetra.MainScreen;
import com.tordetra.R;
import com.tordetra.retrofit.model.Directories;
import com.tordetra.retrofit.model.RemoteResource;
import adapters.RemoteImageAdapter;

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

/**
 * UI callbacks and worker runnables share fields. The download workers read directories, localDir,
 * remoteDir and selectedLocalPath, and they write downloadedCount from a background thread.
 */
public class OnlineFrmActivity extends AppCompatActivity {
    /**
     * Set in onCreate as framesPath plus "/". Each list entry's file name is appended to it to
     * form a download URL.
     */
    public String remoteDir;
    public final String framesPath = AppUtils.baseUrl + "frames/";
    public String framesDir;
    /**
     * Set in onCreate as framesDir plus "/". It prefixes every saved frame and index.json, and
     * isInsideLocalDir checks candidate paths against it.
     */
    public String localDir;
    /**
     * onItemClick sets this. When the preview worker starts, it reads the value once as the file
     * to write.
     */
    public String selectedLocalPath;
    public String selectedRemotePath;
    Context context;
    /**
     * Raw list of Directories entries whose indexes match grid positions. Each load replaces the
     * whole list.
     */
    List directories;
    Button refreshButton;
    Button downloadButton;
    Button applyButton;
    private ImageView imageView;
    private GridView gridView;
    private ProgressBar progressBar;
    /**
     * onApplyClick pushes this bitmap to the overlay. It comes from decoding a saved file or from
     * a finished preview download.
     */
    private Bitmap selectedBitmap;
    /**
     * Assigned in loadDirectories, so the refresh handlers rely on loadDirectories having run
     * first.
     */
    private File indexFile;
    /**
     * Recreated by each showDownloadDialog(true) call and read by updateDownloadProgress.
     */
    private ProgressDialog progressDialog;
    /**
     * Position of the frame being handled in the bulk run, starting at 1. Existing files are
     * counted too, and finishDownload resets it to 0.
     */
    private int downloadedCount = 0;

    /**
     * Storage folder is localDir when external storage is mounted and the app cache dir otherwise,
     * created if missing. The index path is built from localDir in both cases.
     */
    private void loadDirectories(boolean isLoadFromLocal) {

        File dir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(localDir);
        } else {
            dir = this.getCacheDir();
        }

        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The list starts empty. While the asynchronous fetch is pending, clicks and the bulk
        // download see no entries.
        directories = new ArrayList();
        indexFile = new File(localDir + "index.json");
        // The cached index is used only when the caller allows it and the file is non-empty.
        // Otherwise the list always comes from the network, and without a connection the grid is
        // hidden.
        if (indexFile.exists() && indexFile.length() > 0 && isLoadFromLocal) {
            // The whole cached file is parsed into RemoteResource. Its dir list has the same shape
            // that fetchRemoteList receives from the service.
            String json = readTextFile(indexFile.getPath());
            Gson gson = new Gson();
            RemoteResource element = gson.fromJson(json, RemoteResource.class);
            directories = element.getDir();
            populateGrid();
        } else {
            NetworkChecker networkChecker = new NetworkChecker(OnlineFrmActivity.this);
            if (networkChecker.isOnline()) {
                progressBar.setVisibility(View.VISIBLE);
                fetchRemoteList(remoteDir);
            } else {
                progressBar.setVisibility(View.GONE);
                // The grid would still show the cells of the list replaced above.
                gridView.setVisibility(View.GONE);
                AppUtils.showToast(OnlineFrmActivity.this,
                        "No Internet Connection");
            }
        }
    }

    /**
     * fileName names a folder. It is created when absent, and index.json is written inside it.
     * Only JSON longer than 100 characters is written, so a short body never replaces the cache.
     * Write errors are swallowed, and nothing is written when external storage is not mounted.
     */
    private void saveIndexJson(String json, String fileName) {

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                File file = new File(fileName);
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
     * true builds a fresh horizontal 0 to 100 dialog that the user cannot cancel and stores it in
     * progressDialog. false dismisses the stored dialog only if it exists and is showing.
     */
    private void showDownloadDialog(boolean isShow) {
        if (isShow) {
            progressDialog = new ProgressDialog(OnlineFrmActivity.this);
            progressDialog.setMessage("Downloading file...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
    }

    /**
     * Fetches one frame by HTTP GET on a new single-thread executor, saves it to selectedLocalPath
     * and decodes it from disk. On the main thread, the result becomes the selected and displayed
     * bitmap, or a failure toast appears.
     */
    private void downloadPreviewImage(String url) {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("Loading file...");
        dialog.setCancelable(false);
        dialog.show();
        executor.execute(new Runnable() {
            // Written on the worker thread and read in finishPreview, which runs later because the
            // worker posts it.
            Bitmap result = null;
            long totalRead = 0;

            private void updateProgress(ProgressDialog dialog, int length) {
                // Percent of Content-Length read so far. For example, 51200 of 204800 bytes gives
                // 5120000 / 204800 = 25.
                dialog.setProgress((int) ((totalRead * 100) / length));
            }

            // Runs on the main looper. Calling shutdown lets the executor thread end after this
            // single task.
            private void finishPreview(ProgressDialog dialog, ExecutorService executor) {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (result != null) {
                    selectedBitmap = result;
                    imageView.setImageBitmap(selectedBitmap);
                } else {

                    AppUtils.showToast(OnlineFrmActivity.this, "connection fail");
                }
                executor.shutdown();
            }

            @Override
            public void run() {

                int length = 0;
                // The path is captured once, so a later click that changes selectedLocalPath does
                // not redirect this download.
                String path = selectedLocalPath;
                try {

                    URL fileUrl = new URL(url);
                    File file = new File(path);
                    HttpURLConnection connection = (HttpURLConnection) fileUrl.openConnection();
                    connection.setRequestMethod("GET");
                    connection.connect();
                    int status = connection.getResponseCode();
                    length = connection.getContentLength();

                    // Any status other than 200 writes no file and leaves result null, which
                    // finishPreview reports as a connection failure.
                    if (status == HttpURLConnection.HTTP_OK) {

                        try (FileOutputStream out = new FileOutputStream(file);
                             InputStream in = connection.getInputStream()) {

                            byte[] data = new byte[1024];
                            int count = 0;
                            while ((count = in.read(data)) > 0) {
                                totalRead += count;
                                // Copied into a final local because the lambda cannot capture
                                // length, which is reassigned above.
                                int finalLength = length;
                                // A progress update is posted to the UI thread after each chunk of
                                // up to 1024 bytes.
                                runOnUiThread(() -> updateProgress(dialog, finalLength));
                                out.write(data, 0, count);
                            }
                        } catch (Exception e) {
                            // A frame broken off midway is removed, so the next click fetches it again.
                            file.delete();
                            throw e;
                        }
                        // BitmapFactory returns null for data it cannot decode, and finishPreview
                        // then treats it like a failed download.
                        result = BitmapFactory.decodeFile(path);

                    } else {
                        result = null;
                    }
                } catch (Exception e) {
                    Log.e(">>>>>", "An error occurred", e);
                    result = null;
                }
                new Handler(Looper.getMainLooper()).post(() -> finishPreview(dialog, executor));
            }
        });
    }

    /**
     * Walks the whole directories list on a background executor and streams each missing frame to
     * localDir plus its file name. It skips entries whose path leaves localDir and files already
     * saved with non-zero size. Any exception stops the loop at that frame.
     */
    private void downloadAllFrames() {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        showDownloadDialog(true);

        executor.execute(new Runnable() {

            long totalRead = 0;
            // Set to true once any frame is found on disk or written. An exception resets it to
            // false.
            boolean downloadedAny = false;

            private void finishDownload(ExecutorService executor) {

                try {
                    // downloadedCount is reset so the next run counts from 1 again. Any exception
                    // raised while closing the dialog is ignored.
                    progressDialog.setMessage("Downloading file...");
                    downloadedCount = 0;
                    showDownloadDialog(false);
                    // The toast appears whenever downloadedAny ended false, which covers both an
                    // empty list and any exception during the run.
                    if (!downloadedAny) {

                        AppUtils.showToast(context, "No External Storage");
                    }
                } catch (Exception e) {

                }
                executor.shutdown();
            }

            @Override
            public void run() {

                try {
                    for (int p = 0; p < directories.size(); p++) {

                        String path = localDir + ((Directories) directories.get(p)).getFile();
                        String remotePath = remoteDir + ((Directories) directories.get(p)).getFile();
                        if (!isInsideLocalDir(path)) {
                            continue;
                        }
                        File file = new File(path);
                        // A zero-length file is treated as missing and downloaded again.
                        if (file.exists() && file.length() > 0) {

                            ++downloadedCount;
                            downloadedAny = true;
                            continue;
                        }
                        // This connection is opened only to read Content-Length. The bytes come
                        // from url.openStream, which opens a second connection to the same URL.
                        URL url = new URL(remotePath);
                        URLConnection connection = url.openConnection();
                        connection.connect();

                        // this will be useful so that you can show a typical 0-100% progress bar
                        int fileLength = connection.getContentLength();
                        // input stream to read file - with 8k buffer
                        // java.nio.file is available only from API 26, so older devices use
                        // FileOutputStream. Both streams are closed however the copy ends.
                        try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                             OutputStream output = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                                     ? Files.newOutputStream(Paths.get(path)) : new FileOutputStream(path)) {
                            byte[] data = new byte[1024];
                            int count;
                            // The count rises before reading starts, so while the third of ten
                            // frames streams, the message reads "file 3 of 10". totalRead restarts
                            // at 0 for each file.
                            ++downloadedCount;
                            totalRead = 0;
                            while ((count = input.read(data)) != -1) {

                                totalRead += count;
                                // For example, 4096 bytes of a 16384-byte frame gives 409600 /
                                // 16384 = 25 percent.
                                int percentageDownloadSoFar = (int) (totalRead * 100 / fileLength);
                                // publishing the progress....
                                publishProgress(percentageDownloadSoFar);
                                output.write(data, 0, count);
                            }

                            output.flush();
                        } catch (Exception e) {
                            // A frame broken off midway is removed, so the next run fetches it again.
                            file.delete();
                            throw e;
                        }
                        downloadedAny = true;
                    }
                } catch (Exception e) {

                    // Any failure anywhere in the loop ends the whole run and counts it as having
                    // downloaded nothing.
                    downloadedAny = false;
                }

                new Handler(Looper.getMainLooper()).post(() -> finishDownload(executor));
            }
        });
    }

    /**
     * Both paths are resolved canonically, which removes ".." segments and resolves symbolic
     * links. The target is accepted only if it starts with the base plus a separator. With base
     * /x/Frames, /x/Frames/a.png passes, while /x/Frames2/a.png, /x/Frames/../b.png and the base
     * itself fail. Resolution errors return false.
     */
    private boolean isInsideLocalDir(String path) {
        try {
            String base = new File(localDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Workers call this from their own thread, so it moves the dialog update onto the UI thread.
     */
    private void publishProgress(int percentageDownloadSoFar) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                updateDownloadProgress(percentageDownloadSoFar);
            }
        });

    }

    /**
     * Requests the frame list for dir asynchronously through the Retrofit ApiService, with the
     * grid hidden and a modal dialog shown while waiting. Exceptions thrown while building or
     * sending the call hide the grid and show the exception text.
     */
    private void fetchRemoteList(String dir) {

        final ProgressDialog dialog = new ProgressDialog(context, ProgressDialog.THEME_TRADITIONAL);
        try {
            ApiService service = ApiClient.getRetrofit().create(ApiService.class);
            Call<RemoteResource> call = service.getRemoteResource(dir);
            try {
                progressBar.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                dialog.setMessage("Downloading frames repository...");
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {

                AppUtils.showToast(OnlineFrmActivity.this, "slow down...!!!");
            }
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {

                    if (response.isSuccessful()) {
                        // On success with a body, the new list replaces directories and the grid
                        // is rebuilt. The body is then saved as the cached index.
                        RemoteResource resource = (RemoteResource) response.body();
                        if (resource != null) {
                            if (directories != null) {
                                directories.clear();
                            }

                            directories = resource.getDir();
                            try {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                progressBar.setVisibility(View.GONE);
                                gridView.setVisibility(View.VISIBLE);
                                populateGrid();
                            } catch (Exception e) {

                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                AppUtils.showToast(OnlineFrmActivity.this, "slow down...!!!");
                            }
                            // The cache is written by serializing response.body() again with Gson,
                            // so loadDirectories can parse it back into RemoteResource.
                            String json = new Gson().toJson(response.body());
                            saveIndexJson(json, localDir);
                        }
                    }
                    // Reached after every response, so the dialog and progress bar close even on a
                    // non-success code. The grid then stays hidden, as it was set before the call.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call call, Throwable t) {

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    progressBar.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                    // The throwable's string form is shown to the user as the error message.
                    AppUtils.showToast(context, t + "");
                }
            });
        } catch (Exception e) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            progressBar.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            AppUtils.showToast(context, e + "");
        }
    }


    /**
     * Called on the UI thread through publishProgress. It sets the bar percent and a message such
     * as "Downloading file 3 of 10".
     */
    private void updateDownloadProgress(int percentage) {

        progressDialog.setProgress(percentage);
        progressDialog.setMessage("Downloading file " + downloadedCount + " of " + directories.size());
    }

    /**
     * Appends a newline after every line, including the last. A read error is swallowed, and the
     * text read so far, possibly empty, is returned.
     */
    private String readTextFile(String path) {

        String line = null;
        StringBuilder result = new StringBuilder();
        try {

            BufferedReader bufferedReader = new BufferedReader(new FileReader(path));

            while ((line = bufferedReader.readLine()) != null) {
                result.append(line).append('\n');
            }
            bufferedReader.close();
        } catch (Exception ex) {
        }
        return result.toString();
    }

    /**
     * Builds a new adapter over the current directories and remoteDir on each call, so callers
     * must assign directories first.
     */
    private void populateGrid() {

        progressBar.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        gridView.setAdapter(new RemoteImageAdapter(OnlineFrmActivity.this, directories, remoteDir));
    }

    /**
     * Deletes the cached index and calls loadDirectories(false), which always goes to the network.
     * Both happen only when online. Any exception ends in a storage toast and a log entry.
     */
    private void onRefreshClick(View view) {

        try {
            NetworkChecker networkChecker = new NetworkChecker(context);
            if (networkChecker.isOnline()) {
                if (indexFile.exists()) {
                    indexFile.delete();
                    //Notify system to delete this file from external storage.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(indexFile)));
                }

                progressBar.setVisibility(View.VISIBLE);
                loadDirectories(false);
                AdManager.showInterstitial(this);
            } else {
                progressBar.setVisibility(View.GONE);
                AppUtils.showToast(context,
                        "No Internet Connection");
            }
        } catch (Exception e) {

            AppUtils.showToast(OnlineFrmActivity.this, "No External Storage");
            Log.e(">>>>>", "An error occurred", e);
        }
    }

    /**
     * Writes to the overlay view that MainScreen.getInstance() exposes, with FIT_XY stretching the
     * frame to the overlay bounds. The activity finishes whether or not a frame was selected.
     */
    private void onApplyClick(View view) {

        if (selectedBitmap != null) {

            MainScreen.getInstance().overlayView.setScaleType(ImageView.ScaleType.FIT_XY);
            MainScreen.getInstance().overlayView.setImageBitmap(selectedBitmap);
            // A transparent background lets only the frame bitmap show on the overlay.
            MainScreen.getInstance().overlayView.setBackgroundColor(Color.TRANSPARENT);
        } else {

            AppUtils.showToast(OnlineFrmActivity.this, "No any background is selected");
        }

        finish();
    }

    /**
     * The bulk download and the interstitial start only when NetworkChecker reports a connection.
     */
    private void onDownloadClick(View view) {

        NetworkChecker networkChecker = new NetworkChecker(context);
        if (networkChecker.isOnline()) {
            downloadAllFrames();
            AdManager.showInterstitial(OnlineFrmActivity.this);
        } else {

            AppUtils.showToast(context, "No Internet Connection");
        }
    }

    /**
     * Builds both paths from the clicked entry and ignores entries whose local path would leave
     * localDir. A saved file is decoded and shown directly. Otherwise, when online, the frame is
     * downloaded for preview. Other exceptions are swallowed.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        selectedLocalPath = localDir + ((Directories) directories.get(position)).getFile();
        selectedRemotePath = remoteDir + ((Directories) directories.get(position)).getFile();
        if (!isInsideLocalDir(selectedLocalPath)) {
            return;
        }

        try {
            // check if the frame is already saved locally
            File file = new File(selectedLocalPath);
            if (file.exists()) {
                try {
                    // decode the saved image to a bitmap
                    selectedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    // The view is set before the null check, so a failed decode clears the
                    // preview.
                    imageView.setImageBitmap(selectedBitmap);
                    if (selectedBitmap == null) {
                        throw new IOException("Cannot decode " + file);
                    }
                    AdManager.showInterstitialEvery5(OnlineFrmActivity.this);
                } catch (Exception e) {

                    // If decoding fails, the local copy is removed and the grid is rebuilt from
                    // the cached index, so the next click downloads the frame again.
                    if (file.exists()) {
                        file.delete();
                    }
                    loadDirectories(true);
                }
            } else {
                NetworkChecker networkChecker = new NetworkChecker(context);
                if (networkChecker.isOnline()) {
                    AdManager.showInterstitialEvery5(OnlineFrmActivity.this);
                    downloadPreviewImage(selectedRemotePath);
                } else {
                    progressBar.setVisibility(View.GONE);
                    AppUtils.showToast(context, "No Internet Connection");
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Orientation is locked before super.onCreate. The window feature is requested before
     * setContentView because the framework requires features to be set before content is added.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        AppUtils.lockOrientation(this);
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_gallery);
        AdManager.loadInterstitial(this);
        AppUtils.setupDialogWindow(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        context = this;
        // Frames are stored under the storage root in PosterApp/Frames. localDir below adds one
        // more "/" to this path.
        this.framesDir = AppUtils.getStorageRoot(context) + "/PosterApp/Frames/";
        imageView = (ImageView) findViewById(R.id.imageView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        gridView = (GridView) findViewById(R.id.gridView);
        refreshButton = (Button) findViewById(R.id.button_refresh);
        downloadButton = (Button) findViewById(R.id.button_download);
        applyButton = (Button) findViewById(R.id.button_apply);
        refreshButton.setOnClickListener(view -> onRefreshClick(view));
        applyButton.setOnClickListener(view -> onApplyClick(view));
        downloadButton.setOnClickListener(view -> onDownloadClick(view));

        imageView.setOnTouchListener(new MultiTouchListener());
        localDir = framesDir + "/";
        remoteDir = framesPath + "/";

        try {
            // The first load prefers the cached index. Any exception hides the progress bar and
            // shows a storage toast.
            loadDirectories(true);
        } catch (Exception e) {

            progressBar.setVisibility(View.GONE);
            AppUtils.showToast(OnlineFrmActivity.this, "No External Storage");
        }

        // Grid clicks index into directories by position, so they depend on the list loaded above.
        gridView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_online_frames, menu);
        return true;
    }

    /**
     * The adapter is detached before destruction, and any exception from that is ignored.
     */
    @Override
    public void onDestroy() {

        try {
            gridView.setAdapter(null);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Mirrors the download and refresh buttons without showing interstitials. Refresh deletes the
     * index before checking connectivity. When offline, the cache is therefore gone and nothing is
     * reloaded.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {

            finish();
            return true;
        } else if (id == R.id.download_frames_item) {

            NetworkChecker networkChecker = new NetworkChecker(context);
            if (networkChecker.isOnline()) {
                downloadAllFrames();
            } else {
                AppUtils.showToast(context, "No Internet Connection");
            }
            return true;
        } else if (id == R.id.refresh_frames_item) {

            if (indexFile.exists()) {

                try {
                    indexFile.delete();
                    // Notify system to delete this file from external storage.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(indexFile)));
                } catch (Exception e) {
                }
            }
            NetworkChecker networkChecker = new NetworkChecker(context);
            if (networkChecker.isOnline()) {
                loadDirectories(false);
            } else {
                AppUtils.showToast(context, "No Internet Connection");
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
