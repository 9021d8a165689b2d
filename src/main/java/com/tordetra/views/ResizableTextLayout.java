/*
 * A text box that can be dragged, resized and rotated. The constructor inflates a layout holding a
 * text view, a menu/resize handle, a rotate handle and a border, then wires three touch listeners
 * that share the gesture fields below. Dragging the body shifts the box's RelativeLayout margins
 * inside its parent and moves the handle to a corner, recording that corner in handlePosition.
 * Dragging the handle then resizes the box about its centre according to that corner, and lifting
 * it shows a popup of nine action items. The box must sit directly in a RelativeLayout, because
 * the move and rotate listeners cast getParent() to one.
 */
package com.tordetra.views;

import app.util.AppUtils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.tordetra.MainScreen;
import com.tordetra.R;

public class ResizableTextLayout extends RelativeLayout
{
    final Context context;
    final LayoutInflater inflater;
    public final RelativeLayout root;
    public final ImageButton menuButton;
    public final ImageButton rotateButton;
    public final ImageView borderView;

    public final CusTextView textView;
    public final LayerGestureInfo popupMenu;

    /**
     * Distinct ids 1 to 9, one per ActionItem handed to popupMenu.
     */
    public final int editId = 1;
    public final int fontsId = 2;
    public final int styleId = 3;
    public final int colorId = 4;
    public final int alignId = 5;
    public final int deleteId = 6;
    public final int sizeId = 7;
    public final int rotateId = 8;
    public final int spaceId = 9;
    /**
     * Gesture state shared by all three touch listeners. Each ACTION_DOWN overwrites the start
     * values that the following ACTION_MOVE events read, so only one gesture can be in progress at
     * a time. touchOffsetX/Y mean something different in each listener: finger minus margin for
     * the body drag, the raw down point for the handle, and the finger vector from the pivot with
     * y flipped for rotation.
     */
    float startRotation;
    /**
     * Created in the constructor and set as the box's params; the handle and rotate listeners
     * re-read it from root.getLayoutParams() on every event.
     */
    RelativeLayout.LayoutParams layoutParams;
    int startWidth, startLeftMargin, startTopMargin, startHeight, touchOffsetX, touchOffsetY;
    RelativeLayout parentLayout;
    int pivotX, pivotY;

    /**
     * Leaves only the text visible; showControls brings back the handle and border but not the
     * rotate button.
     */
    public void showTextMode()
    {
        menuButton.setVisibility(View.GONE);
        borderView.setVisibility(View.GONE);
        rotateButton.setVisibility(View.GONE);
        textView.setVisibility(VISIBLE);
    }
    /**
     * Starts at 3, the corner where the layout places the menu button.
     */
    int handlePosition = 3; // 1=left-top, 2=right-top, 3=right-bottom, 4=left-bottom

    public Drawable loadIcon(Context context, int resId)
    {
        return ContextCompat.getDrawable(context, resId);
    }

    public void showControls()
    {
        menuButton.setVisibility(View.VISIBLE);
        borderView.setVisibility(View.VISIBLE);
    }

