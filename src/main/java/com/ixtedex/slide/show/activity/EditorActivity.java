/*
 * Runs the slideshow editor. It edits the shared Slideshow singleton, whose element list
 * alternates ImagePreview and Transition entries; the footer list shows that list and the preview
 * view plays it with music. Dialogs and child activities change images, stickers, text, frames,
 * filters, music and settings, and most of them pause playback while open and resume it on
 * dismiss. The done button registers the render receiver, builds a 1024x1024 overlay from the
 * frame, sticker area and watermark, draws it onto a copy of every image and hands those bitmaps
 * and the transitions to a render service. Progress and done broadcasts then drive RenderHelper
 * and open FinishActivity, either at once or at the next onResume. onFirstInit must create the
 * preview view and fill the element list before any play, preview refresh or delete call, because
 * those read both.
 */
package com.ixtedex.slide.show.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cms.CMSMain;
import com.cms.helpers.CMSHelperFunctions;
import com.cms.models.ads.CMSAd;
import com.cms.models.ads.CMSAdAdmob;
import com.cms.models.ads.CMSAdFacebook;
import com.example.petarljubic.keyboardcontroller.KeyboardController;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ixtedex.slide.show.MasterActivity;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.UIApplication;
import com.ixtedex.slide.show.adapters.FramesAdapter;
import com.ixtedex.slide.show.adapters.SlideshowAdapter;
import com.ixtedex.slide.show.adapters.StickersAdapter;
import com.ixtedex.slide.show.adapters.TransitionsAdapter;
import com.ixtedex.slide.show.customComponents.RenderHelper;
import com.ixtedex.slide.show.customComponents.SquareImageView;
import com.ixtedex.slide.show.customComponents.SquareImageViewMinValue;
import com.ixtedex.slide.show.customComponents.SquareRelativeLayout;
import com.ixtedex.slide.show.customComponents.SquareRelativeLayoutHeight;
import com.ixtedex.slide.show.customComponents.StickerTextArea;
import com.ixtedex.slide.show.customComponents.WrapContentLinearLayoutManager;
import com.ixtedex.slide.show.dialogs.CropDialog;
import com.ixtedex.slide.show.dialogs.CropImageDialog;
import com.ixtedex.slide.show.dialogs.DeleteDialog;
import com.ixtedex.slide.show.dialogs.FilterDialog;
import com.ixtedex.slide.show.dialogs.FrameDialog;
import com.ixtedex.slide.show.dialogs.MusicDialog;
import com.ixtedex.slide.show.dialogs.SettingsDialog;
import com.ixtedex.slide.show.dialogs.StickersDialog;
import com.ixtedex.slide.show.dialogs.WarningDialog;
import com.ixtedex.slide.show.helpers.AsyncHelper;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.helpers.DragAndDrop.SimpleItemTouchHelperCallback;
import com.ixtedex.slide.show.helpers.ExifUtil;
import com.ixtedex.slide.show.helpers.IOnAsyncTaskListener;
import com.ixtedex.slide.show.helpers.ImageHelper;
import com.ixtedex.slide.show.helpers.MusicController;
import com.ixtedex.slide.show.helpers.ResourcesHelper;
import com.ixtedex.slide.show.models.ImagePreview;
import com.ixtedex.slide.show.models.Slideshow;
import com.ixtedex.slide.show.models.SlideshowElement;
import com.ixtedex.slide.show.models.Transition;
import com.ixtedex.slide.show.models.music.CroppedMusic;
import com.ixtedex.slide.show.models.transitions.BookOpenBottomToTopTransition;
import com.ixtedex.slide.show.models.transitions.BookOpenLeftToRightTransition;
import com.ixtedex.slide.show.models.transitions.BookOpenRightToLeftTransition;
import com.ixtedex.slide.show.models.transitions.BookOpenTopToBottomTransition;
import com.ixtedex.slide.show.models.transitions.BottomToTopTransition;
import com.ixtedex.slide.show.models.transitions.CircleTransition;
import com.ixtedex.slide.show.models.transitions.DiamondTransition;
import com.ixtedex.slide.show.models.transitions.DoubleBottomToTopTransition;
import com.ixtedex.slide.show.models.transitions.DoubleLeftToRightTransition;
import com.ixtedex.slide.show.models.transitions.DoubleRightToLeftTransition;
import com.ixtedex.slide.show.models.transitions.DoubleTopToBottomTransition;
import com.ixtedex.slide.show.models.transitions.FadeInTransition;
import com.ixtedex.slide.show.models.transitions.HeartTransition;
import com.ixtedex.slide.show.models.transitions.HexagonTransition;
import com.ixtedex.slide.show.models.transitions.HorizontalGridTransition;
import com.ixtedex.slide.show.models.transitions.LeftToRightTransition;
import com.ixtedex.slide.show.models.transitions.RightToLeftTransition;
import com.ixtedex.slide.show.models.transitions.ScaleOffTransition;
import com.ixtedex.slide.show.models.transitions.ScaleOnTransition;
import com.ixtedex.slide.show.models.transitions.SkipTransition;
import com.ixtedex.slide.show.models.transitions.SquareTransition;
import com.ixtedex.slide.show.models.transitions.StarTransition;
import com.ixtedex.slide.show.models.transitions.SunTransition;
import com.ixtedex.slide.show.models.transitions.TopToBottomTransition;
import com.ixtedex.slide.show.models.transitions.TriangleTransition;
import com.ixtedex.slide.show.models.transitions.VerticalGridTransition;
import com.ixtedex.slide.show.services.RenderService;
import com.ixtedex.slide.show.services.RenderServiceOld;
import com.nononsenseapps.filepicker.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Once onResume registers this activity as the Slideshow listener, the slideshow calls
 * onPreviewStopped and onSlideChanged on it. The sticker and frame adapters report picks through
 * onStickerClick and onFrameClick.
 */
public class EditorActivity extends MasterActivity implements Slideshow.ISlideshowListener, StickersAdapter.IOnStickerClickListener, FramesAdapter.IOnFramesClickListener {

