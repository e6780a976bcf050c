/*
 * Lists ready-made filter preview bitmaps, showing the bitmap at each row's index. A tap on a row
 * passes that index to IOnFilterClickListener, unless it comes within one second of the last
 * accepted tap. The adapter keeps the caller's list itself, so clearData recycles bitmaps the
 * caller still holds.
 */
package com.ixtedex.slide.show.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.R;

import java.util.ArrayList;

public class FiltersAdapter extends RecyclerView.Adapter<FiltersAdapter.ViewHolder> {
    private Activity mContext;
    private IOnFilterClickListener listener;
    private ArrayList<Bitmap> bitmaps;

    public FiltersAdapter(Activity activity, ArrayList<Bitmap> bitmaps, IOnFilterClickListener listener) {
        this.mContext = activity;
        this.listener = listener;
        this.bitmaps = bitmaps;
    }

    /**
     * Recycles every non-null bitmap and empties the shared list. The field is then null, so
     * getItemCount must not run afterwards.
     */
    public void clearData(){
        if(bitmaps != null){
            for (int i = 0; i < bitmaps.size(); i++) {
                if(bitmaps.get(i) != null)
                    bitmaps.get(i).recycle();
            }
            bitmaps.clear();
        }
        bitmaps = null;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the item root's own layout attributes are not applied.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sticker, null));
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        holder.setData(i);
    }

    public interface IOnFilterClickListener {
        void onFilterClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView stickerPreview;

        public ViewHolder(View view) {
            super(view);
            stickerPreview = view.findViewById(R.id.stickerPreview);
        }

        public void setData(final int position) {
            stickerPreview.setImageBitmap(bitmaps.get(position));
            // Each bind sets a new listener that captures that bind's position, replacing the
            // listener set when the holder was last bound.
            stickerPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignore repeated taps within one second
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    if (listener != null)
                        listener.onFilterClick(position);
                }
            });
        }
    }

    /**
     * One timestamp is shared by all rows, so the one-second guard spans different rows too.
     */
    private long mLastClickTime = 0;
}
