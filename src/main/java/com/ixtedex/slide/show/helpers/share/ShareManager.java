/*
 * Keeps one process-wide share setup: an init method stores the activity, an optional video URI, a
 * link, text and title, and shareViaSocialNetworks builds an ACTION_SEND intent from them. When
 * another app is launched, start marks the share as pending; a later call to onResume, which the
 * host activity has to make, turns that into a success report. The activity is held only weakly,
 * so once it is collected, sharing and reports are silently skipped.
 */
package com.ixtedex.slide.show.helpers.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.lang.ref.WeakReference;

/**
 * Shares a video or a text with ACTION_SEND, either to a given app or through a chooser. The
 * activity passed to init hears the outcome when it implements IShareTaskStatus: a missing app at
 * once, a started share when the activity resumes after it.
 */
public class ShareManager {
    private static ShareManager instance;

    /**
     * Starts empty so get() returns null before the first init instead of failing.
     */
    private WeakReference<Activity> activityReference = new WeakReference<>(null);
    private Uri videoUri;
    private String link;
    private String text;
    private String title;
    private boolean sharePending;

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean success, String errorMessage);
    }

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    private ShareManager() {
    }

    public void initShareManagerForSharingVideoFromExternalStorage(Activity activity, Uri video, String link,
                                                                    String message, String title) {
        init(activity, video, link, message, title);
    }

    public void initShareManagerForSharingText(Activity activity, String link, String text, String title) {
        init(activity, null, link, text, title);
    }

    private void init(Activity activity, Uri video, String link, String text, String title) {
        activityReference = new WeakReference<>(activity);
        this.videoUri = video;
        this.link = link;
        this.text = text;
        this.title = title;
        // A new init drops any share still waiting for onResume, so an old share is never reported
        // to the new activity.
        sharePending = false;
    }

    /**
     * Sends to the first installed app of packages; with none given, lets the user choose.
     */
    public void shareViaSocialNetworks(String... packages) {
        Activity activity = activityReference.get();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (videoUri != null) {
            intent.setType("video/mp4");
            intent.putExtra(Intent.EXTRA_STREAM, videoUri);
            // Lets the receiving app read the content URI without holding a permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        // With a link, EXTRA_TEXT is the text, a line break, then the link: "Look" and a link L
        // give "Look\nL". A null or empty link sends the text alone.
        intent.putExtra(Intent.EXTRA_TEXT, link == null || link.isEmpty() ? text : text + "\n" + link);
        if (title != null && !title.isEmpty()) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }

        if (packages == null || packages.length == 0) {
            // The chooser shows the title as its prompt.
            start(activity, Intent.createChooser(intent, title));
            return;
        }
        // packages is an order of preference: with two names, the second is used only when the
        // first is not installed.
        for (String packageName : packages) {
            if (isInstalled(activity, packageName)) {
                intent.setPackage(packageName);
                start(activity, intent);
                return;
            }
        }
        // Only the first package is named in the error, even when several were tried.
        report(activity, false, packages[0] + " is not installed");
    }

    /**
     * Reports a share started earlier as finished, once the user is back.
     */
    public void onResume() {
        Activity activity = activityReference.get();
        if (sharePending && activity != null) {
            sharePending = false;
            report(activity, true, null);
        }
    }

    private void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            // Set only after startActivity returns; an ActivityNotFoundException reports failure
            // instead and leaves nothing pending.
            sharePending = true;
        } catch (ActivityNotFoundException e) {
            report(activity, false, e.getMessage());
        }
    }

    private static boolean isInstalled(Activity activity, String packageName) {
        try {
            // Flags 0 asks for no extra details; the lookup matters only for whether it throws
            // NameNotFoundException.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void report(Activity activity, boolean success, String errorMessage) {
        // Activities that do not implement the interface get no outcome at all.
        if (activity instanceof IShareTaskStatus) {
            ((IShareTaskStatus) activity).onShareTaskFinished(success, errorMessage);
        }
    }
}
