package com.tordetra.colorlib.back;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tordetra.colorlib.R;

import java.util.ArrayList;
import java.util.List;

import helper.ItemMoveListener;

/**
 * The color list, selection flags and selected position are static, so all instances share them.
 * Constructing a new adapter replaces the colors and selects the first one.
 */
public class ColorPaletteAdapter extends RecyclerView.Adapter implements ItemMoveListener {
    public static SelectionListener selectionListener;
    private static final ArrayList selected = new ArrayList();
    /**
     * selectColor treats -1 as "nothing previously selected".
     */
    public static int selectedPosition = 0;
    public static final List colors = new ArrayList();

    public static class ColorPaletteViewHolder extends RecyclerView.ViewHolder implements GradientRowAdapter.OnGradientClickListener {
        final View colorView;

        @Override
        public void onSwatchClick(GradientRowAdapter.GradientRowViewHolder holder, int pos) {
        }

        public ColorPaletteViewHolder(View itemView) {
            super(itemView);
            this.colorView = itemView.findViewById(R.id.color_view);
        }
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }

    ColorPaletteAdapter(Context context, int[] paletteColors) {
        colors.clear();
        selectedPosition = 0;
        // Each color gets a selected flag of true, as do the stops added later (up to five).
        // bindColor sets a background only for entries whose flag is true.
        for (int colorValue : paletteColors) {
            ColorPaletteAdapter.colors.add(colorValue);
            selected.add(true);
        }
        while (selected.size() < 5) selected.add(true);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void moveItem(int fromIndex, int toIndex) {
        if (fromIndex < toIndex) {
            for (int idx = fromIndex; idx < toIndex; idx++) {
                java.util.Collections.swap(ColorPaletteAdapter.colors, idx, idx + 1);
            }
        } else {
            for (int idx = fromIndex; idx > toIndex; idx--) {
                java.util.Collections.swap(ColorPaletteAdapter.colors, idx, idx - 1);
            }
        }
        // The selection stays on its color: the moved one, or one shifted by the move.
        selectedPosition = ItemMoveListener.positionAfterMove(selectedPosition, fromIndex, toIndex);
        notifyItemMoved(fromIndex, toIndex);
    }

    @Override
    public ColorPaletteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_palette_item, parent, false);
        return new ColorPaletteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColor((ColorPaletteViewHolder) holder, position);
    }

    public void bindColor(ColorPaletteViewHolder holder, int position) {
        GradientDrawable gd = new GradientDrawable();
        // The selected swatch gets a 5 px gray stroke. The others get only a fill.
        if (position == selectedPosition && (Boolean) selected.get(position)) {
            gd.setColor((Integer) colors.get(position));
            gd.setStroke(5, Color.GRAY);
            holder.colorView.setBackground(gd);
        } else if ((Boolean) selected.get(position) && position != selectedPosition) {
            gd.setColor((Integer) colors.get(position));
            holder.colorView.setBackground(gd);
        }
        // A move does not rebind, so the click asks the holder for its position now.
        holder.colorView.setOnClickListener(view -> selectColor(holder.getBindingAdapterPosition(), view));
    }

    private void selectColor(int index, View v) {
        // Both the previous and the new position are passed to notifyItemChanged. The previous one
        // is skipped when it is -1.
        int previousSelected = selectedPosition;
        selectedPosition = index;
        if (previousSelected != -1) {
            notifyItemChanged(previousSelected);
        }
        notifyItemChanged(selectedPosition);
        if (selectionListener != null) selectionListener.onSelectionChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }
}
