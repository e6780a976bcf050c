// Stand-in for com.gallery.PickConfig of the photo grid picker library, which no registry serves.
package com.gallery;

public class PickConfig {
    /**
     * Every tap on a photo is reported; the host keeps the picked list.
     */
    public static final int MODE_MULTIP_PICK = 2;
}
