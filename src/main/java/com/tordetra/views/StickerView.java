/*
 * A draggable, rotatable and resizable sticker layer that inflates layout_sticker into itself and
 * places itself inside a RelativeLayout parent by its layout margins. Touch listeners on the
 * image, the rotate handle and the resize handle each change the shared layoutParams or the view
 * rotation. The same dragOffsetX/dragOffsetY fields hold a different meaning in each gesture, and
 * each gesture sets them again on ACTION_DOWN. A popup menu of action items reaches
 * handleMenuAction by action id, which flips the image or hands the shared MainScreen seek bars to
 * this sticker. Dragging, rotating and deleting all need the sticker to be attached to a
 * RelativeLayout first.
 */
package com.tordetra.views;

import app.util.AppUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.tordetra.MainScreen;
import com.tordetra.R;
import com.tordetra.seekbar.IndicatorSeekBar;
import com.tordetra.seekbar.OnSeekChangeListener;
import com.tordetra.seekbar.SeekParams;

public class StickerView extends RelativeLayout {


    public final LayoutInflater inflater;
    public final RelativeLayout sticker;
    public final ImageView stickerImage;
    public final LayerGestureInfo menu;
    final Context context;
    final ImageButton rotateButton;
    final ImageButton resizeButton;
    final ImageView borderView;
    final ImageButton menuButton;
    final boolean locked=false;
    RelativeLayout.LayoutParams layoutParams;
    RelativeLayout parentLayout;
    /**
     * Gesture state carried from ACTION_DOWN to ACTION_MOVE: the touch offset or pivot vector, the
     * start size and margins, and the parent-relative center used as the pivot.
     */
    int dragOffsetX, dragOffsetY, startLeftMargin, startTopMargin, viewHeight, viewWidth, startWidth, startHeight, pivotX, pivotY;
    float startRotation;
    /**
     * Odd counts mean the next flip turns the image to 180 degrees, and even counts turn it back
     * to 0.
     */
    int flipYCount = 1, flipXCount = 1;

    /**
     * Last tilt in degrees read from the rotation seek bars.
     */
    int tiltX = 0, tiltY = 0;

    /**
     * Reinserting the child at index 0 makes the parent draw it first, so every sibling is drawn
     * over it.
     */
    public static void sendToBack(View child) {
        ViewGroup parent = (ViewGroup)child.getParent();
        if (parent != null) {
            parent.removeView(child); parent.addView(child, 0);
        }
    }

    // Handles a click on one of the popup menu's action items
    private void handleMenuAction(LayerGestureInfo actionMenu, int position, int actionId) {
        // Stores the last menu item index in the shared AppUtils field before dispatching on the
        // action id, not on the menu position.
        AppUtils.lastMenuIndex = menu.getItemCount() - 1;
        switch (actionId) {
            case 1: {
                // Deleting needs the current parent to be a RelativeLayout, because of the cast;
                // the parent gets two clicks before the sticker is removed.
                parentLayout = (RelativeLayout) getParent();
                parentLayout.performClick();
                parentLayout.performClick();
                parentLayout.removeView(sticker);
            } break;

            case 2:
                sticker.invalidate();
                showControls();
                // Back shows the handles and then moves the sticker under all of its siblings.
                sendToBack(sticker);
                sticker.performClick();
                break;

            case 3: {
                // Toggles the image around the Y axis: count 1 gives 180, count 2 gives 0, count 3
                // gives 180 again.
                if (flipYCount % 2 == 1) {
                    stickerImage.setRotationY(180);
                } else if (flipYCount % 2 != 1) {
                    stickerImage.setRotationY(0);
                }
                flipYCount++;
            } break;

            case 4: {

                MainScreen.hideAllPanels();
                // Rotation mode sets both tilt seek bars to a maximum of 180, so tilts set through
                // them go no higher than 180 degrees.
                MainScreen.seekMode = 1;
                MainScreen.getInstance().rotationLayout.setVisibility(View.VISIBLE);
                MainScreen.getInstance().labelX.setText("X");
                MainScreen.getInstance().labelY.setText("Y");
                MainScreen.getInstance().rotationXSeekBar.setMax(180);
                MainScreen.getInstance().rotationYSeekBar.setMax(180);

                showRotationControls(AppUtils.lastMenuIndex);
            } break;

            case 5:
                showAlphaControl(AppUtils.lastMenuIndex); break;

            case 6: {
                Toast.makeText(context, "UnderProcess MyEffect Items", Toast.LENGTH_SHORT).show();
            } break;

            case 7: {
                // Same toggle as the Y flip, but around the X axis, for the item labelled H Flip.
                if (flipXCount % 2 == 1) {
                    stickerImage.setRotationX(180);
                }else if (flipXCount % 2 != 1) {
                    stickerImage.setRotationX(0);
                }
                flipXCount++;
            } break;
        }
    }

