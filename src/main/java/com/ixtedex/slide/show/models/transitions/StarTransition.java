package com.ixtedex.slide.show.models.transitions;

import com.ixtedex.slide.show.R;

/**
 * The next slide is revealed through a star growing from the centre.
 */
public class StarTransition extends MaskTransition {
    public StarTransition() {
        indexOfTransition = 13;
        iconForFooter = R.drawable.transition_icon_star;
        maskResource = R.drawable.mask_star;
        // At progress 1 the mask is drawn scaleIndex times the frame's side. This mask image covers
        // the whole frame from about 3.37 times on.
        scaleIndex = 3.9f;
    }
}
