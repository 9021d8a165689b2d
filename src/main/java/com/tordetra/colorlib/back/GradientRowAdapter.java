/*
 * Shows an array of ARGB colors as a row of cells, each filled by its own GradientDrawable, and
 * reports taps on a cell to an optional OnGradientClickListener. Each holder registers itself as
 * its item view's click handler and asks its adapter for the listener at tap time, so a listener
 * set after the holders were created still receives clicks. The listener gets the holder and its
 * adapter position; ColorPaletteAdapter's view holder is one implementer of this interface.
 */
package com.tordetra.colorlib.back;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordetra.colorlib.R;

public class GradientRowAdapter extends RecyclerView.Adapter {
    private final int[] colors;
    private final LayoutInflater inflater;
    /**
     * Stays null until setClickListener is called; taps made while it is null are dropped in
     * onClick.
     */
    private OnGradientClickListener clickListener;

    public interface OnGradientClickListener {
        void onSwatchClick(GradientRowViewHolder holder, int pos);
    }

    public static class GradientRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final GradientRowAdapter adapter;
        final TextView colorView;

        public GradientRowViewHolder(View itemView, GradientRowAdapter adapter) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.adapter = adapter;
            this.colorView = (TextView) itemView.findViewById(R.id.text_view);
        }

        @Override
        public void onClick(View v) {
            OnGradientClickListener listener = this.adapter.getClickListener();
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) for a holder that is not
            // currently bound, and that value is passed on unchanged.
            if (listener != null) listener.onSwatchClick(this, getAdapterPosition());
        }
    }

    GradientRowAdapter(Context context, int[] gradientColors) {
        this.inflater = LayoutInflater.from(context);
        this.colors = gradientColors;
    }

    @Override
    public int getItemCount() {
        return this.colors.length;
    }

    @Override
    public GradientRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.color_group_item_row, parent, false);
        return new GradientRowViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGradient((GradientRowViewHolder) holder, position);
    }

    public void bindGradient(GradientRowViewHolder holder, int position) {
        // A new drawable on every bind, so no two cells share the same mutable drawable; for
        // example, colors {red, blue} give two separate drawables filled red and blue.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(this.colors[position]);
        holder.colorView.setBackground(gd);
    }

    public void setClickListener(OnGradientClickListener listener) {
        this.clickListener = listener;
    }

    public OnGradientClickListener getClickListener() {
        return this.clickListener;
    }

}
