package com.ixtedex.slide.show.models.transitions;

import com.ixtedex.slide.show.R;

/**
 * The next slide is revealed through a heart growing from the centre.
 */
public class HeartTransition extends MaskTransition {
    public HeartTransition() {
        indexOfTransition = 5;
        iconForFooter = R.drawable.transition_icon_heart;
        maskResource = R.drawable.mask_heart;
        // At progress 1 the mask is drawn scaleIndex times the frame's side. This mask image covers
        // the whole frame from about 4.27 times on.
        scaleIndex = 4.9f;
    }
}
