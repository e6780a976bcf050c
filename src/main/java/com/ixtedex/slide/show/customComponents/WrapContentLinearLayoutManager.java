package com.ixtedex.slide.show.customComponents;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that survives the adapter's data changing under a layout pass: the
 * slideshow list is changed in place and announced with notifyDataSetChanged.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The exception is only logged, so the list may be laid out partly until the next pass
            // instead of crashing.
            Log.e("WrapContentLLM", "Inconsistency in the list's data", e);
        }
    }
}
