/*
 * Keeps an absolute range and a selected sub-range in whole seconds. It draws them as a grey bar
 * with a blue selected part, plus two thumbs labelled m:ss and, during a preview, an orange play
 * line. valueToX and xToValue map between seconds and pixels over a bar inset by padding and one
 * thumb radius on each side. The preview uses the shared MusicController: seek to the start, play,
 * then poll every 50 ms until playback stops or passes the end.
 */
package com.ixtedex.slide.show.customComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.helpers.MusicController;
import com.ixtedex.slide.show.models.music.CroppedMusic;

import java.util.Locale;

/**
 * Two-thumb bar over whole seconds. A drag moves the nearer thumb; when it is released the track
 * plays from the selected start, with a play line, until the selected end.
 */
public class RangeSeekBar extends View {
    /**
     * Values of pressedThumb: which thumb, if any, the current drag moves.
     */
    private static final int NONE = 0;
    private static final int MIN_THUMB = 1;
    private static final int MAX_THUMB = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float barHeight;
    private final int textColor;

    /**
     * All four are seconds; the setters keep absoluteMin <= selectedMin <= selectedMax <=
     * absoluteMax, one second apart where the range allows.
     */
    private int absoluteMin;
    private int absoluteMax;
    private int selectedMin;
    private int selectedMax;
    private int pressedThumb = NONE;

    /**
     * Stays null until setMusicFile, and while it is null releasing a thumb plays nothing.
     */
    private CroppedMusic previewMusic;
    private boolean previewing;

