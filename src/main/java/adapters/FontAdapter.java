package adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordetra.R;
import com.tordetra.activities.OnlineFontMain;
import com.tordetra.retrofit.model.Directories;

import java.io.File;
import java.util.List;

/**
 * Font rows of OnlineFontMain: its bundled asset fonts first (OnlineFontMain.assetFontNames), then
 * the remote ones. Each row shows the font's name, drawn in that font when it is available: an
 * asset, or a remote font already downloaded to OnlineFontMain.localFontsDir. Taps are handled by
 * the screen through ItemClickSupport.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    private final Activity activity;
    private final List<Directories> directories;

    public FontAdapter(Activity activity, List<Directories> directories) {
        this.activity = activity;
        this.directories = directories;
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.font_list_item, parent, false);
        return new FontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
        String file = directories.get(position).getFile();
        Typeface typeface = Typeface.DEFAULT;
        try {
            if (position < OnlineFontMain.assetFontNames.length) {
                typeface = Typeface.createFromAsset(activity.getAssets(), file);
            } else {
                File fontFile = new File(OnlineFontMain.localFontsDir + file);
                if (fontFile.length() > 0) {
                    typeface = Typeface.createFromFile(fontFile);
                }
            }
        } catch (RuntimeException e) {
            // a font that cannot be loaded keeps the default typeface
        }
        holder.nameView.setText(new File(file).getName());
        holder.nameView.setTypeface(typeface);
    }

    @Override
    public int getItemCount() {
        return directories.size();
    }

    static class FontViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        FontViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView;
        }
    }
}
