/*
 * Attaches one shared click listener to each row view of a RecyclerView and reports clicks with
 * the row's adapter position. attach keeps at most one instance per RecyclerView by storing it as
 * a view tag. The constructor sets that tag and registers for child attach events, and setListener
 * supplies the callback.
 */
package com.tordetra.colorlib.back;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tordetra.colorlib.R;

public class RecyclerClickAttacher {
    public static RecyclerClickAttacher attach(RecyclerView recyclerView) {
        RecyclerClickAttacher attacher = (RecyclerClickAttacher)recyclerView.getTag(R.id.item_click_support);
        if (attacher == null) {
            attacher = new RecyclerClickAttacher(recyclerView);
        }

        return attacher;
    }
    private final RecyclerView recyclerView;
    private ItemClickListener itemListener;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (RecyclerClickAttacher.this.itemListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // getBindingAdapterPosition can return RecyclerView.NO_POSITION, which is -1,
                // while an adapter update is pending, so listeners should expect -1.
                RecyclerClickAttacher.this.itemListener.onItemClick(recyclerView, holder.getBindingAdapterPosition(), v);
            }

        }
    };
    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            return false;
        }
    };
    private final RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        public void onChildViewAttachedToWindow(View view) {
            // Rows already attached when setListener is called get no click listener until they
            // are attached again.
            if (RecyclerClickAttacher.this.itemListener != null) {
                view.setOnClickListener(clickListener);
            }


        }

        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    public RecyclerClickAttacher setListener(ItemClickListener listener) {
        this.itemListener = listener;
        return this;
    }

    private RecyclerClickAttacher(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(this.attachListener);
    }

    public interface ItemClickMarker {
    }

    public interface ItemClickListener {
        void onItemClick(RecyclerView recyclerView, int position, View view);



    }
}
