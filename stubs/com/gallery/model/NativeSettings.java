// Stand-in for com.gallery.model.NativeSettings of the photo grid picker library: the look of the
// native ad cells. The grid stand-in shows no ads, so the values are not kept.
package com.gallery.model;

import android.content.Context;

public class NativeSettings {
    public NativeSettings(Context context) {
    }

    public void setNativeBgdColor(int nativeBgdColor) {
    }

    public void setNativeTitleColor(int nativeTitleColor) {
    }

    public void setNativeCtaTextColor(int nativeCtaTextColor) {
    }

    public void setNativeCtaBgdColor(int nativeCtaBgdColor) {
    }

    public void setNativeCtaStroke(boolean nativeCtaStroke) {
    }

    public void setNativeCtaStrokeColor(int nativeCtaStrokeColor) {
    }

    public void setNativeCtaRadius(boolean nativeCtaRadius) {
    }
}
