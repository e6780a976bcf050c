// Stand-in for com.gallery.views.CustomPickPhotoView of the photo grid picker library: a grid of
// the device's pictures. It lists the image files under the Pictures and DCIM folders itself,
// without MediaStore, and shows no native ads.
package com.gallery.views;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.NativeSettings;
import com.gallery.model.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CustomPickPhotoView extends RelativeLayout {

    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".webp", ".gif", ".bmp"};

    private final RecyclerView recyclerView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ThumbPhotoAdapter adapter;
    private ThumbPhotoAdapter.IItemsListener listener;
    private IProgressSetter progressSetter;
    /**
     * Raised by every load and by stop, so a load that finishes late is dropped.
     */
    private int loadGeneration;

    public CustomPickPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setProgressSetter(IProgressSetter progressSetter) {
        this.progressSetter = progressSetter;
    }

    /**
     * The grid holds no ad cells, so it has no use for their look.
     */
    public void setNativeSettings(NativeSettings nativeSettings) {
    }

    /**
     * Builds the grid with span columns and starts listing the pictures: the given paths first,
     * if any, then the device's images, newest first. Every tap is reported through itemClick and
     * marks the cell until deselectAll; the host applies its own cap. The item layout, cursor and
     * native-ad row settings have no use in this stand-in.
     */
    public void setup(TYPE type, ArrayList<String> paths, int itemLayout, int span, int pickMode, int max, boolean useCursor,
                      int defaultError, int defaultSelected, int defaultUnselected, int rowsToNative, int rowsToFirstNative) {
        listener = findListener(getContext());
        adapter = new ThumbPhotoAdapter(listener, defaultError, defaultSelected);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), Math.max(1, span)));
        recyclerView.setAdapter(adapter);
        loadPhotos(paths);
    }

    public void deselectAll() {
        if (adapter != null) {
            adapter.deselectAll();
        }
    }

    /**
     * The host asks for storage access before setup, so the grid has no request of its own.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * The grid holds no ad cells.
     */
    public void refreshNativeAds(boolean haveNative, String actionId) {
    }

    public void onNativeClick(String actionId) {
    }

    /**
     * Drops a load still running.
     */
    public void stop() {
        loadGeneration++;
    }

    private void loadPhotos(final ArrayList<String> paths) {
        final int generation = ++loadGeneration;
        if (progressSetter != null) {
            progressSetter.startProgressBar();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Photo> photos = findPhotos(paths);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != loadGeneration) {
                            return;
                        }
                        adapter.setPhotos(photos);
                        if (progressSetter != null) {
                            progressSetter.stopProgressBar();
                        }
                        if (listener != null) {
                            listener.dataReady();
                        }
                    }
                });
            }
        }, "CustomPickPhotoView").start();
    }

    private static List<Photo> findPhotos(ArrayList<String> paths) {
        ArrayList<File> files = new ArrayList<>();
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        // Read once, so the order stays consistent while files change.
        final Map<File, Long> modified = new HashMap<>();
        for (File f : files) {
            modified.put(f, f.lastModified());
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(modified.get(b), modified.get(a));
            }
        });

        ArrayList<String> all = new ArrayList<>();
        if (paths != null) {
            all.addAll(paths);
        }
        for (File f : files) {
            all.add(f.getAbsolutePath());
        }
        ArrayList<Photo> photos = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            Photo photo = new Photo();
            photo.setId(i);
            photo.setPath(all.get(i));
            photos.add(photo);
        }
        return photos;
    }

    /**
     * Walks dir recursively, skipping hidden files and folders such as .thumbnails.
     */
    private static void collectImages(File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            if (name.startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collectImages(child, out);
            } else if (isImage(name)) {
                out.add(child);
            }
        }
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String ext : IMAGE_EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    private static ThumbPhotoAdapter.IItemsListener findListener(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof ThumbPhotoAdapter.IItemsListener) {
                return (ThumbPhotoAdapter.IItemsListener) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public enum TYPE {
        GALLERY_WITH_IMAGES
    }

    public interface IProgressSetter {
        default void startProgressBar() {
        }

        default void stopProgressBar() {
        }
    }
}
