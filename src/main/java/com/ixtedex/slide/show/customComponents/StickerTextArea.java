package com.ixtedex.slide.show.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixtedex.slide.show.activity.EditorActivity;
import com.ixtedex.slide.show.customComponents.MultiTouchController.MultiTouchObjectCanvas;
import com.ixtedex.slide.show.customComponents.MultiTouchController.PointInfo;
import com.ixtedex.slide.show.customComponents.MultiTouchController.PositionAndScale;
import com.ixtedex.slide.show.helpers.ImageHelper;

import java.util.ArrayList;

/**
 * Overlay above the slideshow preview that holds the stickers and texts. Each item can be dragged
 * with one finger and scaled and turned with two. The list is in drawing order, and an item that
 * is touched moves to its end, so the last image is the one added or touched last.
 */
public class StickerTextArea extends View implements MultiTouchObjectCanvas<StickerTextArea.Img> {
    public float myWidth;
    public float myHeight;

    private ArrayList<Img> images = new ArrayList<>();
    private MultiTouchController<Img> multiTouchController = new MultiTouchController<>(this);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public StickerTextArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a sticker from a drawable, centred, with its longer side a third of the area's shorter
     * side.
     */
    public void addImage(int resId, int type, Object charact) {
        // For example, a 900 x 600 area gives a 200 px target for both decoding and scaling.
        int side = (int) (Math.min(areaWidth(), areaHeight()) / 3.0f);
        Bitmap b = ImageHelper.decodeSampledBitmapFromResource(getResources(), resId, side, side);
        Img img = new Img(b, charact);
        // Scales the decoded bitmap so its longer side is exactly side, whatever size the decoder
        // returned.
        img.scale = side / (float) Math.max(b.getWidth(), b.getHeight());
        img.centerX = areaWidth() / 2.0f;
        img.centerY = areaHeight() / 2.0f;
        images.add(img);
        invalidate();
    }

    /**
     * Adds a text bitmap, vertically centred. charact is the text's alignment (0 left, 1 centre,
     * 2 right), which places it against that side of the area. The text is shrunk to fit in 90% of
     * the width and 30% of the height.
     */
    public void addImage(Bitmap b, int type, Object charact) {
        float w = areaWidth();
        float h = areaHeight();
        Img img = new Img(b, charact);
        // Never enlarged. A 2000 x 100 text in a 1000 x 1000 area gets min(1, 0.45, 3) = 0.45.
        img.scale = Math.min(1.0f, Math.min(0.9f * w / b.getWidth(), 0.3f * h / b.getHeight()));
        float halfWidth = b.getWidth() * img.scale / 2.0f;
        float margin = 0.05f * w;
        // A value that is not a number counts as centred, and so does any number other than 0 and
        // 2.
        int position = charact instanceof Number ? ((Number) charact).intValue() : 1;
        switch (position) {
            case 0:
                img.centerX = margin + halfWidth;
                break;
            case 2:
                img.centerX = w - margin - halfWidth;
                break;
            default:
                img.centerX = w / 2.0f;
                break;
        }
        img.centerY = h / 2.0f;
        images.add(img);
        invalidate();
    }

    /**
     * The item drawn on top: the one added or touched last, or null when the area is empty.
     */
    public Img getLastImage() {
        return images.isEmpty() ? null : images.get(images.size() - 1);
    }

    public void removeLastImage() {
        // On an empty area nothing is removed, but the view still redraws.
        if (!images.isEmpty())
            images.remove(images.size() - 1);
        invalidate();
    }

    public int getNumOfImages() {
        return images.size();
    }

    // myWidth and myHeight are set by the editor after layout; before that the view's own size is
    // used.
    private float areaWidth() {
        return myWidth > 0 ? myWidth : getWidth();
    }

    private float areaHeight() {
        return myHeight > 0 ? myHeight : getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Img img : images) {
            // Each item gets its own transform; restore keeps the transforms from adding up across
            // items.
            canvas.save();
            canvas.translate(img.centerX, img.centerY);
            // The angle is stored in radians; Canvas.rotate takes degrees.
            canvas.rotate((float) Math.toDegrees(img.angle));
            canvas.scale(img.scale, img.scale);
            // Drawn around the origin, so the turn and scale happen about the item's centre.
            canvas.drawBitmap(img.bitmap, -img.bitmap.getWidth() / 2.0f, -img.bitmap.getHeight() / 2.0f, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return multiTouchController.onTouchEvent(event);
    }

    @Override
    public Img getDraggableObjectAtPoint(PointInfo touchPoint) {
        // From the top item down, so the item that is drawn over the others is found first.
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i).containsPoint(touchPoint.getX(), touchPoint.getY()))
                return images.get(i);
        }
        return null;
    }

    @Override
    public void getPositionAndScale(Img obj, PositionAndScale objPosAndScaleOut) {
        objPosAndScaleOut.set(obj.centerX, obj.centerY, true, obj.scale, false, obj.scale, obj.scale, true, obj.angle);
    }

    /**
     * Keeps the centre inside the area and the longer side between 5% of the area's shorter side
     * and twice its longer side.
     */
    @Override
    public boolean setPositionAndScale(Img obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint) {
        float w = areaWidth();
        float h = areaHeight();
        float longSide = Math.max(obj.bitmap.getWidth(), obj.bitmap.getHeight());
        // For example, a 1000 x 600 area and a 400 px longer side keep the scale between 0.075 and
        // 5.
        float minScale = 0.05f * Math.min(w, h) / longSide;
        float maxScale = 2.0f * Math.max(w, h) / longSide;
        // Only the centre is clamped, so an item can still hang partly outside the area.
        obj.centerX = Math.max(0, Math.min(w, newObjPosAndScale.getXOff()));
        obj.centerY = Math.max(0, Math.min(h, newObjPosAndScale.getYOff()));
        obj.scale = Math.max(minScale, Math.min(maxScale, newObjPosAndScale.getScale()));
        obj.angle = newObjPosAndScale.getAngle();
        invalidate();
        // The move is always accepted, after clamping.
        return true;
    }

    @Override
    public void selectObject(Img obj, PointInfo touchPoint) {
        if (obj != null) {
            // Moving it to the end draws it on top and makes getLastImage return it.
            images.remove(obj);
            images.add(obj);
            // The editor's delete button now removes this item instead of the selected slide.
            EditorActivity.LAST_SELECTED = EditorActivity.STICKER;
            invalidate();
        }
    }

    @Override
    public void nothingSelected() {
    }

    /**
     * One sticker or text: its bitmap, drawn centred at (centerX, centerY), scaled and turned by
     * angle radians.
     */
    public static class Img {
        public Bitmap bitmap;
        public Object charact;
        public float centerX;
        public float centerY;
        public float scale = 1.0f;
        public float angle;

        Img(Bitmap b, Object charact) {
            this.bitmap = b;
            this.charact = charact;
        }

        boolean containsPoint(float x, float y) {
            // Turns the point back by the item's angle about its centre, then tests it against
            // the unturned rectangle.
            float dx = x - centerX;
            float dy = y - centerY;
            // For an item turned by 90 degrees, a point 10 px right of the centre gets ry = -10
            // and is tested against the bitmap's height.
            double cos = Math.cos(-angle);
            double sin = Math.sin(-angle);
            double rx = dx * cos - dy * sin;
            double ry = dx * sin + dy * cos;
            return Math.abs(rx) <= bitmap.getWidth() * scale / 2.0f && Math.abs(ry) <= bitmap.getHeight() * scale / 2.0f;
        }
    }
}
