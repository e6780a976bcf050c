package com.ixtedex.slide.show.customComponents;

import android.view.MotionEvent;

/**
 * Turns touch events into moves of one object on a canvas view: one finger drags it, two fingers
 * pinch to scale it and turn it. The canvas says which object lies under the first finger, reports
 * that object's position, scale and angle, and takes the new values.
 */
public class MultiTouchController<T> {

    /**
     * The mode is fixed in anchor by the finger count and decides how move reads the fingers.
     */
    private static final int MODE_NOTHING = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_PINCH = 2;

    /**
     * Pinch distances below this many pixels are raised to it, so two fingers starting almost on
     * top of each other do not give a huge scale ratio.
     */
    private static final float MIN_SPAN = 20.0f;

    /**
     * The same PointInfo is passed to every canvas callback and is overwritten on each event. A
     * canvas that keeps it must copy it with PointInfo.set.
     */
    private final MultiTouchObjectCanvas<T> objectCanvas;
    private final PointInfo mCurrPt = new PointInfo();
    /**
     * A snapshot taken in anchor. Every move is computed from it rather than from the last frame,
     * so errors do not add up.
     */
    private final PositionAndScale mStartPos = new PositionAndScale();
    private final PositionAndScale mNewPos = new PositionAndScale();

    private T selectedObject;
    private int mode = MODE_NOTHING;

    // Finger position, distance, spans and angle when the current drag or pinch started.
    private float startX, startY, startDist, startSpanX, startSpanY, startAngle;

