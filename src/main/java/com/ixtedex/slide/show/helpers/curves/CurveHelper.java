package com.ixtedex.slide.show.helpers.curves;

import android.graphics.PointF;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * The photo filters: tone curves (0..1 input to 0..1 output) on the RGB composite and on each
 * channel.
 */
public class CurveHelper {

    /**
     * Each call builds new filter objects in the order added below. Points are x, y pairs in 0..1.
     * The contrast curve maps 0.25 to 0.18 and 0.75 to 0.84.
     */
    public ArrayList<GPUImageFilter> getFilters() {
        ArrayList<GPUImageFilter> filters = new ArrayList<>();

        // Contrast: an S curve.
        filters.add(curve(points(0, 0, 0.25f, 0.18f, 0.75f, 0.84f, 1, 1), null, null, null));

        // Warm: more red, less blue.
        filters.add(curve(null,
                points(0, 0, 0.5f, 0.58f, 1, 1),
                null,
                points(0, 0, 0.5f, 0.42f, 1, 1)));

        // Cool: more blue, a little less red.
        filters.add(curve(null,
                points(0, 0, 0.5f, 0.45f, 1, 1),
                null,
                points(0, 0, 0.5f, 0.6f, 1, 1)));

        // Faded: lifted blacks, softer whites.
        filters.add(curve(points(0, 0.15f, 0.5f, 0.52f, 1, 0.9f), null, null, null));

        // Vintage: warm lifted shadows, green-yellow midtones, muted blue.
        filters.add(curve(points(0, 0.05f, 0.5f, 0.5f, 1, 0.95f),
                points(0, 0.1f, 0.5f, 0.55f, 1, 1),
                points(0, 0.05f, 0.5f, 0.52f, 1, 0.95f),
                points(0, 0.15f, 0.5f, 0.42f, 1, 0.8f)));

        // Bright: lifted midtones.
        filters.add(curve(points(0, 0, 0.5f, 0.65f, 1, 1), null, null, null));

        return filters;
    }

    /**
     * A null channel keeps the filter's default curve for that channel.
     */
    private static GPUImageToneCurveFilter curve(PointF[] rgb, PointF[] red, PointF[] green, PointF[] blue) {
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        if (rgb != null) filter.setRgbCompositeControlPoints(rgb);
        if (red != null) filter.setRedControlPoints(red);
        if (green != null) filter.setGreenControlPoints(green);
        if (blue != null) filter.setBlueControlPoints(blue);
        return filter;
    }

    /**
     * Control points from x, y pairs.
     */
    private static PointF[] points(float... xy) {
        // An odd count drops the last value, so points(0, 0, 1) gives one point.
        PointF[] points = new PointF[xy.length / 2];
        for (int i = 0; i < points.length; i++) {
            // Pair i is xy[2i], xy[2i+1], so points(0, 0, 0.5f, 0.58f) gives (0, 0) and (0.5,
            // 0.58).
            points[i] = new PointF(xy[2 * i], xy[2 * i + 1]);
        }
        return points;
    }
}
