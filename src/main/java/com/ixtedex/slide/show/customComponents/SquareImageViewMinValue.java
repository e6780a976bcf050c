package com.ixtedex.slide.show.customComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A square ImageView whose side is the smaller of its measured width and height.
 */
public class SquareImageViewMinValue extends ImageView {

    public SquareImageViewMinValue(Context context) {
        super(context);
    }

    public SquareImageViewMinValue(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The smaller side keeps the square within both measured limits; 300 x 200 becomes 200 x
        // 200.
        int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(side, side);
    }
}
