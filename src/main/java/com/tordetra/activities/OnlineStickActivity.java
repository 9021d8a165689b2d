/*
 * Shows a grid of stickers for one category and lets the user preview one and place it on the main
 * canvas. The category is held in localDir and remoteDir, which setCategory changes together
 * before loadStickerList reads them. The list comes from a cached index.json when present, or else
 * from a Retrofit call whose result is drawn and then cached. Tapping a grid item decodes the
 * local file, or downloads it on a worker thread first. The add button turns selectedBitmap into a
 * StickerView on MainScreen.canvasLayout. The download action fetches every missing file of the
 * category on a background executor and posts progress back to the UI thread.
 */
package com.tordetra.activities;

import api.ApiClient;
import api.ApiService;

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

import app.util.AdManager;
import app.util.AppUtils;
import app.util.NetworkChecker;

import com.google.gson.Gson;
import com.myandroid.views.MultiTouchListener;
import com.tordetra.MainScreen;
import com.tordetra.R;
import com.tordetra.retrofit.model.Directories;
import com.tordetra.retrofit.model.RemoteResource;
import com.tordetra.views.StickerView;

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
import adapters.RemoteImageAdapter;

public class OnlineStickActivity extends AppCompatActivity{
	
	/**
	 * Base folder for all categories, built in onCreate from AppUtils.getStorageRoot plus
	 * "/PosterApp/Sticker/". A category subfolder such as "arts/" is appended to it.
	 */
	public String storageRoot;
	/**
	 * Local folder of the current category, ending in a slash so index file names can be appended
	 * directly. It is reassigned only together with remoteDir.
	 */
	private String localDir;
	private String remoteDir;
	/**
	 * The index.json inside localDir, reassigned on every loadStickerList call. Both refresh paths
	 * delete it to force a network fetch.
	 */
	private File indexFile;
	/**
	 * Local path of the last accepted grid tap. The preview worker reads it when it starts and
	 * writes the download there.
	 */
	private String previewPath;
	private String selectedRemoteUrl;
	private GridView gridView;
	private ProgressBar loadingBar;
	private ImageView previewImage;
	Button refreshButton;
	Button downloadButton;
	Button addButton;

	private ProgressDialog downloadDialog;
	/**
	 * Bitmap shown in the preview and placed by the add button; null until a tap loads one.
	 */
	private Bitmap selectedBitmap;
	StickerView stickerView;
	Context context;
	/**
	 * Raw list of Directories entries whose positions match the grid positions used by
	 * onItemClicked.
	 */
	List directories;

	public final String remoteBaseUrl = AppUtils.baseUrl+"sticker/";

