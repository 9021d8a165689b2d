/*
 * Shows an array of colors as a row of tiles. onCreateViewHolder inflates item_color and wraps it
 * in a ColorViewHolder that keeps a reference back to this adapter, and onBindViewHolder casts the
 * holder and passes it to bindColor, which paints the tile with the color at that position.
 */
package com.tordetra.colorlib.pattern;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordetra.colorlib.R;

public class ColorAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;
    /**
     * Kept as passed in, not copied; getItemCount returns its length and bindColor indexes it
     * directly, so positions run from 0 to length minus one.
     */
    private final int[] colors;

    public interface PaletteGroupMarker {}

    ColorAdapter(Context context, int[] colors) {
        this.inflater = LayoutInflater.from(context);
        this.colors = colors;
    }

    public PaletteGroupMarker getClickListener() {
        // No listener is kept, so this is always null
        return null;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_color, parent, false);
        // The adapter is handed to the holder so its click handler can reach getClickListener.
        return new ColorViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColor((ColorViewHolder) holder, position);
    }

    public void bindColor(ColorViewHolder holder, final int position) {
        // Only the background changes; the TextView's text is left as the layout sets it.
        holder.colorView.setBackgroundColor(colors[position]);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ColorAdapter adapter;
        final TextView colorView;

        public ColorViewHolder(View view, ColorAdapter adapter) {
            super(view);
            // The holder registers itself as the click listener of the whole item view, not just
            // the TextView.
            view.setOnClickListener(this);
            this.adapter = adapter;
            this.colorView = (TextView) view.findViewById(R.id.color);
        }

        public void onClick(View view) {
            adapter.getClickListener();
        }
    }
}
