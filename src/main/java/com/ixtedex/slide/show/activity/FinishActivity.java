/*
 * Previews a finished slideshow with its music and lets the user save or share the rendered video,
 * and shows a native ad on the same screen. The static getIntent carries the video path under the
 * "path" key; onCreate turns that path into a content URI through FileProvider, and every share or
 * save tap then passes through onClick, saveVideo and shareViaNetwork to the ShareManager
 * singleton. If no URI exists, saveVideo first asks for storage permission and runs InitTask,
 * which adjusts the slideshow's image duration before sharing or confirming the save. Playback
 * state lives in the Slideshow and MusicController singletons, and the editor activity is reached
 * through Constants, so this screen expects the editor to have filled those in before it opens.
 */
package com.ixtedex.slide.show.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cms.CMSMain;
import com.cms.helpers.CMSHelperFunctions;
import com.cms.models.ads.CMSAd;
import com.cms.models.ads.CMSAdAdmob;
import com.cms.models.ads.CMSAdFacebook;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ixtedex.slide.show.MasterAppCompatActivity;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.UIApplication;
import com.ixtedex.slide.show.customComponents.SquareImageView;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.helpers.MusicController;
import com.ixtedex.slide.show.helpers.share.ShareManager;
import com.ixtedex.slide.show.models.ImagePreview;
import com.ixtedex.slide.show.models.Slideshow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for share results, button clicks and slideshow events, so ShareManager
 * and Slideshow call back into this instance once it registers itself.
 */
public class FinishActivity extends MasterAppCompatActivity implements ShareManager.IShareTaskStatus, View.OnClickListener, Slideshow.ISlideshowListener {

