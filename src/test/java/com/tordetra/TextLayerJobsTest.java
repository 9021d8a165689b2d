/*
 * Robolectric tests that drive text layers the way a user does. Each test starts the editor
 * through TestApp, adds layers by clicking add_text and confirming the latest AlertDialog, then
 * works on a layer by tapping, dragging or picking a row from its handle's popup. Touches are
 * built as MotionEvents at window coordinates and sent through the decor view, so the real hit
 * testing and any rotation take part. After each action settle advances the main looper, so posted
 * work finishes before the assertions. Assertions read the layer views on the canvas and the
 * shared AppUtils.items list, which the checks expect to hold one TextStyle per layer, in the
 * order the layers were added.
 */
package com.tordetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.TextStyle;

import com.tordetra.seekbar.IndicatorSeekBar;
import com.tordetra.views.ResizableTextLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Text layers, driven from the editor's own buttons, the layer handle's popup and
 * touches sent through the editor's window.
 */
@RunWith(RobolectricTestRunner.class)
public class TextLayerJobsTest {

    private MainScreen editor;

    private static void settle() {
        // idleFor moves the looper clock forward by 100 ms and runs the tasks that fall due in
        // that time, so delayed posts run as well as the ones already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private RelativeLayout canvas() {
        // The canvas that holds the layers; the helpers take its last child to be the newest
        // layer.
        return editor.findViewById(R.id.layArtArea);
    }

