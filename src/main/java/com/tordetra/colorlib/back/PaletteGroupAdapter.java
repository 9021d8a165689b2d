/*
 * Lists palette groups, each shown as a nested horizontal RecyclerView of color cells. Each
 * element of the groups list must be a List whose first element is an int[] of colors; bindGroup
 * hands that array to a new ColorRowAdapter. A tap on any color in a nested row is caught through
 * RecyclerClickAttacher and reported to OnGroupSelectedListener as the index of the group only,
 * not of the color. Taps on the group's own item view are routed through GroupViewHolder.onClick
 * to whatever getClickListener returns.
 */
package com.tordetra.colorlib.back;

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
    private OnGroupClickListener clickListener;
    private final Context context;

    /**
     * Raw list, held by reference; a group that is not a List, or whose first element is not an
     * int[], fails with ClassCastException in bindGroup, and an empty group list fails with
     * IndexOutOfBoundsException.
     */
    private final ArrayList groups;
    private final LayoutInflater inflater;
    private OnGroupSelectedListener selectionListener;

    public interface OnGroupClickListener {
        void onItemClick(GroupViewHolder holder, int pos);
    }

    public interface OnGroupSelectedListener {
        void onPositionSelected(int position);
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final PaletteGroupAdapter adapter;
        final RecyclerView recyclerView;

        public GroupViewHolder(View itemView, PaletteGroupAdapter adapter) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.adapter = adapter;
            this.recyclerView = itemView.findViewById(R.id.id_group_recyclerview);
        }

        @Override
        public void onClick(View v) {
            OnGroupClickListener listener = this.adapter.getClickListener();
            if (listener != null) listener.onItemClick(this, getAdapterPosition());
        }
    }

    PaletteGroupAdapter(Context context, ArrayList groupList) {
        this.inflater = LayoutInflater.from(context);
        this.groups = groupList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.groups.size();
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.color_group_item, parent, false);
        return new GroupViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroup((GroupViewHolder) holder, position);
    }

    public void bindGroup(GroupViewHolder holder, int position) {
        // A fresh layout manager and adapter are set on every bind, so a recycled row never keeps
        // the previous group's colors.
        holder.recyclerView.setHasFixedSize(true);
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        // Only element 0 of the group's list is used; any further elements are ignored here.
        List rows = (List) groups.get(position);
        ColorRowAdapter adapter = new ColorRowAdapter(this.context, (int[]) rows.get(0));
        holder.recyclerView.setAdapter(adapter);

        // The lambda captures the position of this bind, so the reported group index is the one
        // the row had when it was last bound.
        RecyclerClickAttacher.attach(holder.recyclerView)
                .setListener((recyclerView, colorPosition, v) -> {
                    onGroupItemClick(position, recyclerView, colorPosition, v);
                });
    }

    /**
     * Only the group index is passed on; colorPosition, recyclerView and v are ignored. For
     * example, tapping the third color in group 2 reports 2.
     */
    private void onGroupItemClick(int position, RecyclerView recyclerView, int colorPosition, View v) {
        if (this.selectionListener != null) {
            this.selectionListener.onPositionSelected(position);
        }
    }

    public void setSelectionListener(OnGroupSelectedListener listener) {
        this.selectionListener = listener;
    }

    public OnGroupClickListener getClickListener() {
        return this.clickListener;
    }

}
