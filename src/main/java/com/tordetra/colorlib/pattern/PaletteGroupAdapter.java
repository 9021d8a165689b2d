/*
 * Lists palette groups, and each row holds its own horizontal RecyclerView of color tiles. Every
 * entry of groups is a List whose first element is an int[] of colors. bindItem builds a new
 * ColorAdapter from that array on every bind. It also sets up ItemClickSupport on the inner list,
 * so a tap on any tile reports the row's position to the InnerClickListener. A tap on the row view
 * itself goes through GroupViewHolder to the PaletteClickListener.
 */
package com.tordetra.colorlib.pattern;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordetra.colorlib.R;

import java.util.ArrayList;
import java.util.List;

public class PaletteGroupAdapter extends RecyclerView.Adapter {

    public interface PaletteClickListener {
        void onPaletteClick(GroupViewHolder holder, int position);
    }

    public interface InnerClickListener {
        void onInnerClick(int groupPosition);
    }

    private final LayoutInflater inflater;
    /**
     * Each element must be a List with an int[] at index 0; the casts in bindItem throw
     * ClassCastException otherwise.
     */
    private final ArrayList groups;
    private final Context context;

    private PaletteClickListener clickListener;
    private InnerClickListener innerClickListener;

    PaletteGroupAdapter(Context context, ArrayList groups) {
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.context = context;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_palette, parent, false);
        return new GroupViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GroupViewHolder) holder, position);
    }

    public void bindItem(GroupViewHolder holder, final int position) {
        // A new LinearLayoutManager is set on every bind, so a recycled row's inner scroll
        // position starts over.
        holder.recyclerView.setHasFixedSize(true);
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        List group = (List) groups.get(position);

        // For example, a group whose first element is an array of three colors gives an inner row
        // of three tiles.
        ColorAdapter colorAdapter = new ColorAdapter(context, (int[]) group.get(0));
        holder.recyclerView.setAdapter(colorAdapter);

        // Holders are recycled across rows, but get returns the instance already tagged on the
        // inner list, so the listener is replaced rather than added. The lambda captures this
        // bind's group position, so every tile in the row reports the same group.
        ItemClickSupport.get(holder.recyclerView).setOnItemClickListener((RecyclerView rv, int p, View v) -> dispatchInnerClick(position, rv, p, v));
    }

    /**
     * Only the group position is passed on; the tile index p is not forwarded.
     */
    private void dispatchInnerClick(int position, RecyclerView rv, int p, View v) {
        if (innerClickListener != null) {
            innerClickListener.onInnerClick(position);
        }
    }

    /**
     * Private, but the nested GroupViewHolder can still call it.
     */
    private PaletteClickListener getClickListener() {
        return clickListener;
    }

    void setInnerClickListener(InnerClickListener listener) {
        innerClickListener = listener;
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final PaletteGroupAdapter adapter;
        final RecyclerView recyclerView;

        public GroupViewHolder(View view, PaletteGroupAdapter adapter) {
            super(view);
            view.setOnClickListener(this);
            this.adapter = adapter;
            // item_palette must hold a RecyclerView with id itemList, or this cast fails.
            this.recyclerView = (RecyclerView) view.findViewById(R.id.itemList);
        }

        public void onClick(View view) {
            PaletteClickListener listener = adapter.getClickListener();
            if (listener != null) {
                // getAdapterPosition can be NO_POSITION (-1) while adapter updates are pending.
                listener.onPaletteClick(this, getAdapterPosition());
            }
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }
}
