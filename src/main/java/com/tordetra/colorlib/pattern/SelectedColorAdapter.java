/*
 * Shows the chosen colors as swatches that can be tapped to select and dragged to reorder. The
 * colors, the checked flags, the selected position and the listener are all static. They are
 * therefore shared by every instance and readable by ColorDragCallback, and each construction
 * refills colors. A tap goes through selectPosition, which redraws the old and new swatches and
 * then notifies the listener. A drag reaches moveItem, which shifts colors, keeps the selection on
 * its color and reports the move to RecyclerView.
 */
package com.tordetra.colorlib.pattern;

import helper.ItemMoveListener;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tordetra.colorlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectedColorAdapter extends RecyclerView.Adapter implements ItemMoveListener {

    /**
     * Holds Integer color values, one per swatch; getItemCount is its size.
     */
    static final List colors = new ArrayList();
    /**
     * One Boolean per position; bindSwatch paints a swatch only where the flag is true.
     */
    private static final ArrayList checked = new ArrayList();
    static SelectionListener selectionListener;

    /**
     * Starts at 0, so the first swatch is selected; selectPosition treats -1 as no previous
     * selection.
     */
    static int selectedPosition = 0;

    public interface SelectionListener {
        void onSelectionChanged();
    }

    private void selectPosition(int position, View view) {
        int currentSelected = selectedPosition;
        selectedPosition = position;
        // For example, with 2 selected and a tap on 4, items 2 and 4 are both rebound, so 2 loses
        // the gray stroke and 4 gains it.
        if (currentSelected != -1) {
            notifyItemChanged(currentSelected);
        }
        notifyItemChanged(selectedPosition);
        // The listener runs after both notifications, so it reads the new selectedPosition.
        if (selectionListener != null) selectionListener.onSelectionChanged();
    }

    int getSelectedPosition() {
        return selectedPosition;
    }

    SelectedColorAdapter(Context context, int[] initialColors) {
        // Only colors is cleared; checked is only appended to, and it covers the five stops the
        // screen can add, so it is never shorter than colors.
        colors.clear();
        for (int color : initialColors) {
            colors.add(color);
            checked.add(true);
        }
        while (checked.size() < 5) checked.add(true);
    }

    @Override
    public SwatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_color, parent, false);
        return new SwatchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSwatch((SwatchViewHolder) holder, position);
    }

    public void bindSwatch(SwatchViewHolder holder, final int position) {
        GradientDrawable drawable = new GradientDrawable();
        // Returning here also skips setting the click listener, so such a swatch cannot be tapped.
        if (position >= checked.size()) {
            return;
        }
        // A selected, checked swatch gets its fill plus a 5-pixel gray stroke as the selection
        // mark.
        if (position == selectedPosition && (Boolean) checked.get(position)) {
            drawable.setColor((Integer) colors.get(position));
            drawable.setStroke(5, Color.GRAY);
            holder.swatch.setBackground(drawable);
        } else if ((Boolean) checked.get(position) && position != selectedPosition) {
            // A checked swatch that is not selected gets only the fill, with no stroke.
            drawable.setColor((Integer) colors.get(position));
            holder.swatch.setBackground(drawable);
        }

        // A move does not rebind, so a click selects the position the holder has now.
        holder.swatch.setOnClickListener(v -> selectPosition(holder.getBindingAdapterPosition(), v));
    }

    void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public static class SwatchViewHolder extends RecyclerView.ViewHolder implements com.tordetra.colorlib.ColorAdapter.ColorSelectListener {

        private final View swatch;

        public SwatchViewHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.colorItemId);
        }

        @Override
        public void onColorSelected(com.tordetra.colorlib.ColorAdapter.ColorViewHolder holder, int color) {
        }
    }

    @Override
    public void moveItem(int fromPos, int toPos) {
        // Adjacent swaps shift the range by one. For example, moving from 1 to 3 in [A,B,C,D]
        // gives [A,C,B,D] and then [A,C,D,B].
        if (fromPos < toPos) {
            for (int i = fromPos; i < toPos; i++) {
                Collections.swap(colors, i, i + 1);
            }
        } else {
            for (int i = fromPos; i > toPos; i--) {
                Collections.swap(colors, i, i - 1);
            }
        }
        // The selection stays on its color: the moved one, or one shifted by the move.
        selectedPosition = ItemMoveListener.positionAfterMove(selectedPosition, fromPos, toPos);
        // RecyclerView is notified after the data and selection change, so any rebind sees the new
        // order.
        notifyItemMoved(fromPos, toPos);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }
}