    /**
     * Redraws for the play line every 50 ms while previewing; the player reports milliseconds, so
     * a selectedMax of 30 stops the preview at 30000 ms or when playback pauses.
     */
    private final Runnable playLineUpdater = new Runnable() {
        @Override
        public void run() {
            MusicController musicController = MusicController.getInstance();
            if (!musicController.isPlaying() || musicController.getCurrentPosition() >= selectedMax * 1000) {
                stopAnimationSongPlay();
                return;
            }
            invalidate();
            postDelayed(this, 50);
        }
    };

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are given in dp and turned into pixels; at density 3 the thumb radius is 36 px.
        thumbRadius = 12 * density;
        barHeight = 4 * density;
        paint.setTextSize(14 * density);
        textColor = ContextCompat.getColor(context, R.color.songTitleColor);
    }

    public void setRangeValues(long min, long max) {
        absoluteMin = (int) min;
        // A max below min is raised to min, giving an empty range; the long values are narrowed to
        // int.
        absoluteMax = (int) Math.max(min, max);
        // Both thumbs are reset to the ends of the new range.
        selectedMin = absoluteMin;
        selectedMax = absoluteMax;
        invalidate();
    }

    public Integer getSelectedMinValue() {
        return selectedMin;
    }

    public Integer getSelectedMaxValue() {
        return selectedMax;
    }

    public void setSelectedMinValue(int value) {
        // The min thumb stays at least one below the max thumb unless the max sits at absoluteMin;
        // for example, with absoluteMin 0 and selectedMax 10, a value of 15 gives min(15, 9) = 9,
        // and -3 gives 0.
        selectedMin = Math.max(absoluteMin, Math.min(value, selectedMax - (selectedMax > absoluteMin ? 1 : 0)));
        invalidate();
    }

    public void setSelectedMaxValue(int value) {
        // Mirrors the min setter: with selectedMin 5 and absoluteMax 60, a value of 2 gives max(2,
        // 6) = 6, and 90 gives 60.
        selectedMax = Math.min(absoluteMax, Math.max(value, selectedMin + (selectedMin < absoluteMax ? 1 : 0)));
        invalidate();
    }

    /**
     * The track whose original file is played while a range is picked.
     */
    public void setMusicFile(CroppedMusic croppedMusic) {
        // Only path is set, to the source's originalPath, so the preview plays the uncropped file
        // and the caller's object is left unchanged.
        previewMusic = new CroppedMusic();
        previewMusic.path = croppedMusic.originalPath;
    }

    public void stopAnimationSongPlay() {
        removeCallbacks(playLineUpdater);
        // Pausing only when previewing means calling this while idle leaves other playback alone.
        if (previewing) {
            previewing = false;
            MusicController.getInstance().pauseMusic();
            invalidate();
        }
    }

    private void startAnimationSongPlay() {
        if (previewMusic == null) {
            return;
        }
        MusicController musicController = MusicController.getInstance();
        musicController.setMusicFile(previewMusic);
        // Seconds are converted to the player's milliseconds.
        musicController.seekTo(selectedMin * 1000);
        musicController.playSong();
        previewing = true;
        // Posted rather than run directly, so the first check happens on the next pass of the UI
        // loop.
        post(playLineUpdater);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch ends any running preview first.
                stopAnimationSongPlay();
                // The thumb nearer the finger is picked; on a tie, such as both thumbs at the same
                // x, the min thumb moves.
                pressedThumb = Math.abs(event.getX() - valueToX(selectedMin))
                        <= Math.abs(event.getX() - valueToX(selectedMax)) ? MIN_THUMB : MAX_THUMB;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                moveThumb(event.getX());
                pressedThumb = NONE;
                invalidate();
                startAnimationSongPlay();
                return true;
            // A cancelled touch ends the drag without starting a preview.
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = NONE;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumb(float x) {
        if (pressedThumb == MIN_THUMB) {
            setSelectedMinValue(xToValue(x));
        } else if (pressedThumb == MAX_THUMB) {
            setSelectedMaxValue(xToValue(x));
        }
    }

    private float barLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float valueToX(double value) {
        // A zero-width range would divide by zero, so every value maps to the bar's left end.
        if (absoluteMax == absoluteMin) {
            return barLeft();
        }
        // For example, with a range of 0..60 and a bar from 36 to 636 px, a value of 15 maps to 36
        // + 15 / 60 * 600 = 186.
        return (float) (barLeft() + (value - absoluteMin) / (absoluteMax - absoluteMin) * (barRight() - barLeft()));
    }

    private int xToValue(float x) {
        float width = barRight() - barLeft();
        if (width <= 0) {
            return absoluteMin;
        }
        // The fraction is clamped to 0..1 so a finger past either end pins the thumb; with the bar
        // above, x = 200 gives 0.2733 * 60 = 16.4, which rounds to 16.
        float fraction = Math.max(0, Math.min(1, (x - barLeft()) / width));
        return Math.round(absoluteMin + fraction * (absoluteMax - absoluteMin));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit from the parent, 200 px is used.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? 200 : MeasureSpec.getSize(widthMeasureSpec);
        // Room for a label row 1.5 text sizes tall plus the thumb's diameter and the padding.
        int height = (int) (paint.getTextSize() * 1.5f + thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar's centre sits below the label row, one thumb radius down.
        float centerY = getPaddingTop() + paint.getTextSize() * 1.5f + thumbRadius;
        float minX = valueToX(selectedMin);
        float maxX = valueToX(selectedMax);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF9E9E9E);
        canvas.drawRect(barLeft(), centerY - barHeight / 2, barRight(), centerY + barHeight / 2, paint);
        paint.setColor(0xFF2196F3);
        canvas.drawRect(minX, centerY - barHeight / 2, maxX, centerY + barHeight / 2, paint);

        if (previewing) {
            // The player's position is divided by 1000.0 to get fractional seconds, so the line
            // moves smoothly between whole seconds.
            float playX = valueToX(MusicController.getInstance().getCurrentPosition() / 1000.0);
            paint.setColor(0xFFFF9800);
            canvas.drawRect(playX - barHeight / 2, centerY - thumbRadius, playX + barHeight / 2, centerY + thumbRadius, paint);
        }

        drawThumb(canvas, minX, centerY, pressedThumb == MIN_THUMB);
        drawThumb(canvas, maxX, centerY, pressedThumb == MAX_THUMB);

        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        // The labels are baseline-aligned one text size below the top padding and centred over
        // their thumbs.
        float textY = getPaddingTop() + paint.getTextSize();
        canvas.drawText(formatSeconds(selectedMin), minX, textY, paint);
        canvas.drawText(formatSeconds(selectedMax), maxX, textY, paint);
    }

    /**
     * Each thumb is filled, then ringed in blue; the paint is left in FILL style for the next
     * drawing call.
     */
    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressed ? 0xFF1565C0 : 0xFFFFFFFF);
        canvas.drawCircle(x, y, thumbRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(barHeight / 2);
        paint.setColor(0xFF2196F3);
        canvas.drawCircle(x, y, thumbRadius, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    private static String formatSeconds(int seconds) {
        // For example, 75 seconds gives "1:15"; Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
