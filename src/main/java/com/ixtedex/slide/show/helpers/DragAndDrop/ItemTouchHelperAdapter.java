package com.ixtedex.slide.show.helpers.DragAndDrop;

/**
 * Receives the moves and dismissals that SimpleItemTouchHelperCallback reads from the user's
 * gestures.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called each time a dragged item passes over another one. Returns true if the item was moved.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * Called when an item is swiped off. SimpleItemTouchHelperCallback turns swiping off, so it
     * never calls this.
     */
    void onItemDismiss(int position);
}
