package com.zenvitor.language.android.ui.arc_menu;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotates a view about its own centre and moves it by absolute pixel offsets, both in one matrix
 * per frame.
 */
public class RotateTranslateAnimation extends Animation {

    private float fromX;
    private float fromY;
    private float toX;
    private float toY;

    private float pivotX;
    private float pivotY;

    private float fromDegrees;
    private float toDegrees;

    private int fromXType = Animation.ABSOLUTE;
    private int toXType = Animation.ABSOLUTE;
    private int fromYType = Animation.ABSOLUTE;
    private int toYType = Animation.ABSOLUTE;

    private float fromXValue = 0.0f;
    private float toXValue = 0.0f;
    private float fromYValue = 0.0f;
    private float toYValue = 0.0f;

    private int pivotXType = Animation.ABSOLUTE;
    private int pivotYType = Animation.ABSOLUTE;
    private float pivotXValue = 0.0f;
    private float pivotYValue = 0.0f;

    /**
     * @param fromXValue Change in X coordinate to apply at the start of the animation
     * @param toXValue Change in X coordinate to apply at the end of the animation
     * @param fromYValue Change in Y coordinate to apply at the start of the animation
     * @param toYValue Change in Y coordinate to apply at the end of the animation
     * @param fromDegrees rotation offset before animation applied.
     *      rotated from this degree to toDegrees during animation
     * @param toDegrees rotation offset after animation applied.
     *      rotated from fromDegrees to this degree during animation
     */
    public RotateTranslateAnimation(float fromXValue, float toXValue, float fromYValue, float toYValue,
                             float fromDegrees, float toDegrees) {
        this.fromXValue = fromXValue;
        this.toXValue = toXValue;
        this.fromYValue = fromYValue;
        this.toYValue = toYValue;

        fromXType = Animation.ABSOLUTE;
        toXType = Animation.ABSOLUTE;
        fromYType = Animation.ABSOLUTE;
        toYType = Animation.ABSOLUTE;

        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;

        // The pivot is a fraction of the view's size, resolved in initialize(); a 40x40 view
        // pivots at (20, 20).
        pivotXValue = 0.5f;
        pivotXType = Animation.RELATIVE_TO_SELF;
        pivotYValue = 0.5f;
        pivotYType = Animation.RELATIVE_TO_SELF;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Linear in interpolated time, e.g. 0 to 720 degrees at 0.25 gives 180.
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);

        // A pivot of (0, 0) rotates about the origin, which is what setRotate without a pivot
        // does.
        if (pivotX == 0.0f && pivotY == 0.0f) {
            transformation.getMatrix().setRotate(degrees);
        } else {
            transformation.getMatrix().setRotate(degrees, pivotX, pivotY);
        }

        // Offsets start at the from values; the interpolation only runs on an axis where from and
        // to differ.
        float dx = fromX;
        float dy = fromY;
        if (fromX != toX) {
            dx = fromX + ((toX - fromX) * interpolatedTime);
        }
        if (fromY != toY) {
            dy = fromY + ((toY - fromY) * interpolatedTime);
        }
        // The translation is applied after the rotation, so the view turns about its own centre
        // and then moves as a whole.
        transformation.getMatrix().postTranslate(dx, dy);
    }

    /**
     * The framework calls this with the view size before any frame is drawn; until then every
     * resolved position and the pivot are 0.
     */
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        fromX = resolveSize(fromXType, fromXValue, width, parentWidth);
        toX = resolveSize(toXType, toXValue, width, parentWidth);
        fromY = resolveSize(fromYType, fromYValue, height, parentHeight);
        toY = resolveSize(toYType, toYValue, height, parentHeight);
        pivotX = resolveSize(pivotXType, pivotXValue, width, parentWidth);
        pivotY = resolveSize(pivotYType, pivotYValue, height, parentHeight);
    }
}