    @BindView(R.id.frame)
    SquareImageView frame;
    @BindView(R.id.playButtonContainer)
    SquareRelativeLayout playButtonContainer;
    @BindView(R.id.footerList)
    RecyclerView footerList;
    @BindView(R.id.header)
    ImageView header;
    /**
     * Its Y coordinate is the reference for the transition panel: the panel counts as closed when
     * transitionsContainer sits at the same Y, and opening places the panel just above it.
     */
    @BindView(R.id.footer)
    public ImageView footer;
    @BindView(R.id.applyToAll)
    ImageView applyToAll;
    @BindView(R.id.playPauseButton)
    ImageView playPauseButton;
    @BindView(R.id.random)
    ImageView random;
    @BindView(R.id.empty)
    ImageView empty;
    @BindView(R.id.edit)
    ImageView edit;
    @BindView(R.id.delete)
    ImageView delete;
    @BindView(R.id.done)
    ImageView done;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.preview)
    SquareRelativeLayoutHeight preview;
    @BindView(R.id.addSticker)
    ImageView addSticker;
    /**
     * Tapping this view hides the transition panel, and showTransitions compares its Y with the
     * footer's to decide whether to open or toggle the panel.
     */
    @BindView(R.id.transitionsContainer)
    ImageView transitionsContainer;
    @BindView(R.id.background)
    ImageView background;
    @BindView(R.id.transitionsList)
    RecyclerView transitionsList;
    @BindView(R.id.music)
    ImageView music;
    @BindView(R.id.settings)
    ImageView settings;
    @BindView(R.id.editContainer)
    View editContainer;
    /**
     * Holds the sticker and text bitmaps placed over the preview. Text and stickers share one cap
     * of 6 items, and the whole area is drawn into the render overlay.
     */
    @BindView(R.id.stickerTextArea)
    StickerTextArea stickerTextArea;
    @BindView(R.id.addText)
    ImageView addText;
    @BindView(R.id.crop)
    ImageView crop;
    @BindView(R.id.addFilters)
    ImageView addFilters;
    @BindView(R.id.watermark)
    ImageView watermark;
    @BindView(R.id.shop)
    ImageView shop;
    @BindView(R.id.addFrame)
    ImageView addFrame;
    @BindView(R.id.progressContainer)
    RelativeLayout progressContainer;
    @BindView(R.id.adView)
    RelativeLayout adView;

    /**
     * Built anew by each setTransitionAdapter call, so it stays null until a transition is first
     * opened; applyToAll and random check for null for that reason.
     */
    TransitionsAdapter mTransitionsAdapter;
    /**
     * Created in onFirstInit's onFinish, after the element list has been filled.
     */
    SlideshowAdapter mSlideshowAdapter;
    SettingsDialog settingsDialog;
    MusicDialog musicDialog;
    CropDialog cropDialog;

    /**
     * Element index of the transition last opened in the panel. showTransitions uses it to close
     * the panel on a second tap of the same slot, and random uses it to move the highlighted
     * choice. Its initial 0 points at the first image, so it matches no transition until one has
     * been opened.
     */
    int lastClickedPosition;

    StickersDialog stickersDialog;
    CropImageDialog cropImageDialog;

    FilterDialog filterDialog;
    FrameDialog frameDialog;
    DeleteDialog deleteDialog;

    IntentFilter filter;
    /**
     * Output path from the last ACTION_DONE broadcast, kept so that onResume can still open
     * FinishActivity when the render finished while the activity was in the background.
     */
    String path;

    public static final int STICKER = 0;
    public static final int IMAGE = 1;

    /**
     * Static, so it is shared by every instance. It decides whether delete removes the last
     * sticker or the selected image, and showDeleteDialog returns it to IMAGE once the sticker
     * area is empty.
     */
    public static int LAST_SELECTED = IMAGE;

    /**
     * Attached to footerList in onFirstInit so thumbnails can be dragged through
     * SimpleItemTouchHelperCallback.
     */
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Returns null while the view has no size yet, that is a width or height of 0. Calling layout
     * at the view's own size before draw makes it render at its current bounds. ARGB_8888 keeps
     * alpha, so transparent parts of the frame and sticker layers stay transparent in the overlay.
     */
    public Bitmap loadBitmapFromView(View v) {
        Bitmap b = null;
        int w = v.getWidth();
        int h = v.getHeight();
        if (w > 0 && h > 0) {
            b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.layout(0, 0, v.getWidth(), v.getHeight());
            v.draw(c);
        }
        return b;
    }

    /**
     * Created and added to the preview container in onFirstInit's onStart. It is the target that
     * Slideshow.start, playOnlyTransition and refreshPreview draw into.
     */
    private SquareImageViewMinValue imagePreview;
    /**
     * Resting position of the play button, read in onFirstInit before the first play moves it.
     * onStopAnimationPlayButton animates the button back here, so both values are 0 until that
     * capture.
     */
    int startX, startY;
    /**
     * Non-null from the moment a render starts until the user cancels it. Together with
     * renderInProgress it decides whether back asks for confirmation.
     */
    RenderHelper mRenderHelper;
    /**
     * Set when ACTION_DONE arrives while the activity is not resumed; onResume reads it, clears it
     * and opens FinishActivity with the stored path.
     */
    public boolean shouldOpenFinishActivity = false;
    public boolean renderInProgress = false;
    /**
     * True only between onResume and onPause, so the done broadcast can tell whether starting
     * FinishActivity right away is possible.
     */
    boolean isActivityActive = false;


    /**
     * Registered on each done click both as a non-exported context receiver and with
     * LocalBroadcastManager, so it handles the render actions from either channel. onDestroy and
     * the render-cancel path unregister it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    // Clears the render flag, lets the helper show completion and stores the
                    // output path. It then either cancels all notifications and opens
                    // FinishActivity, or defers that to onResume.
                    case RenderService.ACTION_DONE:
                        renderInProgress = false;
                        Log.i("ACTION", "com.slideshow.creator.ACTION_DONE");
                        if (mRenderHelper != null)
                            mRenderHelper.updateFinished();
                        path = intent.getStringExtra("path");
                        Constants.getInstance().mEditorActivity = EditorActivity.this;
                        if (isActivityActive) {
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            if (notificationManager != null)
                                notificationManager.cancelAll();
                            startActivity(FinishActivity.getIntent(EditorActivity.this, path));
                        } else {
                            shouldOpenFinishActivity = true;
                        }
                        break;
                    case RenderService.ACTION_PROGRESS:
                        if (mRenderHelper != null)
                            mRenderHelper.updateProgress(intent.getIntExtra("progress", -1));
                        Log.i("ACTION", "" + intent.getIntExtra("progress", -1));
                        break;
                    // An error broadcast is only logged; renderInProgress and the helper keep
                    // their state.
                    case RenderService.ACTION_ERROR:
                        Log.i("ACTION", "" + intent.getIntExtra("progress", -1));
                        break;
                }
            }
        }
    };

    /**
     * One listener for the toolbar buttons, dispatched on view id; setOnClickListeners attaches
     * it.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Replaces every Transition slot with a new instance of the type highlighted in
                // the panel, each set to the current global transition duration. For example, with
                // [I,T,I,T,I] and highlight 4, both T slots become separate FadeInTransition
                // objects.
                case R.id.applyToAll:
                    if (mTransitionsAdapter != null) {
                        for (int i = 0; i < Slideshow.getInstance().elements.size(); i++) {
                            if (Slideshow.getInstance().elements.get(i) instanceof Transition) {
                                // getTransition builds a new object on each call, so the slots
                                // never share one transition instance and its state.
                                Transition transition = getTransition(mTransitionsAdapter.currentPosition);
                                transition.duration = Slideshow.getInstance().getTransitionDuration();
                                Slideshow.getInstance().elements.set(i, transition);
                            }
                        }
                        mSlideshowAdapter.notifyDataSetChanged();
                        mTransitionsAdapter.notifyDataSetChanged();
                        transitionsList.invalidate();
                    }
                    break;
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.edit:
                    if (editContainer.getVisibility() == View.VISIBLE) {
                        editContainer.setVisibility(View.GONE);
                    } else {
                        editContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.delete:
                    // Deletes either the most recent sticker or the selected image, depending on
                    // LAST_SELECTED.
                    switch (LAST_SELECTED) {
                        case STICKER:
                            if (stickerTextArea.getLastImage() != null)
                                showDeleteDialog(stickerTextArea.getLastImage().bitmap);
                            break;
                        case IMAGE:
                            pauseVideo();
                            // A list of one element holds the only image left. That image is never
                            // deleted; the toast is shown instead.
                            if (Slideshow.getInstance().elements.size() > 1) {
                                // Only an ImagePreview selection opens the dialog; when a
                                // transition is selected nothing happens.
                                if (Slideshow.getInstance().elements.get(SlideshowAdapter.currentSelected) instanceof ImagePreview) {
                                    showDeleteDialog(((ImagePreview) Slideshow.getInstance().elements.get(SlideshowAdapter.currentSelected)).bitmap);
                                    if (!Slideshow.getInstance().isPlaying)
                                        refreshPreview(SlideshowAdapter.currentSelected);
                                }
                            } else {
                                Toast.makeText(EditorActivity.this, getString(R.string.no_images_editor), Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                    break;
                case R.id.done:
                    // The receiver is registered before the render service is started, so no
                    // progress or done broadcast arrives unheard.
                    filter = new IntentFilter();
                    filter.addAction(RenderService.ACTION_PROGRESS);
                    filter.addAction(RenderService.ACTION_DONE);
                    filter.addAction(RenderService.ACTION_ERROR);
                    ContextCompat.registerReceiver(EditorActivity.this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                    LocalBroadcastManager.getInstance(EditorActivity.this).registerReceiver(receiver, filter);

                    // All render preparation runs only after storage permission is granted; on
                    // denial nothing further happens.
                    checkPermision(Manifest.permission.WRITE_EXTERNAL_STORAGE, 100, getString(R.string.permission_storage), getString(R.string.permission_storage_save_settings), new IPermissionInterface() {
                        @Override
                        public void permissionAllowed() {
                            new AsyncHelper(new IOnAsyncTaskListener() {
                                @Override
                                public void onStart() {
                                    // overAllImage has to exist before the loop in inProgress
                                    // draws it onto each image, so it is built here first.
                                    progressContainer.setVisibility(View.VISIBLE);
                                    createOverAllImage();
                                }

                                @Override
                                public void inProgress() {
                                    // Removes the folder named after the application in external
                                    // storage, with all its contents, so no files from an earlier
                                    // render remain.
                                    DeleteRecursive(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + UIApplication.getApplicationName(getApplicationContext()) + File.separator));
                                    Slideshow.getInstance().bitmapsToSave.clear();
                                    Slideshow.getInstance().mTransitions.clear();
                                    // Splits the element list in order: each image becomes a
                                    // composited bitmap in bitmapsToSave and each transition goes
                                    // into mTransitions. copy(..., true) makes a mutable copy,
                                    // which Canvas needs, and leaves the editor's own bitmap
                                    // without the overlay.
                                    for (SlideshowElement element : Slideshow.getInstance().elements) {
                                        if (element instanceof ImagePreview) {
                                            Slideshow.getInstance().bitmapsToSave.add(concatenateOverAllBitmapToSlideshowImage(((ImagePreview) element).bitmap.copy(((ImagePreview) element).bitmap.getConfig(), true)));
                                        } else {
                                            Slideshow.getInstance().mTransitions.add((Transition) element);
                                        }
                                    }
                                    // When the hasLastSlide resource is true, a closing slide
                                    // decoded from the last_frame drawable gets the same overlay
                                    // and is appended after all images.
                                    if (getResources().getBoolean(R.bool.hasLastSlide)) {
                                        Bitmap bitmap = (BitmapFactory.decodeResource(getResources(), ResourcesHelper.getRes("last_frame", getApplicationContext())));
                                        Slideshow.getInstance().bitmapsToSave.add(concatenateOverAllBitmapToSlideshowImage(bitmap.copy(bitmap.getConfig(), true)));
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    progressContainer.setVisibility(View.GONE);
                                    // RenderHelper wraps the renderHelper view and shows the
                                    // progress and completion that the receiver passes on.
                                    mRenderHelper = new RenderHelper(findViewById(R.id.renderHelper));
                                    renderInProgress = true;
                                    // API 26 and above use RenderService.startService; older
                                    // releases start RenderServiceOld as a plain service.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        RenderService.startService(EditorActivity.this);
                                    } else {
                                        startService(RenderServiceOld.getIntent(EditorActivity.this));
                                    }
                                    showNative();
                                }
                            });
                        }

                        @Override
                        public void permissionDenied() {

                        }
                    });
                    break;
                // Gives each transition slot its own random type from 0 to 25, which is the full
                // range getTransition maps. If the slot currently open in the panel is changed,
                // the panel's highlight moves to the new type.
                case R.id.random:
                    if (mTransitionsAdapter != null) {
                        for (int i = 0; i < Slideshow.getInstance().elements.size(); i++) {
                            if (Slideshow.getInstance().elements.get(i) instanceof Transition) {
                                int position = new Random().nextInt(26);
                                Transition transition = getTransition(position);
                                transition.duration = Slideshow.getInstance().getTransitionDuration();
                                Slideshow.getInstance().elements.set(i, transition);
                                if (lastClickedPosition == i)
                                    mTransitionsAdapter.currentPosition = position;
                            }
                        }
                        mSlideshowAdapter.notifyDataSetChanged();
                        mTransitionsAdapter.notifyDataSetChanged();
                        transitionsList.invalidate();
                    }
                    break;
                case R.id.playPauseButton:
                    if (!Slideshow.getInstance().isPlaying)
                        playVideo();
                    else
                        pauseVideo();
                    break;
                // Playback pauses while the music dialog is open and restarts on dismiss, so a
                // newly chosen track is picked up by playVideo.
                case R.id.music:
                    musicDialog = new MusicDialog(EditorActivity.this);
                    musicDialog.show();
                    musicDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            playVideo();
                        }
                    });
                    if (musicDialog.getWindow() != null) {
                        musicDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        musicDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    pauseVideo();
                    break;
                case R.id.settings:
                    // Both windows are made full screen; for settings the layout is set before
                    // show, for music after show.
                    settingsDialog = new SettingsDialog(EditorActivity.this);
                    if (settingsDialog.getWindow() != null) {
                        settingsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        settingsDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    settingsDialog.show();
                    settingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            playVideo();
                        }
                    });

                    pauseVideo();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * ButterKnife routes clicks on the five edit-panel buttons here.
     */
    @OnClick({R.id.crop, R.id.addFilters, R.id.addText, R.id.addSticker, R.id.addFrame})
    public void onItemFromEditClickListener(View view) {
        switch (view.getId()) {
            case R.id.addText:
                // Request code 28 is matched in onActivityResult, where the typed text is added as
                // an image in the sticker area.
                if (stickerTextArea.getNumOfImages() < 6)
                    startActivityForResult(KeyboardActivity.getIntent(EditorActivity.this), 28);
                else
                    Toast.makeText(EditorActivity.this, getString(R.string.max_stickers), Toast.LENGTH_SHORT).show();
                break;
            case R.id.crop:
                // currentSelected has to point at an ImagePreview, because the element is cast to
                // one before the crop dialog opens.
                ImagePreview imagePreview = ((ImagePreview) Slideshow.getInstance().elements.get(SlideshowAdapter.currentSelected));
                cropImageDialog = new CropImageDialog(EditorActivity.this, imagePreview);
                if (cropImageDialog.getWindow() != null) {
                    cropImageDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    cropImageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                cropImageDialog.show();
                cropImageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // After cropping, the preview and the footer thumbnails are redrawn and
                        // playback resumes.
                        refreshPreview(SlideshowAdapter.currentSelected);
                        mSlideshowAdapter.notifyDataSetChanged();
                        playVideo();
                    }
                });
                pauseVideo();
                break;
            case R.id.addFilters:
                // The filter works on nativeBitmap, the decoded and rotated image; when that is
                // null the button does nothing.
                final Bitmap bitmap = ((ImagePreview) Slideshow.getInstance().elements.get(SlideshowAdapter.currentSelected)).nativeBitmap;
                if (bitmap != null) {
                    // Filter previews use a 20% copy, with sizes truncated by the int cast; for
                    // example a 301x300 image gives 60x60.
                    Bitmap filter_bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.2f), (int) (bitmap.getHeight() * 0.2f), true);
                    filterDialog = new FilterDialog(EditorActivity.this, filter_bitmap);
                    if (filterDialog.getWindow() != null) {
                        filterDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        filterDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    filterDialog.show();
                    filterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // selectedFilter is null when the filter dialog closes without a
                            // choice, and then no warning dialog is shown.
                            if (((FilterDialog) dialog).selectedFilter != null) {
                                final GPUImageFilter finalFilter = ((FilterDialog) dialog).selectedFilter;
                                WarningDialog warningDialog = new WarningDialog(EditorActivity.this, WarningDialog.FILTER);
                                if (warningDialog.getWindow() != null) {
                                    warningDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    warningDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                }
                                warningDialog.show();
                                warningDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        final WarningDialog warningDialog = (WarningDialog) dialog;
                                        // VIDEO: apply the filter to every image, PHOTO: only to the selected one
                                        switch (warningDialog.myType) {
                                            case WarningDialog.VIDEO:
                                                new AsyncHelper(new IOnAsyncTaskListener() {
                                                    @Override
                                                    public void onStart() {
                                                        progressContainer.setVisibility(View.VISIBLE);
                                                    }

                                                    @Override
                                                    public void inProgress() {
                                                        for (int i = 0; i < Slideshow.getInstance().elements.size(); i++) {
                                                            if (Slideshow.getInstance().elements.get(i) instanceof ImagePreview) {
                                                                // Each image gets its own GPUImage carrying the same
                                                                // filter. generateSquareBitmap then rebuilds the
                                                                // displayed square from getBitmapWithFilterApplied.
                                                                GPUImage gpuImage = new GPUImage(EditorActivity.this);
                                                                gpuImage.setFilter(finalFilter);
                                                                ImagePreview imagePreview = ((ImagePreview) Slideshow.getInstance().elements.get(i));
                                                                imagePreview.gpuImage = gpuImage;
                                                                imagePreview.generateSquareBitmap(imagePreview.getBitmapWithFilterApplied(), getApplicationContext());
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        refreshPreview(SlideshowAdapter.currentSelected);
                                                        progressContainer.setVisibility(View.GONE);
                                                        mSlideshowAdapter.notifyDataSetChanged();
                                                    }
                                                });
                                                break;
                                            case WarningDialog.PHOTO:
                                                new AsyncHelper(new IOnAsyncTaskListener() {
                                                    @Override
                                                    public void onStart() {
                                                        progressContainer.setVisibility(View.VISIBLE);
                                                    }

                                                    @Override
                                                    public void inProgress() {
                                                        GPUImage gpuImage = new GPUImage(EditorActivity.this);
                                                        gpuImage.setFilter(finalFilter);
                                                        ImagePreview imagePreview = ((ImagePreview) Slideshow.getInstance().elements.get(SlideshowAdapter.currentSelected));
                                                        imagePreview.gpuImage = gpuImage;
                                                        imagePreview.generateSquareBitmap(imagePreview.getBitmapWithFilterApplied(), getApplicationContext());
                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        progressContainer.setVisibility(View.GONE);
                                                        refreshPreview(SlideshowAdapter.currentSelected);
                                                        mSlideshowAdapter.notifyDataSetChanged();
                                                    }
                                                });
                                                break;
                                        }
                                    }
                                });
                            }
                        }
                    });
                    pauseVideo();
                }
                break;
            case R.id.addSticker:
                // The chosen sticker is added by onStickerClick, which also dismisses this dialog.
                if (stickerTextArea.getNumOfImages() < 6) {
                    stickersDialog = new StickersDialog(EditorActivity.this);
                    if (stickersDialog.getWindow() != null) {
                        stickersDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        stickersDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    stickersDialog.show();
                    stickersDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            playVideo();
                        }
                    });
                    pauseVideo();
                } else {
                    Toast.makeText(EditorActivity.this, getString(R.string.max_stickers), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.addFrame:
                // The chosen frame is applied by onFrameClick, which also dismisses this dialog.
                frameDialog = new FrameDialog(EditorActivity.this);
                if (frameDialog.getWindow() != null) {
                    frameDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    frameDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                frameDialog.show();
                frameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        playVideo();
                    }
                });
                pauseVideo();
                break;
        }
    }

    /**
     * bind must run before setOnClickListeners, because that method attaches listeners to the
     * bound views. Both lists scroll horizontally.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        ButterKnife.bind(this);
        setOnClickListeners();

        transitionsList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));
        footerList.setLayoutManager(new WrapContentLinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));

        initDrawable();

        // The watermark view is hidden unless the hasWatermark resource is true; otherwise it
        // shows the watermark drawable resolved by name.
        if (!getResources().getBoolean(R.bool.hasWatermark)) {
            watermark.setVisibility(View.GONE);
        } else {
            watermark.setImageResource(getRes("watermark"));
        }
    }

    /**
     * Resolves the play icon by resource name through getRes, so the icon can differ between
     * builds that use different drawables.
     */
    public void initDrawable() {
        playPauseButton.setImageResource(getRes("play_btn"));
    }

    /**
     * Maps a panel position from 0 to 25 to a new transition object; any other value falls back to
     * FadeInTransition, the same as 4. The panel's click position and random's nextInt(26) both
     * feed this switch, so those positions and these cases have to stay in the same order. Case
     * labels are matched by value, so 24 and 25 appearing before 20 makes no difference.
     */
    private Transition getTransition(int position) {
        switch (position) {
            case 0:
                return new CircleTransition();
            case 1:
                return new DiamondTransition();
            case 2:
                return new TopToBottomTransition();
            case 3:
                return new DoubleTopToBottomTransition();
            case 4:
                return new FadeInTransition();
            case 5:
                return new HeartTransition();
            case 6:
                return new HexagonTransition();
            case 7:
                return new RightToLeftTransition();
            case 8:
                return new DoubleRightToLeftTransition();
            case 9:
                return new LeftToRightTransition();
            case 10:
                return new DoubleLeftToRightTransition();
            case 11:
                return new SkipTransition();
            case 12:
                return new SquareTransition();
            case 13:
                return new StarTransition();
            case 14:
                return new SunTransition();
            case 15:
                return new TriangleTransition();
            case 16:
                return new BottomToTopTransition();
            case 17:
                return new DoubleBottomToTopTransition();
            case 18:
                return new ScaleOffTransition();
            case 19:
                return new ScaleOnTransition();
            case 24:
                return new VerticalGridTransition();
            case 25:
                return new HorizontalGridTransition();
            case 20:
                return new BookOpenBottomToTopTransition();
            case 21:
                return new BookOpenLeftToRightTransition();
            case 22:
                return new BookOpenRightToLeftTransition();
            case 23:
                return new BookOpenTopToBottomTransition();
            default:
                return new FadeInTransition();
        }
    }

    private void setOnClickListeners() {
        // An empty listener makes the progress overlay clickable, so it takes the taps meant for
        // the controls beneath it while work is running.
        progressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        back.setOnClickListener(mOnClickListener);
        settings.setOnClickListener(mOnClickListener);
        music.setOnClickListener(mOnClickListener);
        playPauseButton.setOnClickListener(mOnClickListener);
        applyToAll.setOnClickListener(mOnClickListener);
        random.setOnClickListener(mOnClickListener);
        edit.setOnClickListener(mOnClickListener);
        delete.setOnClickListener(mOnClickListener);
        done.setOnClickListener(mOnClickListener);
        transitionsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTransition();
            }
        });
    }

    /**
     * Stacks the layers in draw order: frame, then stickers and text, then the watermark on top.
     * Each view bitmap is stretched over the whole 1024x1024 square, because the source rect is
     * null and the destination rect covers the full canvas.
     */
    private void createOverAllImage() {
        Slideshow.getInstance().overAllImage = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(Slideshow.getInstance().overAllImage);
        canvas.drawBitmap(loadBitmapFromView(frame), null, new RectF(0, 0, 1024, 1024), null);
        canvas.drawBitmap(loadBitmapFromView(stickerTextArea), null, new RectF(0, 0, 1024, 1024), null);
        UIApplication.drawWatermark(canvas);
    }

    /**
     * Draws the overlay directly onto the given bitmap and returns that same object, so the caller
     * must pass a mutable bitmap.
     */
    private Bitmap concatenateOverAllBitmapToSlideshowImage(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(Slideshow.getInstance().overAllImage, null, new RectF(0, 0, 1024, 1024), null);
        return bitmap;
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. listFiles returns
     * null if the directory cannot be read; its children are then left as they are.
     */
    void DeleteRecursive(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (fileOrDirectory.isDirectory() && children != null) {
            for (File child : children)
                DeleteRecursive(child);
        }

        fileOrDirectory.delete();

    }

    /**
     * Music is set from Constants.currentMusic on every start, so a track picked in the music
     * dialog plays once the dialog is dismissed.
     */
    private void playVideo() {
        Slideshow.getInstance().start(imagePreview);
        onStartAnimationPlayButton();
        MusicController.getInstance().setMusicFile(Constants.getInstance().currentMusic);
        MusicController.getInstance().playSong();
    }

    /**
     * Stops the slideshow, returns the button to its play state and pauses the music.
     */
    private void pauseVideo() {
        Slideshow.getInstance().stop();
        onStopAnimationPlayButton();
        MusicController.getInstance().pauseMusic();
    }

    /**
     * Playback is paused while the dialog is open. On dismiss nothing changes unless isDeleted is
     * set, and LAST_SELECTED is read again at that moment.
     */
    private void showDeleteDialog(final Bitmap bitmap) {
        deleteDialog = new DeleteDialog(EditorActivity.this, bitmap);
        if (deleteDialog.getWindow() != null) {
            deleteDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            deleteDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        deleteDialog.show();
        deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                boolean isDeleted = ((DeleteDialog) dialog).isDeleted;
                if (isDeleted) {
                    switch (LAST_SELECTED) {
                        case STICKER:
                            if (stickerTextArea.getLastImage() != null) {
                                // removeLastImage removes the most recently added sticker or text
                                // item.
                                stickerTextArea.removeLastImage();
                                stickerTextArea.invalidate();
                            }

                            // Once the area is empty, later deletes target images again.
                            if (stickerTextArea.getNumOfImages() <= 0)
                                LAST_SELECTED = IMAGE;
                            break;
                        case IMAGE:
                            // The element is recycled before removal so its bitmaps are freed.
                            Slideshow.getInstance().elements.get(SlideshowAdapter.currentSelected).recycle();
                            Slideshow.getInstance().elements.remove(SlideshowAdapter.currentSelected);

                            // Also removes the transition next to the deleted image so the list
                            // keeps alternating. For example, with [I0,T1,I2,T3,I4] and index 2,
                            // removing I2 leaves T1 at index 1, which is then removed, giving
                            // [I0,T3,I4]. At index 0 the branch below removes the transition that
                            // moved into slot 0 instead.
                            if (SlideshowAdapter.currentSelected - 1 > 0) {
                                if (Slideshow.getInstance().elements.get(SlideshowAdapter.currentSelected - 1) instanceof Transition)
                                    Slideshow.getInstance().elements.remove(SlideshowAdapter.currentSelected - 1);
                            } else {
                                if (SlideshowAdapter.currentSelected < Slideshow.getInstance().elements.size()) {
                                    if (Slideshow.getInstance().elements.get(SlideshowAdapter.currentSelected) instanceof Transition)
                                        Slideshow.getInstance().elements.remove(SlideshowAdapter.currentSelected);
                                }
                            }
                            // Keeps the selection inside the shorter list. For example, deleting
                            // I4 from [I0,T1,I2,T3,I4] also removes T3, leaving 3 elements, so
                            // index 4 becomes 2. An empty list gives 0.
                            if (SlideshowAdapter.currentSelected >= Slideshow.getInstance().elements.size()) {
                                SlideshowAdapter.currentSelected = Slideshow.getInstance().elements.size() - 1;
                                if (SlideshowAdapter.currentSelected < 0)
                                    SlideshowAdapter.currentSelected = 0;
                            }

                            refreshPreview(SlideshowAdapter.currentSelected);
                            mSlideshowAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            }
        });
        pauseVideo();
    }

    /**
     * Request code 29 is matched in onActivityResult, which appends the chosen images.
     */
    public void addNewImage() {
        startActivityForResult(ChoosePhotoActivity.getActivityIntent(EditorActivity.this), 29);
        closeTransitionsList();
    }

    /**
     * index has to point at an ImagePreview. A transition index, an index out of range or a
     * missing preview view throws, and the empty catch leaves the current preview as it is.
     */
    private void refreshPreview(int index) {
        try {
            ImagePreview imagePreview = ((ImagePreview) Slideshow.getInstance().elements.get(index));
            this.imagePreview.setImageBitmap(imagePreview.generateSquareBitmap(imagePreview.getBitmapWithFilterApplied(), getApplicationContext()));
        } catch (Exception e) {
        }
    }

    /**
     * Moves the button to the parent's top-left corner at 60% scale over 300 ms and shows the
     * pause icon.
     */
    public void onStartAnimationPlayButton() {
        ObjectAnimator x = ObjectAnimator.ofFloat(playPauseButton, View.X, 0);
        ObjectAnimator y = ObjectAnimator.ofFloat(playPauseButton, View.Y, 0);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(playPauseButton, View.SCALE_X, 0.6f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(playPauseButton, View.SCALE_Y, 0.6f);


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(x, y, scaleX, scaleY);
        animatorSet.setDuration(300);

        animatorSet.start();

        playPauseButton.setImageResource(getRes("pause_btn"));
    }

    /**
     * Moves the button back to the position stored in startX and startY at full scale and shows
     * the play icon.
     */
    public void onStopAnimationPlayButton() {
        ObjectAnimator x = ObjectAnimator.ofFloat(playPauseButton, View.X, startX);
        ObjectAnimator y = ObjectAnimator.ofFloat(playPauseButton, View.Y, startY);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(playPauseButton, View.SCALE_X, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(playPauseButton, View.SCALE_Y, 1f);


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(x, y, scaleX, scaleY);
        animatorSet.setDuration(300);

        animatorSet.start();


        playPauseButton.setImageResource(getRes("play_btn"));
    }

    /**
     * The slideshow calls this when playback stops on its own; the button and the music go back to
     * their paused state.
     */
    @Override
    public void onPreviewStopped() {
        onStopAnimationPlayButton();
        MusicController.getInstance().pauseMusic();
    }

    /**
     * Highlights the slide being played in the footer; any failure inside the adapter is ignored.
     */
    @Override
    public void onSlideChanged(int index) {
        try {
            if (mSlideshowAdapter != null)
                mSlideshowAdapter.setSelection(index);
        } catch (Exception e) {
        }
    }

    /**
     * At most one of the filter, frame or sticker dialogs is dismissed, checked in that order,
     * while the settings dialog is checked on its own.
     */
    @Override
    public void cmsStarted() {
        super.cmsStarted();
        if (filterDialog != null && filterDialog.isShowing()) {
            filterDialog.dismiss();
        } else if (frameDialog != null && frameDialog.isShowing()) {
            frameDialog.dismiss();
        } else if (stickersDialog != null && stickersDialog.isShowing()) {
            stickersDialog.dismiss();
        }

        if (settingsDialog != null && settingsDialog.isShowing()) {
            settingsDialog.dismiss();
        }

    }

    /**
     * When the activity is finishing, each image's decoded bitmap is recycled and its reference
     * set to null; the filter button checks for that null.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (isFinishing()) {
            if (Slideshow.getInstance().elements != null && Slideshow.getInstance().elements.size() > 0) {
                for (int i = 0; i < Slideshow.getInstance().elements.size(); i++) {
                    if (Slideshow.getInstance().elements.get(i) instanceof ImagePreview) {
                        ImagePreview imagePreview = ((ImagePreview) Slideshow.getInstance().elements.get(i));
                        if (imagePreview != null) {
                            if (imagePreview.nativeBitmap != null) {
                                if (!imagePreview.nativeBitmap.isRecycled()) {
                                    imagePreview.nativeBitmap.recycle();
                                }
                                imagePreview.nativeBitmap = null;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 27 carries a picked audio file. Its metadata fills a CroppedMusic, which
        // the crop dialog then edits.
        if (requestCode == 27 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null && uri.getPath() != null) {
                // Utils.getFileForUri turns the picker's Uri into a File.
                File file = Utils.getFileForUri(uri);
                CroppedMusic croppedMusic = new CroppedMusic();
                croppedMusic.originalPath = file.getAbsolutePath();

                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                // If the file cannot be opened, the method returns before any dialog is shown.
                try (FileInputStream in = new FileInputStream(file.getAbsolutePath())) {
                    mmr.setDataSource(in.getFD());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                // METADATA_KEY_DURATION is reported in milliseconds as a string.
                croppedMusic.duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                croppedMusic.artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                // With a title the name is "title - artist"; without one it becomes "Song"
                // followed by the current time in milliseconds.
                if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) != null)
                    croppedMusic.name = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) + " - " + croppedMusic.artist;
                else
                    croppedMusic.name = "Song" + Calendar.getInstance().getTimeInMillis();
                try {
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                // When the crop dialog closes while the music dialog is open, the music list is
                // reloaded.
                cropDialog = new CropDialog(EditorActivity.this, croppedMusic);
                cropDialog.show();
                cropDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (musicDialog != null && musicDialog.isShowing())
                            musicDialog.refresh();
                    }
                });
            }
        } else if (requestCode == 28 && resultCode == Activity.RESULT_OK) {
            // Text typed in KeyboardActivity comes back through Constants, both its bitmap and its
            // options; the bitmap is placed at the position stored in those options. Kind 2 is
            // passed here, while onStickerClick passes 1.
            if (Constants.getInstance().mTextOptions != null) {
                KeyboardController.TextOptions textOptions = Constants.getInstance().mTextOptions;
                if (Constants.getInstance().currentTextBitmap != null) {
                    stickerTextArea.addImage(Constants.getInstance().currentTextBitmap, 2, textOptions.mPosition);
                }
            }
        } else if (requestCode == 29 && resultCode == Activity.RESULT_OK) {
            // The picked image paths come back as a string list under "result".
            if (data != null && data.getExtras() != null) {
                final ArrayList<String> newImages = data.getExtras().getStringArrayList("result");
                if (newImages != null && newImages.size() > 0) {
                    new AsyncHelper(new IOnAsyncTaskListener() {
                        @Override
                        public void onStart() {
                            progressContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void inProgress() {
                            for (int i = 0; i < newImages.size(); i++) {
                                ImagePreview imagePreview = new ImagePreview();
                                imagePreview.duration = Slideshow.getInstance().getImageDuration();
                                imagePreview.path = newImages.get(i);
                                // Decoded with a target size of 200*(0.5+scale) in each dimension.
                                // For example, scale 1.0 gives 300x300, then rotation follows
                                // EXIF. Each new image that decodes is appended after a random
                                // transition so the list keeps alternating.
                                imagePreview.nativeBitmap = ExifUtil.rotateBitmap(newImages.get(i), ImageHelper.decodeSampledBitmapFromResource(newImages.get(i), (int) (200.0f * (0.5f + UIApplication.scale)), (int) (200.0f * (0.5f + UIApplication.scale))));
                                if (imagePreview.nativeBitmap != null) {
                                    imagePreview.generateSquareBitmap(imagePreview.nativeBitmap, getApplicationContext());
                                    Slideshow.getInstance().elements.add(getTransition(new Random().nextInt(26)));
                                    Slideshow.getInstance().elements.add(imagePreview);
                                }
                            }
                            // After an append, elementsCount equals the full element count,
                            // transitions included.
                            Slideshow.getInstance().elementsCount = Slideshow.getInstance().elements.size();
                        }

                        @Override
                        public void onFinish() {
                            progressContainer.setVisibility(View.GONE);
                            refreshPreview(SlideshowAdapter.currentSelected);
                            mSlideshowAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    /**
     * The onFinish callback reads the heights of footerList, edit and stickerTextArea, so those
     * views need to be laid out by the time it runs.
     */
    @Override
    protected void onFirstInit() {
        super.onFirstInit();

        new AsyncHelper(new IOnAsyncTaskListener() {
            @Override
            public void onStart() {
                progressContainer.setVisibility(View.VISIBLE);
                // The preview image view fills the preview container and is the surface that
                // playback and refreshPreview draw on.
                imagePreview = new SquareImageViewMinValue(getApplicationContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imagePreview.setLayoutParams(layoutParams);
                preview.addView(imagePreview);
            }

            @Override
            public void inProgress() {
                // The initial image paths come from the launching intent's "result" extra, and
                // they replace any elements left over.
                final ArrayList<String> newImages = getIntent().getStringArrayListExtra("result");
                if (newImages != null && newImages.size() > 0) {
                    Slideshow.getInstance().elements.clear();
                    Slideshow.getInstance().elementsCount = newImages.size();
                    for (int i = 0; i < newImages.size(); i++) {
                        ImagePreview imagePreview = new ImagePreview();
                        imagePreview.duration = Slideshow.getInstance().getImageDuration();
                        imagePreview.path = newImages.get(i);
                        imagePreview.nativeBitmap = ExifUtil.rotateBitmap(newImages.get(i), ImageHelper.decodeSampledBitmapFromResource(newImages.get(i), (int) (200.0f * (0.5f + UIApplication.scale)), (int) (200.0f * (0.5f + UIApplication.scale))));
                        if (imagePreview.nativeBitmap != null) {
                            imagePreview.generateSquareBitmap(imagePreview.nativeBitmap, getApplicationContext());
                            Slideshow.getInstance().elements.add(imagePreview);
                            // Appends an image and then a random transition for each path that
                            // decodes, and the trailing transition is removed afterwards. For
                            // example, three paths give I,T,I,T,I,T and then I,T,I,T,I.
                            Slideshow.getInstance().elements.add(getTransition(new Random().nextInt(26)));
                        }
                    }
                    Slideshow.getInstance().elements.remove(Slideshow.getInstance().elements.size() - 1);
                }
            }

            @Override
            public void onFinish() {
                // Thumbnails are sized at 80% of the footer list's height; for example, 200 px
                // gives 160 px.
                mSlideshowAdapter = new SlideshowAdapter(EditorActivity.this, (int) (footerList.getHeight() * 0.8f));
                footerList.setAdapter(mSlideshowAdapter);

                ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mSlideshowAdapter);
                mItemTouchHelper = new ItemTouchHelper(callback);
                mItemTouchHelper.attachToRecyclerView(footerList);

                // The spacer height and the edit panel's bottom padding are both half the edit
                // button's height.
                findViewById(R.id.empty).getLayoutParams().height = edit.getHeight() / 2;
                editContainer.setPadding(0, 0, 0, edit.getHeight() / 2);
                editContainer.setVisibility(View.GONE);

                // The hasCrop and hasFilters resources can be missing from a build; any lookup
                // failure is ignored and the buttons keep their layout visibility.
                try {
                    crop.setVisibility(getResources().getBoolean(R.bool.hasCrop) ? View.VISIBLE : View.GONE);
                    addFilters.setVisibility(getResources().getBoolean(R.bool.hasFilters) ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                }

                // The sticker area keeps its measured size in its own fields.
                stickerTextArea.myWidth = stickerTextArea.getWidth();
                stickerTextArea.myHeight = stickerTextArea.getHeight();

                progressContainer.setVisibility(View.GONE);
                // The first element is shown first. The button position is captured before
                // playVideo, because playing moves the button to the corner.
                imagePreview.setImageBitmap(((ImagePreview) Slideshow.getInstance().elements.get(0)).bitmap);
                startX = (int) playPauseButton.getX();
                startY = (int) playPauseButton.getY();
                playVideo();


            }
        });
    }

    /**
     * There are three cases. When the panel is closed, it opens and previews the slot. When it is
     * open on the same slot, it closes and the adapter is rebuilt without a preview. When it is
     * open on another slot, the adapter is rebuilt and that slot is previewed. Playback is paused
     * and the selected image redrawn first in every case.
     */
    public void showTransitions(final int transitionPosition) {
        pauseVideo();
        refreshPreview(SlideshowAdapter.currentSelected);
        if (transitionsContainer.getY() == footer.getY()) {
            openTransitionsList();

            setTransitionAdapter(transitionPosition, true);
        } else {
            if (transitionPosition == lastClickedPosition) {
                closeTransitionsList();
                setTransitionAdapter(transitionPosition, false);
            } else {
                setTransitionAdapter(transitionPosition, true);
            }
        }

        lastClickedPosition = transitionPosition;
    }

    /**
     * Slides the container and the list up to just above the footer, with both buttons above them.
     * For example, footer Y 1600 and container height 200 place them at 1400; a 100 px button goes
     * to 1300.
     */
    private void openTransitionsList() {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(transitionsContainer, View.Y, footer.getY() - transitionsContainer.getHeight());
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(transitionsList, View.Y, footer.getY() - transitionsContainer.getHeight());
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(applyToAll, View.Y, footer.getY() - transitionsContainer.getHeight() - applyToAll.getHeight());
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(random, View.Y, footer.getY() - transitionsContainer.getHeight() - random.getHeight());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator1, animator2, animator3, animator4);
        animatorSet.setDuration(250);
        animatorSet.start();
    }

    /**
     * The container returns to footer level, while the list and both buttons move down to
     * UIApplication.HEIGHT, out of view.
     */
    private void closeTransitionsList() {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(transitionsContainer, View.Y, footer.getY());
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(transitionsList, View.Y, UIApplication.HEIGHT);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(applyToAll, View.Y, UIApplication.HEIGHT);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(random, View.Y, UIApplication.HEIGHT);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator1, animator2, animator3, animator4);
        animatorSet.setDuration(250);
        animatorSet.start();
    }


    /**
     * While playing, the slideshow itself drives the preview, so the preview is redrawn only when
     * paused.
     */
    public void onImageFromSlideshowAdapterClicked(int currentPosition) {
        if (!Slideshow.getInstance().isPlaying)
            refreshPreview(currentPosition);

        closeTransitionsList();
    }

    /**
     * The panel highlights the slot's current type, taken from the indexOfTransition of the
     * transition stored there.
     */
    private void setTransitionAdapter(final int transitionPosition, final boolean shouldOpenPreview) {
        // transitionPosition must be the index of a Transition element; a list click
        // replaces that slot and previews only it.
        mTransitionsAdapter = new TransitionsAdapter(this, ((Transition) Slideshow.getInstance().elements.get(transitionPosition)).indexOfTransition, new TransitionsAdapter.ListViewClickListener() {
            @Override
            public void listViewClickListener(View view, int position) {
                // A pick builds a new transition at the global duration, puts it in the slot,
                // previews only that transition and refreshes the footer.
                Transition transition = getTransition(position);
                transition.duration = Slideshow.getInstance().getTransitionDuration();
                Slideshow.getInstance().elements.set(transitionPosition, transition);
                onStartAnimationPlayButton();
                Slideshow.getInstance().playOnlyTransition(transition, imagePreview);
                mSlideshowAdapter.notifyDataSetChanged();
            }
        });
        transitionsList.setAdapter(mTransitionsAdapter);

        if (shouldOpenPreview) {
            onStartAnimationPlayButton();
            Slideshow.getInstance().playOnlyTransition((Transition) Slideshow.getInstance().elements.get(transitionPosition), imagePreview);
        }
    }

    /**
     * Unlike closeTransitionsList, the list stops at footer level instead of moving out of view,
     * and the move takes 500 ms.
     */
    private void hideTransition() {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(transitionsContainer, View.Y, footer.getY());
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(transitionsList, View.Y, footer.getY());
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(applyToAll, View.Y, UIApplication.HEIGHT);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(random, View.Y, UIApplication.HEIGHT);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator1, animator2, animator3, animator4);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    /**
     * Acts only while the sticker dialog is showing. Adapter position 0 maps to the sticker_1
     * drawable, position 4 to sticker_5.
     */
    @Override
    public void onStickerClick(int position) {
        if (stickersDialog != null && stickersDialog.isShowing()) {
            stickersDialog.dismiss();
            int drawable = ResourcesHelper.getRes("sticker_" + (position + 1), getApplicationContext());
            stickerTextArea.addImage(drawable, 1, null);
        }
    }

    /**
     * Position 0 clears the frame with resource id 0; any other position n loads frame_n, for
     * example 3 loads frame_3.
     */
    @Override
    public void onFrameClick(int position) {
        if (frameDialog != null && frameDialog.isShowing()) {
            frameDialog.dismiss();
            if (position == 0)
                frame.setImageResource(0);
            else {
                int drawable = ResourcesHelper.getRes("frame_" + position, getApplicationContext());
                frame.setImageResource(drawable);
            }
        }
    }

    /**
     * Re-registers this activity as the slideshow listener on every resume and opens
     * FinishActivity for a render that finished while the activity was away.
     */
    @Override
    public void onResume() {
        super.onResume();

        isActivityActive = true;
        Slideshow.getInstance().setListener(this);
        if (shouldOpenFinishActivity) {
            shouldOpenFinishActivity = false;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.cancelAll();
            startActivity(FinishActivity.getIntent(EditorActivity.this, path));
        }
    }

    /**
     * Playback is paused before super.onPause. When the activity is finishing, the shared
     * slideshow is cleared so the next editor starts with nothing in it.
     */
    @Override
    public void onPause() {
        pauseVideo();
        super.onPause();
        isActivityActive = false;

        if (isFinishing()) {
            Slideshow.getInstance().clearSlideshow();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that was never registered, for example when done was never
        // pressed, throws, and the empty catch ignores that. Setting the field to null skips the
        // block on any later call.
        if (receiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
                unregisterReceiver(receiver);
            } catch (Exception e) {
            }
            receiver = null;
        }
        try {
            stopService(RenderService.getIntent(this));
        } catch (NoClassDefFoundError e) {
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While a render runs, back asks for confirmation instead of leaving; otherwise it pauses
        // playback and leaves as usual.
        if (mRenderHelper != null) {
            if (renderInProgress) {
                new AlertDialog.Builder(EditorActivity.this).setMessage(getString(R.string.video_cancel_info))
                        .setPositiveButton(R.string.go_back, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                try {
                                    // Cancelling stops both service variants, cancels the
                                    // scheduled job, unregisters both receivers and broadcasts
                                    // ACTION_STOP. It then resets the helper so that the next back
                                    // press leaves normally.
                                    stopService(RenderService.getIntent(EditorActivity.this));
                                    // On API 26+ RenderService runs as a scheduled job, which stopService does not stop
                                    ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).cancel(32165445);
                                    unregisterReceiver(receiver);
                                } catch (NoClassDefFoundError e) {
                                    Log.i("", "");
                                }
                                try {
                                    stopService(RenderServiceOld.getIntent(EditorActivity.this));
                                } catch (NoClassDefFoundError | Exception e) {
                                }
                                try {
                                    LocalBroadcastManager.getInstance(EditorActivity.this).unregisterReceiver(receiver);
                                } catch (Exception e) {
                                    Log.i("", "");
                                }
                                // ACTION_STOP is sent as a global broadcast for the StopReceiver
                                // declared in RenderServiceOld.
                                Intent intent = new Intent();
                                intent.setAction(RenderServiceOld.StopReceiver.ACTION_STOP);
                                sendBroadcast(intent);

                                mRenderHelper.updateFinished();
                                mRenderHelper = null;
                                renderInProgress = false;
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            } else {
                pauseVideo();
                super.onBackPressed();
            }
        } else {
            pauseVideo();
            super.onBackPressed();
        }
    }

    /**
     * Runs only when the native_ad_PopUp resource is true and CMSMain returns an ad for the
     * cms_native action id. The wrapper view is chosen by the ad's concrete class, with a plain
     * RelativeLayout as the fallback. The layout's title, button and media views are styled from
     * color and bool resources, then handed to prepareNativeAdView as the clickable views. The ad
     * is added to the container and reported through nativeAdUsed.
     */
    void showNative() {
        if (getResources().getBoolean(R.bool.native_ad_PopUp)) {
            final RelativeLayout nativeContainer = findViewById(R.id.nativeContainerR);
            CMSAd cmsAd = CMSMain.getNativeAdForActionID(EditorActivity.this, getString(R.string.cms_native));

            if (cmsAd != null) {
                LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (layoutInflater != null && nativeContainer != null) {
                    nativeContainer.removeAllViews();

                    View adContent = layoutInflater.inflate(R.layout.native_ad_item, null);

                    ViewGroup adView;
                    if (cmsAd instanceof CMSAdFacebook) {
                        adView = new NativeAdLayout(EditorActivity.this);
                    } else if (cmsAd instanceof CMSAdAdmob) {
                        adView = new UnifiedNativeAdView(EditorActivity.this);
                    } else {
                        adView = new RelativeLayout(EditorActivity.this);
                    }

                    adView.addView(adContent);

                    RelativeLayout mediaLayout = adView.findViewById(R.id.mediaContainer);
                    TextView nativeAdTitle = adView.findViewById(R.id.nativeTitle);
                    TextView nativeAdTitleCTA = adView.findViewById(R.id.nativeCTA);
                    RelativeLayout nativeAdLabelContainer = adView.findViewById(R.id.nativeAdLabelContainer);
                    RelativeLayout mustIncludeContainer = adView.findViewById(R.id.nativeMustIncludeContainer);

                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setShape(GradientDrawable.RECTANGLE);
                    if (getResources().getBoolean(R.bool.native_ad_PopUpSingleCtaRadius)) {
                        float radius = CMSHelperFunctions.convertDpToPixel(5, EditorActivity.this);
                        // GradientDrawable takes eight values, an x and a y radius for each of the
                        // four corners, so every corner gets the same 5 dp radius.
                        drawable.setCornerRadii(new float[] { radius, radius, radius, radius, radius, radius, radius, radius });
                    }
                    drawable.setColor(ContextCompat.getColor(EditorActivity.this, R.color.native_ad_PopUpCtaBgdColor));

                    // The 3 dp stroke in the stroke color is added only when the
                    // native_ad_PopUpCtaStroke resource is true.
                    if (getResources().getBoolean(R.bool.native_ad_PopUpCtaStroke))
                        drawable.setStroke((int) CMSHelperFunctions.convertDpToPixel(3, EditorActivity.this), ContextCompat.getColor(EditorActivity.this, R.color.native_ad_PopUpCtaStrokeColor));

                    nativeAdTitleCTA.setBackground(drawable);
                    nativeAdTitleCTA.setTextColor(ContextCompat.getColor(EditorActivity.this, R.color.native_ad_PopUpCtaTextColor));
                    nativeAdTitle.setTextColor(ContextCompat.getColor(EditorActivity.this, R.color.native_ad_PopUpTitleColor));
                    adView.setBackgroundColor(ContextCompat.getColor(EditorActivity.this, R.color.native_ad_PopUpBgdColor));

                    List<View> nativeAdClickableViews = new ArrayList<>();
                    nativeAdClickableViews.add(nativeAdTitle);
                    nativeAdClickableViews.add(nativeAdTitleCTA);
                    nativeAdClickableViews.add(mediaLayout);

                    cmsAd.prepareNativeAdView(EditorActivity.this, adView, null, mediaLayout, nativeAdTitle, nativeAdTitleCTA, nativeAdLabelContainer, mustIncludeContainer, nativeAdClickableViews);

                    nativeContainer.addView(adView);

                    CMSMain.nativeAdUsed(EditorActivity.this, cmsAd.getAdID());
                }
            }
        }
    }
}