	/**
	 * Counts the entries handled so far in a download-all run, including skipped ones, for the
	 * dialog message; finishDownload resets it to zero.
	 */
	private int downloadedCount =0 ;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppUtils.lockOrientation(this);
		super.onCreate(savedInstanceState);
		 // Window features must be requested before setContentView, so this stays above it.
		 supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_stick);
	    AdManager.loadInterstitial(this);
		AppUtils.setupDialogWindow(this);
		if (getSupportActionBar() != null) getSupportActionBar().hide();
		context = this;
		// Must be set before localDir is derived from it a few lines below.
		storageRoot = AppUtils.getStorageRoot(context)+"/PosterApp/Sticker/";
		/*start view initialization*/
		previewImage = (ImageView) findViewById(R.id.imgchk);
		loadingBar = (ProgressBar) findViewById(R.id.progress);
		gridView = (GridView) findViewById(R.id.gridview);

		refreshButton = findViewById(R.id.rebolt);
		downloadButton = findViewById(R.id.btndld);
		addButton = findViewById(R.id.btnadd);
		
		refreshButton.setOnClickListener(v -> onRefreshClicked(v)); addButton.setOnClickListener(v -> onAddClicked(v));
		downloadButton.setOnClickListener(v -> onDownloadClicked(v));
		previewImage.setOnTouchListener(new MultiTouchListener());
		 // The arts category is the default until a category button calls setCategory.
		 localDir = storageRoot + "arts/";
		 remoteDir = remoteBaseUrl + "arts/";
		 try {
		 loadStickerList(true);
		 } catch (Exception e) {
		 loadingBar.setVisibility(View.GONE); AppUtils.showToast(this, "No External Storage");
		 }
		 gridView.setOnItemClickListener((parent, view, position, id) -> onItemClicked(parent, view, position, id));
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.stick_menu, menu); return true; }
	
	
	@Override
	public void onDestroy() {
		try { gridView.setAdapter(null); } catch (Exception ex) {}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) { finish(); return true; }
		if (id == R.id.download) {
			if (new NetworkChecker(context).isOnline()) { downloadAllFiles();
			}else { AppUtils.showToast(context, "No Internet Connection"); } return true;}
		if (id == R.id.refresh) {
			if (indexFile.exists()) {
				// Deleting the index makes the next loadStickerList skip the cache. The broadcast
				// tells the media scanner about the removed file.
				try { indexFile.delete(); this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(indexFile))); } catch (Exception ex) { } }
			// Passing false forces the network fetch even if an index were still present.
			if (new NetworkChecker(context).isOnline()) { loadStickerList(false); }else {
				AppUtils.showToast(context, "No Internet Connection"); } return true; } return super.onOptionsItemSelected(item); }

	
	public void setImageSticker(View v) { 
		
		// Maps each category button id to its subfolder name; an unknown id returns without
		// changing the category.
		int resid = v.getId(); String catpath; 
		if (resid == R.id.btnartsticker) { catpath = "arts/"; } 
		else if (resid == R.id.btnpoemsticker) { catpath = "poetry/"; }
		else if (resid == R.id.btnbirdsticker) { catpath = "birds/"; }
		else if (resid == R.id.btnboomsticker) { catpath = "boom/"; } 
		else if (resid == R.id.btnlovesticker) { catpath = "love/"; } 
		else if (resid == R.id.btnribbonsticker) { catpath = "ribbon/"; }
		else if (resid == R.id.btnflowersticker) { catpath = "flower/"; }
		else if (resid == R.id.btnsmileysticker) { catpath = "smiles/"; }
		else if (resid == R.id.btnindicatsticker) { catpath = "indicat/"; } 
		else if (resid == R.id.btnislamicsticker) { catpath = "islamic/"; } 
		else if (resid == R.id.btnthankssticker) { catpath = "thanks/"; }
		else if (resid == R.id.btnlabelsticker) { catpath = "label/"; } 
		else if (resid == R.id.btnkidssticker) { catpath = "kids/"; } 
		else if (resid == R.id.btnpartysticker) { catpath = "party/"; }
		else if (resid == R.id.btnclubheadersticker) { catpath = "header/"; }
		else if (resid == R.id.btneventsticker) { catpath = "event/"; } 
		else { return; }
		setCategory(catpath); 
		}


	/**
	 * Chooses between the cached index and a network fetch. For example, after
	 * setCategory("love/") the index looked for is storageRoot + "love/index.json".
	 */
	private void loadStickerList(boolean useCache) {
		File f;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		    f = new File(localDir); }
		else { f = this.getCacheDir(); }
		if(!f.exists()){ f.mkdirs(); }
		// Reset to an empty list first, so an offline load with no cache ends with no entries.
		directories =  new ArrayList<>();
		indexFile = new File(localDir + "index.json");
		// The cache is used only when it exists, is non-empty and useCache is true; the refresh
		// paths pass false.
		if (indexFile.exists() && indexFile.length() > 0 && useCache){
			String json = readFile(indexFile.getPath());
			Gson gson = new Gson();
			RemoteResource remoteResource = gson.fromJson(json,RemoteResource.class);
			directories = remoteResource.getDir();
			populateGrid();
		}else{
			if (new NetworkChecker(this).isOnline()) {
				loadingBar.setVisibility(View.VISIBLE);
				fetchRepository(remoteDir);
			} else {
				loadingBar.setVisibility(View.GONE); AppUtils.showToast(this, "No Internet Connection");
			}
		}


	}

	/**
	 * Caches the serialized index. Writing happens only when external storage is mounted and the
	 * JSON is longer than 100 characters, so a shorter index is fetched again on the next load.
	 * Exceptions are dropped.
	 */
	private void saveIndex(String json,String dir){
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			try {
				File folder = new File(dir);
				if (!folder.exists()){ folder.mkdirs(); }
				FileWriter fw;
				if (json.length() > 100){
				fw = new FileWriter(folder.getPath() + "/index.json");
				// The Java 9 form of try-with-resources closes the writer after the write.
				try (fw) {
				fw.write(""+json);
				fw.flush(); } }
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The dialog runs from 0 to 100 and can't be cancelled, so it stays until finishDownload hides
	 * it.
	 */
	private void showDownloadDialog(boolean show){
		if (show) {
			downloadDialog = new ProgressDialog(OnlineStickActivity.this);
			downloadDialog.setMessage("Downloading files...");
			downloadDialog.setIndeterminate(false);
			downloadDialog.setMax(100);
			downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadDialog.setCancelable(false);
			downloadDialog.show();
		} else {
			if(downloadDialog!=null){
				if(downloadDialog.isShowing()) downloadDialog.dismiss();
			}
		}
	}

	/**
	 * Each call creates its own single-thread executor, which finishPreview shuts down after the
	 * result is handed back.
	 */
	private void downloadPreview(String downloadUrl) {
				ExecutorService executor = Executors.newSingleThreadExecutor();
				final ProgressDialog dialog = new ProgressDialog(context);
				dialog.setMessage("Loading file...");
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.show();

		executor.execute(new Runnable() {
			Bitmap result;
			long total = 0;
			private void reportProgress(final ProgressDialog dialog, final int lenghtOfFile) {
				// Percent of the current file, e.g. 512 of 2048 bytes gives 512*100/2048 = 25.
				dialog.setProgress((int) (total * 100 / lenghtOfFile));
			}

			private void finishPreview(ProgressDialog dialog,ExecutorService executor){
				if (dialog.isShowing()){ dialog.dismiss(); }
				if(result!=null){
					OnlineStickActivity.this.selectedBitmap = result;
					OnlineStickActivity.this.previewImage.setImageBitmap(OnlineStickActivity.this.selectedBitmap);
				} else { AppUtils.showToast(OnlineStickActivity.this, "Connection fail"); }
				executor.shutdown();
			}

			public void run() {
				String filePath = OnlineStickActivity.this.previewPath;
				try {
					URL url = new URL(downloadUrl);

					File file = new File(filePath);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					connection.connect();
					int status = connection.getResponseCode();
					int lenghtOfFile = connection.getContentLength();
					// A non-200 status writes nothing and leaves result null, so finishPreview
					// shows the failure toast.
					if (status != HttpURLConnection.HTTP_OK) {
						result = null;
					} else {
						FileOutputStream fileOutputStream = new FileOutputStream(file);
						InputStream inputStream = connection.getInputStream();
						// Both streams are closed before decoding, so decodeFile sees the complete
						// file.
						try (fileOutputStream; inputStream) {
							byte[] buffer = new byte[1024];
							int count = 0;
							while ((count = inputStream.read(buffer)) > 0) {
								total += count;
								// The dialog is a view, so each progress update is posted to the
								// UI thread.
								runOnUiThread(() -> reportProgress(dialog, lenghtOfFile));
								fileOutputStream.write(buffer, 0, count);
							}
						}

						// decodeFile yields null for bytes that are not an image. finishPreview
						// then keeps the previously selected bitmap and says the load failed.
						result = BitmapFactory.decodeFile(filePath);
					}
				} catch (Exception e) {
					// A partly written file is deleted, so the next tap loads it again.
					new File(filePath).delete();
					result = null;
				}
			// finishPreview touches views and the dialog, so it is posted to the main looper after
			// success or failure alike.
			new Handler(Looper.getMainLooper()).post(() -> { finishPreview(dialog,executor); });
			}
				});
	}
	 
	/**
	 * Walks directories in order and downloads only entries whose local file is missing or empty.
	 * The loop sits inside one try, so the first exception ends the whole run.
	 */
	private void downloadAllFiles() {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		showDownloadDialog(true);
executor.execute(new Runnable() {
	boolean downloadedAny = false;

	private void finishDownload(ExecutorService executor){
		try {
			OnlineStickActivity.this.downloadDialog.setMessage("Downloading files...");
			OnlineStickActivity.this.downloadedCount = 0;
			showDownloadDialog(false);
			// downloadedAny becomes true once any file is written in this run, and an exception sets it
			// back to false. So the toast shows whenever nothing was downloaded, including when
			// every file already existed.
			if(!downloadedAny){
				AppUtils.showToast(OnlineStickActivity.this.context, "No External Storage");
			} } catch (Exception ignored) { }
		executor.shutdown();
	}

	public void run() {
		try { for (int i = 0;
			  i < OnlineStickActivity.this.directories.size(); 
			  i = i + 1) { 
			long total = 0;
			// The same file name is appended to both folders, so local and remote layouts mirror
			// each other.
			String path = OnlineStickActivity.this.localDir + ((Directories) OnlineStickActivity.this.directories.get(i)).getFile();
			String remoteUrl = OnlineStickActivity.this.remoteDir +
					((Directories) OnlineStickActivity.this.directories.get(i)).getFile();

			File file = new File(path);
			InputStream input;
			OutputStream output;

			// Canonical-path check that keeps a name such as "../x.png" from writing outside
			// localDir. Such entries are still counted so the "n of total" message keeps
			// advancing.
			if (!isInsideDir(file, OnlineStickActivity.this.localDir)) {
				OnlineStickActivity.this.downloadedCount += 1;
				continue;
			}

			if (!file.exists() || !(file.length() > 0)) {
 				URL url = new URL(remoteUrl);
 				// This connection is used only to read the content length. The bytes come from a
 				// second connection opened by url.openStream.
 				URLConnection conection = url.openConnection();
 				conection.connect();
 				int lenghtOfFile = conection.getContentLength();
 				input = new BufferedInputStream(url.openStream(), 8192);
 				// Files.newOutputStream needs API 26 (O); older devices use FileOutputStream
 				// instead.
 				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						output = Files.newOutputStream(Paths.get(path));
					} else { output = new FileOutputStream(path); } 
				try (input; output) {
					byte[] data = new byte[1024]; 
					int count;
 					// Counted before the bytes arrive, so the message names the file in progress.
 					// With two files already present, the first missing one shows as "Downloading
 					// file 3 of N".
 					OnlineStickActivity.this.downloadedCount += 1; 
					while ((count = input.read(data)) != -1) { 
						total += count;
 						// Percent of the current file only, e.g. 4096 of 8192 bytes gives 50.
 						OnlineStickActivity.this.publishProgress((int) ((100 * total) / lenghtOfFile)); 
						 output.write(data, 0, count);
 					}
 					output.flush(); 
				} catch (IOException e) {
					// A partly written file is deleted, so a later run fetches it again.
					file.delete();
					// Rethrown after cleanup so the outer catch reports the error and the loop
					// stops.
					throw e;
				}
				downloadedAny = true;
 			}else{ OnlineStickActivity.this.downloadedCount += 1; } 
			} } catch(Exception e) {
	                        	downloadedAny = false;
			runOnUiThread(() -> AppUtils.showToast(OnlineStickActivity.this, "" + e.getMessage())); }
		 	// Posted whether or not the loop failed, so the dialog is always dismissed and the
		 	// executor shut down.
		 	new Handler(Looper.getMainLooper()).post(() -> { finishDownload(executor); });
	}
												});
	}

	
	/**
	 * Retrofit delivers these callbacks on the main thread on Android, so they update views
	 * directly.
	 */
	private void fetchRepository(String remotePath) {
        final ProgressDialog progress = new ProgressDialog(context, ProgressDialog.THEME_TRADITIONAL);
		try {
			Call<RemoteResource> call = ApiClient.getRetrofit().create(ApiService.class).getRemoteResource(remotePath);
			
			try {
				loadingBar.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);			
				progress.setMessage("Downloading sticker repository...");
				progress.setCancelable(false);
				progress.show();
			} catch (Exception e) {
			    AppUtils.showToast(this, "slow down...!!!");
			} 
			call.enqueue(new Callback<RemoteResource>() {
			    @Override
			    public void onResponse(Call<RemoteResource> call, Response<RemoteResource> response) {
			    	if (response.isSuccessful()) {
			    		RemoteResource remoteResource = response.body();
			    		if (remoteResource != null) {
			    			// The previous list is emptied before the reference is replaced by the
			    			// fetched one.
			    			if(directories !=null) {directories.clear();}
						    	directories = remoteResource.getDir();
						    	try {
					    		if (progress.isShowing()){ progress.dismiss(); }
					    		loadingBar.setVisibility(View.GONE);
					    		gridView.setVisibility(View.VISIBLE);
					    		populateGrid();				    		
					    	} catch (Exception ex) {	
					    		if (progress.isShowing()){ progress.dismiss(); }
					    		AppUtils.showToast(OnlineStickActivity.this, "slow down...!!!");
					    	}  
						    // The body is cached only after the grid is drawn. localDir is read
						    // when the response arrives, not when the call was made.
						    Gson gson = new Gson();
						    String json = gson.toJson(response.body());
						    saveIndex(json,localDir);
			    		}
	                }
			    	// An error status or an empty body closes the dialog and the bar here too.
			    	if (progress.isShowing()){ progress.dismiss(); loadingBar.setVisibility(View.GONE); }
	            }
			    @Override
	            public void onFailure(Call<RemoteResource> call, Throwable t) {
			    	// A failed call hides the grid and shows the Throwable's text.
			    	if (progress.isShowing()){ progress.dismiss(); }
			    	loadingBar.setVisibility(View.GONE);
			    	gridView.setVisibility(View.GONE);
			    	AppUtils.showToast(context, "" + t);
	            }
			});
		} catch (Exception e) {
	    	// Handles exceptions thrown while building or enqueuing the call, before any callback
	    	// runs.
	    	if (progress.isShowing()){ progress.dismiss(); }
	    	loadingBar.setVisibility(View.GONE);
	    	gridView.setVisibility(View.GONE);
			AppUtils.showToast(context, "" + e);
		}

	}
	
	private void populateGrid() {
		loadingBar.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		// A new adapter is built on each call from the current list and remote folder.
		gridView.setAdapter(new RemoteImageAdapter(this, directories, remoteDir));
	}
		
	/**
	 * Tapping a placed sticker hides the main screen's panels.
	 */
	private static void onStickerTapped(View v) {
		MainScreen.hideAllPanels();
	}
	
	/**
	 * Same steps as the menu refresh, plus an interstitial. Any exception is shown as a storage
	 * toast and logged.
	 */
	private void onRefreshClicked(View v) {
		try { 
		if (new NetworkChecker(context).isOnline()) {
			if (indexFile.exists()) { indexFile.delete();
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(indexFile))); }
			loadingBar.setVisibility(View.VISIBLE);
			loadStickerList(false);
			AdManager.showInterstitial(OnlineStickActivity.this);
}else {loadingBar.setVisibility(View.GONE); AppUtils.showToast(context, "No Internet Connection"); }
 } catch (Exception e){AppUtils.showToast(OnlineStickActivity.this, "Storage not ready " + e);
 Log.e(">>>>>", "An error occurred", e);} } 

	/**
	 * Places the selected bitmap on the canvas as a new StickerView sized to the bitmap. The
	 * activity closes in both branches.
	 */
	private void onAddClicked(View v) {
		if (selectedBitmap != null){
			int w = selectedBitmap.getWidth();
			int h = selectedBitmap.getHeight();
			// Incremented first so each sticker gets a fresh number, used both for the constructor
			// and as the view id.
			AppUtils.stickerCount++;
			stickerView = new StickerView(context, AppUtils.stickerCount,w,h);
			stickerView.setId(AppUtils.stickerCount);
			stickerView.stickerImage.setImageBitmap(selectedBitmap);
			stickerView.setOnClickListener(view -> onStickerTapped(view));
			MainScreen.canvasLayout.addView(stickerView);
		        }else {
			AppUtils.showToast(this, "No any sticker is selected");
		}
		finish();
	}


	/**
	 * Starts the download-all run only when online, then shows an interstitial.
	 */
	private void onDownloadClicked(View v) {
		if (new NetworkChecker(context).isOnline()) {
			downloadAllFiles();
			AdManager.showInterstitial(OnlineStickActivity.this);
		}else {
			AppUtils.showToast(context, "No Internet Connection");
		}	
	}
	
	/**
	 * The position indexes directories. A name that resolves outside localDir is ignored, leaving
	 * the previous selection in place.
	 */
	private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        String candidatePath = localDir + ((Directories) directories.get(position)).getFile();
        if (!isInsideDir(new File(candidatePath), localDir)) {
            return;
        }
        previewPath = candidatePath;
        selectedRemoteUrl = remoteDir + ((Directories) directories.get(position)).getFile();
