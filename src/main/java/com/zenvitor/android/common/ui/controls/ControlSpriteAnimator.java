/*
 * Plays a sprite-sheet animation inside a view. setProgressStyle stops any running animation and
 * creates a SpriteDrawer for a drawable resource split into a rows × columns grid, spreading the
 * duration over all frames. start makes the view its own Runnable: each run reposts itself after
 * duration / frame count milliseconds and invalidates the view. Each onDraw then draws the next
 * frame scaled into the canvas. The sheet bitmap is loaded lazily, dropped whenever the view is
 * not shown, and reloaded on the next draw.
 */
package com.zenvitor.android.common.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.BitmapUtils;

public class ControlSpriteAnimator extends View implements Runnable {
    private SpriteDrawer spriteDrawer;
    private int frameDelay;
    private Handler handler = new Handler();
    /**
     * Non-null while started; it holds the view itself and stops start from posting twice.
     */
    private Runnable frameRunnable;
    /**
     * Set once a frame has been requested while visible; run uses it to stop only after the view
     * was visible and then became hidden.
     */
    private boolean animating;

    public ControlSpriteAnimator(Context context) {
        this(context, null);
    }

    public ControlSpriteAnimator(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ControlSpriteAnimator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static class ProgressStyle {
        private Integer resId, rows, columns, duration;

        public ProgressStyle(){}

        public ProgressStyle(Integer resId, Integer rows, Integer columns, Integer duration) {
            this.resId = resId;
            this.rows = rows;
            this.columns = columns;
            this.duration = duration;
        }

        public Integer getResId() {
            return resId;
        }

        Integer getRows() {
            return rows;
        }

        public Integer getColumns() {
            return columns;
        }

        public Integer getDuration() {
            return duration;
        }
    }

    public void setProgressStyle(int resId, int rows, int columns, int duration) {
        stop();
        this.frameDelay = duration;
        this.spriteDrawer = new SpriteDrawer(resId, rows, columns);
    }

    public Bitmap loadBitmap(int resourceId) {
        int spriteSize = AppInfo.DeviceInfo.getSpriteSize();
        return BitmapUtils.decodeResource(getContext().getResources(), resourceId, spriteSize, spriteSize);
    }

    /**
     * All four values are unboxed, so every field of the style must be set.
     */
    public void setProgressStyle(ProgressStyle progressStyle) {
        setProgressStyle(progressStyle.getResId(), progressStyle.getRows(), progressStyle.getColumns(), progressStyle.getDuration());
    }

    public void start() {
        // setProgressStyle must be called first, because run divides by the drawer's frame count.
        if (frameRunnable != null)
            return;
        frameRunnable = this;
        frameRunnable.run();
    }

    public void stop() {
        if (frameRunnable != null) {
            handler.removeCallbacks(frameRunnable);
            frameRunnable = null;
        }
        if (spriteDrawer != null)
            spriteDrawer.releaseBitmap();

        animating = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes a started animation immediately on reattach. Detaching only removes pending
        // callbacks and keeps frameRunnable, so the animation still counts as started.
        if (frameRunnable != null) {
            handler.removeCallbacks(this);
            handler.post(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(isShown()) {
            if (spriteDrawer != null)
                spriteDrawer.drawFrame(canvas);
        } else {
            if (spriteDrawer != null)
                spriteDrawer.releaseBitmap();
        }
    }

    @Override
    public void run() {
        // This is integer division: 1000 ms over a 4 × 5 sheet gives 50 ms per frame, and a
        // duration below the frame count gives 0 ms. The next frame is posted before the
        // visibility check, so a view hidden ever since start keeps polling until it is shown. A
        // view hidden after it has animated stops and needs start again.
        int delay = frameDelay / spriteDrawer.getFrameCount();
        handler.postDelayed(frameRunnable, delay);

        if (isShown()) {
            animating =  true;
            invalidate();
        } else {
            if (spriteDrawer != null)
                spriteDrawer.releaseBitmap();
            if (animating) {
                animating = false;
                stop();
            }
        }
    }

    private class SpriteDrawer{
        private int frameIndex = 0;
        private Integer resId, rows, columns;
        private Paint paint;
        private Rect[] frames;
        private Bitmap bitmap;

        SpriteDrawer(int resId, int rows, int columns) {
            if (rows  < 1 || columns < 1)
                throw new IllegalArgumentException();

            this.resId = resId;
            this.rows = rows;
            this.columns = columns;
        }

        public Paint getPaint() {
            if(paint == null) {
                paint =  new Paint();
                // Bitmap filtering smooths the frames that fitRect scales.
                paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
            }
            return paint;
        }

        private int getFrameCount() {
            if (rows == null || columns == null)
                throw new ExceptionInInitializerError();
            return rows * columns;
        }

        private void drawFrame(Canvas canvas) {
            loadFrames();
            if (bitmap == null) return;

            // Wraps to the first frame after the last one, so the animation loops.
            if(frameIndex == frames.length)
                frameIndex = 0;

            canvas.drawBitmap(bitmap, frames[frameIndex], fitRect(frames[frameIndex], canvas.getClipBounds()), getPaint());
            frameIndex++;
        }

        // Scales src to fit into dest keeping its aspect ratio, centered
        private Rect fitRect(Rect src, Rect dest) {
            // Example: a 100 × 100 frame in a 300 × 200 clip gives scale 2, a 200 × 200 result and
            // Rect(50, 0, 250, 200). Offsets are measured from 0, not from dest's left and top.
            float scale = Math.min((float) dest.width() / src.width(), (float) dest.height() / src.height());
            float w = src.width() * scale;
            float h = src.height() * scale;
            float l = (dest.width() - w) / 2f;
            float t = (dest.height() - h) / 2f;
            return new Rect((int) l, (int) t, (int) (l + w), (int) (t + h));
        }

        private void loadFrames() {
            if (bitmap != null) return;

            if (resId == null || rows == null || columns == null)
                throw new ExceptionInInitializerError();

            // A failed load leaves bitmap null, so drawFrame returns without drawing and the load
            // is tried again on the next draw.
            bitmap = loadBitmap(resId);
            if (bitmap == null) return;

            int frameWidth = bitmap.getWidth() / columns;
            int frameHeight = bitmap.getHeight() / rows;

            float rowComparison = bitmap.getWidth() / (float)frameWidth;
            float columnComparison = bitmap.getHeight() / (float)frameHeight;

            // Rescale when the bitmap does not divide evenly into frames
            if (rowComparison != columns || columnComparison != rows) {
                // Scales to the whole frame spans on each axis, e.g. 3 × 166 = 498 wide. Only
                // frameHeight is recomputed afterwards.
                int bitmapWidth = columns * frameWidth;
                int bitmapHeight = rows * frameHeight;
                Bitmap old = bitmap;
                bitmap = BitmapUtils.scaleBitmap(bitmap, bitmapWidth, bitmapHeight);

                // The old bitmap is recycled only when scaling produced a new object; recycling
                // the returned bitmap would leave nothing to draw.
                if (!bitmap.equals(old)) {
                    old.recycle();
                }

                frameHeight = bitmap.getHeight() / rows;
            }

            frames = new Rect[rows * columns];
            int frameIndex = 0;

            // Frames are stored row by row: with 3 columns, index 4 is row 1, column 1.
            for (int row = 0; row < rows; row++){
                for (int col = 0; col < columns; col++ ) {
                    int l = col * frameWidth;
                    int t = row * frameHeight;
                    frames[frameIndex] = new Rect(l, t, l + frameWidth, t + frameHeight);
                    frameIndex++;
                }
            }
        }

        private void releaseBitmap() {
            // Only drops the reference, so the next drawFrame reloads the sheet and rebuilds the
            // frames.
            if (bitmap != null)
                bitmap = null;
        }
    }
}
