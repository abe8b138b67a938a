/*
 * A rounded image view from the shapeimageview library that can tint its image.
 * createImageViewHelper supplies a ShaderTintHelper and keeps it, so setTintColor can store a
 * colour there and redraw. On each draw the helper sets that colour as a multiply filter on the
 * image paint and draws the border round rect. It then draws the image through the library's
 * matrix, with the corner radius adjusted for the image scale.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.siyamed.shapeimageview.R;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.github.siyamed.shapeimageview.shader.ShaderHelper;

public class MyRoundedImageView extends RoundedImageView {
    /**
     * Set only in createImageViewHelper; setTintColor depends on that call having happened.
     */
    private ShaderTintHelper helper;

    public MyRoundedImageView(Context context) {
        super(context);
    }

    public MyRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public ShaderHelper createImageViewHelper() {
        helper = new ShaderTintHelper();
        return helper;
    }

    /**
     * null removes the tint; a colour is multiplied into the image, so opaque white leaves the
     * image unchanged.
     */
    public void setTintColor(Integer tintColor) {
        helper.setTint(tintColor);
        invalidate();
    }

    private static class ShaderTintHelper extends ShaderHelper {
        private final RectF innerBounds = new RectF();
        private final RectF shaderBounds = new RectF();
        private int cornerRadius = 0;
        private int shaderRadius;
        private Integer tintColor;

        void setTint(Integer tintColor) {
            this.tintColor = tintColor;
        }

        @Override
        public void init(Context context, AttributeSet attrs, int defStyle) {
            super.init(context, attrs, defStyle);

            // The doubled width goes with innerBounds, which is inset by borderWidth: a stroke
            // centred there reaches out to the view's edge.
            borderPaint.setStrokeWidth(borderWidth * 2);

            if (attrs != null) {
                final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShaderImageView, defStyle, 0);
                // Index 6 of ShaderImageView holds the corner radius; without attrs it stays 0,
                // which gives square corners.
                cornerRadius = a.getDimensionPixelSize(6, cornerRadius);
                a.recycle();
            }
        }

        @Override
        public void draw(Canvas canvas, Paint imagePaint, Paint borderPaint) {
            if (tintColor != null)
                imagePaint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.MULTIPLY));
            else
                imagePaint.setColorFilter(null);
            canvas.drawRoundRect(innerBounds, cornerRadius, cornerRadius, borderPaint);
            canvas.save();
            canvas.concat(matrix);
            canvas.drawRoundRect(shaderBounds, shaderRadius, shaderRadius, imagePaint);
            canvas.restore();
        }

        @Override
        public void onSizeChanged(int w, int h) {
            super.onSizeChanged(w, h);
            innerBounds.set(borderWidth, borderWidth, viewWidth - borderWidth, viewHeight - borderWidth);
        }

        @Override
        public void calculate(int drawableWidth, int drawableHeight, float xScale, float yScale, float scale, float dx, float dy) {
            // The shader rectangle extends the drawable by dx and dy on each side.
            shaderBounds.set(-dx, -dy, drawableWidth + dx, drawableHeight + dy);
            // The radius is divided by scale, so it applies in drawable units: cornerRadius 20 at
            // scale 2 gives 10.
            shaderRadius = Math.round(cornerRadius / scale);
        }

        @Override
        public void reset() {
            // With bounds and radius zeroed, draw has an empty image rectangle until calculate
            // runs again.
            shaderBounds.set(0, 0, 0, 0);
            shaderRadius = 0;
        }
    }
}
