/*
 * Makes a RelativeLayout square by measuring it against its height constraint in both directions.
 */
package com.ixtedex.slide.show.customComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout as wide as it is tall.
 */
public class SquareRelativeLayoutHeight extends RelativeLayout {

    public SquareRelativeLayoutHeight(Context context) {
        super(context);
    }

    public SquareRelativeLayoutHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is passed as the width spec too, so an exact 200px height gives a
        // 200x200 layout.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
