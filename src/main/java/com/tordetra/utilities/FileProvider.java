package com.tordetra.utilities;

import android.net.Uri;

/**
 * Content Uri of the internal temp photo (getFilesDir()/temp_photo) as the app's
 * androidx.core.content.FileProvider (authority com.tordetra.fileProvider) serves it: the
 * "files" root of res/xml/file_paths.xml is getFilesDir().
 */
public class FileProvider {

    public static final Uri contentUri = Uri.parse("content://com.tordetra.fileProvider/files/temp_photo");

}
