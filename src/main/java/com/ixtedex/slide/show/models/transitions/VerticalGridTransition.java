package com.ixtedex.slide.show.models.transitions;

import android.graphics.Canvas;

import com.ixtedex.slide.show.R;

/**
 * A checkerboard of cells of the next slide closes over the previous one, each cell growing from
 * its top edge downwards.
 */
public class VerticalGridTransition extends CustomMaskTransition {
    private static final int CELLS = 8;

    public VerticalGridTransition() {
        indexOfTransition = 24;
        iconForFooter = R.drawable.transition_icon_checkers_close_vertical;
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        // true makes the cells grow down the columns, from top to bottom. HorizontalGridTransition
        // passes false for growth from left to right.
        drawClosingCells(canvas, progress, CELLS, true);
    }
}
