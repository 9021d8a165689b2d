/*
 * Backs a picker grid with DialogItem cells: getCount and getItem read the list handed to the
 * constructor, and getView fills one cell per position with that item's icon and title.
 */
package com.tordetra.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordetra.R;

import java.util.ArrayList;

import model.DialogItem;

/**
 * Grid cells of a picker dialog, one per item in the given order: the item's icon over its title.
 */
public class ShapePickerAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Kept by reference, so later changes to the caller's list show the next time the grid asks
     * for counts or cells.
     */
    private final ArrayList<DialogItem> items;

    public ShapePickerAdapter(Context context, ArrayList<DialogItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DialogItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id stays tied to an item only while the list order
        // stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell already has both child views, so only a missing one is inflated; false
        // lets the grid attach it itself.
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_shape_picker, parent, false);
        DialogItem item = items.get(position);
        ((ImageView) cell.findViewById(R.id.picker_item_icon)).setImageResource(item.getDrawableRes());
        ((TextView) cell.findViewById(R.id.picker_item_title)).setText(item.getTitle());
        return cell;
    }

}
