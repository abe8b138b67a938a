/*
 * Draws a horizontal row of step dots joined by track segments. Everything before currentStep is
 * drawn in the active colour and the rest in the inactive colour; the current dot is filled with
 * the track colour and ringed. readAttributes reads colours, sizes and the step count from XML
 * attributes, and initPaints builds the three paints from them. onMeasure, onSizeChanged and
 * setStepsCount recompute the geometry (startX, endX, stepSpacing, centerY) that onDraw reads.
 * With one step or fewer the view sets itself GONE while drawing, and setStepsCount makes it
 * visible again once the count exceeds one.
 */
package com.zenvitor.language.android.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zenvitor.language.android.R;

/** Shows progress through a number of steps as dots joined by a track */
public class ProgressDotView extends View {

    /**
     * Pixel geometry: dot i is centred at startX + i × stepSpacing on the line y = centerY, and
     * startX and endX keep a margin of two radii on each side.
     */
    private int radius,
            strokeWidth,
            inactiveColor,
            labelColor,
            activeColor,
            textColor,
            stepSpacing,
            startX,
            trackColor,
            stepOffset,
            centerY,
            currentStep,
            endX;
    private float animationProgress;
    private Paint fillPaint,
            strokePaint,
            textPaint;
    private int stepsCount = 1;
    private final Rect textBounds = new Rect();
    /**
     * HSV copies of the three colours, filled once in initPaints and used by the blend methods;
     * changing a colour field later does not update them.
     */
    private float[] trackHsv = new float[3];
    private float[] inactiveHsv = new float[3];
    private float[] activeHsv = new float[3];
    private boolean clickable = true;
    /**
     * Set in onDraw when the view hides itself for too few steps, so that setStepsCount knows to
     * show it again.
     */
    private boolean hiddenForSteps;

    public ProgressDotView(Context context) {
        super(context);
        initPaints(context, null);
    }