try {
File file = new File(previewPath);
if (file.exists()){
	try {
		// decodeFile returns null for a file that is not an image, so the catch below runs only on
		// a thrown exception.
		selectedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		previewImage.setImageBitmap(selectedBitmap);
		AdManager.showInterstitialEvery5(OnlineStickActivity.this);
	} catch (Exception e) {
		// A file that throws while decoding is deleted, and the list is reloaded from the cache.
		if (file.exists()){ file.delete(); }
		loadStickerList(true);
	}
}else {
	// A missing local file is downloaded to previewPath, and the decoded bitmap becomes the
	// selection.
	if (new NetworkChecker(context).isOnline()) {
		AdManager.showInterstitialEvery5(OnlineStickActivity.this);
	downloadPreview(selectedRemoteUrl);
}else {
	loadingBar.setVisibility(View.GONE); AppUtils.showToast(context, "No Internet Connection"); }
}
} catch (Exception e) {
}
	}

	// updates the download dialog's progress and message
	private void updateProgress(int progress){
		downloadDialog.setProgress(progress);
		// With downloadedCount 3 and ten entries this reads "Downloading file 3 of 10".
		downloadDialog.setMessage("Downloading file " + downloadedCount + " of " + directories.size());
	}
	
	// file read as string    
	private String readFile(String filePath) { 
	    StringBuilder fileContents = new StringBuilder(); 
	    // Each line gets a trailing newline. On a read error the text read so far is returned,
	    // which may be empty.
	    try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) { 
	        String line;
	        while ((line = reader.readLine()) != null) { 
	            fileContents.append(line).append('\n'); 
	        }
	    } catch (Exception e) { }
	    return fileContents.toString();
	}
	
	/**
	 * Called from the download worker thread, so the update is handed to the UI thread.
	 */
	private void publishProgress(int percent) {
		runOnUiThread(() -> updateProgress(percent));
	}

	// checks that a file lies within the given directory
	private static boolean isInsideDir(File file, String dir) {
		try {
			// The separator is appended so that ".../art" can't match ".../arts/x". Example: with
			// localDir ".../arts/", the name "../love/a.png" resolves to ".../love/a.png" and
			// gives false. An IOException also gives false.
			String base = new File(dir).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Changes both folders together, then reloads the list, preferring the cached index.
	 */
	private void setCategory(String path) {
		localDir = storageRoot + path;
		 remoteDir = remoteBaseUrl + path;
		try { loadStickerList(true);
		} catch (Exception e) {
			loadingBar.setVisibility(View.GONE); AppUtils.showToast(this, "No External Storage");
		}
	}

}
