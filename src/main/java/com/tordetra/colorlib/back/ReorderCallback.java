/*
 * Lets the user drag palette cells left or right and forwards each drag step to an
 * ItemMoveListener, which ColorPaletteAdapter implements by reordering its shared color list.
 * Whenever the drag state changes, the static ColorPaletteAdapter.selectionListener is notified,
 * so observers refresh when a cell is picked up and when it is dropped.
 */
package com.tordetra.colorlib.back;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import helper.ItemMoveListener;

public class ReorderCallback extends ItemTouchHelper.Callback {
    private final ItemMoveListener moveListener;

    ReorderCallback(ItemMoveListener listener) {
        this.moveListener = listener;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // The static field is read on every call, so the listener most recently set through any
        // ColorPaletteAdapter is the one notified, including when ItemTouchHelper reports the idle
        // state with a null holder.
        ColorPaletteAdapter.SelectionListener listener = ColorPaletteAdapter.selectionListener;
        if (listener != null) listener.onSelectionChanged();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag only: with no swipe flags a swipe never starts, as onSwiped removes nothing.
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (source != null && target != null) {
            // Positions are read at the moment of the step, so each call moves the item one slot;
            // dragging from 0 to 2 arrives as two separate calls.
            this.moveListener.moveItem(source.getBindingAdapterPosition(), target.getBindingAdapterPosition());
        }
        // Returning true tells ItemTouchHelper the move was applied, so the next step starts from
        // the target position.
        return true;
    }
}
