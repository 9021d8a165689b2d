/*
 * Adds item click reporting to a RecyclerView without touching its adapter. get returns the
 * instance stored in the view's tag under item_click_support_id, or else builds one. The
 * constructor stores that instance in the tag and adds an attach listener, which puts one shared
 * click handler on each child as it attaches. A click looks up the child's ViewHolder and reports
 * its binding adapter position to the current ItemClickListener.
 */
package com.tordetra.colorlib.pattern;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tordetra.colorlib.R;

public class ItemClickSupport {

    public interface ItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View view);
    }

    public interface ItemLongClickListener {}

    private final RecyclerView recyclerView;
    /**
     * Each call to setOnItemClickListener replaces this listener. While it is null, attaching
     * children get no click handler.
     */
    private ItemClickListener onItemClickListener;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // getChildViewHolder needs v to be a direct child. The position can be NO_POSITION
                // (-1) while adapter updates are pending.
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                onItemClickListener.onItemClicked(recyclerView, holder.getBindingAdapterPosition(), v);
            }
        }
    };

    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // No long-click listener is ever set, so nothing is dispatched
            return false;
        }
    };

    public static ItemClickSupport get(RecyclerView recyclerView) {
        ItemClickSupport support = (ItemClickSupport) recyclerView.getTag(R.id.item_click_support_id);
        // Reusing the tagged instance means repeated get calls on one RecyclerView do not stack
        // attach listeners.
        return support != null ? support : new ItemClickSupport(recyclerView);
    }

    public ItemClickSupport setOnItemClickListener(ItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    private ItemClickSupport(RecyclerView rv) {
        recyclerView = rv;
        // The tag is set here so that the next get on this view finds this instance.
        rv.setTag(R.id.item_click_support_id, this);
        rv.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // no-op
            }

            @Override
            public void onChildViewAttachedToWindow(View view) {
                // The handler is added only as children attach, so a listener set after children
                // are already attached does not reach them until they reattach.
                if (onItemClickListener != null) {
                    view.setOnClickListener(clickListener);
                }
                // no long-click listener is ever set
            }
        });
    }
}
