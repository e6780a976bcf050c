package com.ixtedex.slide.show.helpers;

import android.content.Context;

import java.io.IOException;

/**
 * Looks up resources and assets by name.
 */
public class ResourcesHelper {

    /**
     * The id of the drawable called name, 0 if there is none.
     */
    public static int getRes(String name, Context context) {
        // The lookup is by name at runtime. A missing name gives 0, not an exception.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * How many entries the assets folder dir holds.
     */
    public static int countFilesFromAssets(Context context, String dir) throws IOException {
        String[] files = context.getAssets().list(dir);
        // Files and subfolders count alike. A null list counts as 0.
        return files == null ? 0 : files.length;
    }
}
