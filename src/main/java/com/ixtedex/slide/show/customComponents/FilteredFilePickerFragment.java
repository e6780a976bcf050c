/*
 * Limits a file picker to folders and files ending in .mp3, matched case-insensitively, on top of
 * the parent's visibility rules.
 */
package com.ixtedex.slide.show.customComponents;

import androidx.annotation.NonNull;

import com.nononsenseapps.filepicker.FilePickerFragment;

import java.io.File;

public class FilteredFilePickerFragment extends FilePickerFragment {
    private static final String EXTENSION = ".mp3";

    /**
     * Returns the text from the last dot on, or null without one; a dot in a folder name counts,
     * so such files are hidden.
     */
    private String getExtension(@NonNull File file) {
        String path = file.getPath();
        int i = path.lastIndexOf(".");

        if (i < 0) {
            return null;
        } else {
            return path.substring(i);
        }
    }

    @Override
    protected boolean isItemVisible(File file) {
        boolean visible = super.isItemVisible(file);
        // Only files in file-picking modes are filtered; folders pass unchanged.
        if(visible && !isDir(file) && (mode == MODE_FILE || mode == MODE_FILE_AND_DIR)) {
            String ext = getExtension(file);
            return ext != null && EXTENSION.equalsIgnoreCase(ext);
        } else {
            return visible;
        }
    }
}
