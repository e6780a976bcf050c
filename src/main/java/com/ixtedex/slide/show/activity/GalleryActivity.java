/*
 * Shows a multi-select photo grid once storage permission is granted, and collects the tapped
 * photos into an ordered selection. Each accepted tap copies the photo into the photos list and
 * adds a thumbnail with a remove button to the footer strip, so the list and the footer's children
 * stay in step. The create-video button sends the selected paths to EditorActivity and then clears
 * the grid, the list and the footer together. Ad callbacks place a banner into adView and ask the
 * grid to refresh or drop its native ads.
 */
package com.ixtedex.slide.show.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.cms.CMSMain;
import com.gallery.PickConfig;
import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.NativeSettings;
import com.gallery.model.Photo;
import com.gallery.views.CustomPickPhotoView;
import com.ixtedex.slide.show.MasterAppCompatActivity;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.UIApplication;
import com.ixtedex.slide.show.helpers.LoadingManagerNEW;

import java.util.ArrayList;

public class GalleryActivity extends MasterAppCompatActivity implements ThumbPhotoAdapter.IItemsListener, CustomPickPhotoView.IProgressSetter {
    private CustomPickPhotoView gridGallery;
    /**
     * Selected photos in tap order. Each entry has one thumbnail in the footer, and both are
     * cleared together after the hand-off to the editor.
     */
    private ArrayList<Photo> photos = new ArrayList<>();
    private LinearLayout footer;
    private RelativeLayout adView;
    private ImageView createVideo;
    /**
     * Loaded from assets on every onCreate and exposed statically, so it holds the typeface set by
     * the most recent instance.
     */
    public static Typeface typeface;
    /**
     * Time of the last accepted create-video tap on the elapsedRealtime clock, used to ignore taps
     * that come within one second of it.
     */
    private long mLastClickTime = 0;