    public ResizableTextLayout(Context context)
    {
        super(context);
        this.context = context;
        root = this;
        // The findViewById lookups below only find children if this inflation attached them to
        // this layout.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null)
        {
            inflater.inflate(R.layout.resizable_text_layout, this, true);
        }
        menuButton = findViewById(R.id.moveButton);
        rotateButton = findViewById(R.id.rotateButton);
        borderView = findViewById(R.id.borderView);
        // The starting size is half the screen width by a fifth of its height, e.g. 540 by 384 px
        // on a 1080 by 1920 screen.
        layoutParams = new RelativeLayout.LayoutParams(MainScreen.screenWidth / 2, MainScreen.screenHeight / 5);
        setLayoutParams(layoutParams);
        textView = findViewById(R.id.editText);
        textView.setTypeface(AppUtils.loadTypeface(context, 2));
        // Drag to move the layout; the menu button is moved to the corner facing the screen centre
        setOnTouchListener(new View.OnTouchListener()
        {
            final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
            {
                @Override
                public boolean onDoubleTap(MotionEvent e)
                {
                    return false;
                }
            });
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // This runs on every touch of the body, so a touch restores the controls hidden by
                // showTextMode.
                showControls();
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        root.invalidate();
                        // The detector is fed only ACTION_DOWN events.
                        gestureDetector.onTouchEvent(event);
                        root.bringToFront();
                        root.performClick();
                        // Stores where the finger sits relative to the box's margins so the box
                        // doesn't jump to the finger. With raw x 300 and leftMargin 200 the offset
                        // is 100, so a move to raw x 350 gives leftMargin 250.
                        touchOffsetX = (int) (event.getRawX() - layoutParams.leftMargin);
                        touchOffsetY = (int) (event.getRawY() - layoutParams.topMargin);
                        break;
                    case MotionEvent.ACTION_MOVE:

                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();

                        parentLayout = (RelativeLayout) getParent();
                        // Each axis is checked on its own, and a move that fails the check leaves
                        // that margin where it was. The box may slide up to two thirds of its size
                        // past the left or top edge and must keep at least a third inside on the
                        // right or bottom. For a 300 px wide box in a 1080 px parent, leftMargin
                        // must lie strictly between -200 and 980.
                        if(x - touchOffsetX > -(root.getWidth() * 2 / 3) && x - touchOffsetX < (parentLayout.getWidth() - (root.getWidth() / 3)))
                        {
                            layoutParams.leftMargin = x - touchOffsetX;
                        }
                        if(y - touchOffsetY > -(root.getHeight() * 2 / 3) && y - touchOffsetY < (parentLayout.getHeight() - (root.getHeight() / 3)))
                        {
                            layoutParams.topMargin = y - touchOffsetY;
                        }
                        // Right and bottom margins are reset to 4dp on every move, whatever the
                        // left and top margins are.
                        layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.margin_4dp);
                        layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.margin_4dp);


                        root.setLayoutParams(layoutParams);

                        ViewGroup.LayoutParams buttonLayoutParams = menuButton.getLayoutParams();
                        Rect viewRect = new Rect();

                        int[] location = new int[2];
                        // getLocationOnScreen reports the last completed layout pass, so this
                        // rectangle can lag one move behind the margins just set.
                        view.getLocationOnScreen(location);
                        viewRect.left = location[0];
                        viewRect.top = location[1];
                        viewRect.right = viewRect.left + view.getWidth();
                        viewRect.bottom = viewRect.top + view.getHeight();

