/*
 * Shows the frame choices as a list. Row 0 loads the "no_frame" drawable, and each other row loads
 * the drawable named "frame_" plus its value in mData, both through Glide. The hosting activity
 * gets clicks only if it implements IOnFramesClickListener; otherwise a tap only moves the check
 * mark. The selection is a static field, so every instance shares it and it outlives the adapter.
 */
package com.ixtedex.slide.show.adapters;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.helpers.ResourcesHelper;

import java.util.ArrayList;

public class FramesAdapter extends RecyclerView.Adapter<FramesAdapter.ViewHolder> {
    private Activity mContext;
    private IOnFramesClickListener listener;
    private ArrayList<Integer> mData;
    /**
     * Static: a new FramesAdapter starts with the selection left by the previous one, not with 0.
     */
    private static int currentSelected = 0;

    public FramesAdapter(Activity mContext, ArrayList<Integer> datas) {
        this.mContext = mContext;
        // The listener comes only from the activity itself; there is no setter for it.
        if (mContext instanceof IOnFramesClickListener) {
            this.listener = (IOnFramesClickListener) mContext;
        }
        this.mData = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sticker, null));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FramesAdapter.ViewHolder viewHolder, int i) {
        viewHolder.setData(i);
    }

    /**
     * Notifies the old and the new index so both rows rebind and the check mark moves.
     */
    public void setSelection(int i) {
        int pre = currentSelected;
        currentSelected = i;
        notifyItemChanged(pre);
        notifyItemChanged(currentSelected);
    }

    public interface IOnFramesClickListener {
        void onFrameClick(int i);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView stickerPreview, selected;

        public ViewHolder(View view) {
            super(view);
            stickerPreview = view.findViewById(R.id.stickerPreview);
            selected = view.findViewById(R.id.selected);
            // The drawable is looked up by name at runtime, so "selected_image" must exist in this
            // package's resources.
            selected.setImageResource(mContext.getResources().getIdentifier("selected_image", "drawable", mContext.getPackageName()));
        }

        public void setData(final int position) {
            // The first item stands for "no frame"
            if (position == 0)
                Glide.with(mContext).load(ResourcesHelper.getRes("no_frame", mContext)).into(stickerPreview);
            else
                Glide.with(mContext).load(ResourcesHelper.getRes("frame_" + mData.get(position), mContext)).into(stickerPreview);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignore repeated taps within one second
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    // The stored value, not the row index, becomes the selection and is passed to
                    // the listener. The check mark below compares the selection with the row
                    // index, so the two agree when mData.get(i) equals i.
                    setSelection(mData.get(position));
                    if (listener != null)
                        listener.onFrameClick(mData.get(position));
                }
            });
            if (position == currentSelected) {
                selected.setVisibility(View.VISIBLE);
            } else {
                selected.setVisibility(View.INVISIBLE);
            }
        }
    }

    private long mLastClickTime = 0;
}
