/*
 * Robolectric tests that drive the editor activity through clicks and incoming intents, then check
 * what it shows, starts or finishes. They cover four areas: clearing, which restarts the editor in
 * a fresh task; the social and exit-dialog links, which fall back to web pages when the app or
 * store handler is missing; shared text and images, which are sent to the text panel or the crop
 * activity; and refused media permissions. Every helper reads static Robolectric state: the latest
 * dialog, popup and toast, and each activity's queue of started intents. For that reason each step
 * reads the newest dialog right after the click that opened it, and idles the main looper so
 * posted work has run before asserting.
 */
package com.tordetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tordetra.activities.ImageCropActivity;
import com.tordetra.views.ResizableTextLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The editor's edges: clear, the Facebook page, the exit dialog, content shared in by
 * other apps, and a refused storage or media permission.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorExitAndSharedInJobsTest {

    /**
     * Package manager, content resolver and permission grants set on this application are seen by
     * every activity built later in the same test.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Types into the open text panel and confirms it. */
    private static void confirmText(String text) {
        // The text panel must be the newest AlertDialog, so call this only right after the click
        // or intent that opens it.
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) panel.findViewById(R.id.text_input)).setText(text);
        press(panel, DialogInterface.BUTTON_POSITIVE);
    }

    private static void press(AlertDialog dialog, int button) {
        // Clicks the button and then idles the main looper, so whatever the click posted
        // (dismissal, a new dialog, an activity start) has run before the caller asserts.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Keeps only ResizableTextLayout children, in child order, and skips any other canvas
     * children; an editor with no text layers gives an empty list.
     */
    private static List<String> layerTexts(MainScreen editor) {
        List<String> texts = new ArrayList<>();
        ViewGroup canvas = editor.findViewById(R.id.layArtArea);
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof ResizableTextLayout) {
                texts.add(((ResizableTextLayout) canvas.getChildAt(i)).textView.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Each row must be a LinearLayout with a TextView label at index 1; the label must match
     * exactly. If no row matches, the test fails with an AssertionError instead of continuing with
     * nothing clicked.
     */
    private static void tapPopupRow(String title) {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        LinearLayout rows = (LinearLayout) popup.getContentView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) rows.getChildAt(i);
            if (title.equals(((TextView) row.getChildAt(1)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no popup row " + title);
    }

    @Test
    public void clearRestartsTheEditorEmpty() {
        MainScreen editor = TestApp.startEditor();
        editor.findViewById(R.id.add_text).performClick();
        confirmText("Old poster");
        ViewGroup canvas = editor.findViewById(R.id.layArtArea);
        // New layers are appended, so the last canvas child is the one just added.
        ResizableTextLayout layer = (ResizableTextLayout) canvas.getChildAt(canvas.getChildCount() - 1);
        layer.popupMenu.show(layer);
        tapPopupRow("Delete");
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        editor.findViewById(R.id.add_text).performClick();
        confirmText("Kept layer");
        assertEquals(List.of("Kept layer"), layerTexts(editor));

        editor.findViewById(R.id.ibClear).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Back and outside taps cannot close the clear confirmation; only its buttons can.
        assertFalse(shadowOf(confirm).isCancelable());
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        Intent restart = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), restart.getComponent().getClassName());
        // The whole flags value is compared, so any extra flag on the restart intent fails this
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());

        // Robolectric only records the restart intent, so it is replayed here by hand to get the
        // new instance.
        MainScreen fresh = Robolectric.buildActivity(MainScreen.class, restart).setup().visible().get();
        assertTrue(layerTexts(fresh).isEmpty());
        fresh.findViewById(R.id.menu_undo).performClick();
        assertTrue(layerTexts(fresh).isEmpty());
    }

    @Test
    public void facebookOpensTheAppPageWhenInstalledElseTheWebPage() {
        MainScreen editor = TestApp.startEditor();
        // With the app's package not installed, the click opens the web page.
        editor.findViewById(R.id.ibFacebook).performClick();
        Intent web = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.facebook.com/sample.page", web.getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once the package is known to the shadow package manager, the next click switches to the
        // app's own "fb" scheme; the rest of that URI is not checked.
        shadowOf(app().getPackageManager()).installPackage(facebook);
        editor.findViewById(R.id.ibFacebook).performClick();
        Intent page = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("fb", page.getData().getScheme());
    }

    @Test
    public void backOpensTheExitDialogWithStorePagesAndClearAndExit() {
        MainScreen editor = TestApp.startEditor();
        ShadowActivity shadow = shadowOf(editor);

        // Back goes through the dispatcher, so the editor's registered callback runs and opens the
        // exit dialog instead of finishing.
        editor.getOnBackPressedDispatcher().onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(Gravity.BOTTOM, exit.getWindow().getAttributes().gravity);
        // The round image opens the other app's store page and also dismisses the dialog.
        exit.findViewById(R.id.iv_round_dialog).performClick();
        assertEquals("market://details?id=com.example.otherapp", shadow.getNextStartedActivity().getDataString());
        assertFalse(exit.isShowing());

        editor.getOnBackPressedDispatcher().onBackPressed();
        // The dialog is reopened before each check because the previous click dismissed it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_app).performClick();
        assertEquals("market://details?id=com.tordetra", shadow.getNextStartedActivity().getDataString());

        // No store app: both fall back to the web page.
        String otherWeb = "http://play.google.com/store/apps/details?id=com.example.otherapp";
        String ownWeb = "https://market.android.com/details?id=com.tordetra";
        // A browser activity is registered for the two web URLs only, so the market: URIs still
        // resolve to nothing.
        for (String url : new String[]{otherWeb, ownWeb}) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "com.example.browser";
            browser.activityInfo.name = "com.example.browser.Browser";
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        }
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, and both buttons are then expected to open their web URL
        // instead.
        shadowOf(app()).checkActivities(true);
        editor.getOnBackPressedDispatcher().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_round_dialog).performClick();
        assertEquals(otherWeb, shadow.getNextStartedActivity().getDataString());
        editor.getOnBackPressedDispatcher().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_app).performClick();
        assertEquals(ownWeb, shadow.getNextStartedActivity().getDataString());

        editor.getOnBackPressedDispatcher().onBackPressed();
        Dialog last = ShadowDialog.getLatestDialog();
        // Clear in the exit dialog dismisses it, finishes the editor and leaves the static
        // textStyles null.
        last.findViewById(R.id.tv_btn_clear).performClick();
        assertFalse(last.isShowing());
        assertTrue(editor.isFinishing());
        assertNull(MainScreen.textStyles);
    }

    private static MainScreen startWith(Intent intent) {
        // READ_MEDIA_IMAGES is granted first so no permission request gets in the way. The looper
        // is then idled so the handling of the incoming intent, posted during start-up, has run
        // before returning.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainScreen editor = Robolectric.buildActivity(MainScreen.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    @Test
    public void sharedTextOpensTheTextPanelAndASharedImageBecomesTheBackground() throws Exception {
        PackageManager pm = app().getPackageManager();
        Uri textUri = Uri.parse("content://com.example.notes/note/1");
        Uri imageUri = Uri.parse("content://com.example.photos/photo/1");
        // Each action and type pair must resolve to MainScreen alone. ACTION_SEND pairs carry only
        // a type; the others also carry a content URI, so that filters declaring a data scheme can
        // match.
        String[][] handled = {{Intent.ACTION_VIEW, "text/plain"}, {Intent.ACTION_EDIT, "text/plain"},
                {Intent.ACTION_PICK, "text/plain"}, {Intent.ACTION_SEND, "text/plain"},
                {Intent.ACTION_VIEW, "image/png"}, {Intent.ACTION_SEND, "image/png"}};
        for (String[] actionType : handled) {
            Intent in = new Intent(actionType[0]);
            if (Intent.ACTION_SEND.equals(actionType[0])) {
                in.setType(actionType[1]);
            } else {
                in.setDataAndType(actionType[1].startsWith("text") ? textUri : imageUri, actionType[1]);
            }
            List<ResolveInfo> found = pm.queryIntentActivities(in, PackageManager.MATCH_DEFAULT_ONLY);
            // Exactly one match means no other activity competes for the intent, so no chooser
            // appears.
            assertEquals(actionType[0] + " " + actionType[1], 1, found.size());
            assertEquals(MainScreen.class.getName(), found.get(0).activityInfo.name);
        }

        // Text sent with ACTION_SEND arrives in EXTRA_TEXT and must be prefilled into the text
        // panel.
        MainScreen sent = startWith(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Shared words"));
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Shared words", ((EditText) panel.findViewById(R.id.text_input)).getText().toString());
        press(panel, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Shared words"), layerTexts(sent));

        // The edited note is read through the content resolver. The expected "A note\n" shows a
        // newline is added after the last line read.
        shadowOf(app().getContentResolver()).registerInputStream(textUri,
                new ByteArrayInputStream("A note".getBytes(StandardCharsets.UTF_8)));
        startWith(new Intent(Intent.ACTION_EDIT).setDataAndType(textUri, "text/plain"));
        assertEquals("A note\n", ((EditText) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(R.id.text_input)).getText().toString());

        // A 300x200 bitmap filled with one opaque color is PNG-encoded and served for the image
        // URI. Every pixel has that color, so the background's center must match whatever scaling
        // or cropping happens.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app().getContentResolver()).registerInputStream(imageUri, new ByteArrayInputStream(png.toByteArray()));
        MainScreen opened = startWith(new Intent(Intent.ACTION_VIEW).setDataAndType(imageUri, "image/png"));
        // A viewed image goes to a started-for-result activity with the URI as the "image_path"
        // string extra.
        assertEquals(imageUri.toString(), shadowOf(opened).getNextStartedActivityForResult().intent.getStringExtra("image_path"));
        MainScreen viewed = startWith(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, imageUri));
        Intent cropIntent = shadowOf(viewed).getNextStartedActivityForResult().intent;
        assertEquals(ImageCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        assertTrue(cropIntent.getBooleanExtra("isStart", false));
        assertEquals(imageUri.toString(), cropIntent.getStringExtra("image_path"));
        // The crop activity is built from the editor's own intent. Its RESULT_OK result is then
        // handed back to the editor by hand, since Robolectric does not connect the two
        // activities.
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        crop.findViewById(R.id.bottom_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(viewed).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        ImageView background = viewed.findViewById(R.id.ivBackgroundImage);
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        assertEquals(0xFF3366CC, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /** Answers the editor's pending platform permission request as the user would. */
    private static void answerPermission(MainScreen editor, boolean grant) {
        // Robolectric records a runtime permission request as a started-for-result intent with the
        // platform's request action. This pops that intent and replies with the same permission
        // names.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // New int arrays hold zeros, which equals PERMISSION_GRANTED, so a grant needs no fill. A
        // refusal fills every slot with PERMISSION_DENIED; for example, one requested name gives
        // results {-1}.
        int[] results = new int[names.length];
        if (grant) {
            shadowOf(app()).grantPermissions(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // Idling lets the editor's permission callback run, along with any dialog or toast it
        // posts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void refusedPermissionShowsTheSettingsDialogAndTheActionsToast() throws Exception {
        shadowOf(app()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainScreen editor = Robolectric.buildActivity(MainScreen.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // The start-up request is still pending at this point; the settings dialog appears only
        // after a refusal.
        assertNull("nothing refused yet", ShadowDialog.getLatestDialog());

        // The first refusal answers the start-up request and must bring up the settings dialog and
        // the photos toast.
        answerPermission(editor, false);
        androidx.appcompat.app.AlertDialog settings = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertEquals("Please grant SDCard permission to show photos", ShadowToast.getTextOfLatestToast());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The settings dialog's positive button opens this package's details page.
        Intent details = shadowOf(editor).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.tordetra", details.getDataString());

        // add_layer asks for the permission again, and refusing here gives a different toast.
        editor.findViewById(R.id.add_layer).performClick();
        answerPermission(editor, false);
        assertEquals("Please grant SDCard permission to Download Online Resource", ShadowToast.getTextOfLatestToast());

        editor.findViewById(R.id.add_layer).performClick();
        // After a grant, the same button opens the sticker picker.
        answerPermission(editor, true);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_title_grid);
        assertEquals("Select Sticker", title.getText().toString());

        // Granted late, a photo from the gallery still opens in the cropper.
        android.widget.GridView items = ShadowDialog.getLatestDialog().findViewById(R.id.grid_bg_picker);
        // Clicking position 1 starts a pick for result. The file sent back only needs to exist:
        // its three bytes are not a valid image, and the cropper must still be started with it.
        items.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        java.io.File photo = new java.io.File(editor.getCacheDir(), "photo.png");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(ImageCropActivity.class.getName(),
                shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void onApi32AGrantedStoragePermissionLetsTheActionsRun() throws Exception {
        // SDK_INT is a static field shared by every test in the process, so the finally block sets
        // it back after running the editor's version checks at API 32.
        ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 32);
        try {
            shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            MainScreen editor = Robolectric.buildActivity(MainScreen.class).setup().visible().get();
            // runDexter is called once after start-up and once after the click, because each can
            // trigger its own storage check.
            runDexter(editor);
            editor.findViewById(R.id.add_layer).performClick();
            runDexter(editor);
            TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_title_grid);
            assertEquals("Select Sticker", title.getText().toString());
        } finally {
            ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 35);
        }
    }

    /** Dexter asks from an activity of its own, which the platform would start. */
    private static void runDexter(MainScreen editor) {
        // Idling first lets the posted start of Dexter's activity be recorded. The activity is
        // then built so its check runs, and idling again delivers the callbacks to the editor. A
        // null intent means nothing was started, and nothing is built.
        ShadowLooper.idleMainLooper();
        Intent dexter = shadowOf(editor).getNextStartedActivity();
        if (dexter != null) {
            Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, dexter).setup();
        }
        ShadowLooper.idleMainLooper();
    }
}
