/*
 * Lets the user choose how the area around a slideshow image is filled (blur, a filter of the
 * image, or a solid color) and adjust its scale in a CropArea, then apply that to this image or to
 * every image. The constructor keeps the image's original background and scale so the close button
 * can restore them, because picking a list item writes to the image at once. The first window
 * focus lays the image into the CropArea and starts InitTask, which builds the options off the UI
 * thread and binds them to a horizontal list. Done opens a WarningDialog whose type, read when it
 * is dismissed, picks between applying here directly and running SaveTask over all images.
 */
package com.ixtedex.slide.show.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.adapters.CropImageAdapter;
import com.ixtedex.slide.show.customComponents.CropArea;
import com.ixtedex.slide.show.models.BackgroundImage;
import com.ixtedex.slide.show.models.ImagePreview;
import com.ixtedex.slide.show.models.Slideshow;
import com.ixtedex.slide.show.models.SlideshowElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CropImageDialog extends Dialog {
    private ImageView close;
    private ImageView done;
    private CropArea imagePreview;
    private RecyclerView cropBackGroundList;
    private ProgressBar progress;
    private Activity mContext;
    /**
     * Makes the setup in onWindowFocusChanged run only once.
     */
    boolean firstInit = true;



    private void findViews() {
        close = findViewById(R.id.close);
        done = findViewById(R.id.done);
        imagePreview = findViewById(R.id.imagePreview);
        cropBackGroundList = findViewById(R.id.cropBackGroundList);
        progress = findViewById(R.id.progress);
    }

    public CropImageDialog(Activity mContext, ImagePreview currentImagePreview) {
        super(mContext, R.style.Dialog);
        this.currentImagePreview = currentImagePreview;
        // Snapshot for the close button; the list clicks and the PHOTO path change
        // currentImagePreview in place.
        lastBackground=this.currentImagePreview.mBackgroundImage;
        lastScale=this.currentImagePreview.scale;
        this.mContext = mContext;

        // Starts as the image's own background, possibly null, which getBackgroundImage renders as
        // blur.
        currentSelected=currentImagePreview.mBackgroundImage;

    }
    private BackgroundImage lastBackground;
    private float lastScale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_crop_image);
        findViews();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes any background picked in the list, since onFilterClick already wrote it
                // to currentImagePreview.
                currentImagePreview.mBackgroundImage=lastBackground;
                currentImagePreview.scale=lastScale;

                dismiss();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WarningDialog warningDialog = new WarningDialog(mContext, WarningDialog.CROP);
                // Set to fill the screen and flagged full screen before show.
                warningDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                warningDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                warningDialog.show();
                warningDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // VIDEO: apply to all images, PHOTO: apply to this image only
                        switch (((WarningDialog) dialog).myType) {
                            case WarningDialog.VIDEO:
                                new SaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
                                break;
                            case WarningDialog.PHOTO:
                                // CropArea.lastScaleX is a static value divided by this view's
                                // minScale, so a zoom of 1.5 over a minimum of 0.75 stores 2.0.
                                currentImagePreview.scale= CropArea.lastScaleX/imagePreview.minScale;
                                currentImagePreview.mBackgroundImage=currentSelected;
                                // Regenerates the square bitmap from the filtered image after the
                                // new background and scale are set.
                                currentImagePreview.generateSquareBitmap(currentImagePreview.getBitmapWithFilterApplied(),mContext);
                                dismiss();
                                break;
                        }
                    }
                });

            }
        });

    }


    @Override
    public void dismiss() {
        super.dismiss();
        // The adapter exists only after InitTask finishes, so closing earlier skips clearData.
        if (mCropImageAdapter != null) {
            mCropImageAdapter.clearData();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstInit) {
            firstInit = false;
            // Views report 0 width and height until laid out; by the time the window gains focus,
            // layout has normally run.
            imagePreview.myWidth = imagePreview.getWidth();
            imagePreview.myHeight = imagePreview.getHeight();
            imagePreview.addImage(currentImagePreview.getBitmapWithFilterApplied(), 1,currentImagePreview.scale);

            // Shows the current background at once, before the option list is built.
            imagePreview.setBackground(new BitmapDrawable(getBackgroundImage(currentImagePreview.getBitmapWithFilterApplied(), mContext, currentImagePreview.mBackgroundImage)));
            new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
        }
    }

    // Types: 0 = color, 1 = filter, 2 = blur
    private Bitmap getBackgroundImage(Bitmap bmp, Context context, BackgroundImage backgroundImage) {
        // A null background takes the blur branch with radius 25, the same as type 2; any type
        // other than 0 and 2 is treated as a filter.
        if (backgroundImage==null||backgroundImage.myType == 2)
            return BackgroundImage.blurImage(context, bmp, 25);
        else if (backgroundImage.myType == 0) {
            return backgroundImage.getBitmapByColor(bmp, backgroundImage.color);
        } else
            return backgroundImage.getBitmapWithFilter(bmp, backgroundImage.filter, context);
    }
    private ImagePreview currentImagePreview;

    /**
     * Options in list order; adapter positions index into this list, so onFilterClick gets the
     * entry that was tapped.
     */
    private ArrayList<BackgroundImage> mBackgroundImages = new ArrayList<>();

    private CropImageAdapter mCropImageAdapter;
    private BackgroundImage currentSelected;

    public class InitTask extends AsyncTask<Boolean, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Boolean... voids) {
            // Cleared first so a second run does not duplicate entries.
            mBackgroundImages.clear();
            Slideshow.getInstance().initFilters(mContext);
            // Order is one blur at position 0, then one per filter, then one per color; with 10
            // filters and 5 colors there are 16 entries, colors at 11 to 15.
            BackgroundImage backgroundImage = new BackgroundImage(2);
            mBackgroundImages.add(backgroundImage);
            for (int i = 0; i < Slideshow.getInstance().filters.size(); i++) {
                BackgroundImage filterBackground = new BackgroundImage(1);
                filterBackground.filter = Slideshow.getInstance().filters.get(i);
                mBackgroundImages.add(filterBackground);
            }
            List<String> colors=Arrays.asList(mContext.getResources().getStringArray(R.array.bg_colors));
            for (int i=0;i<colors.size();i++){
                BackgroundImage clrBackground = new BackgroundImage(0);
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
                clrBackground.color = Color.parseColor(colors.get(i));
                mBackgroundImages.add(clrBackground);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progress.setVisibility(View.GONE);
            // Runs on the UI thread, where the list and progress views can be updated.
            cropBackGroundList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
            mCropImageAdapter = new CropImageAdapter(mContext, cropBackGroundList.getHeight(), mBackgroundImages, new CropImageAdapter.IOnFilterClickListener() {
                @Override
                public void onFilterClick(int position) {
                    BackgroundImage backgroundImage=mBackgroundImages.get(position);
                    currentSelected=backgroundImage;
                    // Written to the image immediately for preview; the close button restores
                    // lastBackground.
                    currentImagePreview.mBackgroundImage=backgroundImage;
                    imagePreview.setBackground(new BitmapDrawable(getBackgroundImage(currentImagePreview.getBitmapWithFilterApplied(), mContext, backgroundImage)));

                }
            }, currentImagePreview);
            cropBackGroundList.setAdapter(mCropImageAdapter);
        }
    }


    public class SaveTask extends AsyncTask<Boolean, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);

        }

        @Override
        protected Boolean doInBackground(Boolean... voids) {
            // Runs on a background thread over the shared Slideshow elements; only ImagePreview
            // elements are changed.
            for (SlideshowElement slideshowElement : Slideshow.getInstance().elements) {
                if (slideshowElement instanceof ImagePreview) {
                    ImagePreview imagePreview = (ImagePreview) slideshowElement;
                    // Each image gets its own copy() result rather than the shared currentSelected
                    // instance; with none picked yet (null), every image gets the blur.
                    imagePreview.mBackgroundImage=currentSelected==null?null:currentSelected.copy();
                    imagePreview.generateSquareBitmap(imagePreview.getBitmapWithFilterApplied(),mContext);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progress.setVisibility(View.GONE);
            // Going through the overridden dismiss also clears the adapter's data.
            CropImageDialog.this.dismiss();
        }
    }

}
