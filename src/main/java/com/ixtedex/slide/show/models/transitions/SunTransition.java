package com.ixtedex.slide.show.models.transitions;

import com.ixtedex.slide.show.R;

/**
 * The next slide is revealed through a sun growing from the centre.
 */
public class SunTransition extends MaskTransition {
    public SunTransition() {
        indexOfTransition = 14;
        iconForFooter = R.drawable.transition_icon_sun;
        maskResource = R.drawable.mask_sun;
        // At progress 1 the mask is drawn scaleIndex times the frame's side. This mask image covers
        // the whole frame from about 2.1 times on.
        scaleIndex = 2.45f;
    }
}
