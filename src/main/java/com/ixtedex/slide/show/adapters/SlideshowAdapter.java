/*
 * Feeds a RecyclerView strip from the shared Slideshow singleton's elements. Each ImagePreview
 * shows as its filtered bitmap and each Transition as its footer icon, and one extra trailing cell
 * asks the EditorActivity to add an image. Item count, view type and bound data are all read from
 * Slideshow.getInstance().elements when called, so the list must change only together with
 * matching notify calls. Selection lives in the static currentSelected index. A click calls
 * setSelection, which redraws the old and new cells, then passes the position to the
 * EditorActivity. Drag moves swap list entries and keep the selected index on the same item.
 */
package com.ixtedex.slide.show.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.activity.EditorActivity;
import com.ixtedex.slide.show.helpers.DragAndDrop.ItemTouchHelperAdapter;
import com.ixtedex.slide.show.helpers.ResourcesHelper;
import com.ixtedex.slide.show.models.ImagePreview;
import com.ixtedex.slide.show.models.Slideshow;
import com.ixtedex.slide.show.models.Transition;

import java.util.Collections;

public class SlideshowAdapter extends RecyclerView.Adapter<SlideshowAdapter.UniversalHolder>
        implements ItemTouchHelperAdapter {
    private Context mContext;
    /**
     * View-type codes that onCreateViewHolder compares against; any other value, such as the 3
     * returned for the trailing cell, builds an AddHolder.
     */
    private static int IMAGE = 0x00000001;
    private static int TRANSITION = 0x00000002;
    /**
     * Shared by every holder's element and selection overlay: a size by size square pinned to the
     * bottom of its RelativeLayout.
     */
    private RelativeLayout.LayoutParams mParams;
    /**
     * Applied to each item root: fixed width of size, full height of the parent.
     */
    private FrameLayout.LayoutParams mParamsFrame;

    /**
     * Adapter position whose selection overlay is visible; being static, it is shared by every
     * instance of this adapter and defaults to 0.
     */
    public static int currentSelected;

    /**
     * size is the pixel edge of each square thumbnail; mContext must be an EditorActivity, since
     * the click listeners cast it.
     */
    public SlideshowAdapter(Context mContext, int size) {
        this.mContext = mContext;
        mParams = new RelativeLayout.LayoutParams(size, size);
        mParamsFrame = new FrameLayout.LayoutParams(size, FrameLayout.LayoutParams.MATCH_PARENT);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    @Override
    public int getItemViewType(int position) {
        // the position after the last element holds the "add image" button
        if (position >= Slideshow.getInstance().elements.size()) {
            // Neither IMAGE (1) nor TRANSITION (2), so onCreateViewHolder falls through to its
            // AddHolder branch.
            return 3;
        } else if (Slideshow.getInstance().elements.get(position) instanceof ImagePreview) {
            return IMAGE;
        } else {
            return TRANSITION;
        }
    }

    @NonNull
    @Override
    public UniversalHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All three holder kinds inflate the same layout and differ only in how setData fills it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_slideshow, parent,
                false);
        if (viewType == IMAGE) {
            return new ImagePreviewHolder(view);
        } else if (viewType == TRANSITION) {
            return new TransitionHolder(view);
        } else {
            return new AddHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull UniversalHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        // One more than the element count for the trailing add cell; with an empty slideshow this
        // is 1 and only the add cell shows.
        return Slideshow.getInstance().elements.size() + 1;
    }

    public void setSelection(int position) {
        // Both the old and new positions are refreshed, so the old overlay hides and the new one
        // shows; if they are equal, the same cell is simply redrawn.
        int last = currentSelected;
        currentSelected = position;

        notifyItemChanged(last);
        notifyItemChanged(currentSelected);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // A drag onto or from the "add image" cell, whose position equals elements.size(), moves
        // only the view and leaves the data list and the selection unchanged.
        boolean swap = Slideshow.getInstance().elements.size() > fromPosition
                && Slideshow.getInstance().elements.size() > toPosition;
        // Keeps the selection on the same item: if item 2 is selected and dragged to 3,
        // currentSelected becomes 3; if 3 is selected and item 2 moves onto it, the selection goes
        // to 2.
        if (swap && currentSelected == fromPosition) {
            currentSelected = toPosition;
        } else if (swap && currentSelected == toPosition) {
            currentSelected = fromPosition;
        }

        notifyItemMoved(fromPosition, toPosition);

        if (swap) {
            // The data swap happens after notifyItemMoved, so the list matches the new view order
            // before the two cells below are rebound.
            Collections.swap(Slideshow.getInstance().elements, fromPosition, toPosition);
        }

        // Rebinding both cells refreshes the position tags that the click listeners read.
        notifyItemChanged(fromPosition);
        notifyItemChanged(toPosition);

        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    public class UniversalHolder extends RecyclerView.ViewHolder {
        protected ImageView element;
        protected ImageView selected;

        private void findViews(View view) {
            this.element = view.findViewById(R.id.element);
            this.selected = view.findViewById(R.id.selected);
        }

        UniversalHolder(View itemView) {
            super(itemView);

            findViews(itemView);

            // Every holder receives the same LayoutParams objects created in the constructor.
            itemView.setLayoutParams(mParamsFrame);
            element.setLayoutParams(mParams);
            selected.setLayoutParams(mParams);

            // The overlay drawable is looked up by name at run time; getIdentifier returns 0 if no
            // drawable of that name exists.
            selected.setImageResource(mContext.getResources()
                    .getIdentifier("sub_menu_selection", "drawable", mContext.getPackageName()));
        }

        public void setData(int position) {
            // Each subclass calls this first, so every cell type, including the add cell, shows
            // the overlay when its position is selected.
            if (position == currentSelected) {
                selected.setVisibility(View.VISIBLE);
            } else {
                selected.setVisibility(View.INVISIBLE);
            }
        }
    }

    private View.OnClickListener mOnImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position comes from the tag set in ImagePreviewHolder.setData at the last bind.
            int pos = (int) v.getTag();

            setSelection(pos);
            // Records for the activity that an image, not a transition, was picked last, before
            // telling it which one.
            EditorActivity.LAST_SELECTED = EditorActivity.IMAGE;
            ((EditorActivity) mContext).onImageFromSlideshowAdapterClicked(pos);
        }
    };

    private View.OnClickListener mOnTransitionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();

            // Unlike image clicks, this leaves EditorActivity.LAST_SELECTED unchanged.
            setSelection(pos);
            ((EditorActivity) mContext).showTransitions(pos);
        }
    };

    public class ImagePreviewHolder extends UniversalHolder {
        ImagePreviewHolder(View itemView) {
            super(itemView);
            element.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        @Override
        public void setData(int position) {
            super.setData(position);
            // The cast holds because getItemViewType chose IMAGE for this position from the same
            // list.
            ImagePreview data = (ImagePreview) Slideshow.getInstance().elements.get(position);
            // Shows the image with its current filter, so a filter change appears once this cell
            // is rebound.
            element.setImageBitmap(data.getBitmapWithFilterApplied());
            itemView.setTag(position);
            itemView.setOnClickListener(mOnImageClickListener);
        }
    }

    public class TransitionHolder extends UniversalHolder {
        TransitionHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setData(int position) {
            super.setData(position);
            Transition data = (Transition) Slideshow.getInstance().elements.get(position);
            // iconForFooter is passed as a drawable resource id.
            element.setImageResource(data.iconForFooter);
            itemView.setTag(position);
            itemView.setOnClickListener(mOnTransitionClickListener);
        }
    }

    public class AddHolder extends UniversalHolder {
        AddHolder(View itemView) {
            super(itemView);
            element.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        @Override
        public void setData(int position) {
            super.setData(position);
            // The icon is resolved by name through ResourcesHelper.
            element.setImageResource(
                    ResourcesHelper.getRes("add_image", mContext));
            // A new listener is attached on each bind; a click asks the activity for a new image
            // without changing the selection.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((EditorActivity) mContext).addNewImage();
                }
            });
        }
    }
}
