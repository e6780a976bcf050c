/*
 * Shows a grid of square thumbnails, one per BackgroundImage, with a check mark on the selected
 * one. Every thumbnail is drawn from one downscaled, filtered copy of the ImagePreview bitmap that
 * is made once in the constructor. Binding goes through UniversalHolder.setData, which toggles the
 * check mark, and then ViewHolder.setData, which stores the row index in the model and renders the
 * thumbnail. One shared click listener reads the row index from the view tag, moves the selection
 * and passes the index to IOnFilterClickListener. After clearData the list is null, so the adapter
 * must not be counted or bound again.
 */
package com.ixtedex.slide.show.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.models.BackgroundImage;
import com.ixtedex.slide.show.models.ImagePreview;

import java.util.ArrayList;

public class CropImageAdapter extends RecyclerView.Adapter<CropImageAdapter.UniversalHolder> {
    private Context mContext;
    private FrameLayout.LayoutParams mParams;
    private IOnFilterClickListener listener;
    /**
     * Index of the row that shows the check mark. It starts from the cropImageFilterPosition saved
     * on the preview's BackgroundImage, which is the value ViewHolder.setData writes.
     */
    private int currentSelected = 0;
    private ArrayList<BackgroundImage> backgroundImage;
    private ImagePreview imagePreview;
    private Bitmap bmp;

    public CropImageAdapter(Context mContext, int perRowNumber, ArrayList<BackgroundImage> backgroundImage, IOnFilterClickListener listener, ImagePreview imagePreview) {
        this.mContext = mContext;
        // Each cell is a square perRowNumber pixels on a side, with a 5% margin on every edge. For
        // example, perRowNumber 200 gives a margin of (int) 10.0 = 10 px.
        mParams = new FrameLayout.LayoutParams(perRowNumber, perRowNumber);
        int margin = (int) (perRowNumber * 0.05f);
        mParams.setMargins(margin, margin, margin, margin);
        this.listener = listener;
        this.backgroundImage = backgroundImage;
        this.imagePreview = imagePreview;
        if (imagePreview != null && imagePreview.mBackgroundImage != null)
            currentSelected = imagePreview.mBackgroundImage.cropImageFilterPosition;

        // Small filtered copy used as the source for every preview thumbnail
        Bitmap bitmap = imagePreview.getBitmapWithFilterApplied();
        // Both sides are cut to 20%, truncated to int. A 1000x801 bitmap becomes 200x160, which
        // keeps the repeated per-row rendering cheap.
        bmp = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.2), (int) (bitmap.getHeight() * 0.2f), true);
    }

    /**
     * Recycles the shared thumbnail source and drops every reference. After this, getItemCount and
     * setData would dereference null, so call it only once the list is no longer shown.
     */
    public void clearData() {
        if (backgroundImage != null)
            backgroundImage.clear();
        if (bmp != null)
            bmp.recycle();
        bmp = null;
        backgroundImage = null;
        mParams = null;
        imagePreview = null;
    }

    @NonNull
    @Override
    public UniversalHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent; the ViewHolder constructor then sets mParams as the cell's
        // layout params.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_crop_image, null));
    }

    @Override
    public int getItemCount() {
        return backgroundImage.size();
    }

    @Override
    public void onBindViewHolder(@NonNull UniversalHolder holder, int position) {
        holder.setData(position);
    }

    /**
     * Both the old and the new row are refreshed, so the check mark moves and only one row shows
     * it. If the position is unchanged, the same row is simply notified twice.
     */
    private void setSelection(int position) {
        int preSelection = currentSelected;
        currentSelected = position;
        notifyItemChanged(preSelection);
        notifyItemChanged(currentSelected);
    }

    public interface IOnFilterClickListener {
        void onFilterClick(int position);
    }

    public class UniversalHolder extends RecyclerView.ViewHolder {
        ImageView selected;

        UniversalHolder(View itemView) {
            super(itemView);
            selected = itemView.findViewById(R.id.check);
        }

        /**
         * INVISIBLE rather than GONE keeps the check mark's space, so cells do not shift when the
         * selection changes.
         */
        public void setData(int position) {
            if (position == currentSelected) {
                selected.setVisibility(View.VISIBLE);
            }else{
                selected.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * One timestamp is shared by all rows. A tap on any row within one second of an accepted tap
     * on another row is also ignored.
     */
    private long mLastClickTime = 0;
    View.OnClickListener onFilterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignore repeated taps within one second
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            // The tag is the row index set in ViewHolder.setData. The same index is used for the
            // selection and for the listener.
            setSelection((int) v.getTag());
            if (listener != null)
                listener.onFilterClick((int) v.getTag());
        }
    };

    public class ViewHolder extends UniversalHolder {
        ImageView stickerPreview;

        public ViewHolder(View itemView) {
            super(itemView);
            stickerPreview = itemView.findViewById(R.id.stickerPreview);
            stickerPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            itemView.setLayoutParams(mParams);
        }

        @Override
        public void setData(int position) {
            super.setData(position);
            BackgroundImage background = backgroundImage.get(position);
            // The row index is written back into the model. The constructor reads this field to
            // restore the selection the next time the adapter is built.
            background.cropImageFilterPosition = position;
            // Each bind renders a fresh thumbnail from bmp for this background; nothing is cached
            // between binds.
            stickerPreview.setImageBitmap(imagePreview.getBackgroundImage(bmp, mContext, background));
            stickerPreview.setTag(position);
            stickerPreview.setOnClickListener(onFilterClickListener);
        }
    }
}
