/*
 * Sizes a TextureView to the largest box of the requested width-to-height ratio that fits inside
 * the space its parent offers.
 */
package com.zenvitor.language.android.help_classes.camera.v1;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A {@link TextureView} that can be adjusted to a specified aspect ratio.
 */
public class AutoFitTextureView extends TextureView {

    /**
     * While either value is zero no ratio applies, and onMeasure keeps the full measured size.
     */
    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAspectRatio(int width, int height) {
        // Zero is allowed and switches the ratio off.
        if (width < 0 || height < 0)
            throw new IllegalArgumentException("Size cannot be negative.");
        ratioWidth = width;
        ratioHeight = height;
        // Triggers a new measure pass so the new ratio takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (ratioWidth == 0 || ratioHeight == 0)
            setMeasuredDimension(width, height);
        else {
            // For a 4:3 ratio in a 1080x1920 space, 1080 is less than 1920*4/3 = 2560, so the view
            // becomes 1080x810; integer division truncates any fraction.
            if (width < height * ratioWidth / ratioHeight)
                setMeasuredDimension(width, width * ratioHeight / ratioWidth);
            else
                setMeasuredDimension(height * ratioWidth / ratioHeight, height);
        }
    }
}
