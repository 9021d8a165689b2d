/*
 * Supports drag-to-reorder for the selected-colors list through ItemTouchHelper. Each drag step
 * reports the source and target adapter positions to the ItemMoveListener, which reorders the
 * data. Each change in drag state also notifies the static selection listener held by
 * SelectedColorAdapter.
 */
package com.tordetra.colorlib.pattern;

import helper.ItemMoveListener;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ColorDragCallback extends ItemTouchHelper.Callback {

    private final ItemMoveListener moveListener;

    ColorDragCallback(ItemMoveListener adapter) {
        moveListener = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder source) {
        // Drag only: with no swipe flags a swipe never starts, as onSwiped removes nothing.
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        // no swipe
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move was applied, so the drag goes on from the
        // new position.
        moveListener.moveItem(source.getAbsoluteAdapterPosition(), target.getAbsoluteAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder holder, int stateType) {
        // stateType is ACTION_STATE_DRAG when a drag starts and ACTION_STATE_IDLE when it ends, so
        // the listener fires at both ends of a drag.
        super.onSelectedChanged(holder, stateType);
        // Reads the static field directly; it is null until setSelectionListener has been called.
        if (SelectedColorAdapter.selectionListener != null) {
            SelectedColorAdapter.selectionListener.onSelectionChanged();
        }
    }
}
