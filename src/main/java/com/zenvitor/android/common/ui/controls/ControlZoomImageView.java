/*
 * Displays a drawable through one Matrix that the view both scales and translates. onMeasure fits
 * and centres the image, pinch gestures multiply the scale within minScale and maxScale, and
 * one-finger drags shift the matrix. After every scale or drag, fixTranslation pulls the
 * translation back so the scaled content stays inside the view when smaller and keeps the view
 * covered when larger. Every touch is also fed to a SwipeTouchListener whose tap and swipe
 * callbacks go to the registered listener, swipes only while the scaled content fits the view on
 * that axis. contentWidth, contentHeight and scale are shared by all these paths.
 */
package com.zenvitor.android.common.ui.controls;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.zenvitor.android.common.help_classes.SwipeTouchListener;

/**
 * ImageView that can be zoomed by pinching. When zoomed in, the image can be panned using dragging.
 */
public class ControlZoomImageView extends AppCompatImageView {

    /**
     * Receives taps and swipes forwarded from gestureHelper; while it is null they are dropped.
     */
    private SwipeTouchListener.SwipeCallback listener;

    //region CONSTRUCTOR
    public ControlZoomImageView(Context context) {
        this(context, null);
    }

    public ControlZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ControlZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setClickable(true);
        this.context = context;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix = new Matrix();
        matrixValues = new float[9];
        // With ScaleType.MATRIX the drawable is drawn through the image matrix, so later edits to
        // matrix reach the screen only when setImageMatrix is called again, as onMeasure and
        // onTouch do.
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new TouchListener());

        gestureHelper = new SwipeTouchListener(new SwipeTouchListener.SwipeCallback() {
            @Override
            public void onTap() {
                if (listener != null) {
                    listener.onTap();
                }
            }

            @Override
            public void onSwipeUp() {
                // The one-pixel tolerance counts content up to one pixel taller than the view as
                // fitting, so a vertical swipe is passed on only when the image is not zoomed past
                // the view height; e.g. view 800 and content 800 at scale 1 gives 800 >= 799.
                if (viewHeight >= (contentHeight * scale - 1f) && listener != null) {
                    listener.onSwipeUp();
                }
            }

            @Override
            public void onSwipeLeft() {
                // Same one-pixel fit test as the vertical swipes, applied to width.
                if (viewWidth >= (contentWidth * scale - 1f) && listener != null) {
                    listener.onSwipeLeft();
                }
            }

            @Override
            public void onSwipeRight() {
                if (viewWidth >= (contentWidth * scale - 1f) && listener != null) {
                    listener.onSwipeRight();
                }
            }

            @Override
            public void onSwipeDown() {
                if (viewHeight >= (contentHeight * scale - 1f) && listener != null) {
                    listener.onSwipeDown();
                }
            }
        });
    }

    //endregion

    //region DATA
    protected float contentWidth;
    protected float contentHeight;
    private Rect originalSize;


    private int viewWidth;
    private int viewHeight;
    private int lastViewWidth;
    private int lastViewHeight;

    /**
     * Once DRAG or ZOOM is set, every following event goes to the scale detector and the switch;
     * in NONE only an ACTION_DOWN is processed.
     */
    private int touchMode = NONE;
    private Matrix matrix;
    private PointF lastTouch = new PointF();
    private PointF startTouch = new PointF();
    private ScaleGestureDetector mScaleDetector;
    private float minScale = 1f;
    private float maxScale = 15f;
    private float[] matrixValues;
    /**
     * Total zoom on top of the fit from onMeasure, so contentWidth * scale is the on-screen width
     * of the image.
     */
    private float scale = minScale;
    /**
     * The scale onMeasure settled on for a small image; isZoomed measures zoom relative to it.
     */
    private float baseScale = minScale;

    private Context context;
    private ZoomListener zoomListener;
    private SwipeTouchListener gestureHelper;
    private boolean zoomLocked;

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private boolean customOriginalSize = false;
    //endregion

    //region GETTER & SETTER
    public void setScaleValue(float scale) {
        // Only stores the value and notifies; the matrix is not touched here, so callers must
        // scale the matrix themselves.
        this.scale = scale;
        if (zoomListener != null) {
            zoomListener.onZoomChanged(minScale, this.scale);
        }
    }

    public boolean isZoomed() {
        // The 0.1 margin ignores tiny leftovers: with baseScale 1, scale 1.05 is not zoomed but
        // 1.2 is.
        return scale > baseScale + 0.1f;
    }

    public void reset() {
        // Restoring minScale and zeroing the last sizes makes the next onMeasure pass both its
        // size-change test and its scale == 1 test, so the fit is recomputed.
        setScaleValue(minScale);
        baseScale = minScale;
        contentWidth = 0f;
        contentHeight = 0f;
        lastViewWidth = 0;
        lastViewHeight = 0;
    }

    public void setListener(SwipeTouchListener.SwipeCallback listener) {
        this.listener = listener;
    }

    public void setOriginalSize(Rect originalSize) {
        this.originalSize = originalSize;
    }

    public void setOriginalSizeCustom(boolean originalSizeCustom) {
        this.customOriginalSize = originalSizeCustom;
    }

    public void setLockZoom(boolean lockZoom) {
        zoomLocked = lockZoom;
    }

    public void setZoomListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }
    //endregion

    //region FUNCTION
    private void fixTranslation() {
        // Reads the current translation and applies the correction calcTranslation gives for each
        // axis, using the on-screen content size.
        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        float fixTransX = calcTranslation(transX, viewWidth, contentWidth * scale);
        float fixTransY = calcTranslation(transY, viewHeight, contentHeight * scale);

        if (fixTransX != 0 || fixTransY != 0) {
            matrix.postTranslate(fixTransX, fixTransY);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Reset runs before the new drawable is set so the fit is recomputed for it on the next
        // measure.
        reset();
        if (customOriginalSize && drawable !=null) {
            setOriginalSize(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
        }
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The spec sizes are used as the view size, not the measured dimensions.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Fitting only runs when the size differs from the last fitted size and neither side is
        // zero.
        if (!(lastViewWidth == viewWidth && lastViewHeight == viewHeight) && viewWidth != 0 && viewHeight != 0) {

            // Skipped while zoomed, so a re-measure during a zoom keeps the user's matrix.
            if (scale == 1f) {

                Drawable drawable = getDrawable();
                if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
                    // Returning before lastViewWidth and lastViewHeight are stored makes the next
                    // measure try again once a drawable with a size is set.
                    return;
                }

                lastViewHeight = viewHeight;
                lastViewWidth = viewWidth;

                int bmWidth = drawable.getIntrinsicWidth();
                int bmHeight = drawable.getIntrinsicHeight();

                // Only shrinks, never enlarges: view 1080x1920 with bitmap 2160x1080 gives nScaleX
                // 0.5 and nScaleY 1, so nMinScale 0.5, content 1080x540, translateX 0 and
                // translateY 690.
                float nScaleX = viewWidth < bmWidth * minScale ? viewWidth / (float) bmWidth : minScale;
                float nScaleY = viewHeight < bmHeight * minScale ? viewHeight / (float) bmHeight : minScale;
                float nMinScale = Math.min(nScaleX, nScaleY);

                // setScale replaces the whole matrix, discarding earlier pans and zooms.
                matrix.setScale(nMinScale, nMinScale);

                float contentHeightTemp = bmHeight * nMinScale;
                float contentWidthTemp = bmWidth * nMinScale;

                float translateY = (viewHeight - contentHeightTemp) / 2f;
                float translateX = (viewWidth - contentWidthTemp) / 2f;

                matrix.postTranslate(translateX, translateY);

                contentWidth = contentWidthTemp;
                contentHeight = contentHeightTemp;

                // Because the translation is half the leftover space, content plus twice it equals
                // the view size; this only trims float rounding so the content never exceeds the
                // view.
                if (contentWidth + translateX * 2 > viewWidth) {
                    contentWidth = viewWidth - translateX * 2;
                }

                if (contentHeight + translateY * 2 > viewHeight) {
                    contentHeight = viewHeight - translateY * 2;
                }


                setImageMatrix(matrix);
                fixTranslation();

                // Images smaller than the view on both axes are scaled up to fit, capped at
                // maxScale: bitmap 200x100 in view 1000x800 gives scaleX 5 and scaleY 8, so scale
                // 5 and an on-screen image of 1000x500.
                float scaleX =  viewWidth / (float)bmWidth;
                float scaleY =  viewHeight / (float)bmHeight;
                if (scaleX > minScale && scaleY > minScale) {
                    float scaleImage = Math.min(scaleX, scaleY);
                    if (scaleImage > maxScale) scaleImage = maxScale;

                    baseScale = scaleImage;
                    setScaleValue(scaleImage);
                    // Scaling about the view centre keeps the centred image centred; the centre
                    // uses integer division.
                    matrix.postScale(scale, scale, viewWidth / 2, viewHeight / 2);
                    setImageMatrix(matrix);
                    fixTranslation();
                    invalidate();
                }
            }
        }
    }

    public interface ZoomListener {
        void onZoomChanged(float minScale, float scale);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Entering ZOOM keeps later events routed to the detector until a finger lifts.
            touchMode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is relative to the previous event, so the scale compounds; when clamped,
            // the factor is recomputed so the matrix matches: scale 14 times 1.2 is 16.8, clamped
            // to 15, factor becomes 15/14.
            float mScaleFactor = detector.getScaleFactor();
            float origScale = scale;
            scale *= mScaleFactor;

            if (scale > maxScale) {
                setScaleValue(maxScale);
                mScaleFactor = maxScale / origScale;
            } else if (scale < minScale) {
                setScaleValue(minScale);
                mScaleFactor = minScale / origScale;
            } else {
                setScaleValue(scale);
            }

            // While the content fits the view on either axis the zoom pivots on the view centre;
            // otherwise it pivots on the fingers' focus point.
            if (contentWidth * scale <= viewWidth || contentHeight * scale <= viewHeight) {
                matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2, viewHeight / 2);
            } else {
                matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
            }

            fixTranslation();
            return true;
        }
    }

    // Returns the offset that brings the translation back into the allowed range for the content size.
    private float calcTranslation(float translation, float viewSize, float contentSize) {
        // Allowed range: view 1000 and content 1500 gives [-500, 0], so translation 100 returns
        // -100 and -600 returns 100; view 1000 and content 600 gives [0, 400], so -20 returns 20.
        float maxTrans;
        float minTrans;
        if (contentSize <= viewSize) {
            maxTrans = viewSize - contentSize;
            minTrans = 0;
        } else {
            maxTrans = 0;
            minTrans = viewSize - contentSize;
        }

        if (translation < minTrans) return -translation + minTrans;
        if (translation > maxTrans) return -translation + maxTrans;
        return 0;
    }

    // Dragging is only allowed along an axis where the content is larger than the view.
    private float boundedDelta(float delta, float viewSize, float contentSize) {
        return contentSize <= viewSize ? 0 : delta;
    }

    private class TouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // The swipe helper sees every event first, even with the zoom locked, so taps and
            // swipes keep working.
            gestureHelper.onTouch(v, event);

            if (zoomLocked) return true;

            // getAction() is compared without masking, so only actions whose value matches these
            // constants exactly are handled.
            if (event.getAction() == MotionEvent.ACTION_DOWN || touchMode == DRAG || touchMode == ZOOM) {

                mScaleDetector.onTouchEvent(event);

                PointF curr = new PointF(event.getX(), event.getY());

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(curr);
                        startTouch.set(lastTouch);
                        touchMode = DRAG;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Moves in ZOOM mode are left to the scale detector.
                        if (touchMode == DRAG) {
                            float deltaX = curr.x - lastTouch.x;
                            float deltaY = curr.y - lastTouch.y;
                            // The delta is zeroed on any axis where the scaled content fits the
                            // view, so a small image cannot be panned.
                            float fixTransX = boundedDelta(deltaX, viewWidth, contentWidth * scale);
                            float fixTransY = boundedDelta(deltaY, viewHeight, contentHeight * scale);

                            matrix.postTranslate(fixTransX, fixTransY);

                            fixTranslation();
                            lastTouch.set(curr.x, curr.y);
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting a second finger sets NONE, so no further events are processed
                        // until the next ACTION_DOWN.
                        touchMode = NONE;
                        break;

                    case MotionEvent.ACTION_UP:
                        touchMode = NONE;
                        int xDiff = (int) Math.abs(curr.x - startTouch.x);
                        int yDiff = (int) Math.abs(curr.y - startTouch.y);
                        // A release less than 3 pixels from the down point on both axes counts as
                        // a click.
                        if (xDiff < 3 && yDiff < 3) {
                            performClick();
                        }
                        break;

                }

                // Also pushes the matrix changes made by ScaleListener during this event.
                setImageMatrix(matrix);
                invalidate();
            }

            return true;
        }
    }
    //endregion
}
