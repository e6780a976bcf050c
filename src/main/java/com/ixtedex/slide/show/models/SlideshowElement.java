package com.ixtedex.slide.show.models;

/**
 * An entry of the slideshow list: either an image (ImagePreview) or a Transition.
 */
public class SlideshowElement {

    /**
     * Frees the element's bitmaps. The element must not be drawn after this.
     */
    public void recycle() {
    }
}
