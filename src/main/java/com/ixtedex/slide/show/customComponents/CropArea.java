/*
 * Shows one image in a square view and lets touch gestures resize it about the view centre. Touch
 * events go to a MultiTouchController built on this view, whose callbacks are the
 * MultiTouchObjectCanvas methods here: hit testing picks the image, getPositionAndScale reports
 * its state, and setPositionAndScale passes a proposed state to Img.setPos, which keeps the image
 * centred, enforces the margin and scale range, and redraws only on success. The static last*
 * fields and lookAtLastValues are shared by every instance and carry the last accepted state into
 * the next image load. setWidth and setHeight must be called before an image is loaded, since load
 * and setPos centre and fit against them.
 */
package com.ixtedex.slide.show.customComponents;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixtedex.slide.show.activity.EditorActivity;
import com.ixtedex.slide.show.customComponents.MultiTouchController.MultiTouchObjectCanvas;
import com.ixtedex.slide.show.customComponents.MultiTouchController.PointInfo;
import com.ixtedex.slide.show.customComponents.MultiTouchController.PositionAndScale;
import com.ixtedex.slide.show.helpers.ExifUtil;
import com.ixtedex.slide.show.helpers.ImageHelper;

import java.util.Arrays;

/**
 * Holds at most one Img at a time; each addImage replaces the current reference.
 */
public class CropArea extends View implements MultiTouchObjectCanvas<CropArea.Img> {
    public static final int TYPE_PHOTO = 1;
    public boolean firstInit;
    public float scale;
    public int realWidth;
    public int realHeight;
    public float minScale;
    public float myHeight;
    public float myWidth;
    public Context context;
    public static boolean firstCanvasInit = true;
    boolean canTouch;
    OnSelectInterface listener;
    boolean toast;
    Img image;
    int currentImageId;
    int nextImageID;
    static float imageWidth;
    static float imageHeight;
    /**
     * Last accepted centre, scale and angle. setPos writes them on success and restores from them
     * on rejection, selectObject snapshots them, and load reuses them when lookAtLastValues is
     * set; being static, they are shared across all CropArea instances.
     */
    public static float lastX;
    public static float lastY;
    public static float lastAngle;


    private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(this);

    private PointInfo currTouchPoint = new PointInfo();

    private static final int UI_MODE_ROTATE = 1;

    private static final int UI_MODE_ANISOTROPIC_SCALE = 2;

    /**
     * Bit flags: bit 1 (UI_MODE_ROTATE) lets rotation be reported to the controller, bit 2
     * (UI_MODE_ANISOTROPIC_SCALE) switches to separate X and Y scales.
     */
    private int UIMode = UI_MODE_ROTATE;

    private Paint linePaintTouchPointCircle = new Paint();
    public static boolean isImageSelected;
    public static float lastScaleX = 1;
    public static float lastScaleY = 1;
    /**
     * Static, so the value from the most recent setScale call applies to every instance; setPos
     * uses it as the minimum overlap between image and view edges.
     */
    private static float SCREEN_MARGIN = 100;

    /**
     * One-shot flag: the next load that sees it true reuses the last* values and then clears it.
     */
    public static boolean lookAtLastValues;

    /**
     * The one- and two-argument constructors both chain here, so setScale and initTouchPointPaint
     * run again after this returns on those paths; the repeat only recomputes the same values.
     */
    public CropArea(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        currentImageId = -1;
        canTouch = true;
        toast = true;
        scale = 0;
        nextImageID = 0;
        realWidth = 0;
        realHeight = 0;

        this.context = context;
        setScale();
        initTouchPointPaint();

    }

    public void initTouchPointPaint() {

        linePaintTouchPointCircle = new Paint();
        linePaintTouchPointCircle.setColor(Color.RED);
        linePaintTouchPointCircle.setStrokeWidth(5);
        linePaintTouchPointCircle.setStyle(Paint.Style.STROKE);
        linePaintTouchPointCircle.setAntiAlias(true);
    }

    public CropArea(Context context) {
        this(context, null);
        this.context = context;
        initTouchPointPaint();

    }

    public void setListener(OnSelectInterface listener) {
        this.listener = listener;
    }

    public interface OnSelectInterface {
        public void onSelectImage(int imageID);
    }

