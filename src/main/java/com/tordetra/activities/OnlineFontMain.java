/*
 * Lets the user choose a font for one poster text layer, with fonts grouped into eight language
 * categories. Each category's list starts with the fonts bundled as assets and then adds remote
 * entries. Those entries come from index.json in the local category folder, or from the server
 * through Retrofit, and the server copy is then cached there. Tapping an asset font previews it at
 * once. A remote font is loaded from disk if it is already there; otherwise it is downloaded on a
 * worker thread while a progress dialog shows, and the result is handled back on the main thread.
 * State is shared through static fields and AppUtils statics: loadFontStyle reads the pending
 * TextStyle on create, and saveCurrentFontSettings writes it back when Done is pressed.
 */
package com.tordetra.activities;

import api.ApiClient;
import api.ApiService;

import app.util.AdManager;
import app.util.AppUtils;
import app.util.NetworkChecker;
import app.util.TextStyle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tordetra.R;
import com.tordetra.colorlib.pattern.ItemClickSupport;
import com.tordetra.retrofit.model.Directories;
import com.tordetra.retrofit.model.RemoteResource;
import com.tordetra.views.ResizableTextLayout;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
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

import adapters.FontAdapter;

public class OnlineFontMain extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener
{

    /**
     * Position of the last tapped entry; downloadFile and onDownloadFinished read it again after
     * the tap to find the file to write and the row to refresh.
     */
    static int selectedIndex;
    /**
     * Counts chunks read, one per loop pass, not a percentage; it is reset to 0 when a download
     * finishes.
     */
    static int downloadProgress;
    public static String fontLabel;
    /**
     * Asset paths of the bundled fonts for the current category; list positions below its length
     * are assets and the rest are remote entries.
     */
    public static String[] assetFontNames;
    /**
     * Cached index of the current category; onRefreshClick deletes it before fetching again.
     */
    public static File indexFile;
    public static int category;
    public static String fontUrl;
    public static final String remoteFontsRoot = AppUtils.baseUrl + "alfonts/";
    /**
     * Set in onCreate under the storage root; the category folder name, with its trailing slash,
     * is appended to form localFontsDir.
     */
    public static String appFontsDir;
    public static String localFontsDir;
    static String remoteFontsDir;

    TextView previewText;
    RecyclerView fontList;
    /**
     * Holds Directories items, asset entries first and then remote entries; it is rebuilt whenever
     * the category or the index changes.
     */
    List directories;
    FontAdapter fontAdapter;
    /**
     * Whitespace-split words of the layer text, used to shorten the preview.
     */
    String[] words;

    TextView englishLabel;
    TextView arabicLabel;
    TextView farsiLabel;
    TextView urduLabel;
    TextView hindiLabel;
    TextView sindhiLabel;
    TextView pashtoLabel;
    TextView symbolLabel;

    private Context context;

    private ProgressBar progressBar;
    private ProgressDialog progressDialog;

