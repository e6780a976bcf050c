// Stand-in for com.nononsenseapps.filepicker.Utils of the NoNonsense file picker 4.2.1.
package com.nononsenseapps.filepicker;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.List;

public class Utils {

    /**
     * A file Uri gives its path. A content Uri is read as a FileProvider Uri whose first segment
     * names a root on external storage (the app's provider has one, external_files, mapped there),
     * so the other segments are the path below it.
     */
    public static File getFileForUri(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            List<String> segments = uri.getPathSegments();
            File file = Environment.getExternalStorageDirectory();
            // The library requires a root segment and resolves below /.
            for (int i = 1; i < segments.size(); i++) {
                file = new File(file, segments.get(i));
            }
            return file;
        }
        return new File(uri.getPath());
    }
}