    public void setScale() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixel diagonal divided by dots per inch gives inches, e.g. 1080x1920 at 420 dpi gives
        // about 2203 / 420 ≈ 5.2, so scale stays at the density; above 6 inches it is multiplied
        // by 1.5, above 9 by 2.
        double x = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels);
        double screenInches = x / dm.densityDpi;
        scale = dm.density;

        if (screenInches > 9) {
            scale = scale * 2;
        } else if (screenInches > 6) {
            scale = (float) (scale * 1.5);
        }
        // Integer division: a 1080-pixel width gives 1080 / 10 - 10 = 98 pixels.
        SCREEN_MARGIN = (dm.widthPixels / 10) - 10;
    }

    public CropArea(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        setScale();
        initTouchPointPaint();
    }

    /**
     * Only drops the reference; unlike removeImage, the bitmaps are not recycled here.
     */
    public void clearWorkArea() {
        image = null;
        System.gc();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Forces a square view whose height equals the measured width.
        this.setMeasuredDimension(width, width);
    }

    public void setWidth(float width) {
        myWidth = width;
    }

    public void setHeight(float height) {
        myHeight = height;
    }

    public Img getImage() {
        return image;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image != null) {
            image.draw(canvas);
        }
    }

    public void trackballClicked() {
        // Cycles 1 → 2 → 0 → 1: rotate only, anisotropic scaling only, then neither; the modulo
        // keeps value 3 (both bits) out of reach.
        UIMode = (UIMode + 1) % 3;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return multiTouchController.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public Img getDraggableObjectAtPoint(PointInfo touchPoint) {
        // Test if the touch point is within the image
        float x = touchPoint.getX(), y = touchPoint.getY();
        // Only one image exists, so a hit returns it and anything else, including no image at all,
        // returns null.
        if (image != null && image.containsPoint(x, y)) {
            return image;
        }
        return null;
    }

    public boolean isImageSelected() {
        return isImageSelected;
    }

    @Override
    public void selectObject(Img obj, PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        if (obj != null) {
            currentImageId = obj.id;
            if (listener != null) {
                listener.onSelectImage(currentImageId);
            }
            // This snapshot becomes the fallback that setPos restores if the next gesture step is
            // rejected.
            lastX = obj.getCenterX();
            lastY = obj.getCenterY();
            lastScaleX = obj.getScaleX();
            lastScaleY = obj.getScaleY();
            lastAngle = obj.getAngle();
            EditorActivity.LAST_SELECTED = EditorActivity.STICKER;
            isImageSelected = true;
        }

        invalidate();
    }

    public void removeImage() {
        // Recycles the bitmaps through unload before dropping the reference, so nothing is drawn
        // until another addImage.
        if (image != null) {
            image.unload();
            image = null;
        }

    }

    @Override
    public void getPositionAndScale(Img obj, PositionAndScale objPosAndScaleOut) {
        // With the anisotropic bit clear the controller gets one scale, the mean of X and Y (1.2
        // and 0.8 give 1.0); with it set, both scales are reported separately. Rotation is
        // reported as allowed only when the rotate bit is set.
        objPosAndScaleOut.set(obj.getCenterX(), obj.getCenterY(),
                (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0, (obj.getScaleX() + obj.getScaleY()) / 2,
                (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, obj.getScaleX(), obj.getScaleY(),
                (UIMode & UI_MODE_ROTATE) != 0, obj.getAngle());
    }

    @Override
    public boolean setPositionAndScale(Img obj, PositionAndScale newObjPosAndScale,
                                       PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        // A rejected step skips the redraw and returns false to the controller.
        boolean ok = obj.setPos(newObjPosAndScale);
        if (ok) {
            invalidate();
        }
        return ok;
    }

    @Override
    public void nothingSelected() {
        // -1 tells the listener nothing is selected; it is also the initial value.
        currentImageId = -1;
        if (listener != null) {
            listener.onSelectImage(currentImageId);
        }
        isImageSelected = false;
        invalidate();
    }

    public void addImage(int resid, float imageScale) {
        // Each add takes a fresh id and replaces the current image; the id is what selectObject
        // reports to the listener.
        nextImageID++;
        // load(Resources) decodes from the resource only when resid is positive, otherwise from
        // this empty path.
        image = new Img(nextImageID, "", resid,
                context.getResources(), imageScale);
        image.load(context.getResources());
        invalidate();
    }

    public void loadImages(int[] data) {

    }

    public void addImage(int resid, int type, Object charact) {
        nextImageID++;
        image = new Img(nextImageID, "", resid,
                context.getResources(), type, charact);
        image.load(context.getResources());
        invalidate();
    }

    /**
     * charact must be a non-null Float, because load(Bitmap) unboxes it as a multiplier of the
     * fitted scale.
     */
    public boolean addImage(Bitmap b, int type, Object charact) {
        nextImageID++;
        // Resource id 0 marks a bitmap-backed image; the bitmap is used as given, without decoding
        // or ExifUtil rotation.
        image = new Img(nextImageID, b, 0, context.getResources(), type, charact);
        image.load(b);
        invalidate();
        return true;
    }

    public void addImage(String path, int type, Object charact) {
        nextImageID++;
        // Resource id -1 marks a file-backed image, decoded by load(String).
        image = new Img(nextImageID, path, -1,
                context.getResources(), type, charact);
        image.load(path);
        invalidate();
    }

    /**
     * Holds the bitmap, its drawable and the placement (centre, scales, angle, bounds) used by
     * drawing and hit testing; the min/max bounds change only through a successful setPos.
     */
    public class Img {
        public float scaleX;
        public float scaleY;
        public float angle;
        public float centerX;
        public float centerY;
        public int displayHeight;
        public int displayWidth;
        public Matrix mMatrix;
        public Drawable drawable;
        public String path;
        public boolean flipX;
        public boolean flipY;
        public Object characteristic;
        public int height;
        public int width;
        public int resourceType;
        public Bitmap bitmap;
        public int filterPosition = 38;
        private int id;
        private boolean firstLoad;
        public Bitmap nativeBitmap;
        public float minX;
        public float maxY;
        public float maxX;
        public float minY;
        private int resourceId;
        float myScale;

        public Img(int id, String path, int resId, Resources res, float scale) {
            this.mMatrix = new Matrix();
            this.firstLoad = true;
            this.id = id;
            this.path = path;
            this.resourceId = resId;
            nativeBitmap = null;
            this.filterPosition = -1;
            this.myScale = scale;
            getMetrics(res);
        }

        public Img(int id, Bitmap b, int resId, Resources res, int type, Object charact) {
            this.firstLoad = true;
            this.mMatrix = new Matrix();
            this.id = id;
            this.bitmap = b;
            this.resourceId = resId;
            this.resourceType = type;
            this.characteristic = charact;
            this.flipY = false;
            this.flipX = false;
            nativeBitmap = null;
            this.filterPosition = 38;
            getMetrics(res);
        }

        public Img(int id, String path, int resId, Resources res, int type, Object charact) {
            this.firstLoad = true;
            this.mMatrix = new Matrix();
            this.id = id;
            this.path = path;
            this.resourceId = resId;
            this.resourceType = type;
            this.characteristic = charact;
            this.flipY = false;
            this.flipX = false;
            nativeBitmap = null;
            this.filterPosition = 38;
            getMetrics(res);
        }

        public boolean isFlipY() {
            return flipY;
        }

        public boolean isFlipX() {
            return flipX;
        }

        /**
         * Landscape takes the longer screen side as width, portrait the shorter: 1080x1920 in
         * portrait gives displayWidth 1080 and displayHeight 1920 whichever order the metrics
         * report them in.
         */
        private void getMetrics(Resources res) {
            DisplayMetrics metrics = res.getDisplayMetrics();
            displayWidth = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels));
            displayHeight = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels));
        }

        public void load(Resources res) {
            // firstLoad lets each Img load once; a second call of any load variant returns without
            // touching the bitmap.
            if (!firstLoad) return;
            getMetrics(res);

            if (this.resourceId > 0) {
                // Requested decode size grows with the view's density-based scale and is rounded
                // by the +0.5f: scale 3 asks for 750 by 750, while the path branch requests half,
                // 125 units per scale.
                this.bitmap = ImageHelper.decodeSampledBitmapFromResource(res, this.resourceId, (int) ((250 * scale) + 0.5f), (int) ((250 * scale) + 0.5f));
                if (path != null) {
                    this.bitmap = ExifUtil.rotateBitmap(path, this.bitmap);
                }
            } else {
                this.bitmap = ImageHelper.decodeSampledBitmapFromResource(this.path, (int) ((125 * scale) + 0.5f), (int) ((125 * scale) + 0.5f));
                if (path != null) {
                    this.bitmap = ExifUtil.rotateBitmap(path, this.bitmap);
                }
            }
            this.drawable = new BitmapDrawable(getResources(), this.bitmap);
            this.width = this.drawable.getIntrinsicWidth();
            this.height = this.drawable.getIntrinsicHeight();

            final float cx = myWidth / 2.0f;
            final float cy = myHeight / 2.0f;
            // Cover fit: the larger ratio fills the view on both axes, e.g. a 1000x1000 view and a
            // 500x250 bitmap give max(2, 4) = 4, which setPos then clamps to 3. minScale is not
            // set here, so the lower bound from an earlier load still applies.
            float scale = Math.max(myWidth / this.width, myHeight / this.height);

            firstLoad = false;

            // With firstInit, the last centre is passed with the fitted scale and no rotation;
            // otherwise the whole last state is replayed. setPos recentres the image either way,
            // so only the scales take effect.
            if (firstInit && lookAtLastValues) {
                setPos(lastX, lastY, scale, scale, 0.0f);
                lookAtLastValues = false;
            } else if (lookAtLastValues) {
                setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                lookAtLastValues = false;
            } else {
                setPos(cx, cy, scale, scale, 0.0f);
            }

        }

        public void load(Bitmap b) {
            if (!firstLoad) return;

            this.bitmap = b;
            this.drawable = new BitmapDrawable(getResources(), this.bitmap);
            this.width = this.drawable.getIntrinsicWidth();
            this.height = this.drawable.getIntrinsicHeight();

            final float cx = myWidth / 2.0f;
            final float cy = myHeight / 2.0f;

            // Contain fit: the smaller ratio shows the whole bitmap, e.g. a 1000x800 view and a
            // 2000x1000 bitmap give min(0.5, 0.8) = 0.5, which becomes minScale; a characteristic
            // of 1.5 then starts the image at 0.75.
            float scale = Math.min(myWidth / this.width, myHeight / this.height);

            minScale = scale;
            scale = scale * (Float) characteristic;
            firstLoad = false;
            if (lookAtLastValues) {
                setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                lookAtLastValues = false;
            } else {
                setPos(cx, cy, scale, scale, 0.0f);
            }

        }

        public void load(String path) {
            if (!firstLoad) return;


            bitmap = ImageHelper.decodeSampledBitmapFromResource(path, (int) ((125 * scale) + 0.5f), (int) ((125 * scale) + 0.5f));
            bitmap = ExifUtil.rotateBitmap(path, bitmap);
            this.drawable = new BitmapDrawable(getResources(), this.bitmap);
            this.width = this.drawable.getIntrinsicWidth();
            this.height = this.drawable.getIntrinsicHeight();

            final float cx = myWidth / 2.0f;
            final float cy = myHeight / 2.0f;
            // Contain fit, as in load(Bitmap); that value becomes the lower scale bound.
            float scale = Math.min(myWidth / this.width, myHeight / this.height);
            minScale = scale;
            firstLoad = false;

            if (lookAtLastValues) {
                setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                lookAtLastValues = false;
            } else {
                setPos(cx, cy, scale, scale, 0.0f);
            }
        }

        /**
         * Drops the drawable and recycles both bitmaps; afterwards draw only logs, and a later
         * load returns at once because firstLoad stays false.
         */
        public void unload() {
            this.drawable = null;
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            if (nativeBitmap != null) {
                nativeBitmap.recycle();
                nativeBitmap = null;
            }
            characteristic = null;
            System.gc();
        }

        public boolean setPos(PositionAndScale newImgPosAndScale) {
            // The controller's single scale is used for both axes unless anisotropic mode is on.
            return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(),
                    (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleX() : newImgPosAndScale.getScale(),
                    (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleY() : newImgPosAndScale.getScale(),
                    newImgPosAndScale.getAngle());
        }

        // The image always stays centred in the view; only the scale is taken over,
        // and a change that leaves the screen margin or scale range is rejected.
        public boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {

            // Candidate bounds are computed around the view centre, not around centerX and
            // centerY, which are ignored. width / 2 is integer division, so a 501-pixel bitmap
            // counts as 250.
            final float cx = myWidth / 2.0f;
            final float cy = myHeight / 2.0f;
            final float w = (width / 2) * scaleX;
            final float h = (height / 2) * scaleY;
            final float minX = cx - w;
            final float minY = cy - h;
            final float maxX = cx + w;
            final float maxY = cy + h;
            float viewMaxX = myWidth;
            float viewMaxY = myHeight;
            // firstInit bypasses both checks, leaving only the clamps below.
            if (!firstInit) {
                // Rejects when the image would overlap the view by less than SCREEN_MARGIN on an
                // axis, e.g. a 1000-pixel view with margin 98 needs maxX of at least 98 and minX
                // of at most 902.
                if (minX > viewMaxX - SCREEN_MARGIN || maxX < SCREEN_MARGIN || minY > viewMaxY - SCREEN_MARGIN || maxY < SCREEN_MARGIN) {
                    // On rejection the fields fall back to the last accepted values, while minX,
                    // minY, maxX and maxY keep their previous values.
                    this.centerX = lastX;
                    this.centerY = lastY;
                    this.scaleX = lastScaleX;
                    this.scaleY = lastScaleY;
                    this.angle = lastAngle;
                    return false;
                }
                // Allowed range is minScale to 3 on each axis; outside firstInit, values beyond it
                // are rejected rather than clamped.
                if (scaleX > 3 && !firstInit || scaleY > 3 && !firstInit ||
                        scaleX < minScale && !firstInit || scaleY < minScale && !firstInit) {
                    this.centerX = lastX;
                    this.centerY = lastY;
                    this.scaleX = lastScaleX;
                    this.scaleY = lastScaleY;
                    this.angle = lastAngle;
                    return false;
                }
            }
            // The last values record the requested scales, before clamping, and a zero angle.
            lastX = cx;
            lastY = cy;
            lastScaleX = scaleX;
            lastScaleY = scaleY;
            lastAngle = 0;
            this.centerX = cx;
            this.centerY = cy;
            // The scale is clamped to 3 and then to minScale.
            this.scaleX = scaleX > 3 ? 3 : scaleX;
            this.scaleY = scaleY > 3 ? 3 : scaleY;
            this.scaleX = this.scaleX < minScale ? minScale : this.scaleX;
            this.scaleY = this.scaleY < minScale ? minScale : this.scaleY;
            // The angle is always stored as 0, so draw and containsPoint never rotate even when
            // the controller reports an angle.
            this.angle = 0;
            // Bounds follow the stored, clamped scale, so drawing and hit testing match it.
            this.minX = cx - (width / 2) * this.scaleX;
            this.minY = cy - (height / 2) * this.scaleY;
            this.maxX = cx + (width / 2) * this.scaleX;
            this.maxY = cy + (height / 2) * this.scaleY;
            return true;
        }

        public boolean pointInRotatedRect(float x[], RectF rect, float angle) {
            Matrix m = new Matrix();
            // Works on a copy so the caller's array is unchanged; the point is turned back by the
            // inverse rotation about the rect centre, then tested against the unrotated rect.
            float[] temp = Arrays.copyOf(x, 2);

            m.setRotate(angle, rect.centerX(), rect.centerY());
            Matrix tm = new Matrix();

            // A non-invertible matrix counts as a miss.
            boolean success = m.invert(tm);
            if (!success) {
                return false;
            }

            tm.mapPoints(temp);
            x = temp;

            return inclusiveContains(rect, x[0], x[1]);
        }

        public boolean inclusiveContains(RectF rectF, float x, float y) {

            // Edges count as inside, unlike RectF.contains, which excludes the right and bottom
            // edges.
            if (x > rectF.right || x < rectF.left || y > rectF.bottom || y < rectF.top) {
                return false;
            }
            return true;
        }

        public boolean containsPoint(float x, float y) {
            float arr[] = new float[2];
            arr[0] = x;
            arr[1] = y;
            // angle is in radians, while Matrix.setRotate expects degrees.
            return pointInRotatedRect(arr, new RectF(minX, minY, maxX, maxY), (float) (angle * 180 / Math.PI));
        }

        public void draw(Canvas canvas) {

            if (this.drawable != null) {
                // save and restore keep the rotation from affecting anything drawn on the canvas
                // afterwards.
                canvas.save();
                float midx = (maxX + minX) / 2.0f;
                float midy = (maxY + minY) / 2.0f;
                // Bounds are truncated to whole pixels.
                this.drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);

                // Translate, rotate, translate back turns the image about its own midpoint rather
                // than the canvas origin.
                canvas.translate(midx, midy);
                canvas.rotate(angle * 180.0f / (float) Math.PI);
                canvas.translate(-midx, -midy);
                this.drawable.draw(canvas);
                canvas.restore();
            } else {
                Log.v("testLog", "drawable null");
            }
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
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

        public float getMinX() {
            return minX;
        }

        public float getMaxX() {
            return maxX;
        }

        public float getMinY() {
            return minY;
        }

        public float getMaxY() {
            return maxY;
        }

    }
}
