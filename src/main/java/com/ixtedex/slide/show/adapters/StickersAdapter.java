/*
 * Shows sticker drawables, looked up by name from the integer ids in mData, and reports a tapped
 * sticker's id to the hosting Activity when that Activity implements IOnStickerClickListener.
 * After an accepted tap, further taps on any sticker are ignored for one second.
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

public class StickersAdapter extends RecyclerView.Adapter<StickersAdapter.ViewHolder> {
    private Activity mContext;
    private ArrayList<Integer> mData;
    /**
     * elapsedRealtime of the last accepted tap, shared by all items, so the one-second guard
     * applies across different stickers.
     */
    private long mLastClickTime = 0;

    private IOnStickerClickListener listener;

    public StickersAdapter(Activity mContext, ArrayList<Integer> mData) {
        this.mContext = mContext;

        // If the Activity does not implement the interface, listener stays null and taps do
        // nothing.
        if (mContext instanceof IOnStickerClickListener) {
            listener = (IOnStickerClickListener) mContext;
        }

        this.mData = mData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_sticker, null));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView stickerPreview;

        public ViewHolder(View itemView) {
            super(itemView);
            stickerPreview = itemView.findViewById(R.id.stickerPreview);
        }

        public void setData(final int position) {
            // Data value n maps to the drawable named sticker_(n+1); for example, id 0 loads
            // sticker_1, and Glide puts it into the view.
            Glide.with(mContext)
                    .load(ResourcesHelper.getRes("sticker_" + (mData.get(position) + 1),
                            mContext))
                    .into(stickerPreview);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap within 1000 ms of the last accepted one is dropped and does not reset
                    // the timer.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    if (listener != null) {
                        // The listener receives the raw id from mData, not the n+1 used in the
                        // drawable name.
                        listener.onStickerClick(mData.get(position));
                    }
                }
            });
        }
    }

    public interface IOnStickerClickListener {
        void onStickerClick(int id);
    }
}
