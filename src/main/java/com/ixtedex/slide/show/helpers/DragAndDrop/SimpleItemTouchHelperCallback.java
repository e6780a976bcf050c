package com.ixtedex.slide.show.helpers.DragAndDrop;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.adapters.SlideshowAdapter;

/**
 * Long-press drag to reorder the footer strip; swiping is off. Only slides are dragged, and only over
 * other slides, so each move handed to the adapter swaps two slides and the strip keeps alternating
 * slide / transition.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press anywhere on a slide starts the drag, so no drag handle is needed.
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swiping is off, so onSwiped is never reached.
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The footer strip scrolls horizontally, so slides are dragged left and right only.
        int dragFlags = viewHolder instanceof SlideshowAdapter.ImagePreviewHolder
                ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
        // Swipe flags are 0, so nothing can be swiped away.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
        // Transitions are never drop targets. Without this check a slide could swap with a
        // transition and break the alternation.
        return target instanceof SlideshowAdapter.ImagePreviewHolder;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // Positions are read at each step, so they follow the earlier moves of the same drag. The
        // adapter's answer tells ItemTouchHelper whether the item moved.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