    public ProgressDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
    }

    public ProgressDotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context, attrs);
    }

    private void initPaints(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        fillPaint = new Paint();
        strokePaint = new Paint();
        textPaint = new Paint();

        fillPaint.setColor(activeColor);
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Track lines are drawn with fillPaint, so their thickness is 80% of the radius in integer
        // math; a radius of 18 gives 14.
        fillPaint.setStrokeWidth(radius * 80 / 100);

        strokePaint.setColor(activeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        textPaint.setColor(textColor);
        textPaint.setTextSize(radius);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Three radii tall: a dot's diameter plus half a radius above and below it.
        setMinimumHeight(radius * 3);

        Color.colorToHSV(trackColor, trackHsv);
        Color.colorToHSV(inactiveColor, inactiveHsv);
        Color.colorToHSV(activeColor, activeHsv);

        invalidate();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray arr = context.obtainStyledAttributes(attrs,
                R.styleable.ProgressDotView, 0, 0);
        if (arr == null) return;
        try {
            // Defaults when an attribute is missing are a 6 dp radius, a 3 dp stroke and 6 steps;
            // dimensions are truncated to whole pixels.
            radius = (int) arr.getDimension(2, dpToPx(6));
            strokeWidth = (int) arr.getDimension(6, dpToPx(3));
            stepsCount = arr.getInt(5, 6);
            activeColor = arr.getColor(4, ContextCompat.getColor(context, R.color.green));
            trackColor = arr.getColor(1, ContextCompat.getColor(context, R.color.white));
            inactiveColor = arr.getColor(0, ContextCompat.getColor(context, R.color.gray));
            textColor = arr.getColor(7, ContextCompat.getColor(context, R.color.black));
            labelColor = arr.getColor(3, ContextCompat.getColor(context, R.color.black));
        } finally {
            arr.recycle();
        }
    }

    @SuppressLint("NewApi")
    protected float dpToPx(float dp) {
        // Scales by densityDpi / 160 and rounds, so 6 dp at 480 dpi gives 18 px.
        return Math.round(dp
                * (getContext().getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * stepSpacing is recomputed here from the current bounds, as well as in onMeasure and
     * onSizeChanged.
     */
    public void setStepsCount(int steps) {
        stepsCount = steps;
        int intervalCount = stepsCount - 1;
        // Uses integer division: startX 12, endX 288 and 5 steps give 276 / 4 = 69 px per
        // interval. A single step divides by 1 instead of 0.
        stepSpacing = (endX - startX) / (intervalCount == 0 ? 1 : intervalCount);
        if (stepsCount > 1 && hiddenForSteps) {
            hiddenForSteps = false;
            setVisibility(View.VISIBLE);
        }
        invalidate();
    }

    public void setCurrentStepPosition(int step) {
        // There is no range check, so a step at or beyond stepsCount colours every segment and dot
        // active.
        currentStep = step;
        invalidate();
    }

    @Override
    public boolean isClickable() {
        // Backed by this class's own field, so View's built-in clickable flag is left unchanged.
        return clickable;
    }

    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setRadius(int radius) {
        // Only the field changes: the paints and minimum height set in initPaints keep the old
        // radius, and nothing is invalidated here.
        this.radius = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The view hides itself here. Raising the step count later through setStepsCount shows
        // it again.
        if (stepsCount <= 1) {
            hiddenForSteps = true;
            setVisibility(View.GONE);
            return;
        }

        super.onDraw(canvas);
        int current = startX;
        // Draws stepsCount - 1 segments, one per interval, with segment i starting at dot i. With
        // 4 steps and currentStep 2, segments 0 and 1 are active and segment 2 is inactive.
        for (int i = 0; i < stepsCount - 1; i++) {
            if (i < currentStep) {
                fillPaint.setColor(activeColor);
                canvas.drawLine(current, centerY, current + stepSpacing, centerY, fillPaint);
            } else if (i == currentStep) {
                fillPaint.setColor(inactiveColor);
                canvas.drawLine(current, centerY, current + stepSpacing, centerY, fillPaint);
            } else {
                fillPaint.setColor(inactiveColor);
                canvas.drawLine(current, centerY, current + stepSpacing, centerY, fillPaint);
            }
            current += stepSpacing;
        }

        // Draws a partial segment of length stepOffset from the current dot, only while its end
        // stays within startX..endX; a negative offset is drawn in the inactive colour.
        if (stepOffset != 0) {
            int left = startX + currentStep * stepSpacing;
            int right = left + stepOffset;

            if (right >= startX && right <= endX) {
                if (stepOffset < 0) {
                    fillPaint.setColor(inactiveColor);
                } else {
                    fillPaint.setColor(activeColor);
                }
                canvas.drawLine(left, centerY, right, centerY, fillPaint);
            }
        }

        current = startX;
        // Dots are drawn after the track so they cover the segment ends. Continuing the example,
        // dots 0 and 1 are active, dot 2 is filled with the track colour and ringed in the active
        // colour, and dot 3 is inactive.
        for (int i = 0; i < stepsCount; i++) {
            if (i < currentStep) {
                fillPaint.setColor(activeColor);
                canvas.drawCircle(current, centerY, radius, fillPaint);

                if (i == currentStep - 1 && stepOffset < 0) {
                    strokePaint.setAlpha(0xFF);
                    strokePaint.setStrokeWidth(strokeWidth - Math.round(strokeWidth * animationProgress));
                    canvas.drawCircle(current, centerY, radius, strokePaint);
                }

                textPaint.setColor(labelColor);
            } else if (i == currentStep) {
                // With no offset the current dot gets a full-width, opaque ring; otherwise its
                // fill, ring width and alpha follow animationProgress.
                if (stepOffset == 0) {
                    fillPaint.setColor(trackColor);
                    strokePaint.setStrokeWidth(Math.round(strokeWidth));
                    strokePaint.setAlpha(0xFF);
                } else if (stepOffset < 0) {
                    strokePaint.setStrokeWidth(Math.round(strokeWidth * animationProgress));
                    strokePaint.setAlpha(Math.round(0xFF * animationProgress));
                    fillPaint.setColor(blendInactiveColor(animationProgress));
                } else {
                    fillPaint.setColor(blendActiveColor(animationProgress));
                    strokePaint.setStrokeWidth(strokeWidth - Math.round(strokeWidth * animationProgress));
                    strokePaint.setAlpha(0xFF - Math.round(0xFF * animationProgress));
                }

                canvas.drawCircle(current, centerY, radius, fillPaint);
                canvas.drawCircle(current, centerY, radius, strokePaint);

                textPaint.setColor(textColor);
            } else {
                fillPaint.setColor(inactiveColor);
                canvas.drawCircle(current, centerY, radius, fillPaint);
                textPaint.setColor(labelColor);

                if (i == currentStep + 1 && stepOffset > 0) {
                    strokePaint.setStrokeWidth(Math.round(strokeWidth * animationProgress));
                    strokePaint.setAlpha(Math.round(0xFF * animationProgress));
                    canvas.drawCircle(current, centerY, radius, strokePaint);
                }
            }
            current += stepSpacing;
        }
    }

    private int blendInactiveColor(float progress) {
        // Blends each HSV channel linearly, from the inactive colour at 0 to the track colour at
        // 1; the sign of progress is dropped.
        progress = Math.abs(progress);
        return Color.HSVToColor(new float[] {
                inactiveHsv[0] + (trackHsv[0] - inactiveHsv[0]) * progress,
                inactiveHsv[1] + (trackHsv[1] - inactiveHsv[1]) * progress,
                inactiveHsv[2] + (trackHsv[2] - inactiveHsv[2]) * progress
        });
    }

    private int blendActiveColor(float progress) {
        // Same linear HSV blend, from the track colour at 0 to the active colour at 1.
        progress = Math.abs(progress);
        return Color.HSVToColor(new float[] {
                trackHsv[0] + (activeHsv[0] - trackHsv[0]) * progress,
                trackHsv[1] + (activeHsv[1] - trackHsv[1]) * progress,
                trackHsv[2] + (activeHsv[2] - trackHsv[2]) * progress
        });
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, radius * 3);
        centerY = getHeight() / 2;
        startX = radius * 2;
        endX = getWidth() - radius * 2;

        int intervalCount = (stepsCount - 1);
        stepSpacing = (endX - startX) / (intervalCount == 0 ? 1 : intervalCount);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        // Same geometry as in onMeasure, recomputed from the new size; a width of 300 with radius
        // 6 gives startX 12 and endX 288.
        centerY = getHeight() / 2;
        startX = radius * 2;
        endX = getWidth() - radius * 2;

        int intervalCount = stepsCount - 1;
        stepSpacing = (endX - startX) / (intervalCount == 0 ? 1 : intervalCount);
        invalidate();
    }
}
