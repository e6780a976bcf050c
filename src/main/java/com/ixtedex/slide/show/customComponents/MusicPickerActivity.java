package com.ixtedex.slide.show.customComponents;

import com.nononsenseapps.filepicker.AbstractFilePickerActivity;
import com.nononsenseapps.filepicker.FilePickerFragment;

import java.io.File;

/**
 * Single-file picker for a song: it lists folders and .mp3 files only.
 */
public class MusicPickerActivity extends AbstractFilePickerActivity<File> {

    /**
     * The picker shows whatever this fragment lists, so any filtering of folders and songs belongs
     * there.
     */
    @Override
    protected FilePickerFragment getFragment() {
        return new FilteredFilePickerFragment();
    }
}
