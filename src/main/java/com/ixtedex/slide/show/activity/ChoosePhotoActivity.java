/*
 * Counts the ImagePreview elements already in the shared Slideshow singleton to cap how many more
 * photos may be picked. Once storage permission is granted, it sets up the gallery grid in
 * multi-pick mode and wires the createVideo button. Each tapped Photo arrives in itemClick, which
 * appends its path to paths and adds a footer thumbnail. That thumbnail's close button removes the
 * path again by the thumbnail's position in the footer. The button returns paths, or shows an
 * alert while nothing is picked.
 */
package com.ixtedex.slide.show.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.gallery.PickConfig;
import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.Photo;
import com.gallery.views.CustomPickPhotoView;
import com.ixtedex.slide.show.MasterAppCompatActivity;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.UIApplication;
import com.ixtedex.slide.show.models.ImagePreview;
import com.ixtedex.slide.show.models.SlideshowElement;
import com.ixtedex.slide.show.models.Slideshow;

import java.util.ArrayList;

/**
 * Picks more photos for a slideshow that is already being edited. It uses the gallery screen's
 * layout and returns RESULT_OK with the picked paths in the "result" string list, or
 * RESULT_CANCELED on back.
 */
public class ChoosePhotoActivity extends MasterAppCompatActivity implements ThumbPhotoAdapter.IItemsListener, CustomPickPhotoView.IProgressSetter {
    private CustomPickPhotoView gridGallery;
    private LinearLayout footer;
    private ImageView createVideo;
    /**
     * Picked paths in pick order, one per footer thumbnail at the same index.
     */
    private ArrayList<String> paths = new ArrayList<>();
    /**
     * The slideshow may hold at most UIApplication.maxNumOfImages images, so this screen adds at
     * most the difference.
     */
    private int maxToPick;

    /**
     * Builds a plain explicit intent with no extras; the pick limit is worked out from the
     * Slideshow singleton, not passed in.
     */
    public static Intent getActivityIntent(Context context) {
        return new Intent(context, ChoosePhotoActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The gallery layout is reused, so its footer strip holds the picked thumbnails and
        // createVideo acts as the confirm button.
        setContentView(R.layout.activity_gallery);
        footer = findViewById(R.id.footer);
        createVideo = findViewById(R.id.createVideo);
        gridGallery = findViewById(R.id.gridGallery);
        setBackButtonId(getString(R.string.cms_back));

        // Only ImagePreview elements count toward the image limit; other slideshow elements are
        // skipped.
        int images = 0;
        for (SlideshowElement element : Slideshow.getInstance().elements) {
            if (element instanceof ImagePreview)
                images++;
        }
        // For example, if maxNumOfImages were 20 and the slideshow held 15 images, maxToPick would
        // be 5.
        maxToPick = UIApplication.maxNumOfImages - images;

        // The grid and the confirm button are set up only after WRITE_EXTERNAL_STORAGE is granted;
        // 123 is the request code passed along with the two message strings.
        checkPermision(Manifest.permission.WRITE_EXTERNAL_STORAGE, 123, getString(R.string.permission_storage), getString(R.string.no_storage_permission), new MasterAppCompatActivity.IPermissionInterface() {
            @Override
            public void permissionAllowed() {
                gridGallery.setProgressSetter(ChoosePhotoActivity.this);
                // maxToPick is also handed to the grid as its own pick limit, with
                // PickConfig.MODE_MULTIP_PICK for picking several photos.
                gridGallery.setup(CustomPickPhotoView.TYPE.GALLERY_WITH_IMAGES, null, 0, 4, PickConfig.MODE_MULTIP_PICK, maxToPick, true, -1, 0, 0, 7, 2);
                createVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With an empty selection the screen stays open and only an alert is
                        // shown.
                        if (paths.size() > 0) {
                            Intent result = new Intent();
                            // Callers read the picked paths from the "result" extra, in pick
                            // order.
                            result.putStringArrayListExtra("result", paths);
                            setResult(RESULT_OK, result);
                            finish();
                        } else {
                            new AlertDialog.Builder(ChoosePhotoActivity.this)
                                    .setTitle(getString(R.string.alert_title_alert))
                                    .setMessage(getString(R.string.no_images))
                                    .setPositiveButton(android.R.string.ok, null).show();
                        }
                    }
                });
            }

            @Override
            public void permissionDenied() {
                // Without storage access nothing can be picked, so the screen closes at once as
                // cancelled.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed(), which finishes the activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The grid is stopped only when the activity is really finishing, not on a stop from going
        // to the background or from a configuration change.
        if (isFinishing())
            gridGallery.stop();
    }

    @Override
    public void itemClick(Object obj) {
        // Taps on anything that is not a Photo are ignored; once paths holds maxToPick entries, a
        // further tap shows the overflow alert instead of adding.
        if (obj instanceof Photo) {
            if (paths.size() < maxToPick) {
                paths.add(((Photo) obj).getPath());
                addNewImageToList(((Photo) obj).getPath());
            } else {
                itemNumOverflow(obj);
            }
        }
    }

    /**
     * Adds a thumbnail with a close button to the footer; the button removes the path at the
     * thumbnail's index.
     */
    private void addNewImageToList(String path) {
        View v = LayoutInflater.from(this).inflate(R.layout.item_selected_from_gallery, null);
        // Each thumbnail is a square of WIDTH / 5.5 pixels; on a 1080-pixel-wide screen that is
        // (int) 196.36 = 196.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) (UIApplication.WIDTH / 5.5f), (int) (UIApplication.WIDTH / 5.5f));
        param.setMargins(5, 5, 5, 5);
        footer.addView(v, param);

        ImageView img = v.findViewById(R.id.img);
        ImageView closeBtn = v.findViewById(R.id.close_btn);
        Glide.with(this).load(path).into(img);
        closeBtn.setImageResource(getRes("delete_icon"));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button's parent is the inflated item, so its index among the footer's
                // children is the index in paths; paths is updated before the view is removed so
                // that index is still valid.
                View item = (View) view.getParent();
                paths.remove(footer.indexOfChild(item));
                footer.removeView(item);
            }
        });
    }

    @Override
    public void itemNumOverflow(Object obj) {
        // Only an alert is shown; the tapped photo is not added.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.alert_title_alert))
                .setMessage(getString(R.string.too_many_images))
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