    /**
     * ButterKnife fills these views in onCreate; they stay null until bind runs, so no method that
     * touches them may run before that.
     */
    @BindView(R.id.progressContainer)
    RelativeLayout progressContainer;
    @BindView(R.id.header)
    ImageView header;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.newVideo)
    ImageView newVideo;
    @BindView(R.id.adView)
    RelativeLayout adView;
    @BindView(R.id.imagePreview)
    SquareImageView imagePreview;
    @BindView(R.id.overAllImageView)
    SquareImageView overAllImageView;
    @BindView(R.id.playButtonContainer)
    RelativeLayout playButtonContainer;
    @BindView(R.id.playPauseButton)
    ImageView playPauseButton;
    @BindView(R.id.footer)
    ImageView footer;
    @BindView(R.id.scrollView)
    HorizontalScrollView scrollView;
    @BindView(R.id.instagram)
    ImageView instagram;
    @BindView(R.id.twitter)
    ImageView twitter;
    @BindView(R.id.facebook)
    ImageView facebook;
    @BindView(R.id.messenger)
    ImageView messenger;
    @BindView(R.id.gallery)
    ImageView gallery;
    @BindView(R.id.viber)
    ImageView viber;
    @BindView(R.id.whatsapp)
    ImageView whatsapp;
    @BindView(R.id.shareApp)
    ImageView shareApp;
    @BindView(R.id.nativeAdContainer)
    RelativeLayout nativeAdContainer;

    /**
     * Stops refreshNativeAd from rebuilding the ad while one is already shown; removeNativeAd
     * clears it so the next ad can be placed.
     */
    private boolean nativeAdAdded = false;

    /**
     * Time of the last accepted tap, on the elapsedRealtime clock; it starts at 0 so the first tap
     * is compared with boot time and passes.
     */
    private long mLastClickTime = 0;

    /**
     * Puts the path under the same "path" key that onCreate reads; the no-argument getIntent()
     * used in onCreate is the Activity's own method, not this one.
     */
    public static Intent getIntent(Context context, String videoPath) {
        Intent intent = new Intent(context, FinishActivity.class);
        intent.putExtra("path", videoPath);
        return intent;
    }

    /**
     * Content URI of the rendered video; saveVideo shares directly when it is set and takes the
     * permission path when it is null.
     */
    Uri uriToVideo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        ButterKnife.bind(this);

        if (getIntent() != null) {
            // The authority must match a FileProvider declared for the package, and a path outside
            // that provider's configured folders makes getUriForFile throw; a missing "path" extra
            // makes new File throw NullPointerException.
            uriToVideo = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".provider",
                    new File(getIntent().getStringExtra("path")));
        }

        setOnClickListeners();
        initDrawable();

        // Both bitmaps come from the Slideshow singleton, so the project built in the editor must
        // still be loaded when this screen opens.
        overAllImageView.setImageBitmap(Slideshow.getInstance().overAllImage);
        // The first element is cast to ImagePreview; an empty list or a first element of another
        // type is swallowed, and the preview simply stays blank.
        try {
            imagePreview.setImageBitmap(((ImagePreview) Slideshow.getInstance().elements.get(0)).bitmap);
        } catch (Exception e) {
        }
        setBackButtonId(this.getString(R.string.cms_back));
    }

    public void initDrawable() {
        // The preview starts stopped, so the button shows the play image until
        // onStartAnimationPlayButton swaps it.
        playPauseButton.setImageResource(this.getRes("play_btn"));
    }

    private void setOnClickListeners() {
        // Every button except back goes through onClick and its one-second tap guard; back has its
        // own listener, so it is never debounced.
        playPauseButton.setOnClickListener(this);

        instagram.setOnClickListener(this);
        twitter.setOnClickListener(this);
        facebook.setOnClickListener(this);
        messenger.setOnClickListener(this);
        gallery.setOnClickListener(this);
        viber.setOnClickListener(this);
        whatsapp.setOnClickListener(this);
        shareApp.setOnClickListener(this);

        newVideo.setOnClickListener(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ignore repeated taps within one second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // Whole-video length in milliseconds, as the render writes it and the settings dialog
        // totals it: each image for the image duration, each transition between two images for
        // the transition duration; the elements alternate images and transitions, starting and
        // ending with an image. For example, 12 images at 2500 ms and 11 transitions at 1000 ms
        // give 41000 ms, over the 30 s Twitter limit; only lengths strictly above a limit are
        // rejected.
        int videoDurationInMilis = (int) ((Slideshow.getInstance().elements.size() + 1) / 2 * Slideshow.getInstance().getImageDuration()
                + Slideshow.getInstance().elements.size() / 2 * Slideshow.getInstance().getTransitionDuration());

        switch (v.getId()) {
            // Saving passes no package names, so after any permission step only the saved-video
            // path runs.
            case R.id.gallery:
                saveVideo(false);
                break;
            case R.id.instagram:
                // Each length-limited target compares the computed length with its own cap in ms:
                // 60000 here, 30000 for the next one and 180000 for the two further down.
                if (videoDurationInMilis > 60 * 1000) {
                    Toast.makeText(this, this.getString(R.string.instagram_video_too_long), Toast.LENGTH_SHORT).show();
                } else {
                    saveVideo(true, "com.instagram.android");
                }
                break;
            case R.id.twitter:
                if (videoDurationInMilis > 30 * 1000) {
                    Toast.makeText(this, this.getString(R.string.twitter_video_too_long), Toast.LENGTH_SHORT).show();
                } else {
                    saveVideo(true, "com.twitter.android");
                }
                break;
            // These two targets share without any length check.
            case R.id.messenger:
                saveVideo(true, "com.facebook.orca");
                break;
            case R.id.facebook:
                saveVideo(true, "com.facebook.katana");
                break;
            case R.id.viber:
                if (videoDurationInMilis > 180 * 1000) {
                    Toast.makeText(this, this.getString(R.string.viber_video_too_long), Toast.LENGTH_SHORT).show();
                } else {
                    saveVideo(true, "com.viber.voip");
                }
                break;
            case R.id.whatsapp:
                if (videoDurationInMilis > 180 * 1000) {
                    Toast.makeText(this, this.getString(R.string.whatsapp_video_too_long), Toast.LENGTH_SHORT).show();
                } else {
                    saveVideo(true, "com.whatsapp");
                }
                break;
            case R.id.shareApp:
                // With no package names the varargs array is empty, not null, so shareViaNetwork
                // passes that empty array to the overload that takes names.
                saveVideo(true);
                break;
            case R.id.newVideo:
                // The image views are emptied before the slideshow is cleared, so they no longer
                // display its bitmaps; playback and music stop, the editor activity held in
                // Constants is finished and its reference dropped, and then this screen closes.
                imagePreview.setImageResource(0);
                overAllImageView.setImageResource(0);
                Slideshow.getInstance().stop();
                MusicController.getInstance().pauseMusic();
                if (Constants.getInstance().mEditorActivity != null) {
                    Constants.getInstance().mEditorActivity.finish();
                }
                Constants.getInstance().mEditorActivity = null;
                Slideshow.getInstance().clearSlideshow();
                finish();
                break;
            case R.id.playPauseButton:
                // The toggle follows Slideshow.isPlaying; the music file is set again from
                // Constants.currentMusic before every play, so a track changed elsewhere is picked
                // up.
                if (!Slideshow.getInstance().isPlaying) {
                    Slideshow.getInstance().start(imagePreview);
                    onStartAnimationPlayButton();
                    MusicController.getInstance().setMusicFile(Constants.getInstance().currentMusic);
                    MusicController.getInstance().playSong();
                } else {
                    Slideshow.getInstance().stop();
                    onStopAnimationPlayButton();
                    MusicController.getInstance().pauseMusic();
                }
                break;
        }
    }

    /**
     * Shares only when online: ShareManager is set up with the video URI, a store link built from
     * this package name, and the message and title strings, then sends to the given packages; the
     * outcome returns in onShareTaskFinished.
     */
    private void shareViaNetwork(String... appName) {
        if (UIApplication.isOnline(getApplicationContext())) {
            ShareManager.getInstance().initShareManagerForSharingVideoFromExternalStorage(this, uriToVideo, "https://play.google.com/store/apps/details?id=" + getPackageName(), this.getString(R.string.message), this.getString(R.string.title));
            if (appName == null) {
                ShareManager.getInstance().shareViaSocialNetworks();
            } else {
                ShareManager.getInstance().shareViaSocialNetworks(appName);
            }
        } else {
            Toast.makeText(this, this.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saving never writes anything when the URI exists; it only reports that the video is already
     * saved. The permission branch runs only when onCreate produced no URI.
     */
    private void saveVideo(final boolean forShare, final String... socialNetworks) {
        if (uriToVideo != null) {
            if (forShare) {
                shareViaNetwork(socialNetworks);
            } else {
                Toast.makeText(this, this.getString(R.string.videoAlreadySaved), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Request code 100 identifies this storage request; on denial nothing happens and no
            // message is shown.
            checkPermision(Manifest.permission.WRITE_EXTERNAL_STORAGE, 100, this.getString(R.string.permission_storage), this.getString(R.string.permission_storage_save_settings), new IPermissionInterface() {
                @Override
                public void permissionAllowed() {
                    // Runs on the thread pool executor with null parameters, which doInBackground
                    // never reads.
                    new InitTask(forShare, socialNetworks).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
                }

                @Override
                public void permissionDenied() {

                }
            });
        }
    }

    @Override
    protected void onFirstInit() {
        super.onFirstInit();
        startX = (int) playPauseButton.getX();
        startY = (int) playPauseButton.getY();
    }

    /**
     * Resting position of the play button; each start animation overwrites it with the button's
     * current position, so a stop returns the button to where the last start found it.
     */
    int startX;
    int startY;

    /**
     * Moves the button to the preview's x and to y 0, shrinks it to 60 % over 300 ms, and swaps in
     * the pause image at once rather than when the animation ends.
     */
    public void onStartAnimationPlayButton() {
        startX = (int) playPauseButton.getX();
        startY = (int) playPauseButton.getY();
        ObjectAnimator x = ObjectAnimator.ofFloat(playPauseButton, View.X, imagePreview.getX());
        ObjectAnimator y = ObjectAnimator.ofFloat(playPauseButton, View.Y, 0);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(playPauseButton, View.SCALE_X, 0.6f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(playPauseButton, View.SCALE_Y, 0.6f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(x, y, scaleX, scaleY);
        set.setDuration(300);
        set.start();
        playPauseButton.setImageResource(this.getRes("pause_btn"));
    }

    /**
     * Reverses the start animation back to startX and startY at full scale over 300 ms, and shows
     * the play image again.
     */
    public void onStopAnimationPlayButton() {
        ObjectAnimator x = ObjectAnimator.ofFloat(playPauseButton, View.X, startX);
        ObjectAnimator y = ObjectAnimator.ofFloat(playPauseButton, View.Y, startY);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(playPauseButton, View.SCALE_X, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(playPauseButton, View.SCALE_Y, 1.0f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(x, y, scaleX, scaleY);
        set.setDuration(300);
        set.start();
        playPauseButton.setImageResource(this.getRes("play_btn"));
    }

    @Override
    public void onSlideChanged(int slide) {

    }

    @Override
    public void onPreviewStopped() {
        onStopAnimationPlayButton();
        MusicController.getInstance().pauseMusic();
    }

    /**
     * Keeps only letters and digits, for example "My App-2" becomes "MyApp2"; an empty name gives
     * an empty string and a null name throws NullPointerException.
     */
    public String makeNameForFolderFromAppName(String appName) {
        String folderName = "";
        for (int i = 0; i < appName.length(); i++) {
            if (Character.isLetterOrDigit(appName.charAt(i))) {
                folderName += appName.charAt(i);
            }
        }
        return folderName;
    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {
        super.nativeAvaiableForActionID(actionID);
        refreshNativeAd();
    }

    @Override
    public void nativeDidClick(String actionID) {
        super.nativeDidClick(actionID);
        removeNativeAd();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The ad is removed only when the screen is stopping without finishing and CMSMain asks
        // for removal.
        if (!isFinishing() && CMSMain.shouldRemoveNativeAd()) {
            removeNativeAd();
        }
    }

    @Override
    public void takeoverADdisplayedForActionID(String actionID) {

    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {
        super.takeoverADhiddenForActionID(actionID);
    }

    /**
     * The interstitial is requested after every share attempt, whether it worked or not; only a
     * failure also shows its message.
     */
    @Override
    public void onShareTaskFinished(boolean success, String errorMessage) {
        CMSMain.showInterstitialForActionID(this, this.getString(R.string.cms_finish));
        if (!success) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ShareManager.getInstance().onResume();
        Slideshow.getInstance().setListener(this);
        if (Constants.getInstance().mEditorActivity != null) {
            Constants.getInstance().mEditorActivity.shouldOpenFinishActivity = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        MusicController.getInstance().pauseMusic();
        Slideshow.getInstance().stop();
        onPreviewStopped();
    }

    /**
     * Does nothing unless the native_ad_Finish resource flag is on and no ad is shown. The flag is
     * set only once an ad and an inflater both exist, so a failed attempt can be retried on the
     * next availability.
     */
    private void refreshNativeAd() {
        if (getResources().getBoolean(R.bool.native_ad_Finish)) {
            if (!nativeAdAdded) {
                CMSAd ad = CMSMain.getNativeAdForActionID(this, this.getString(R.string.cms_native));

                if (ad != null) {
                    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    if (inflater != null) {
                        ViewGroup adView;
                        View inflatedLayout;
                        nativeAdAdded = true;

                        nativeAdContainer.setVisibility(View.VISIBLE);
                        // Clears the container first so that at most one ad layout sits in it.
                        nativeAdContainer.removeAllViews();

                        // Inflated without a parent; the wrapper chosen below becomes its parent.
                        inflatedLayout = inflater.inflate(R.layout.native_ad_item_small, null);

                        // The wrapper's type follows the ad's network class, since each network's
                        // ad object is then bound to a view of the matching type; any other ad
                        // gets a plain RelativeLayout.
                        if (ad instanceof CMSAdFacebook) {
                            adView = new NativeAdLayout(this);
                        } else if (ad instanceof CMSAdAdmob) {
                            adView = new UnifiedNativeAdView(this);
                        } else {
                            adView = new RelativeLayout(this);
                        }
                        adView.addView(inflatedLayout);

                        // The lookups go through the wrapper, so native_ad_item_small must contain
                        // all five ids.
                        RelativeLayout mediaContainer = adView.findViewById(R.id.mediaContainer);
                        TextView nativeAd_title = adView.findViewById(R.id.nativeTitle);
                        TextView nativeAd_CTA = adView.findViewById(R.id.nativeCTA);
                        RelativeLayout nativeAd_adLabel = adView.findViewById(R.id.nativeAdLabelContainer);
                        RelativeLayout nativeAd_mustInclude = adView.findViewById(R.id.nativeMustIncludeContainer);

                        // CTA background: a rectangle with optional 5 dp corners (eight values, an
                        // x and y radius for each corner), the fill colour, and an optional 3 dp
                        // stroke, each option set by a resource flag.
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setShape(GradientDrawable.RECTANGLE);

                        if (getResources().getBoolean(R.bool.native_ad_FinishCtaRadius)) {
                            float radius = CMSHelperFunctions.convertDpToPixel(5, this);
                            drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
                        }
                        drawable.setColor(ContextCompat.getColor(this, R.color.native_ad_FinishCtaBgdColor));
                        if (getResources().getBoolean(R.bool.native_ad_FinishCtaStroke)) {
                            drawable.setStroke((int) CMSHelperFunctions.convertDpToPixel(3, this), ContextCompat.getColor(this, R.color.native_ad_FinishCtaStrokeColor));
                        }
                        nativeAd_CTA.setBackground(drawable);
                        nativeAd_CTA.setTextColor(ContextCompat.getColor(this, R.color.native_ad_FinishCtaTextColor));
                        nativeAd_title.setTextColor(ContextCompat.getColor(this, R.color.native_ad_FinishTitleColor));
                        adView.setBackgroundColor(ContextCompat.getColor(this, R.color.native_ad_FinishBgdColor));

                        // Title, CTA and media are the views the ad SDK treats as clickable.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(nativeAd_title);
                        clickableViews.add(nativeAd_CTA);
                        clickableViews.add(mediaContainer);
                        ad.prepareNativeAdView(this, adView, null, mediaContainer, nativeAd_title, nativeAd_CTA, nativeAd_adLabel, nativeAd_mustInclude, clickableViews);
                        nativeAdContainer.addView(adView);
                        // The ad is reported as used only after it has been added to the
                        // container.
                        CMSMain.nativeAdUsed(this, ad.getAdID());
                    }
                }
            }
        }
    }

    private void removeNativeAd() {
        // Resets the guard as well as clearing the views, so refreshNativeAd may place a new ad.
        nativeAdAdded = false;
        nativeAdContainer.removeAllViews();
    }

    /**
     * Holds the save-or-share choice from saveVideo and carries it out once the background step
     * ends; the progress overlay covers the screen meanwhile.
     */
    public class InitTask extends AsyncTask<Boolean, Integer, Boolean> {
        boolean forShare;
        String[] socialNetworks;

        public InitTask(boolean forShare, String[] socialNetworks) {
            this.forShare = forShare;
            this.socialNetworks = socialNetworks;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts, so the overlay is already
            // visible during the work.
            progressContainer.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            progressContainer.setVisibility(View.GONE);
            if (forShare) {
                shareViaNetwork(socialNetworks);
            } else {
                if (!isFinishing()) {
                    new AlertDialog.Builder(FinishActivity.this)
                            .setTitle(FinishActivity.this.getString(R.string.alert_title_success))
                            .setMessage(FinishActivity.this.getString(R.string.video_saved))
                            .setPositiveButton(android.R.string.ok, null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    CMSMain.showInterstitialForActionID(FinishActivity.this, FinishActivity.this.getString(R.string.cms_finish));
                                }
                            })
                            .show();
                }
            }

            MediaScannerConnection.scanFile(FinishActivity.this, new String[]{uriToVideo.getPath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            // Shorten videos that end just at a sharing limit so they stay below it
            int videoDuration = (int) (Slideshow.getInstance().elements.size() * Slideshow.getInstance().getImageDuration());
            if (29000 < videoDuration && videoDuration <= 30000) {
                Slideshow.getInstance().setImageDuration(28900f / Slideshow.getInstance().elements.size());
            }
            if (59000 < videoDuration && videoDuration <= 60000) {
                Slideshow.getInstance().setImageDuration(58900f / Slideshow.getInstance().elements.size());
            }
            if (179000 < videoDuration && videoDuration <= 180000) {
                Slideshow.getInstance().setImageDuration(178900f / Slideshow.getInstance().elements.size());
            }

            return null;
        }
    }
}
