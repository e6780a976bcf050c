// Stand-in for com.gallery.adapter.ThumbPhotoAdapter of the photo grid picker library: the grid's
// square photo cells, built in code, and the callbacks the host receives.
package com.gallery.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.gallery.model.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ThumbPhotoAdapter extends RecyclerView.Adapter<ThumbPhotoAdapter.ViewHolder> {

    private final ArrayList<Photo> photos = new ArrayList<>();
    /**
     * Photos tapped since the last deselectAll; they carry the selection mark.
     */
    private final HashSet<Photo> selected = new HashSet<>();
    private final IItemsListener listener;
    private final int defaultError;
    private final int defaultSelected;

    /**
     * defaultError and defaultSelected are drawable ids; values of 0 or less use a plain tint.
     */
    public ThumbPhotoAdapter(IItemsListener listener, int defaultError, int defaultSelected) {
        this.listener = listener;
        this.defaultError = defaultError;
        this.defaultSelected = defaultSelected;
    }

    public void setPhotos(List<Photo> list) {
        photos.clear();
        photos.addAll(list);
        selected.clear();
        notifyDataSetChanged();
    }

    public void deselectAll() {
        selected.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // As tall as the column is wide.
        FrameLayout cell = new FrameLayout(parent.getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cell.setPadding(2, 2, 2, 2);

        ImageView thumb = new ImageView(parent.getContext());
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumb.setBackgroundColor(Color.DKGRAY);
        cell.addView(thumb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView mark = new ImageView(parent.getContext());
        if (defaultSelected > 0) {
            mark.setImageResource(defaultSelected);
        } else {
            mark.setBackgroundColor(0x663F8FFF);
        }
        cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(cell, thumb, mark);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Photo photo = photos.get(position);
        RequestBuilder<Drawable> request = Glide.with(holder.thumb.getContext()).load(new File(photo.getPath())).centerCrop();
        if (defaultError > 0) {
            request = request.error(defaultError);
        }
        request.into(holder.thumb);
        holder.mark.setVisibility(selected.contains(photo) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.add(photo)) {
                    holder.mark.setVisibility(View.VISIBLE);
                }
                if (listener != null) {
                    listener.itemClick(photo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final ImageView mark;

        ViewHolder(View itemView, ImageView thumb, ImageView mark) {
            super(itemView);
            this.thumb = thumb;
            this.mark = mark;
        }
    }

    /**
     * Callbacks to the host, which is the context of the grid view.
     */
    public interface IItemsListener {
        void itemClick(Object obj);

        default void itemSelected(Object obj) {
        }

        default void itemDeselected(Object obj) {
        }

        default void itemSingleClicked(Object obj) {
        }

        void itemNumOverflow(Object obj);

        default void itemMaxReached(Object obj) {
        }

        default void allSelected() {
        }

        default void allSelectedFromGallery() {
        }

        default void allSelectedFromResources() {
        }

        default void dataReady() {
        }
    }
}
