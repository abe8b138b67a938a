/*
 * Plays a frame-by-frame animation by swapping image resources on this view from a Handler loop.
 * setFrames stores the total duration and the frame ids and stops any running loop. start shows
 * the first frame at once, then reposts itself every duration divided by frame count milliseconds
 * and wraps back to the first frame. The loop runs until stop is called or the view is no longer
 * shown.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zenvitor.language.android.help_classes.ImageLoaderHelper;

/**
 * Animation for ImageView
 */
public class ImageViewAnimator extends AppCompatImageView {
    /**
     * Must be set through setFrames before start, which reads its length.
     */
    private int[] frames;
    private int duration;
    private Handler handler = new Handler();
    private Runnable frameRunnable;
    private int frameIndex;

    public ImageViewAnimator(Context context) {
        this(context, null);
    }

    public ImageViewAnimator(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ImageViewAnimator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFrames(int duration, int[] frames) {
        stop();
        this.duration = duration;
        this.frames = frames;
        frameIndex = 0;
    }

    public void start() {
        if (this.frameRunnable != null)
            return;
        frameIndex = 0;
        // An empty frame list is handled inside the runnable
        final int wait = this.frames.length == 0 ? 0 : this.duration / this.frames.length;
        this.frameRunnable = new Runnable() {
            @Override
            public void run() {
                // Ends the loop once the view is hidden or detached, so no callbacks keep running
                // for an unseen view; start must be called again to resume.
                if (!isShown()) {
                    stop();
                    return;
                }
                if (frames.length == 0) {
                    stop();
                    return;
                }
                if (frameIndex >= frames.length)
                    frameIndex = 0;
                ImageLoaderHelper.setResourceImage(ImageViewAnimator.this, frames[frameIndex++]);
                handler.postDelayed(frameRunnable, wait);
            }
        };
        frameRunnable.run();
    }

    public void stop() {
        if (frameRunnable != null) {
            handler.removeCallbacks(frameRunnable);
            frameRunnable = null;
        }
    }
}
