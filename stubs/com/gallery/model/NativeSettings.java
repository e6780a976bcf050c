// Stand-in for com.gallery.model.NativeSettings of the photo grid picker library: the look of the
// native ad cells. The grid stand-in shows no ads, so the values are only kept.
package com.gallery.model;

import android.content.Context;

public class NativeSettings {
    private int nativeBgdColor;
    private int nativeTitleColor;
    private int nativeCtaTextColor;
    private int nativeCtaBgdColor;
    private boolean nativeCtaStroke;
    private int nativeCtaStrokeColor;
    private boolean nativeCtaRadius;

    public NativeSettings(Context context) {
    }

    public void setNativeBgdColor(int nativeBgdColor) {
        this.nativeBgdColor = nativeBgdColor;
    }

    public void setNativeTitleColor(int nativeTitleColor) {
        this.nativeTitleColor = nativeTitleColor;
    }

    public void setNativeCtaTextColor(int nativeCtaTextColor) {
        this.nativeCtaTextColor = nativeCtaTextColor;
    }

    public void setNativeCtaBgdColor(int nativeCtaBgdColor) {
        this.nativeCtaBgdColor = nativeCtaBgdColor;
    }

    public void setNativeCtaStroke(boolean nativeCtaStroke) {
        this.nativeCtaStroke = nativeCtaStroke;
    }

    public void setNativeCtaStrokeColor(int nativeCtaStrokeColor) {
        this.nativeCtaStrokeColor = nativeCtaStrokeColor;
    }

    public void setNativeCtaRadius(boolean nativeCtaRadius) {
        this.nativeCtaRadius = nativeCtaRadius;
    }
}
