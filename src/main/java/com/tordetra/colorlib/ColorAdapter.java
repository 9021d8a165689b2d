/*
 * Shows one color swatch per int in the colors array and reports taps through a
 * ColorSelectListener. Each view holder registers itself as its item view's click listener and
 * keeps the adapter, so a tap fetches the adapter's current listener and passes the holder and its
 * adapter position. Binding fills the swatch with a new GradientDrawable and adds a gray outline
 * only for the position held in ColorActivity.selectedSwatch. With no listener set, taps do
 * nothing.
 */
package com.tordetra.colorlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ColorAdapter extends RecyclerView.Adapter {

    /**
     * Null until setListener runs. It is read at tap time, so a listener set after the holders
     * exist still gets their clicks.
     */
    private ColorSelectListener listener;
    private final int[] colors;
    private final LayoutInflater inflater;

    private ColorSelectListener getListener() {
        return this.listener;
    }

    public interface ColorSelectListener {
        void onColorSelected(ColorViewHolder colorViewHolder, int position);
    }

    /**
     * A new drawable is built on every bind, so a recycled holder never keeps the outline of the
     * item it showed before. The stroke is 4 pixels wide.
     */
    public void bindColor(ColorViewHolder colorViewHolder, int position) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The selected swatch gets a gray outline
        if (position == ColorActivity.selectedSwatch) {
            gradientDrawable.setColor(this.colors[position]);
            gradientDrawable.setStroke(4, Color.GRAY);
        } else {
            gradientDrawable.setColor(this.colors[position]);
        }
        colorViewHolder.colorView.setBackground(gradientDrawable);
    }


    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ColorViewHolder(this.inflater.inflate(R.layout.rv_item_layout, viewGroup, false), this);
    }

    public void setListener(ColorSelectListener colorSelectListener) {
        this.listener = colorSelectListener;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.colors.length;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindColor((ColorViewHolder) viewHolder, position);
    }

    public ColorAdapter(Context context, int[] colors) {
        this.inflater = LayoutInflater.from(context);
        this.colors = colors;
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ColorAdapter adapter;
        final TextView colorView;

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            if (adapter.getListener() != null) {
                this.adapter.getListener().onColorSelected(this, getAdapterPosition());
            }
        }

        public ColorViewHolder(View view, ColorAdapter colorAdapter) {
            super(view);
            view.setOnClickListener(this);
            this.adapter = colorAdapter;
            this.colorView = (TextView) view.findViewById(R.id.color);
        }
    }
}
