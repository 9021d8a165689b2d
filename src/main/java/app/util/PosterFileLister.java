/*
 * Builds absolute paths of jpg, jpeg and png files found directly inside one folder under
 * AppUtils.getStorageRoot. The files are sorted by modification time before filtering, so the list
 * comes out in that order.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public abstract class PosterFileLister {
    private static final ArrayList imageFiles = new ArrayList();
    private final static List imageExtensions = Arrays.asList("jpg", "jpeg", "png");

    private static boolean isImageFile(String path) {
        // With no dot, lastIndexOf returns -1, so the whole path becomes the extension and matches
        // nothing. Case is ignored, so "photo.PNG" matches.
        int pointIndex = path.lastIndexOf(".") + 1;
        String ext = path.substring(pointIndex, path.length());
        return imageExtensions.contains(ext.toLowerCase(Locale.getDefault()));
    }

    private static int compareByModified(Object a, Object b) {
        // Newer files sort first. Files with equal times compare as 0 and keep their listing
        // order, because object sorting is stable.
        return ((File) a).lastModified() > ((File) b).lastModified() ? -1 : ((((File) a).lastModified() < ((File) b).lastModified()) ? 1 : 0);
    }

    //		Lists image paths from the TordeTra folder, newest first
    public static ArrayList listPosters(Context context) {
        String folderPath;
        // Cleared first, so a missing folder or a failed listing returns an empty list rather than
        // stale paths.
        imageFiles.clear();
        folderPath = AppUtils.getStorageRoot(context) + "TordeTra";
        File folder = new File(folderPath);
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null && files.length > 0) {
                Arrays.sort(files, (a, b) -> compareByModified(a, b));
                for (File file : files) {
                    String strFileName = file.getAbsolutePath();
                    if (isImageFile(strFileName))
                        imageFiles.add(strFileName);
                }
            }
        }
        // Each call refills the same static list and returns that list itself, not a copy.
        return imageFiles;
    }

}