    protected void showAlphaControl(int lastMenuIndex) {

        MainScreen.getInstance().toolsLayout.setVisibility(View.VISIBLE);

        // Replaces the listener on the shared main seek bar, so only the sticker that opened this
        // control reacts to it from then on.
        MainScreen.getInstance().mainSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

                // Progress is read as a percentage of opacity, so progress 50 gives alpha 0.5,
                // held by a zero-length animation with fillAfter; only the image is dimmed and the
                // handles are not.
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.01F * seekParams.progress, 0.01F * seekParams.progress);
                alphaAnimation.setDuration(0);
                alphaAnimation.setFillAfter(true);
                stickerImage.startAnimation(alphaAnimation);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
            }
        });
    }

    protected void showRotationControls(int lastMenuIndex) {
        MainScreen.getInstance().rotationLayout.setVisibility(View.VISIBLE);

        MainScreen.getInstance().rotationXSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

                // The progress is used directly as degrees, so it overwrites any earlier
                // 180-degree X flip.
                tiltX = seekParams.progress;
                stickerImage.setRotationX(tiltX);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
            }
        });

        MainScreen.getInstance().rotationYSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

                // This also overwrites any Y flip made from the menu.
                tiltY = seekParams.progress;
                stickerImage.setRotationY(tiltY);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
            }
        });
    }

    public void hideControls() {
        // GONE also takes the handles out of layout measurement, unlike INVISIBLE.
        rotateButton.setVisibility(View.GONE);
        resizeButton.setVisibility(View.GONE);
        borderView.setVisibility(View.GONE);
        menuButton.setVisibility(View.GONE);
    }

    public Drawable loadIcon(Context ctx, int resID) {
        return ContextCompat.getDrawable(ctx, resID);
    }

    public void showControls() {
        menuButton.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(VISIBLE);
        resizeButton.setVisibility(VISIBLE);
        borderView.setVisibility(VISIBLE);
    }

    public StickerView(final Context context, int layerIndex, int viewWidth, int viewHeight) {
        super(context);

        this.context = context;

        sticker = this;

        dragOffsetX = 0;
        dragOffsetY = 0;

        pivotX = 0;
        pivotY = 0;

        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        // Scales the requested size against MainScreen's screen size: with a 1080x1920 screen, a
        // 900x600 request fails 900*1.3 < 1080 and is halved to 450x300, while a 200x200 request
        // is under 1080/4 = 270 wide and is doubled to 400x400. Integer division rounds halved odd
        // sizes down.
        if (MainScreen.screenWidth < viewWidth * 1.3 || MainScreen.screenHeight < viewHeight * 1.3) {
            this.viewHeight = viewHeight / 2;
            this.viewWidth = viewWidth / 2;
        } else if (MainScreen.screenHeight / 4 > viewHeight || MainScreen.screenWidth / 4 > viewWidth) {
            this.viewHeight = viewHeight * 2;
            this.viewWidth = viewWidth * 2;
        }

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.layout_sticker, this, true);
        }

        rotateButton = findViewById(R.id.rotate_sticker);
        resizeButton = findViewById(R.id.resize_sticker);
        borderView = findViewById(R.id.border_sticker);
        // This single params object holds the sticker's size, and its margins hold the sticker's
        // position in the parent; every gesture below changes it.
        layoutParams = new RelativeLayout.LayoutParams(this.viewWidth, this.viewHeight);

        setLayoutParams(layoutParams);
        stickerImage = findViewById(R.id.image_sticker);
        menuButton = findViewById(R.id.menu_button);

        stickerImage.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Handles are shown again on any touch of the image, including moves.
                showControls();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        sticker.invalidate();
                        sticker.performClick();
                        // Keeps the distance from the finger to the sticker's left and top
                        // margins, so on move the margin equals the raw position minus this offset
                        // and the sticker does not jump under the finger.
                        dragOffsetX = (int)(event.getRawX() - layoutParams.leftMargin);
                        dragOffsetY = (int)(event.getRawY() - layoutParams.topMargin);
                    }
                    break;

                    case MotionEvent.ACTION_MOVE: {

                        int finalX = (int)event.getRawX();
                        int finalY = (int)event.getRawY();
                        parentLayout = (RelativeLayout)getParent();

                        // A new left margin is kept only if it is above minus two thirds of the
                        // width and below the parent width minus one third of the width, so about
                        // a third of the sticker stays inside the parent; with width 300 it must
                        // lie between -200 and parentWidth-100. A move outside these bounds leaves
                        // that axis unchanged instead of clamping it.
                        if (finalX - dragOffsetX > -((sticker.getWidth() * 2) / 3) && finalX - dragOffsetX < (parentLayout.getWidth() - (sticker.getWidth() / 3))) {
                            layoutParams.leftMargin = finalX - dragOffsetX;
                        }

                        if (finalY - dragOffsetY > -((sticker.getHeight() * 2) / 3) && finalY - dragOffsetY < (parentLayout.getHeight() - (sticker.getHeight() / 3))) {
                            layoutParams.topMargin = finalY - dragOffsetY;
                        }

                        // Right and bottom margins are reset to a fixed 6dp padding on every move.
                        layoutParams.rightMargin = (int)getResources().getDimension(R.dimen.padding_6dp);
                        layoutParams.bottomMargin = (int)getResources().getDimension(R.dimen.padding_6dp);

                        sticker.setLayoutParams(layoutParams);

                    }
                    break;

                    case MotionEvent.ACTION_UP: {
                        // Lifts the resize handle above its sibling views when the finger goes up,
                        // so it can still be reached.
                        resizeButton.bringToFront();
                    }
                    break;
                }

                return true;
            }
        });

        rotateButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                layoutParams = (RelativeLayout.LayoutParams)sticker.getLayoutParams();
                parentLayout = (RelativeLayout)getParent();

                int locationOfViewInWindow[] = new int[2];

                parentLayout.getLocationOnScreen(locationOfViewInWindow);

                // Subtracts the parent's screen position, so the touch is in the same coordinates
                // as the layout margins.
                int x = (int)event.getRawX() - locationOfViewInWindow[0];
                int y = (int)event.getRawY() - locationOfViewInWindow[1];

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        sticker.invalidate();
                        startRotation = sticker.getRotation();
                        // The pivot is the sticker's center in parent coordinates; Y is subtracted
                        // the other way round so up is positive, as atan2 expects.
                        pivotX = layoutParams.leftMargin + getWidth() / 2;
                        pivotY = layoutParams.topMargin + getHeight() / 2;
                        dragOffsetX = x - pivotX;
                        dragOffsetY = pivotY - y;
                        break;

                    case MotionEvent.ACTION_MOVE: {
                        // Pivot stays where it was on touch down
                        int newDragOffsetX = x - pivotX;
                        int newDragOffsetY = pivotY - y;
                        double dragAngle = Math.toDegrees(Math.atan2(dragOffsetY, dragOffsetX));
                        double newDragAngle = Math.toDegrees(Math.atan2(newDragOffsetY, newDragOffsetX));
                        // The start angle minus the current angle gives clockwise degrees, as View
                        // rotation uses: a start vector (100,0) at 0 degrees and a drag to
                        // straight below the center at -90 degrees give 90. The value is cut to
                        // whole degrees and moved into 0 to 359 before being added to the rotation
                        // taken at touch down.
                        int rotation = (int)(dragAngle - newDragAngle);
                        if (rotation < 0) {
                            rotation += 360;
                        }
                        sticker.setRotation((startRotation + rotation) % 360);
                    }
                    break;
                }
                return true;
            }
        });

        Drawable backIcon = loadIcon(context, R.mipmap.undo);
        Drawable deleteIcon = loadIcon(context, R.mipmap.delete);
        Drawable flipVIcon = loadIcon(context, R.drawable.flip_stickers);
        Drawable flipHIcon = loadIcon(context, R.drawable.flip_vertical);
        Drawable rotationIcon = loadIcon(context, R.mipmap.rotation_degree);
        Drawable alphaIcon = loadIcon(context, R.mipmap.camera_brightness);

        // Ids, not the order of the items, choose the branch in handleMenuAction; the menu lists
        // the items in the order they are added below.
        final ActionItem deleteItem = new ActionItem(1, "Delete", deleteIcon);
        final ActionItem backItem = new ActionItem(2, "Back", backIcon);
        final ActionItem flipV = new ActionItem(3, "V Flip ", flipVIcon);
        final ActionItem flipH = new ActionItem(7, "H Flip ", flipHIcon);
        final ActionItem rotateItem = new ActionItem(4, "Rotate", rotationIcon);
        final ActionItem alphaItem = new ActionItem(5, "Dim", alphaIcon);

        menu = new LayerGestureInfo(this.context, 0);
        menu.setLayerIndex(layerIndex);

        menu.addActionItem(backItem);
        menu.addActionItem(flipV);
        menu.addActionItem(flipH);
        menu.addActionItem(rotateItem);
        menu.addActionItem(alphaItem);
        menu.addActionItem(deleteItem);

        menu.setOnOptionSelectedListener((source, position, actionId) -> handleMenuAction(source, position, actionId));
        // The menu opens anchored to the menu button.
        menuButton.setOnClickListener(v -> menu.show(v));

        resizeButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int x = (int)event.getRawX();
                int y = (int)event.getRawY();
                layoutParams = (RelativeLayout.LayoutParams)sticker.getLayoutParams();
                int distFromSticker, distX, distY;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        sticker.invalidate();
                        // For resizing, the offsets hold the raw screen point where the touch
                        // began, and the start size and margins are kept with it.
                        dragOffsetX = x;
                        dragOffsetY = y;
                        startWidth = sticker.getWidth();
                        startHeight = sticker.getHeight();
                        int viewLocationArray[] = new int[2];
                        sticker.getLocationOnScreen(viewLocationArray);
                        startLeftMargin = layoutParams.leftMargin;
                        startTopMargin = layoutParams.topMargin;
                    }
                    break;

                    case MotionEvent.ACTION_MOVE: {

                        // The drag angle is measured in screen coordinates and moved into 0 to 360
                        // degrees.
                        float dragAngle = (float) Math.toDegrees(Math.atan2(y - dragOffsetY, x - dragOffsetX));
                        if (dragAngle < 0) {
                            dragAngle += 360;
                        }

                        distX = x - dragOffsetX;
                        distY = y - dragOffsetY;
                        distFromSticker = (int)Math.sqrt((distX * distX) + (distY * distY));
                        // Projects the drag vector onto the sticker's own rotated axes by
                        // subtracting its rotation. At rotation 0, a drag of 30 right and 40 down
                        // has length 50 and gives roughly distX 30 and distY 40, which may come
                        // out a pixel less after truncation.
                        distX = (int)(distFromSticker * Math.cos(Math.toRadians(dragAngle - sticker.getRotation())));
                        distY = (int)(distFromSticker * Math.sin(Math.toRadians(dragAngle - sticker.getRotation())));
                        // Each side grows by the projected distance, and the margin moves back by
                        // the same amount, so the sticker grows about its center.
                        int newWidth = startWidth + 2 * distX;
                        int newHeight = startHeight + 2 * distY;

                        // Each axis is updated only while its new size is above 150 pixels, so a
                        // shrink past that leaves that axis unchanged.
                        if (newWidth > 150) {
                            layoutParams.width = newWidth;
                            layoutParams.leftMargin = startLeftMargin - distX;
                        }

                        if (newHeight > 150) {
                            layoutParams.height = newHeight;
                            layoutParams.topMargin = startTopMargin - distY;
                        }
                        sticker.setLayoutParams(layoutParams);
                        // A long click is sent on every resize move.
                        sticker.performLongClick();
                    }
                    break;

                    case MotionEvent.ACTION_UP: {
                        resizeButton.bringToFront();
                    }
                    break;
                }
                return true;
            }

        });
    }
}