                        if(buttonLayoutParams instanceof RelativeLayout.LayoutParams)
                        {
                            // A box whose top is in the lower half of the screen gets the handle
                            // at its top, and one in the upper half at its bottom. A top exactly
                            // at the half matches neither branch, so the handle and handlePosition
                            // stay as they were.
                            if(viewRect.top > MainScreen.screenHeight / 2)
                            {
                                // Because the argument's static type is ViewGroup.LayoutParams,
                                // this constructor copies only width and height. Earlier alignment
                                // rules are therefore dropped, and only the two rules added here
                                // apply.
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonLayoutParams);
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                menuButton.setLayoutParams(params);
                                // A box more than 50 px from the screen's left edge gets the
                                // handle on its left side; otherwise it goes on the right.
                                if(viewRect.left > 50)
                                {
                                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    menuButton.setLayoutParams(params);
                                    handlePosition = 1;
                                }
                                else
                                {
                                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    menuButton.setLayoutParams(params);
                                    handlePosition = 2;
                                }

                            }
                            else if(viewRect.top < MainScreen.screenHeight / 2)
                            {
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonLayoutParams);
                                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                menuButton.setLayoutParams(params);
                                if(viewRect.left > 50)
                                {
                                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    menuButton.setLayoutParams(params);
                                    handlePosition = 4;
                                }
                                else
                                {
                                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    menuButton.setLayoutParams(params);
                                    menuButton.setVisibility(View.VISIBLE);
                                    handlePosition = 3;
                                }
                            }
                        }
                        break;
                }
                // Consuming every event keeps the whole gesture delivered to this listener.
                return true;
            }
        });

        ActionItem editItem = new ActionItem(editId, "Edit", loadIcon(context, R.drawable.jmdrawable_edit_outline));
        ActionItem sizeItem = new ActionItem(sizeId, "Size", loadIcon(context, R.drawable.size));
        ActionItem rotateItem = new ActionItem(rotateId, "Rotate", loadIcon(context, R.drawable.jmdrawable_rotate));
        ActionItem spaceItem = new ActionItem(spaceId, "Space", loadIcon(context, 2131231319));
        ActionItem fontsItem = new ActionItem(fontsId, "Fonts", loadIcon(context, R.drawable.fonts));
        ActionItem styleItem = new ActionItem(styleId, "Style", loadIcon(context, R.drawable.styles));
        ActionItem colorItem = new ActionItem(colorId, "Color", loadIcon(context, R.drawable.color_filter));
        ActionItem alignItem = new ActionItem(alignId, "Align", loadIcon(context, R.drawable.jmdrawable_align_center));
        ActionItem deleteItem = new ActionItem(deleteId, "Delete", loadIcon(context, R.drawable.delete_forever_outline));

        // Items are handed to the popup in this order, which differs from the order they were
        // created in above.
        popupMenu = new LayerGestureInfo(context, 0);
        popupMenu.addActionItem(editItem);
        popupMenu.addActionItem(colorItem);
        popupMenu.addActionItem(fontsItem);
        popupMenu.addActionItem(sizeItem);
        popupMenu.addActionItem(rotateItem);
        popupMenu.addActionItem(spaceItem);
        popupMenu.addActionItem(styleItem);
        popupMenu.addActionItem(alignItem);
        popupMenu.addActionItem(deleteItem);

        menuButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                // Re-read each event because the body listener or a layout pass may have replaced
                // the params.
                layoutParams = (RelativeLayout.LayoutParams)root.getLayoutParams();
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        root.invalidate();
                        // Here the fields hold the raw down point itself, and each move is
                        // measured from it.
                        touchOffsetX = x;
                        touchOffsetY = y;
                        startWidth = root.getWidth();
                        startHeight = root.getHeight();
                        int[] location = new int[2];
                        root.getLocationOnScreen(location);
                        startLeftMargin = layoutParams.leftMargin;
                        startTopMargin = layoutParams.topMargin;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Each case projects the drag onto the box's own axes. It takes the drag
                        // vector's angle, subtracts the box rotation and splits the drag length
                        // into distanceX and distanceY. Each dimension grows by twice its distance
                        // while its margin moves back by that distance, so the centre stays put.
                        // The angle and sign conventions differ per case so that dragging outward
                        // from that corner enlarges the box.
                        switch (handlePosition)
                        {
                            case 1:
                            {
                                // Left-top handle - resize
                                float currentAngle = (float) (Math.toDegrees(Math.atan2(touchOffsetY - y, touchOffsetX - x)));
                                if (currentAngle < 0)
                                {
                                    currentAngle += 360;
                                }

                                int deltaX = x - touchOffsetX;
                                int deltaY = y - touchOffsetY;
                                int deltaYSquared = deltaY * deltaY;
                                // Subtracting the rotation expresses the drag in the box's
                                // unrotated frame. Adding 360 to negative angles above doesn't
                                // change the cosine or sine.
                                double angle = Math.toRadians(currentAngle - root.getRotation());

                                int distanceX = (int) (Math.sqrt(deltaX * deltaX + deltaYSquared) * Math.cos(angle));
                                int distanceY = (int) (Math.sqrt(deltaX * deltaX + deltaYSquared) * Math.sin(angle));

                                int newWidth = startWidth + 2 * distanceX;
                                int newHeight = startHeight + 2 * distanceY;

                                // A dimension that would reach 100 px or less is left unchanged
                                // together with its margin, so the box never shrinks to 100 px or
                                // below on either axis.
                                if (newWidth > 100)
                                {
                                    layoutParams.width = newWidth;
                                    layoutParams.leftMargin = startLeftMargin - distanceX;
                                }
                                if (newHeight > 100)
                                {
                                    layoutParams.height = newHeight;
                                    layoutParams.topMargin = startTopMargin - distanceY;
                                }
                                break;
                            }

                            case 2:
                            {
                                // Right-top handle - resize
                                float currentAngle = (float) (Math.toDegrees(Math.atan2(y - touchOffsetY, x - touchOffsetX)));
                                if (currentAngle < 0)
                                {
                                    currentAngle += 360;
                                }

                                int deltaX = x - touchOffsetX;
                                int deltaY = y - touchOffsetY;
                                int deltaYSquared = deltaY * deltaY;
                                // The angle is negated for this corner: at rotation 0, dragging
                                // up-right by (30,-40) gives 306.87 degrees, negated to -306.87,
                                // so cos is 0.6 and sin is 0.8. That yields distances +30 and +40,
                                // and the box grows.
                                double angle = Math.toRadians(root.getRotation() - currentAngle);

                                int distanceX = (int) (Math.sqrt(deltaX * deltaX + deltaYSquared) * Math.cos(angle));
                                int distanceY = (int) (Math.sqrt(deltaX * deltaX + deltaYSquared) * Math.sin(angle));

                                int newWidth = startWidth + 2 * distanceX;
                                int newHeight = startHeight + 2 * distanceY;

                                if (newWidth > 100)
                                {
                                    layoutParams.width = newWidth;
                                    layoutParams.leftMargin = startLeftMargin - distanceX;
                                }
                                if (newHeight > 100)
                                {
                                    layoutParams.height = newHeight;
                                    layoutParams.topMargin = startTopMargin - distanceY;
                                }
                                break;
                            }

                            case 3:
                            {
                                // Right-bottom handle - resize
                                float currentAngle = (float) (Math.toDegrees(Math.atan2(y - touchOffsetY, x - touchOffsetX)));
                                if (currentAngle < 0)
                                {
                                    currentAngle += 360;
                                }

                                int deltaX = x - touchOffsetX;
                                int deltaY = y - touchOffsetY;
                                int deltaYSquared = deltaY * deltaY;
                                // At rotation 0, dragging right-down by (30,40) gives about 53.13
                                // degrees and length 50, so distanceX is 30 and distanceY is 40.
                                // Width grows by 60 and height by 80, while the left and top
                                // margins drop by 30 and 40.
                                double angle = Math.toRadians(currentAngle - root.getRotation());

                                int distanceX = (int) (Math.sqrt(deltaX * deltaX + deltaYSquared) * Math.cos(angle));
                                int distanceY = (int) (Math.sqrt(deltaX * deltaX + deltaYSquared) * Math.sin(angle));

                                int newWidth = startWidth + 2 * distanceX;
                                int newHeight = startHeight + 2 * distanceY;

                                if (newWidth > 100)
                                {
                                    layoutParams.width = newWidth;
                                    layoutParams.leftMargin = startLeftMargin - distanceX;
                                }
                                if (newHeight > 100)
                                {
                                    layoutParams.height = newHeight;
                                    layoutParams.topMargin = startTopMargin - distanceY;
                                }
                                break;
                            }

                            case 4:
                            {
                                // Left-bottom handle - resize
                                float currentAngle = (float) (Math.toDegrees(Math.atan2(touchOffsetY - y, touchOffsetX - x)));
                                if (currentAngle < 0)
                                {
                                    currentAngle += 360;
                                }

                                int deltaX = x - touchOffsetX;
                                int deltaY = y - touchOffsetY;
                                int deltaYSquared = deltaY * deltaY;
                                // Dragging down-left by (-30,40) at rotation 0 reverses to
                                // (30,-40), 306.87 degrees, negated as in the right-top case, so
                                // both distances are positive and the box grows.
                                double angle = Math.toRadians(root.getRotation() - currentAngle);

                                int distanceX = (int) (Math.sqrt(deltaX * deltaX + deltaYSquared) * Math.cos(angle));
                                int distanceY = (int) (Math.sqrt(deltaX * deltaX + deltaYSquared) * Math.sin(angle));

                                int newWidth = startWidth + 2 * distanceX;
                                int newHeight = startHeight + 2 * distanceY;

                                if (newWidth > 100)
                                {
                                    layoutParams.width = newWidth;
                                    layoutParams.leftMargin = startLeftMargin - distanceX;
                                }
                                if (newHeight > 100)
                                {
                                    layoutParams.height = newHeight;
                                    layoutParams.topMargin = startTopMargin - distanceY;
                                }
                                break;
                            }

                            default:
                            {
                                // An unknown corner leaves the params untouched and lets the event
                                // through.
                                return false;
                            }
                        }
                        root.setLayoutParams(layoutParams);
                        // A long click is reported on the box after every resize step.
                        root.performLongClick();
                        break;

                    case MotionEvent.ACTION_UP:
                        // The popup opens anchored to the handle whenever the finger lifts,
                        // including after a resize drag.
                        popupMenu.show(v);

                        break;

                    default:
                    {
                        break;
                    }
                }
                // Returning false lets the button's own touch handling run as well, which is how
                // the click listener set at the end of the constructor fires on a tap.
                return false;
            }
        });

        rotateButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                layoutParams = (RelativeLayout.LayoutParams) root.getLayoutParams();
                parentLayout = (RelativeLayout) getParent();

                int[] location = new int[2];
                parentLayout.getLocationOnScreen(location);

                // Coordinates are made relative to the parent so that they match the margin-based
                // pivot below.
                int x = (int) event.getRawX() - location[0];
                int y = (int) event.getRawY() - location[1];

                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        root.invalidate();
                        startRotation = root.getRotation();
                        // The pivot is the box centre in parent coordinates, taken from the
                        // margins and the current size.
                        pivotX = layoutParams.leftMargin + getWidth() / 2;
                        pivotY = layoutParams.topMargin + getHeight() / 2;
                        touchOffsetX = x - pivotX;
                        // The y axis is flipped so that atan2 uses the usual
                        // counter-clockwise-positive angle.
                        touchOffsetY = pivotY - y;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        double startAngle = Math.toDegrees(Math.atan2(touchOffsetY, touchOffsetX));
                        double currentAngle = Math.toDegrees(Math.atan2(pivotY - y, x - pivotX));
                        // View rotation turns clockwise while these angles run counter-clockwise,
                        // so start minus current makes the box follow the finger. A finger that
                        // starts at (100,0) from the pivot and moves to below it has currentAngle
                        // -90, so delta is 90 and the box turns 90 degrees clockwise. The int cast
                        // drops fractions of a degree.
                        int delta = (int) (startAngle - currentAngle);
                        if(delta < 0)
                        {
                            delta += 360;
                        }
                        // The modulo keeps the stored rotation within [0, 360) even after wrapping
                        // negative deltas.
                        root.setRotation((startRotation + delta) % 360.0F);
                        break;

                    default:
                    {
                        break;
                    }
                }
                // Consuming every event keeps the rotate gesture delivered here from down to up.
                return true;
            }
        });

        // A tap on the handle opens the same popup anchored to the handle.
        menuButton.setOnClickListener(popupMenu::show);
    }

}
