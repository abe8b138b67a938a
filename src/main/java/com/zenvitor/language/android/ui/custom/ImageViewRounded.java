/*
 * An ImageView whose content is clipped to a rectangle with its own radius at each corner, read in
 * pixels from the ImageViewRounded styleable. onMeasure rebuilds the clip path from the measured
 * size. onDraw clips the canvas to that path around ImageView's own drawing, so the clip matches
 * the view only after a measure pass.
 */
package com.zenvitor.language.android.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenvitor.language.android.R;

@SuppressLint("AppCompatCustomView")
public class ImageViewRounded extends ImageView {
    // Храним радиусы углов
    private int topLeftRadius;
    private int topRightRadius;
    private int bottomLeftRadius;
    private int bottomRightRadius;

    // Создаем Path для отсечения
    private Path clipPath = new Path();

    public ImageViewRounded(Context context) {
        this(context, null);
    }

    public ImageViewRounded(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ImageViewRounded(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageViewRounded, defStyle, 0);
        // Attribute indices 2 and 3 are the top corners, and 0 and 1 the bottom left and right; a
        // missing attribute gives a square corner.
        topLeftRadius = a.getDimensionPixelSize(2, 0);
        topRightRadius = a.getDimensionPixelSize(3, 0);
        bottomLeftRadius = a.getDimensionPixelSize(0, 0);
        bottomRightRadius = a.getDimensionPixelSize(1, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        clipPath.reset();

        // Path takes x and y radius pairs in the order top-left, top-right, bottom-right,
        // bottom-left; equal x and y values give circular corners.
        float radii[] = new float[]{
                topLeftRadius, topLeftRadius,
                topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius,
                bottomLeftRadius, bottomLeftRadius
        };

        clipPath.addRoundRect(
                new RectF(0f, 0f, getMeasuredWidth(), getMeasuredHeight()),
                radii,
                Path.Direction.CCW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the clip from affecting anything drawn after this view's content.
        canvas.save();

        canvas.clipPath(clipPath);

        super.onDraw(canvas);

        canvas.restore();
    }
}
