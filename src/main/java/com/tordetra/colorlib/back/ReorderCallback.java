package com.tordetra.colorlib.back;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import listener.ItemMoveListener;

/**
 * Drag-to-reorder callback. It passes each move to the given listener and notifies the palette's
 * static selection listener.
 */
public class ReorderCallback extends ItemTouchHelper.Callback {
    private final ItemMoveListener moveListener;

    ReorderCallback(ItemMoveListener listener) {
        this.moveListener = listener;
    }

    @Override
    public void A(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.A(viewHolder, actionState);
        ColorPaletteAdapter.SelectionListener listener = ColorPaletteAdapter.selectionListener;
        if (listener != null) listener.onSelectionChanged();
    }

    @Override
    public void B(RecyclerView.ViewHolder viewHolder, int swipeDir) {
    }

    @Override
    public int k(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return ItemTouchHelper.Callback.t(12, 48);
    }

    @Override
    public boolean y(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Null holders skip the listener, but true is still returned.
        if (source != null && target != null) {
            this.moveListener.onItemMove(source.u(), target.u());
        }
        return true;
    }
}
