// Stand-in for com.nononsenseapps.filepicker.FilePickerFragment of the NoNonsense file picker
// 4.2.1, whose aar needs Android support libraries that no registry here serves. A plain class
// that lists one folder at a time in a ListView: folders open, a file is picked.
package com.nononsenseapps.filepicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FilePickerFragment {
    /**
     * In both modes folders are opened and files are picked; the mode tells subclasses what is
     * being looked for.
     */
    public static final int MODE_FILE = 0;
    public static final int MODE_FILE_AND_DIR = 2;

    protected int mode = MODE_FILE;

    private File currentDir;
    private final ArrayList<File> files = new ArrayList<>();
    private OnFilePickedListener listener;
    private TextView pathView;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public File getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView instanceof TextView ? (TextView) convertView : newRow(parent.getContext());
            File file = files.get(position);
            row.setText(isDir(file) ? file.getName() + "/" : file.getName());
            return row;
        }
    };

    public void setArgs(String startPath, int mode) {
        this.currentDir = new File(startPath);
        this.mode = mode;
    }

    public void setOnFilePickedListener(OnFilePickedListener listener) {
        this.listener = listener;
    }

    /**
     * The current folder's path on top, which goes up a folder when tapped, and the list, whose id
     * is android.R.id.list.
     */
    public View createView(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        pathView = newRow(context);
        pathView.setBackgroundColor(Color.LTGRAY);
        pathView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File parent = currentDir.getParentFile();
                if (parent != null && parent.canRead()) {
                    goToDir(parent);
                }
            }
        });
        root.addView(pathView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                // Unlike the library, a folder is never picked here, even in MODE_FILE_AND_DIR.
                if (isDir(file)) {
                    goToDir(file);
                } else if (listener != null) {
                    listener.onFilePicked(file);
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        goToDir(currentDir);
        return root;
    }

    /**
     * Lists the visible entries of dir: folders first, then files, each by name.
     */
    public void goToDir(File dir) {
        currentDir = dir;
        files.clear();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (isItemVisible(child)) {
                    files.add(child);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                boolean aDir = isDir(a);
                if (aDir != isDir(b)) {
                    return aDir ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        if (pathView != null) {
            pathView.setText(dir.getPath());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Hidden files and folders are left out.
     */
    protected boolean isItemVisible(File file) {
        return !file.isHidden();
    }

    protected boolean isDir(File file) {
        return file.isDirectory();
    }

    private static TextView newRow(Context context) {
        TextView row = new TextView(context);
        row.setTextSize(18);
        row.setTextColor(Color.BLACK);
        row.setPadding(32, 24, 32, 24);
        return row;
    }

    public interface OnFilePickedListener {
        void onFilePicked(File file);
    }
}
