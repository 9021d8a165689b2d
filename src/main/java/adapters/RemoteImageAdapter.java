package adapters;

import app.util.AppUtils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tordetra.R;
import com.tordetra.retrofit.model.Directories;

import java.io.File;
import java.util.List;

/**
 * Grid of the entries of one remote folder index. A cell shows the downloaded copy when there is
 * one, otherwise the server's file at folderUrl + name.
 */
public class RemoteImageAdapter extends BaseAdapter {
    /**
     * Remote folder under AppUtils.baseUrl and the local folder under PosterApp/ that the screens
     * download it to; the rest of the path is the same on both sides.
     */
    private static final String[][] LOCAL_FOLDERS = {
            {"bgimgs/", "Background/"}, {"frames/", "Frames/"}, {"sticker/", "Sticker/"}, {"shapes/", "Shapes/"}};

    private final Activity activity;
    private final List<Directories> directories;
    private final String folderUrl;
    private String localFolder;

    public RemoteImageAdapter(Activity activity, List<Directories> directories, String folderUrl) {
        this.activity = activity;
        this.directories = directories;
        this.folderUrl = folderUrl;
        if (folderUrl.startsWith(AppUtils.baseUrl)) {
            String relative = folderUrl.substring(AppUtils.baseUrl.length());
            for (String[] folders : LOCAL_FOLDERS) {
                if (relative.startsWith(folders[0])) {
                    localFolder = AppUtils.getStorageRoot(activity) + "/PosterApp/" + folders[1]
                            + relative.substring(folders[0].length());
                }
            }
        }
    }

    @Override
    public int getCount() {
        return directories.size();
    }

    @Override
    public Object getItem(int position) {
        return directories.get(position);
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
        String name = directories.get(position).getFile();
        File localFile = localFolder == null ? null : new File(localFolder + name);
        Object source = localFile != null && localFile.length() > 0 ? localFile : folderUrl + name;
        Glide.with(activity).load(source).into((ImageView) convertView);
        return convertView;
    }
}
