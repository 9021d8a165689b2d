/*
 * Shows a fixed array of ARGB colors as a row of text cells, one cell per array entry, each
 * painted in the solid color at its index. The array is kept by reference, so the row's length and
 * colors are read from it on every count and bind. PaletteGroupAdapter builds one of these for
 * each group row, from the first element of that group's list.
 */
package com.tordetra.colorlib.back;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordetra.colorlib.R;

public class ColorRowAdapter extends RecyclerView.Adapter {
    /**
     * One entry per cell; getItemCount returns its length, so an empty array gives an empty row.
     */
    private final int[] colors;
    private final LayoutInflater inflater;

    public interface ColorRowClickListener {
    }

    public static class ColorRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ColorRowAdapter adapter;
        final TextView colorView;

        public ColorRowViewHolder(View itemView, ColorRowAdapter adapter) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.adapter = adapter;
            this.colorView = (TextView) itemView.findViewById(R.id.text_view);
        }

        @Override
        public void onClick(View v) {
            this.adapter.getClickListener();
        }
    }

    /**
     * The context is used only to get the inflater for the row layout.
     */
    ColorRowAdapter(Context context, int[] palette) {
        this.inflater = LayoutInflater.from(context);
        this.colors = palette;
    }

    @Override
    public int getItemCount() {
        return this.colors.length;
    }

    @Override
    public ColorRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout must hold a TextView with id text_view, because the holder casts that view
        // and bindColor paints it.
        View view = this.inflater.inflate(R.layout.color_group_item_row, parent, false);
        return new ColorRowViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColor((ColorRowViewHolder) holder, position);
    }

    public void bindColor(ColorRowViewHolder holder, int position) {
        // Setting a plain color background on every bind overwrites whatever a recycled holder
        // showed before, so no cell keeps an earlier color.
        holder.colorView.setBackgroundColor(this.colors[position]);
    }

    public ColorRowClickListener getClickListener() {
        return null;
    }
}
