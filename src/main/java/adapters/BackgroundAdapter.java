package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tordetra.R;

/**
 * Grid of bundled drawables, one cell per resource id, in the order given. The grid position is
 * the index into the array, so callers decode the tapped item from the same array.
 */
public class BackgroundAdapter extends BaseAdapter {
    private final Activity activity;
    private final int[] drawableIds;

    public BackgroundAdapter(Activity activity, int[] drawableIds) {
        this.activity = activity;
        this.drawableIds = drawableIds;
    }

    public BackgroundAdapter(Activity activity, Integer[] drawableIds) {
        this.activity = activity;
        this.drawableIds = new int[drawableIds.length];
        for (int i = 0; i < drawableIds.length; i++) {
            this.drawableIds[i] = drawableIds[i];
        }
    }

    @Override
    public int getCount() {
        return drawableIds.length;
    }

    @Override
    public Object getItem(int position) {
        return drawableIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.grid_image_item, parent, false);
        }
        Glide.with(activity).load(drawableIds[position]).into((ImageView) convertView);
        return convertView;
    }
}
