// Stand-in for com.nononsenseapps.filepicker.AbstractFilePickerActivity of the NoNonsense file
// picker 4.2.1 (its aar needs Android support libraries that no registry here serves). Shows the
// subclass's FilePickerFragment and returns the picked file as a file Uri.
package com.nononsenseapps.filepicker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * T is the type of the picked items; this picker lists Files. One file is picked; multiple
 * selection and new folders are not offered.
 */
public abstract class AbstractFilePickerActivity<T> extends AppCompatActivity implements FilePickerFragment.OnFilePickedListener {
    public static final String EXTRA_START_PATH = "nononsense.intent.START_PATH";
    public static final String EXTRA_MODE = "nononsense.intent.MODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String startPath = getIntent().getStringExtra(EXTRA_START_PATH);
        if (startPath == null) {
            startPath = Environment.getExternalStorageDirectory().getPath();
        }
        int mode = getIntent().getIntExtra(EXTRA_MODE, FilePickerFragment.MODE_FILE);
        FilePickerFragment fragment = getFragment();
        fragment.setArgs(startPath, mode);
        fragment.setOnFilePickedListener(this);
        setResult(RESULT_CANCELED);
        setContentView(fragment.createView(this));
    }

    /**
     * Returns a new fragment that lists the folders; the start path and mode are set on it here.
     */
    protected abstract FilePickerFragment getFragment();

    @Override
    public void onFilePicked(File file) {
        // This gives a file Uri; the library gives a content Uri from its FileProvider.
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