    private Button refreshButton;
    private Button doneButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Orientation is locked before the activity is set up, and the window is styled after the
        // layout and interstitial load.
        AppUtils.lockOrientation(this);
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_online_main);
        AdManager.loadInterstitial(this);
        AppUtils.setupDialogWindow(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide(); // remove top bar
        }

        this.context = this;
        appFontsDir = AppUtils.getStorageRoot(context) + "/PosterApp/Fonts/";

        // Views must be bound first, because loadFontStyle writes to previewText and
        // loadDirectories toggles progressBar and fontList.
        bindViews();
        loadFontStyle(AppUtils.pendingStyle);

        // Defaults to English; category 1 matches the R.id.name1 branch in onClick.
        localFontsDir  = appFontsDir + "english/";
        remoteFontsDir = remoteFontsRoot + "english/";
        category = 1;
        fontLabel = getResources().getString(R.string.english);
        try {
            loadDirectories(true);
        } catch (Exception e) {
            // If loading throws, only the bundled asset fonts are listed.
            buildDirectoryList();
            progressBar.setVisibility(View.GONE);
            showFontList();
        }

        refreshButton.setOnClickListener(this::onRefreshClick);
        doneButton.setOnClickListener(this::onDoneClick);

        // Row taps are routed to onFontItemClick through ItemClickSupport.
        ItemClickSupport.get(fontList).setOnItemClickListener(this::onFontItemClick);
    }

    /**
     * Load the list of available font directories, either from cache or from server.
     */
    private void loadDirectories(boolean useCache)
    {
        // root only decides which directory gets created; indexFile is always placed under
        // localFontsDir.
        final File root;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            root = new File(localFontsDir);
        }
        else
        {
            root = getCacheDir();
        }

        if (!root.exists())
        {
            root.mkdirs();
        }

        indexFile = new File(localFontsDir + "index.json");
        // With useCache false the cached index is skipped even when it exists.
        if (indexFile.exists() && indexFile.length() > 0L && useCache)
        {
            String json = readFile(indexFile.getPath());
            RemoteResource resource = new Gson().fromJson(json, RemoteResource.class);
            // Assets go first, so with 3 assets and 5 remote entries, positions 0 to 2 are assets
            // and 3 to 7 are remote.
            buildDirectoryList();
            directories.addAll(resource.getDir());
        }
        else
        {
            if (new NetworkChecker(this).isOnline())
            {
                // fetchRepository fills and shows the list itself when the response arrives, so
                // this returns before showFontList.
                progressBar.setVisibility(View.VISIBLE);
                fetchRepository(remoteFontsDir);
                return;
            }
            else
            {
                // Offline with no cache, only asset fonts are listed.
                buildDirectoryList();
                progressBar.setVisibility(View.GONE);
            }
        }
        showFontList();
    }

    private void buildDirectoryList()
    {
        // A new list is made each time, and assetFontNames is refreshed for the current category.
        directories    = new ArrayList<>();
        assetFontNames = AppUtils.getFontPaths(category);
        for (String path : assetFontNames)
        {
            Directories item = new Directories();
            item.setFile(path);
            directories.add(item);
        }
    }

    private void saveIndexJson(String json, String directoryPath)
    {
        // Nothing is written unless external storage is mounted, and any write error is swallowed.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            try
            {
                File directoryFile = new File(directoryPath);
                if (!directoryFile.exists())
                {
                    directoryFile.mkdirs(); // create the directory
                }
                if (json.length() > 100) //check for error json
                {
                    // Replaces any existing index.json in that directory.
                    try (Writer out = new FileWriter(directoryFile.getPath() + "/index.json"))
                    {
                        out.write("" + json);
                        out.flush();
                    }
                }
            }
            catch (Exception ignored) {}
        }
    }

    /**
     * Each show creates a new dialog in the field that updateProgress and onDownloadFinished use,
     * so it must be shown before the download starts.
     */
    private void showDownloadDialog(boolean show)
    {
        if (show)
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Downloading file...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.show();
        }
        else
        {
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
    }

    private void startDownload(String fontUrl)
    {
        // Each download gets its own single-thread executor, which onDownloadFinished shuts down.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        showDownloadDialog(true);
        executor.execute(() -> downloadFile(fontUrl, executor));
    }

    private void fetchRepository(String url)
    {
        // This local dialog hides the progressDialog field, so each fetch has its own dialog.
        final ProgressDialog progressDialog = new ProgressDialog(context, ProgressDialog.THEME_TRADITIONAL);
        try
        {
            // The url is passed whole to the service method, so the request targets the category
            // folder's address.
            Call<RemoteResource> repositoryFonts = ApiClient.getRetrofit().create(ApiService.class).getRemoteResource(url);
            try
            {
                progressBar.setVisibility(View.VISIBLE);
                fontList.setVisibility(View.GONE);

                progressDialog.setMessage("Downloading fonts repository...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            catch (Exception exception)
            {
                // A failure to show the UI only raises a toast; the request is still sent below.
                AppUtils.showToast(context, "slow down...!!!");
            }
            repositoryFonts.enqueue(new Callback<RemoteResource>()
            {
                @Override
                public void onFailure(Call<RemoteResource> call, Throwable t)
                {
                    // hideProgress also hides the list, so after a failure the list stays hidden
                    // until another load shows it.
                    hideProgress(progressDialog);
                    AppUtils.showToast(context, "" + t);
                }

                @Override
                public void onResponse(Call<RemoteResource> call, Response<RemoteResource> response)
                {
                    if (response.isSuccessful())
                    {
                        // Retrofit delivers these callbacks on the main thread, so views are
                        // updated here directly.
                        RemoteResource remote = response.body();
                        if (remote != null)
                        {
                            if (directories != null) directories.clear();
                            buildDirectoryList();
                            // The rebuilt list keeps assets first and appends the server's
                            // entries.
                            directories.addAll(remote.getDir());
                            try
                            {
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                                progressBar.setVisibility(View.GONE);
                                fontList.setVisibility(View.VISIBLE);
                                showFontList();
                            }
                            catch (Exception exception)
                            {
                                hideProgress(progressDialog);
                                AppUtils.showToast(context, "slow down...!!!");
                            }
                            // The body is serialized again and cached, so the next load of this
                            // category can skip the network.
                            String json = new Gson().toJson(response.body());
                            saveIndexJson(json, localFontsDir);
                        }
                    }
                    // An error status or an empty body closes the dialog here, as onFailure does.
                    if (progressDialog.isShowing()) hideProgress(progressDialog);
                }
            });
        }
        catch (Exception e)
        {
            hideProgress(progressDialog);
            AppUtils.showToast(context, "" + e);
        }
    }

    /**
     * Hides both the spinner and the list; only showFontList makes the list visible again.
     */
    private void hideProgress(ProgressDialog progressDialog)
    {
        if (progressDialog.isShowing()) progressDialog.dismiss();
        progressBar.setVisibility(View.GONE);
        fontList.setVisibility(View.GONE);
    }

    /**
     * A new adapter is made on each call, so the rows reflect the current directories list.
     */
    private void showFontList()
    {
        progressBar.setVisibility(View.GONE);
        fontList.setVisibility(View.VISIBLE);
        if (directories != null)
        {
            fontAdapter = new FontAdapter(this, directories);
            fontList.setAdapter(fontAdapter);
        }
    }

    private void updateProgress()
    {
        // Post-increment, so the first chunk sets the bar to 0 and the next to 1.
        progressDialog.setProgress(downloadProgress++);
    }

    /**
     * Maps a list position to its file in the local category folder. Both paths are canonicalized
     * and the result must lie under the base plus a separator. For example, with base
     * /x/Fonts/english, "a.ttf" resolves to /x/Fonts/english/a.ttf and passes, while "../b.ttf"
     * resolves to /x/Fonts/b.ttf and throws. A bad index throws from the list.
     */
    private File resolveFontFile(int index) throws IOException
    {
        File base = new File(localFontsDir).getCanonicalFile();
        File file = new File(base, ((Directories) directories.get(index)).getFile()).getCanonicalFile();
        // The separator stops a sibling such as /x/Fonts/englishX from matching the base prefix.
        if (!file.getPath().startsWith(base.getPath() + File.separator))
        {
            throw new IOException("Font file outside fonts directory");
        }
        return file;
    }

    /**
     * Runs on the main thread. Success is judged by whether the file exists, because downloadFile
     * deletes a partial file when it fails.
     */
    private void onDownloadFinished(ExecutorService executor)
    {
        try
        {
            File fontFile = resolveFontFile(selectedIndex);
            if (fontFile.exists())
            {
                downloadProgress = 0;
                this.progressDialog.setProgress(0);
                // Redraws the row so the adapter can show the font as downloaded.
                fontAdapter.notifyItemChanged(selectedIndex);
                try
                {
                    // A file that cannot be parsed as a typeface leaves the current preview
                    // unchanged.
                    AppUtils.typeface = Typeface.createFromFile(fontFile);
                    previewText.setTypeface(AppUtils.typeface);
                }
                catch (Exception ignored) {}
            }
            else
            {
                AppUtils.showToast(this, "something wrong try again");
            }
            showDownloadDialog(false);
        }
        catch (Exception e)
        {
            showDownloadDialog(false);
            AppUtils.showToast(this, "slow down...!!!");
        }
        // Reached after both branches, so the executor's thread is released.
        executor.shutdown();
    }

    /**
     * Runs on the executor thread; view updates are sent to the main thread.
     */
    private void downloadFile(String fontUrl, ExecutorService executor)
    {
        File fontFile = null;
        try
        {
            // The path is checked before any connection is opened, so a rejected name never
            // triggers a request.
            fontFile = resolveFontFile(selectedIndex);
            URL url = new URL(fontUrl);
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();
            InputStream inputStream = new BufferedInputStream(url.openStream(), 8192);

            OutputStream outputStream;
            // On API 26 and above the NIO stream is used; older versions fall back to
            // FileOutputStream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                outputStream = Files.newOutputStream(Paths.get(fontFile.getPath()));
            }
            else
            {
                outputStream = new FileOutputStream(fontFile);
            }

            // Both streams are closed when the copy ends or throws.
            try (inputStream; outputStream)
            {
                byte[] buffer = new byte[1024];
                int count;
                while ((count = inputStream.read(buffer)) != -1)
                {
                    // Progress is posted to the UI thread once per chunk, before the chunk is
                    // written.
                    runOnUiThread(this::updateProgress);
                    outputStream.write(buffer, 0, count);
                }
                outputStream.flush();
            }
        }
        catch (Exception exception)
        {
            // A partly written font is deleted, so it is not taken for a download that succeeded
            // and the next tap fetches it again.
            if (fontFile != null) fontFile.delete();
        }
        // Posted whether or not the copy succeeded, so the dialog is always dismissed.
        new Handler(Looper.getMainLooper()).post(() -> onDownloadFinished(executor));
    }

    private void onRefreshClick(View v)
    {
        NetworkChecker networkChecker = new NetworkChecker(context);
        if (networkChecker.hasInternetAccess())
        {
            // Deleting the index and telling the media scanner keeps the stale cache from being
            // shown again.
            if (indexFile.exists())
            {
                try
                {
                    indexFile.delete();
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(indexFile)));
                }
                catch (Exception ignored) {}
            }
            progressBar.setVisibility(View.VISIBLE);
            // useCache false forces a server fetch when the device is online.
            loadDirectories(false);
            AdManager.showInterstitial(this);
        }
        else
        {
            progressBar.setVisibility(View.GONE);
            AppUtils.showToast(context, "No Internet Connection");
        }
    }

    private void onDoneClick(View v)
    {
        // Settings are saved before the typeface is applied to the poster view, and the activity
        // then closes.
        saveCurrentFontSettings();
        AppUtils.postView.textView.setTypeface(AppUtils.typeface);
        finish();
    }

    private void onFontItemClick(RecyclerView parent, int position, View v)
    {
        try
        {
            selectedIndex = position;
            // Built for every tap, although only remote entries use it.
            fontUrl = remoteFontsDir + ((Directories) directories.get(position)).getFile();
            // Positions below the asset count are previewed straight from assets without touching
            // disk or network.
            if (selectedIndex < assetFontNames.length)
            {
                AppUtils.typeface = Typeface.createFromAsset(getAssets(), assetFontNames[selectedIndex]);
                previewText.setTypeface(AppUtils.typeface);
                AdManager.showInterstitialEvery5(this);
            }
            else
            {
                File fontFile = resolveFontFile(selectedIndex);
                if (fontFile.exists())
                {
                    try
                    {
                        AppUtils.typeface =
                                Typeface.createFromFile(fontFile);
                        previewText.setTypeface(AppUtils.typeface);
                        AdManager.showInterstitialEvery5(this);
                    }
                    catch (Exception e)
                    {
                        // An unreadable file is deleted and the list is reloaded, so the next tap
                        // downloads it again.
                        if (fontFile.exists()) fontFile.delete();
                        loadDirectories(true);
                    }
                }
                else
                {
                    if (new NetworkChecker(context).isOnline())
                    {
                        AdManager.showInterstitialEvery5(this);
                        // The download runs in the background; onDownloadFinished applies the font
                        // once the file exists.
                        startDownload(fontUrl);
                    }
                    else
                    {
                        AppUtils.showToast(context, "No Internet Connection");
                    }
                }
            }
        }
        catch (Exception exception) {}
    }

    /**
     * Appends a newline after every line. If reading fails, it returns whatever was read before
     * the error.
     */
    private String readFile(String filePath)
    {
        StringBuilder content = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath)))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                content.append(line).append('\n');
            }
        }
        catch (Exception exception) {}
        return content.toString();
    }

    private void setCategory(String folder)
    {
        // folder carries its trailing slash, so both paths end in a separator.
        localFontsDir  = appFontsDir + folder;
        remoteFontsDir = remoteFontsRoot + folder;
        try
        {
            loadDirectories(true);
        }
        catch (Exception e)
        {
            buildDirectoryList();
            progressBar.setVisibility(View.GONE);
            showFontList();
            // This branch runs only when loading throws; it keeps the asset fonts listed.
            AppUtils.showToast(this, "SdCard Required for more fonts");
        }
    }

    //Line of code to load and save text style and TypeFace and text properties
    private void loadFontStyle(int pendingStyle)
    {
        // AppUtils.items holds TextStyle objects indexed by pendingStyle.
        TextStyle textStyle = (TextStyle) AppUtils.items.get(pendingStyle);

        AppUtils.textSize      = textStyle.getTextSize();
        AppUtils.rotationX     = textStyle.getRotationX();
        AppUtils.rotationY     = textStyle.getRotationY();
        AppUtils.rotation      = textStyle.getRotation();
        AppUtils.textGravity   = textStyle.getGravity();
        AppUtils.typefaceStyle = textStyle.getTypefaceStyle();

        AppUtils.layerText     = textStyle.getText();
        AppUtils.postView      = textStyle.getPosterView();
        AppUtils.typeface      = textStyle.getTypeface();
        words                  = AppUtils.layerText.split("\\s+");

        previewText.setGravity(AppUtils.textGravity);
        // Applies the bold or italic style to the default face first; the chosen typeface then
        // replaces it below.
        previewText.setTypeface(null, AppUtils.typefaceStyle);
        previewText.setTextSize(AppUtils.textSize);
        previewText.setRotationX(AppUtils.rotationX);
        previewText.setRotationY(AppUtils.rotationY);
        previewText.setRotation(AppUtils.rotation);

        if (!AppUtils.layerText.isEmpty())
        {
            previewText.setTypeface(AppUtils.typeface);
            fontLabel = "";
            // Past 10 words the preview shows the first 11, since i runs from 0 to 10 inclusive,
            // each followed by a space; 15 words give words 0 to 10.
            if (words.length > 10)
            {
                for (int i = 0; i <= 10; ++i)
                {
                    fontLabel += words[i] + " ";
                }
                previewText.setText(fontLabel);
            }
            else
            {
                fontLabel = AppUtils.layerText;
                previewText.setText(AppUtils.layerText);
            }
            // The poster view always gets the full text; only the preview is shortened.
            AppUtils.postView.textView.setText(AppUtils.layerText);
        }
        else
        {
            previewText.setTypeface(AppUtils.typeface);
            AppUtils.postView.textView.setText("");
            previewText.setText("");
        }
    }

    private void bindViews()
    {
        fontList = findViewById(R.id.font_list);
        progressBar = findViewById(R.id.progress);
        previewText = findViewById(R.id.text);

        doneButton = findViewById(R.id.btn_done);
        refreshButton = findViewById(R.id.reload);
        englishLabel = findViewById(R.id.name1);
        arabicLabel = findViewById(R.id.name2);
        farsiLabel = findViewById(R.id.name3);
        urduLabel = findViewById(R.id.name4);
        hindiLabel = findViewById(R.id.name5);
        sindhiLabel = findViewById(R.id.name6);
        pashtoLabel = findViewById(R.id.name7);
        symbolLabel = findViewById(R.id.name8);

        // All eight category labels go through onClick.
        englishLabel.setOnClickListener(this);
        arabicLabel.setOnClickListener(this);
        farsiLabel.setOnClickListener(this);
        urduLabel.setOnClickListener(this);
        hindiLabel.setOnClickListener(this);
        sindhiLabel.setOnClickListener(this);
        pashtoLabel.setOnClickListener(this);
        symbolLabel.setOnClickListener(this);
    }

    protected void saveCurrentFontSettings()
    {
        // A fresh TextStyle is built from the AppUtils statics, with the poster view kept from the
        // existing entry, and it replaces that entry.
        TextStyle textStyle = new TextStyle();
        ResizableTextLayout posterView = ((TextStyle) AppUtils.items.get(AppUtils.pendingStyle)).getPosterView();

        textStyle.setText       (AppUtils.layerText);
        textStyle.setTextSize   (AppUtils.textSize);
        textStyle.setRotation   (AppUtils.rotation);
        textStyle.setRotationY  (AppUtils.rotationY);
        textStyle.setRotationX  (AppUtils.rotationX);
        textStyle.setGravity    (AppUtils.textGravity);
        // Line and letter spacing are copied from AppUtils even though loadFontStyle does not load
        // them.
        textStyle.setLineSpacing(AppUtils.lineSpacing);
        textStyle.setLetterSpacing(AppUtils.letterSpacing);
        textStyle.setTypefaceStyle(AppUtils.typefaceStyle);
        textStyle.setTypeface   (AppUtils.typeface);
        textStyle.setPosterView (posterView);
        AppUtils.items.set(AppUtils.pendingStyle, textStyle);
    }

    @Override
    public void onClick(View view)
    {
        String folder;
        int categoryCode = view.getId();

        // category must be set before setCategory, because buildDirectoryList reads it to pick the
        // asset fonts. An unknown id returns without changing anything.
        if      (categoryCode == R.id.name1) { category = 1; fontLabel = getResources().getString(R.string.english); folder = "english/"; }
        else if (categoryCode == R.id.name2) { category = 2; fontLabel = getResources().getString(R.string.arabic); folder = "arabic/"; }
        else if (categoryCode == R.id.name3) { category = 3; fontLabel = getResources().getString(R.string.farsi); folder = "farsi/"; }
        else if (categoryCode == R.id.name4) { category = 4; fontLabel = getResources().getString(R.string.urdu); folder = "urdu/"; }
        else if (categoryCode == R.id.name5) { category = 5; fontLabel = getResources().getString(R.string.hindi); folder = "hindi/"; }
        else if (categoryCode == R.id.name6) { category = 6; fontLabel = getResources().getString(R.string.sindhi); folder = "sindhi/"; }
        else if (categoryCode == R.id.name7) { category = 7; fontLabel = getResources().getString(R.string.pashto); folder = "pashto/"; }
        else if (categoryCode == R.id.name8) { category = 8; fontLabel = getResources().getString(R.string.symbol); folder = "symbol/"; }
        else return;
        setCategory(folder);
    }

    @Override
    public void onDestroy() {
        // Detaching the adapter drops the list's reference to it before the activity is destroyed.
        fontList.setAdapter(null);
        super.onDestroy();
    }

    /**
     * Has the signature an android:onClick handler needs. It maps ids the same way as onClick but
     * leaves fontLabel unchanged.
     */
    public void setImageOnlineFonts(View view) {
        String folder = "";
        int categoryCode = view.getId();

        if      (categoryCode == R.id.name1) { category = 1; folder = "english/"; }
        else if (categoryCode == R.id.name2) { category = 2; folder = "arabic/"; }
        else if (categoryCode == R.id.name3) { category = 3; folder = "farsi/"; }
        else if (categoryCode == R.id.name4) { category = 4; folder = "urdu/"; }
        else if (categoryCode == R.id.name5) { category = 5; folder = "hindi/"; }
        else if (categoryCode == R.id.name6) { category = 6; folder = "sindhi/"; }
        else if (categoryCode == R.id.name7) { category = 7; folder = "pashto/"; }
        else if (categoryCode == R.id.name8) { category = 8; folder = "symbol/"; }
        else return;
        setCategory(folder);
    }
}