    public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
        this.objectCanvas = objectCanvas;
    }

    /**
     * Returns false for a touch that starts on no object, so the views below can take it.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // The masked action has the pointer index removed, so ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP match whichever finger caused them.
        int action = event.getActionMasked();
        // A lifted pointer is still in its ACTION_POINTER_UP event; it is left out of the points.
        fillPoint(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);

        switch (action) {
            // The object is chosen only here. Later fingers never change the selection, even over
            // another object.
            case MotionEvent.ACTION_DOWN:
                selectedObject = objectCanvas.getDraggableObjectAtPoint(mCurrPt);
                if (selectedObject == null) {
                    mode = MODE_NOTHING;
                    objectCanvas.nothingSelected();
                    return false;
                }
                objectCanvas.selectObject(selectedObject, mCurrPt);
                anchor();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The number of fingers changed: start over from the object's current state, so
                // the object does not jump.
                if (selectedObject != null)
                    anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedObject != null)
                    move();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (selectedObject != null) {
                    selectedObject = null;
                    mode = MODE_NOTHING;
                    // A null object tells the canvas the drag has ended.
                    objectCanvas.selectObject(null, mCurrPt);
                    return true;
                }
                return false;
        }
        // Keeps claiming the gesture for as long as an object is held.
        return selectedObject != null;
    }

    /**
     * Reads the first one or two active pointers: x, y is the single finger or the midpoint of
     * two, and dx, dy goes from the first finger to the second.
     */
    private void fillPoint(MotionEvent event, int skipIndex) {
        // Only the first two remaining pointers are read, and a third finger is ignored. n is at
        // least 1, because a lifted pointer is skipped only when another is still down.
        float[] xs = new float[2];
        float[] ys = new float[2];
        int n = 0;
        for (int i = 0; i < event.getPointerCount() && n < 2; i++) {
            if (i == skipIndex)
                continue;
            xs[n] = event.getX(i);
            ys[n] = event.getY(i);
            n++;
        }
        // Example: fingers at (100, 200) and (300, 200) give x=200, y=200, dx=200, dy=0.
        if (n == 2) {
            mCurrPt.x = (xs[0] + xs[1]) / 2.0f;
            mCurrPt.y = (ys[0] + ys[1]) / 2.0f;
            mCurrPt.dx = xs[1] - xs[0];
            mCurrPt.dy = ys[1] - ys[0];
        } else {
            mCurrPt.x = xs[0];
            mCurrPt.y = ys[0];
            mCurrPt.dx = 0;
            mCurrPt.dy = 0;
        }
        mCurrPt.numPoints = n;
    }

    /**
     * Takes the object's current state as the new start and picks the mode from the number of
     * fingers.
     */
    private void anchor() {
        objectCanvas.getPositionAndScale(selectedObject, mStartPos);
        startX = mCurrPt.x;
        startY = mCurrPt.y;
        if (mCurrPt.numPoints >= 2) {
            mode = MODE_PINCH;
            // Example: dx=3 and dy=4 give a distance of 5, which is raised to 20.
            startDist = Math.max((float) Math.hypot(mCurrPt.dx, mCurrPt.dy), MIN_SPAN);
            startSpanX = Math.max(Math.abs(mCurrPt.dx), MIN_SPAN);
            startSpanY = Math.max(Math.abs(mCurrPt.dy), MIN_SPAN);
            // atan2 gives radians in (-π, π]. Zero means the second finger is directly to the
            // right of the first.
            startAngle = (float) Math.atan2(mCurrPt.dy, mCurrPt.dx);
        } else {
            mode = MODE_DRAG;
        }
    }

    /**
     * Builds the new state from the start snapshot and the current fingers, then hands it to the
     * canvas.
     */
    private void move() {
        PositionAndScale s = mStartPos;
        float x, y;
        float scale = s.scale, scaleX = s.scaleX, scaleY = s.scaleY, angle = s.angle;
        if (mode == MODE_PINCH) {
            float fx = 1, fy = 1;
            // If both scale flags are set, the x and y factors below replace the uniform ratio
            // when the centre is moved. The uniform scale still uses the ratio.
            if (s.updateScale) {
                float ratio = Math.max((float) Math.hypot(mCurrPt.dx, mCurrPt.dy), MIN_SPAN) / startDist;
                scale = s.scale * ratio;
                fx = ratio;
                fy = ratio;
            }
            if (s.updateScaleXY) {
                // Example: a start x span of 100 and a current x span of 150 give fx = 1.5.
                fx = Math.max(Math.abs(mCurrPt.dx), MIN_SPAN) / startSpanX;
                fy = Math.max(Math.abs(mCurrPt.dy), MIN_SPAN) / startSpanY;
                scaleX = s.scaleX * fx;
                scaleY = s.scaleY * fy;
            }
            float rot = 0;
            if (s.updateAngle) {
                // Angles are in radians.
                rot = (float) Math.atan2(mCurrPt.dy, mCurrPt.dx) - startAngle;
                angle = s.angle + rot;
            }
            // The object's centre is scaled and turned about the fingers' midpoint, so the part of
            // the object under the fingers stays under them.
            float vx = (s.xOff - startX) * fx;
            float vy = (s.yOff - startY) * fy;
            float cos = (float) Math.cos(rot);
            float sin = (float) Math.sin(rot);
            x = mCurrPt.x + vx * cos - vy * sin;
            y = mCurrPt.y + vx * sin + vy * cos;
        } else {
            // A drag shifts the start centre by how far the finger moved since anchor.
            x = s.xOff + mCurrPt.x - startX;
            y = s.yOff + mCurrPt.y - startY;
        }
        // The flags are passed through so the canvas knows which values a pinch may have changed.
        mNewPos.set(x, y, s.updateScale, scale, s.updateScaleXY, scaleX, scaleY, s.updateAngle, angle);
        // The return value is not used. A refused update does not change the start state, so the
        // next move is computed from it again.
        objectCanvas.setPositionAndScale(selectedObject, mNewPos, mCurrPt);
    }

    /**
     * The view whose objects are moved.
     */
    public interface MultiTouchObjectCanvas<T> {

        /**
         * Returns the object under the touch point, or null when there is none.
         */
        T getDraggableObjectAtPoint(PointInfo touchPoint);

        /**
         * Fills objPosAndScaleOut with the object's centre, scale and angle, and with which of
         * scale, separate x/y scale and angle the object lets a pinch change.
         */
        void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

        /**
         * Applies new values; returns false if the object refused them.
         */
        boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

        /**
         * Called with the grabbed object when a touch starts on it, and with null when it ends.
         */
        void selectObject(T obj, PointInfo touchPoint);

        /**
         * Called when a touch starts on no object.
         */
        void nothingSelected();
    }

    /**
     * The touch: the single finger or the midpoint of two, in view coordinates.
     */
    public static class PointInfo {
        /**
         * dx and dy point from the first finger to the second and are 0 with one finger.
         */
        private float x, y, dx, dy;
        private int numPoints;

        public PointInfo() {
        }

        /**
         * Copies every field, including the finger count, so a canvas can keep a point after the
         * controller overwrites its own.
         */
        public void set(PointInfo other) {
            x = other.x;
            y = other.y;
            dx = other.dx;
            dy = other.dy;
            numPoints = other.numPoints;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    /**
     * An object's centre (xOff, yOff), uniform scale, x and y scale and angle in radians, with a
     * flag for each kind of change a pinch may make.
     */
    public static class PositionAndScale {
        /**
         * The canvas fills these through set in getPositionAndScale, including the flags.
         */
        private float xOff, yOff, scale, scaleX, scaleY, angle;
        private boolean updateScale, updateScaleXY, updateAngle;

        public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
                        float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }
}