    /** Confirms the open text panel with the given text. */
    private static void type(String text) {
        // Takes the newest AlertDialog to be the text panel, so no other dialog may open between
        // the click that shows the panel and this call.
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) panel.findViewById(R.id.text_input)).setText(text);
        panel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private ResizableTextLayout addText(String text) {
        editor.findViewById(R.id.add_text).performClick();
        type(text);
        // Assumes the confirmed text appended a child; after an empty text, which j2 shows adds
        // nothing, this would return the previous layer instead.
        return (ResizableTextLayout) canvas().getChildAt(canvas().getChildCount() - 1);
    }

    /** A touch at window point (x, y), delivered as the window delivers it. */
    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and metaState is 0, so each call is a separate,
        // instantaneous event.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Dispatching at the decor view runs the real interception and hit testing down the tree
        // instead of calling the target's touch handler directly.
        editor.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** The view's centre on the window, through any rotation of its layer. */
    private static int[] centre(View view) {
        android.graphics.Matrix toWindow = new android.graphics.Matrix();
        // The matrix gathers the translation, scroll and rotation of the view and each ancestor,
        // so the mapped centre is where the view is actually drawn on the window.
        view.transformMatrixToGlobal(toWindow);
        // For a 200 by 80 view the local centre is (100, 40); after mapping it is rounded to whole
        // pixels for the event.
        float[] at = {view.getWidth() / 2F, view.getHeight() / 2F};
        toWindow.mapPoints(at);
        return new int[]{Math.round(at[0]), Math.round(at[1])};
    }

    /** Drags from the centre of the view by (dx, dy). */
    private void drag(View view, int dx, int dy) {
        int[] c = centre(view);
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        // A single move jumps straight to the target, so the view sees the whole (dx, dy) as one
        // step.
        touch(MotionEvent.ACTION_MOVE, c[0] + dx, c[1] + dy);
        touch(MotionEvent.ACTION_UP, c[0] + dx, c[1] + dy);
        settle();
    }

    private void tap(View view) {
        int[] c = centre(view);
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(MotionEvent.ACTION_UP, c[0], c[1]);
        settle();
    }

    /** Taps the layer (which shows its handle), its handle, then the popup row with the title. */
    private void choose(ResizableTextLayout layer, String title) {
        // The first tap selects the layer and shows its handle; only then does tapping the handle
        // open the popup.
        tap(layer.textView);
        tap(layer.menuButton);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup rows = (ViewGroup) popup.getContentView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            // Each popup row is a ViewGroup with its title TextView at child index 1; the row
            // whose title matches gets the click.
            if (title.equals(((TextView) row.getChildAt(1)).getText().toString())) {
                // Returns at the first match, so with duplicate titles the first row wins.
                row.performClick();
                settle();
                return;
            }
        }
        // An unknown title fails the test rather than silently doing nothing.
        throw new AssertionError("no popup row " + title);
    }

    /** A tap on the bar's middle (max / 2) or right end (max). */
    private void seek(IndicatorSeekBar bar, boolean toEnd) {
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // width minus 1 is the last pixel inside the bar; for a bar at x 40 that is 600 wide, the
        // middle is 340 and the end 639.
        int x = at[0] + (toEnd ? bar.getWidth() - 1 : bar.getWidth() / 2);
        int y = at[1] + bar.getHeight() / 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        settle();
    }

    private static int iconOf(ImageButton button) {
        // Compares the resource id the drawable was inflated from, so icon state is checked
        // without comparing bitmaps.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void j2AddTextPutsOneLayerAndItsStylePerConfirmedText() {
        editor = TestApp.startEditor();
        ResizableTextLayout first = addText("Hello");
        ResizableTextLayout second = addText("World");
        // A third panel confirmed with empty text: the asserts below expect neither a third layer
        // nor a third style.
        editor.findViewById(R.id.add_text).performClick();
        type("");

        assertEquals(2, canvas().getChildCount());
        assertEquals("Hello", first.textView.getText().toString());
        assertEquals("World", second.textView.getText().toString());
        // Styles sit in AppUtils.items in add order, so index 0 belongs to the first layer.
        assertEquals(2, AppUtils.items.size());
        assertEquals("Hello", ((TextStyle) AppUtils.items.get(0)).getText());
        assertEquals("World", ((TextStyle) AppUtils.items.get(1)).getText());
    }

    @Test
    public void j3EditChangesOnlyTheChosenLayer() {
        editor = TestApp.startEditor();
        ResizableTextLayout first = addText("Hello");
        ResizableTextLayout second = addText("World");
        // Moves the second layer 120 px down so taps at the first layer's centre are not taken by
        // the layer added on top.
        drag(second.textView, 0, 120);
        choose(first, "Edit");
        // The Edit panel is expected to open prefilled with the layer's current text.
        EditText input = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_input);
        assertEquals("Hello", input.getText().toString());
        type("Howdy");

        assertEquals("Howdy", first.textView.getText().toString());
        assertEquals("World", second.textView.getText().toString());
        assertEquals("Howdy", ((TextStyle) AppUtils.items.get(0)).getText());
        assertEquals("World", ((TextStyle) AppUtils.items.get(1)).getText());
        assertEquals(2, canvas().getChildCount());
    }

    @Test
    public void j4DragMovesCornerResizesRotateButtonRotatesAndOneTapOpensOnePopup() {
        editor = TestApp.startEditor();
        ResizableTextLayout layer = addText("Hello");
        // A PopupWindow adds its own view to the window manager, so the count of views there tells
        // how many popups one tap opened.
        ShadowWindowManagerImpl windows = Shadow.extract(editor.getWindowManager());
        int before = windows.getViews().size();
        tap(layer.menuButton);
        assertEquals(before + 1, windows.getViews().size());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        int width = layer.getWidth();
        int height = layer.getHeight();
        tap(layer.textView);
        // The assertions below expect each side to grow by twice the drag, within 2 px: width by
        // 40 and height by 20.
        drag(layer.menuButton, 20, 10);
        assertEquals(width + 40, layer.getWidth(), 2);
        assertEquals(height + 20, layer.getHeight(), 2);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        // The test keeps this instance, so the margin asserts pass only if moving the layer
        // updates these margins in place.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layer.getLayoutParams();
        int left = params.leftMargin;
        int top = params.topMargin;
        drag(layer.textView, 40, 30);
        assertEquals(left + 40, params.leftMargin);
        assertEquals(top + 30, params.topMargin);

        choose(layer, "Rotate");
        assertEquals(View.VISIBLE, layer.rotateButton.getVisibility());
        drag(layer.rotateButton, 0, 60);
        // Any non-zero rotation passes; the angle a 60 px drag produces is not pinned down.
        assertNotEquals(0F, layer.getRotation(), 0F);

        // At 45 degrees a straight-down drag of 60 px lies 42 px along each of the layer's own axes.
        layer.setRotation(45);
        tap(layer.textView);
        height = layer.getHeight();
        drag(layer.menuButton, 0, 60);
        // The 42 px along the layer's height axis, doubled as in the earlier resize, gives the
        // expected growth of about 84 px.
        assertEquals(height + 84, layer.getHeight(), 2);
    }

    @Test
    public void j5StyleButtonsApplyOnFirstPressAndShowTheirState() {
        editor = TestApp.startEditor();
        ResizableTextLayout layer = addText("Hello");
        choose(layer, "Style");
        ImageButton bold = editor.findViewById(R.id.ibBold);
        ImageButton italic = editor.findViewById(R.id.ibItalic);
        ImageButton boldItalic = editor.findViewById(R.id.ibBoldItalic);
        ImageButton underline = editor.findViewById(R.id.ibUnderline);

        // Each press is expected to apply at once and switch that button to its _a icon.
        bold.performClick();
        assertEquals(Typeface.BOLD, layer.textView.getTypeface().getStyle());
        assertEquals(R.drawable.ic_bold_a, iconOf(bold));
        italic.performClick();
        // Italic after bold gives ITALIC, not BOLD_ITALIC, and bold's icon goes back to its plain
        // one, so the four style buttons exclude each other.
        assertEquals(Typeface.ITALIC, layer.textView.getTypeface().getStyle());
        assertEquals(R.drawable.ic_italic_a, iconOf(italic));
        assertEquals(R.drawable.ic_bold, iconOf(bold));
        boldItalic.performClick();
        assertEquals(Typeface.BOLD_ITALIC, layer.textView.getTypeface().getStyle());
        assertEquals(R.drawable.ic_bold_italic_a, iconOf(boldItalic));
        boldItalic.performClick();
        // A second press on the active style is expected to return the text to NORMAL.
        assertEquals(Typeface.NORMAL, layer.textView.getTypeface().getStyle());
        assertEquals(R.drawable.ic_bold_italic, iconOf(boldItalic));

        underline.performClick();
        // Underline is a paint flag, kept apart from the typeface style, so it is tested with the
        // UNDERLINE_TEXT_FLAG mask.
        assertTrue((layer.textView.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        assertEquals(R.drawable.ic_underline_a, iconOf(underline));
        underline.performClick();
        assertFalse((layer.textView.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        assertEquals(R.drawable.ic_underline, iconOf(underline));
    }

    @Test
    public void j6AlignSetsTheGravity() {
        editor = TestApp.startEditor();
        ResizableTextLayout layer = addText("Hello");
        choose(layer, "Align");
        editor.findViewById(R.id.ib_align_left).performClick();
        // Gravity also holds vertical bits, so only the horizontal part is compared.
        assertEquals(Gravity.LEFT, layer.textView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        editor.findViewById(R.id.btn_align_Right).performClick();
        assertEquals(Gravity.RIGHT, layer.textView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        editor.findViewById(R.id.iv_center).performClick();
        // Center is compared on the whole gravity, so both axes must be centred.
        assertEquals(Gravity.CENTER, layer.textView.getGravity());
    }

    @Test
    public void j7SizeBarSetsTheTextSizeInPx() {
        editor = TestApp.startEditor();
        ResizableTextLayout layer = addText("Hello");
        choose(layer, "Size");
        seek(editor.findViewById(R.id.sb_text_size), false);
        // getTextSize reports pixels; the test expects the bar's midpoint to give 300 px.
        assertEquals(300F, layer.textView.getTextSize(), 0F);
    }

    @Test
    public void j8RotateBarsSetRotationXAndY() {
        editor = TestApp.startEditor();
        ResizableTextLayout layer = addText("Hello");
        choose(layer, "Rotate");
        seek(editor.rotationXSeekBar, false);
        seek(editor.rotationYSeekBar, true);
        // The middle of the X bar gives 90 degrees and the end of the Y bar 180, consistent with
        // both bars spanning 0 to 180.
        assertEquals(90F, layer.textView.getRotationX(), 0F);
        assertEquals(180F, layer.textView.getRotationY(), 0F);
    }

    @Test
    public void j9SpaceBarsSetLineAndWordSpacingOfTheChosenLayer() {
        editor = TestApp.startEditor();
        ResizableTextLayout first = addText("Good day");
        // Adds a second layer and moves it away in one line, so the changes below can be seen to
        // reach only the chosen layer.
        drag(addText("Other text").textView, 0, 120);
        choose(first, "Space");
        // In Space mode the rotation bars are reused, with their labels switched to line and word
        // spacing.
        assertEquals(editor.getString(R.string.label_line_spacing), editor.labelX.getText().toString());
        assertEquals(editor.getString(R.string.label_word_spacing), editor.labelY.getText().toString());
        seek(editor.rotationXSeekBar, true);
        seek(editor.rotationYSeekBar, true);
        assertEquals(2F, first.textView.getLineSpacingMultiplier(), 0.001F);
        // The end of the word bar widens the single space between the two words into a longer run
        // of spaces.
        assertEquals("Good                day", first.textView.getText().toString());
    }

    @Test
    public void j10DeleteAsksThenUndoAndRestoreBringLayersBack() {
        editor = TestApp.startEditor();
        ResizableTextLayout first = addText("Hello");
        ResizableTextLayout second = addText("World");
        drag(second.textView, 0, 120);
        View restore = editor.findViewById(R.id.restore_view);
        choose(first, "Delete");
        // Delete asks first: until the dialog's positive button is pressed, both layers stay on
        // the canvas.
        assertEquals(2, canvas().getChildCount());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        choose(second, "Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, canvas().getChildCount());
        // Deleting layers is expected to show the restore button.
        assertEquals(View.VISIBLE, restore.getVisibility());

        restore.performClick();
        // Restore brings back the layer deleted last, and the button stays visible because one
        // more deleted layer remains.
        assertEquals(second, canvas().getChildAt(0));
        assertEquals(View.VISIBLE, restore.getVisibility());
        editor.findViewById(R.id.menu_undo).performClick();
        // Undo is expected to bring back the remaining layer and hide the restore button.
        assertEquals(2, canvas().getChildCount());
        assertEquals(View.GONE, restore.getVisibility());
    }
}
