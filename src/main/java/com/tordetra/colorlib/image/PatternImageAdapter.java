/*
 * Supplies the pattern grid: each entry of a list of drawable resource ids becomes an image cell
 * loaded with Glide. Recycled cells are reused through convertView, and their holder is kept in
 * the view's tag. The list is held by reference, so getCount and getView always read its current
 * contents; getItem returns the Integer id and getItemId returns the position.
 */
package com.tordetra.colorlib.image;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tordetra.colorlib.R;

import java.util.ArrayList;

public class PatternImageAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Activity activity;
    private final ArrayList resourceIds;

    @Override
    public Object getItem(int position) {
        return this.resourceIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than the resource.
        return position;
    }

    @Override
    public int getCount() {
        return this.resourceIds.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PatternViewHolder holder;

        if (convertView == null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            convertView = this.inflater.inflate(R.layout.gridview_images, parent, false);
            holder = new PatternViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.gridview_images);
            // The holder rides in the view's tag, so a recycled convertView gets it back without a
            // new inflate.
            convertView.setTag(holder);
        } else {
            holder = (PatternViewHolder) convertView.getTag();
        }

        // pattern_10 is shown while an image loads and also when a load fails.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.pattern_10)
                .error(R.drawable.pattern_10);

        try {
            holder.imageView = (ImageView) convertView.findViewById(R.id.gridview_images);
            // Glide binds the request to the activity's lifecycle, and loading into a reused
            // ImageView replaces that view's earlier request.
            Glide.with(this.activity)
                    .load((Integer) this.resourceIds.get(position))
                    .apply(options)
                    .into(holder.imageView);
        } catch (IllegalArgumentException e) {
            // load failures are ignored
        }
        return convertView;
    }

    static class PatternViewHolder {
        ImageView imageView;
    }

    PatternImageAdapter(Activity activity, ArrayList resourceIds) {
        this.activity = activity;
        this.resourceIds = resourceIds;
        // The inflater comes from the activity, so inflated cells use the activity's theme.
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
