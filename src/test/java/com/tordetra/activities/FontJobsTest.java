package com.tordetra.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.TextStyle;

import assetserver.AssetServer;

import com.sun.net.httpserver.HttpServer;
import com.tordetra.MainScreen;
import com.tordetra.R;
import com.tordetra.TestApp;
import com.tordetra.views.ResizableTextLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The fonts screen, opened from a text layer's popup "Fonts" with the asset stand-in running:
 * bundled and remote fonts per language tab, download, reload, and Done on the layer.
 */
@RunWith(RobolectricTestRunner.class)
public class FontJobsTest {
    /**
     * Set in addLayer before each test; the layer and editor are fresh for every test.
     */
    private MainScreen editor;
    private ResizableTextLayout layer;
    /**
     * fonts and list are set only by openFonts, so the helpers that read them need it called
     * first.
     */
    private OnlineFontMain fonts;
    private RecyclerView list;

    @Before
    public void addLayer() throws Exception {
        // Called for its effect alone: the server starts once per JVM and later calls return the
        // same instance.
        TestApp.server();
        editor = TestApp.startEditor();
        editor.findViewById(R.id.add_text).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.text_input)).setText("Grand Opening");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks already due, so the confirmed layer is on the canvas before it is looked
        // up.
        ShadowLooper.idleMainLooper();
        ViewGroup canvas = editor.findViewById(R.id.layArtArea);
        layer = (ResizableTextLayout) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    /** Picks the layer's popup item "Fonts" and opens the screen MainScreen started. */
    private void openFonts() throws InterruptedException {
        // Clicks the handle directly, without the selecting tap that touch-driven tests need
        // first.
        layer.menuButton.performClick();
        LinearLayout rows = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) rows.getChildAt(i);
            // The loop does not stop at the match; every row is checked and each Fonts row is
            // clicked.
            if (((TextView) row.getChildAt(1)).getText().toString().equals("Fonts")) {
                row.performClick();
            }
        }
        // getNextStartedActivity removes the intent it returns, so each intent MainScreen started
        // can be read only once.
        Intent started = shadowOf(editor).getNextStartedActivity();
        fonts = Robolectric.buildActivity(OnlineFontMain.class, started).setup().get();
        list = fonts.findViewById(R.id.font_list);
    }

    /** Runs the main looper until done holds, while the screen's network and download threads work. */
    /** The names on the list's rows, once it shows count of them. */
    private String[] rows(int count) throws InterruptedException {
        // Passes only when the adapter exists and its count equals count exactly; a different
        // count fails once await gives up after 400 polls of 25 ms.
        TestApp.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            // Each row's item view is itself a TextView holding the font's file name.
            names[i] = ((TextView) row(i)).getText().toString();
        }
        return names;
    }

    private View row(int position) {
        // Scrolling and idling binds the row first; findViewHolderForAdapterPosition returns null
        // for a position with no bound holder.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int position) {
        row(position).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void done(Typeface chosen) {
        fonts.findViewById(R.id.btn_done).performClick();
        assertTrue(fonts.isFinishing());
        assertSame(chosen, layer.textView.getTypeface());
        // The popup's layer index is one more than the list index of the layer's TextStyle;
        // assertSame demands the very Typeface object the preview shows.
        assertSame(chosen, ((TextStyle) AppUtils.items.get(layer.popupMenu.getLayerIndex() - 1)).getTypeface());
    }

    private TextView preview() {
        return fonts.findViewById(R.id.text);
    }

    @Test
    public void bundledFontOfATabGoesOnTheLayer() throws Exception {
        openFonts();
        // Waits for the first tab, which shows its bundled fonts followed by two remote ones,
        // before switching tab.
        rows(AppUtils.getFontPaths(1).length + 2);
        fonts.findViewById(R.id.name5).performClick();
        String[] hindi = AppUtils.getFontPaths(5);
        // Tab 5 is expected to list its three bundled files, then two remote ones.
        assertArrayEquals(new String[]{"aparaj.ttf", "cdacotygn.ttf", "mangal.ttf",
                "hindi_online1.ttf", "hindi_online2.ttf"}, rows(hindi.length + 2));
        Typeface before = preview().getTypeface();
        tap(2);
        Typeface chosen = preview().getTypeface();
        // Tapping a row must give the preview a new Typeface object.
        assertNotSame(before, chosen);
        done(chosen);
    }

    @Test
    public void remoteFontIsDownloadedThenGoesOnTheLayer() throws Exception {
        openFonts();
        int bundled = AppUtils.getFontPaths(1).length;
        // Remote entries follow the bundled ones, so the second remote font sits at position
        // bundled + 1.
        assertEquals("english_online2.ttf", rows(bundled + 2)[bundled + 1]);
        // Where the screen is expected to store the downloaded file, under the app's external
        // files folder.
        File local = new File(fonts.getExternalFilesDir(null), "PosterApp/Fonts/english/english_online2.ttf");
        Typeface before = preview().getTypeface();
        // The connection drops halfway: the screen says so and keeps no part of the font.
        HttpServer drop = TestApp.dropping();
        String remote = OnlineFontMain.remoteFontsDir;
        // Points the screen at the dropping server, which sends half of each file and then fails
        // the exchange.
        OnlineFontMain.remoteFontsDir = "http://127.0.0.1:" + drop.getAddress().getPort() + "/alfonts/english/";
        tap(bundled + 1);
        Dialog downloading = ShadowDialog.getLatestDialog();
        TestApp.await(() -> !downloading.isShowing());
        // Stops the dropping server at once, after its one failed download.
        drop.stop(0);
        assertEquals("something wrong try again", ShadowToast.getTextOfLatestToast());
        OnlineFontMain.remoteFontsDir = remote;
        tap(bundled + 1);
        // Compares references: the wait ends when the preview holds a new Typeface.
        TestApp.await(() -> preview().getTypeface() != before);
        File served = new File(AssetServer.ROOT, "alfonts/english/english_online2.ttf");
        // Byte equality with the served file shows the whole font was saved and nothing from the
        // dropped attempt remains.
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(local.toPath()));
        done(preview().getTypeface());
    }

    @Test
    public void reloadDropsTheCachedIndexAndListsAgain() throws Exception {
        // A cached index naming a file the server lacks is written before the screen opens, so the
        // list first shows it: bundled + 1 rows.
        File cached = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                "PosterApp/Fonts/english/index.json");
        cached.getParentFile().mkdirs();
        Files.writeString(cached.toPath(), "{\"dir\":[{\"file\":\"gone_from_the_server.ttf\"}]}");
        openFonts();
        int bundled = AppUtils.getFontPaths(1).length;
        assertEquals("gone_from_the_server.ttf", rows(bundled + 1)[bundled]);

        fonts.findViewById(R.id.reload).performClick();
        String[] names = rows(bundled + 2);
        assertEquals("english_online1.ttf", names[bundled]);
        assertEquals("english_online2.ttf", names[bundled + 1]);
        // After Reload, the index file must be either gone or rewritten without the stale entry.
        assertFalse(cached.exists() && Files.readString(cached.toPath()).contains("gone_from_the_server"));

        // A folder the server does not have: its error status closes the repository dialog.
        OnlineFontMain.remoteFontsDir += "missing/";
        // Reloads against a folder the server does not have.
        fonts.findViewById(R.id.reload).performClick();
        Dialog repository = ShadowDialog.getLatestDialog();
        // Both the dialog and the progress view must clear, so the screen is not left waiting on
        // the failed request.
        TestApp.await(() -> !repository.isShowing() && fonts.findViewById(R.id.progress).getVisibility() == View.GONE);
    }
}
