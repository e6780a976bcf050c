package com.ixtedex.slide.show.models.transitions;

import com.ixtedex.slide.show.R;

/**
 * The next slide is revealed through a circle growing from the centre.
 */
public class CircleTransition extends MaskTransition {
    public CircleTransition() {
        indexOfTransition = 0;
        iconForFooter = R.drawable.transition_icon_circle;
        maskResource = R.drawable.mask_circle;
        // At progress 1 the mask is drawn scaleIndex times the frame's side. This mask image covers
        // the whole frame from about 1.51 times on.
        scaleIndex = 1.75f;
    }
}
