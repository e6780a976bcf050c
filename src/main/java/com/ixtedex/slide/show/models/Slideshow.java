package com.ixtedex.slide.show.models;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ixtedex.slide.show.helpers.curves.CurveHelper;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The project being edited: images and transitions alternate in elements, starting and ending
 * with an image. It also plays them in a preview view and holds what the render reads.
 * Durations are in ms.
 */
public class Slideshow {

    public interface ISlideshowListener {
        void onPreviewStopped();

        void onSlideChanged(int elementIndex);
    }

    /**
     * One shared instance. Transitions reach it through getInstance for their slides and to report
     * the end of a preview.
     */
    private static Slideshow instance;

    public static synchronized Slideshow getInstance() {
        if (instance == null) instance = new Slideshow();
        return instance;
    }

    public ArrayList<SlideshowElement> elements = new ArrayList<>();
    public int elementsCount;

    // Filled by the editor before a render: the slides with their overlay, and the transitions in
    // order, so mTransitions.get(n) goes from bitmapsToSave.get(n) to bitmapsToSave.get(n + 1).
    public ArrayList<Bitmap> bitmapsToSave = new ArrayList<>();
    public ArrayList<Transition> mTransitions = new ArrayList<>();
    public Bitmap overAllImage;

    public ArrayList<GPUImageFilter> filters = new ArrayList<>();

    public boolean isPlaying;

    private float imageDuration = 2500f;
    public int transitionDuration = 1000;

    private ISlideshowListener listener;
    /**
     * Runs on the main looper, so nextElement and the view updates happen on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView previewView;
    // Index in elements where playback goes on after a stop.
    private int position;
    private Transition currentTransition;
    private boolean onlyTransition;

    private final Runnable nextElement = new Runnable() {
        @Override
        public void run() {
            position++;
            playCurrent();
        }
    };

    private Slideshow() {
    }

    public float getImageDuration() {
        return imageDuration;
    }

    public void setImageDuration(float imageDuration) {
        this.imageDuration = imageDuration;
    }

    public int getTransitionDuration() {
        return transitionDuration;
    }

    public void setTransitionDuration(int transitionDuration) {
        this.transitionDuration = transitionDuration;
    }

    public void setListener(ISlideshowListener listener) {
        this.listener = listener;
    }

    /**
     * Plays the elements into imageView from the current position: each image is shown for
     * getImageDuration(), each transition runs its preview animation. When the last image has
     * been shown, playback stops, the position goes back to the start and the listener gets
     * onPreviewStopped.
     */
    public void start(ImageView imageView) {
        // Stopping first cancels any pending nextElement and any running transition, so two
        // playbacks never overlap.
        stop();
        if (imageView == null || elements.isEmpty()) return;
        // Elements may have been removed since the last stop, so a position out of range starts
        // again from the first element.
        if (position < 0 || position >= elements.size()) position = 0;
        previewView = imageView;
        onlyTransition = false;
        isPlaying = true;
        playCurrent();
    }

    /**
     * Stops playback where it is; a running transition animation is cancelled and leaves the view
     * on its next image. The listener is not called.
     */
    public void stop() {
        isPlaying = false;
        handler.removeCallbacksAndMessages(null);
        if (currentTransition != null) {
            Transition transition = currentTransition;
            // Cleared before stopPreview so that an end reported while cancelling is ignored by
            // onTransitionPreviewEnded.
            currentTransition = null;
            transition.stopPreview();
        }
    }

    /**
     * Previews the one transition in imageView; the listener gets onPreviewStopped at its end.
     */
    public void playOnlyTransition(Transition transition, ImageView imageView) {
        stop();
        if (transition == null || imageView == null) return;
        previewView = imageView;
        onlyTransition = true;
        isPlaying = true;
        currentTransition = transition;
        transition.preview(imageView);
    }

    private void playCurrent() {
        // Nothing happens after a stop, even if a callback still reaches this point.
        if (!isPlaying) return;
        if (position >= elements.size()) {
            // Reset before the listener runs, so a start called from onPreviewStopped begins at
            // the first element.
            position = 0;
            finishPlaying();
            return;
        }
        SlideshowElement element = elements.get(position);
        if (element instanceof ImagePreview) {
            // This stays null until generateSquareBitmap has run for the image.
            previewView.setImageBitmap(((ImagePreview) element).bitmap);
            if (listener != null) listener.onSlideChanged(position);
            handler.postDelayed(nextElement, (long) getImageDuration());
        } else {
            currentTransition = (Transition) element;
            currentTransition.preview(previewView);
        }
    }

    /**
     * Called by Transition.preview when a transition's animation is over. Ignored after a stop.
     */
    void onTransitionPreviewEnded(Transition transition) {
        // A transition that was stopped or replaced no longer matches currentTransition, so its
        // late end is ignored.
        if (!isPlaying || transition != currentTransition) return;
        currentTransition = null;
        if (onlyTransition) {
            finishPlaying();
        } else {
            // Posted rather than called: the base Transition.preview reports its end straight
            // away, so a direct call would recurse through playCurrent for each such transition in
            // a row.
            handler.post(nextElement);
        }
    }

    private void finishPlaying() {
        // Flags are cleared before the listener runs, so the listener may start playback again.
        isPlaying = false;
        onlyTransition = false;
        if (listener != null) listener.onPreviewStopped();
    }

    /**
     * Drops the project: elements, the render lists and the overlay.
     */
    public void clearSlideshow() {
        stop();
        position = 0;
        previewView = null;
        elements.clear();
        elementsCount = 0;
        bitmapsToSave.clear();
        mTransitions.clear();
        overAllImage = null;
    }

    /**
     * Fills filters with the background filters once. GPUImage needs OpenGL ES 2.0; without it
     * no filter background is offered.
     */
    public void initFilters(Context context) {
        // A second call does nothing once filters are filled. Without OpenGL ES 2.0 the list stays
        // empty and a later call checks again.
        if (!filters.isEmpty() || !supportsOpenGLES2(context)) return;
        filters.addAll(new CurveHelper().getFilters());
    }

    private boolean supportsOpenGLES2(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return false;
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means 2.0.
        return configurationInfo != null && configurationInfo.reqGlEsVersion >= 0x20000;
    }
}
