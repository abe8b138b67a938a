/*
 * Image view with rounded corners whose measured height follows its available width times
 * aspectRatio. scale below 1 narrows the width.
 */
package com.zenvitor.language.android.controllers.moments;

import android.content.Context;
import android.util.AttributeSet;

import com.github.siyamed.shapeimageview.RoundedImageView;

public class LPImageView extends RoundedImageView {

    private float aspectRatio = 0.8f;
    private float scale = 1f;

    public LPImageView(Context context) {
        super(context);
    }

    public LPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LPImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float value) {
        aspectRatio = value;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        float scale = getScale();
        // Any scale of 1 or more leaves the width spec as given.
        if(scale < 1)
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (sizeWidth * scale), MeasureSpec.EXACTLY);
        // Height is taken from the unscaled width: with 500 px, ratio 0.8 and scale 0.5, the width
        // becomes 250 and the height 400.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(sizeWidth * aspectRatio), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