    /**
     * Must run after setContentView, because each lookup searches the inflated activity_gallery
     * layout.
     */
    private void findViews() {
        adView = findViewById(R.id.adView);
        footer = findViewById(R.id.footer);
        createVideo = findViewById(R.id.createVideo);
        gridGallery = findViewById(R.id.gridGallery);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        findViews();
        LoadingManagerNEW.getInstance().onCreate(this);

        // The grid, the native ad styling and the create-video listener are set up only if storage
        // permission is granted. A refusal closes the activity.
        checkPermision(Manifest.permission.WRITE_EXTERNAL_STORAGE, 123, getString(R.string.permission_storage), getString(R.string.no_storage_permission), new MasterAppCompatActivity.IPermissionInterface() {
            @Override
            public void permissionAllowed() {
                if (gridGallery != null) {
                    gridGallery.setProgressSetter(GalleryActivity.this);
                    // Configures the grid for picking several gallery images, capped at
                    // UIApplication.maxNumOfImages. This activity is registered for progress
                    // callbacks before setup runs.
                    gridGallery.setup(CustomPickPhotoView.TYPE.GALLERY_WITH_IMAGES, null, 0, 4, PickConfig.MODE_MULTIP_PICK, UIApplication.maxNumOfImages, true, -1, 0, 0, 7, 2);

                    // Native ad colours and call-to-action styling come from resources, so the ads
                    // inside the grid match the gallery theme.
                    NativeSettings nativeSettings = new NativeSettings(GalleryActivity.this);
                    nativeSettings.setNativeBgdColor(ContextCompat.getColor(GalleryActivity.this, R.color.native_ad_GalleryBgdColor));
                    nativeSettings.setNativeTitleColor(ContextCompat.getColor(GalleryActivity.this, R.color.native_ad_GalleryTitleColor));
                    nativeSettings.setNativeCtaTextColor(ContextCompat.getColor(GalleryActivity.this, R.color.native_ad_GalleryCtaTextColor));
                    nativeSettings.setNativeCtaBgdColor(ContextCompat.getColor(GalleryActivity.this, R.color.native_ad_GalleryCtaBgdColor));
                    nativeSettings.setNativeCtaStroke(getResources().getBoolean(R.bool.native_ad_GalleryCtaStroke));
                    nativeSettings.setNativeCtaStrokeColor(ContextCompat.getColor(GalleryActivity.this, R.color.native_ad_GalleryCtaStrokeColor));
                    nativeSettings.setNativeCtaRadius(getResources().getBoolean(R.bool.native_ad_GalleryCtaRadius));
                    gridGallery.setNativeSettings(nativeSettings);

                }
                setBackButtonId(getString(R.string.cms_app_exit));
                createVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Debounce example: a tap at 5000 ms is accepted and stored, one at 5600
                        // ms is dropped because 600 < 1000, and one at 6100 ms passes. Dropped
                        // taps leave mLastClickTime unchanged.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        if (getSelectedImages().size() > 0) {
                            Intent in = new Intent(GalleryActivity.this, EditorActivity.class);
                            // The editor receives the paths under the "result" key.
                            // getSelectedImages builds a fresh list on each call, so this list is
                            // separate from the one checked above.
                            in.putStringArrayListExtra("result", getSelectedImages());
                            startActivity(in);
                            // Clearing after starting the editor means that returning to this
                            // screen starts with an empty selection in the grid, the list and the
                            // footer.
                            gridGallery.deselectAll();
                            photos.clear();
                            footer.removeAllViews();
                        } else {
                            // With nothing selected the editor is not opened, and an alert
                            // explains why.
                            new AlertDialog.Builder(GalleryActivity.this)
                                    .setTitle(getString(R.string.alert_title_alert))
                                    .setMessage(getString(R.string.no_images))
                                    .setPositiveButton(android.R.string.ok, null).show();
                        }
                    }
                });
            }

            @Override
            public void permissionDenied() {
                GalleryActivity.this.finish();
            }
        });
    }
    /**
     * Maps the selection to file paths in tap order. Returns an empty list when nothing is
     * selected.
     */
    private ArrayList<String> getSelectedImages() {
        ArrayList<String> res = new ArrayList<>();
        for (Photo p : photos) {
            res.add(p.getPath());
        }
        return res;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so the grid can react to the permission results it asked for itself. Skipped
        // if the grid view was not found.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (gridGallery != null) {
            gridGallery.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    @Override
    public void dataReady() {

    }
    @Override
    public void startProgressBar() {
    }
    @Override
    public void stopProgressBar() {
    }
    @Override
    public void nativeAvaiableForActionID(String actionID) {
        // The grid refreshes its native ads for this action only when the native_ad_Gallery flag
        // is on.
        if (getResources().getBoolean(R.bool.native_ad_Gallery)) {
            gridGallery.refreshNativeAds(true, actionID);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // When the activity is only going to the background, native ads are dropped from the grid
        // if CMSMain asks for it. When the activity is finishing, the grid is stopped instead.
        if (gridGallery != null) {
            if (!isFinishing())
                if (CMSMain.shouldRemoveNativeAd())
                    gridGallery.refreshNativeAds(false, null);
            if (isFinishing()) {
                gridGallery.stop();
            }
        }
    }

    @Override
    public void nativeDidClick(String actionID) {
        if (gridGallery != null) gridGallery.onNativeClick(actionID);
    }

    @Override
    public void videoRewardedAvaiableForActionID(String actionID) {

    }

    @Override
    public void videoRewardedUnavaiableForActionID(String actionID) {

    }

    @Override
    public void videoRewardedForActionID(String actionID) {

    }

    @Override
    public void takeoverADdisplayedForActionID(String actionID) {

    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {
        super.takeoverADhiddenForActionID(actionID);

    }

    @Override
    public void bannerAvaiableForActionID(String actionID) {
        // Looks up the banner by the cms_banner action id from resources rather than by the id
        // passed in, and replaces any banner already in adView.
        ViewGroup vg = CMSMain.bannerViewForActionID(GalleryActivity.this, getString(R.string.cms_banner));
        if (vg != null) {
            adView.removeAllViews();
            adView.addView(vg);
            adView.requestFocus();
            adView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bannerUnavaibleForActionID(String actionID) {
        // Hiding with GONE lets the layout reclaim the banner's space.
        if (adView != null) adView.setVisibility(View.GONE);
    }
    @Override
    public void itemClick(Object obj) {
        // A fresh Photo holding only the id, item type and path is stored, so the selection keeps
        // its own object. Taps beyond maxNumOfImages show the overflow alert instead. Repeated
        // taps on the same photo each add another entry.
        if(obj instanceof Photo){
            Photo photo = new Photo();
            photo.setId(((Photo) obj).getId());
            photo.setItemType(((Photo) obj).getItemType());
            photo.setPath(((Photo) obj).getPath());
            if(photos.size() < UIApplication.maxNumOfImages){
                photos.add(photo);
                addNewImageToList(photo);
            }else {
                itemNumOverflow(obj);
            }
        }
    }

    /**
     * Adds a square thumbnail to the footer with 5 px margins, loaded from the photo's path by
     * Glide. Its side is WIDTH / 5.5, so a 1080 px wide screen gives 196 px.
     */
    private void addNewImageToList(Photo photo) {
        LinearLayout.LayoutParams param;
        View v = LayoutInflater.from(GalleryActivity.this).inflate(R.layout.item_selected_from_gallery, null);
        param = new LinearLayout.LayoutParams((int) (UIApplication.WIDTH / 5.5f), (int) (UIApplication.WIDTH / 5.5f));
        param.setMargins(5, 5, 5, 5);
        footer.addView(v, param);

        ImageView img = v.findViewById(R.id.img);
        ImageView closeBtn = v.findViewById(R.id.close_btn);
        Glide
                .with(this)
                .load(photo.getPath())
                .into(img);

        closeBtn.setImageResource(getRes("delete_icon"));
        // The tag ties the remove button to its Photo, so the listener removes the matching list
        // entry and this thumbnail together.
        closeBtn.setTag(photo);
        closeBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                Photo taggedPhoto = (Photo)view.getTag();
                // ArrayList.remove(Object) drops the first entry equal to the tagged photo. The
                // button's parent view, which is the inflated item, then leaves the footer.
                photos.remove(taggedPhoto);
                footer.removeView((View)view.getParent());
                footer.invalidate();
            }
        });
    }

    @Override
    public void itemMaxReached(Object obj) {

    }

    @Override
    public void itemSelected(Object obj) {

    }

    @Override
    public void itemDeselected(Object obj) {

    }

    @Override
    public void itemNumOverflow(Object obj) {
        // Also shown by itemClick when the selection is already full.
        new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.alert_title_alert))
                        .setMessage(getString(R.string.too_many_images))
                        .setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void itemSingleClicked(Object obj) {

    }

    @Override
    public void allSelected() {

    }

    @Override
    public void allSelectedFromGallery() {

    }

    @Override
    public void allSelectedFromResources() {

    }

    @Override
    public void optionsReady() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
