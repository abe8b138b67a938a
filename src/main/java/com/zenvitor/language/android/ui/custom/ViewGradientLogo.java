/*
 * Fills the whole view with a colour that cycles through three fixed RGB values. Each colour is
 * held solid for three seconds, then a horizontal gradient moves to the next one over five
 * seconds. The inner GradientAnimator owns all timing and colour state. Attaching the view starts
 * a Handler loop that recomputes colours and invalidates about every 25 ms, and detaching removes
 * the pending tick. onDraw only asks the animator for a paint built from its current state.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class ViewGradientLogo extends View {
    public ViewGradientLogo(Context context) {
        super(context);
    }

    public ViewGradientLogo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewGradientLogo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ViewGradientLogo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private GradientAnimator animator = new GradientAnimator();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        animator.draw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.stop();
    }

    private class GradientAnimator {
        private final int holdDuration = 3000;
        private final int transitionDuration = 5000;
        private final int stateHold = 0;
        private final int stateTransition = 1;

        /**
         * A startTime of 0 means no tick has run yet, and the first update stores the current
         * time.
         */
        private long startTime;
        private int currentIndex = 0;
        private int nextIndex = 1;
        private int state = stateHold;

        int[][] palette = {
                /*purple*/    {176, 114, 201},
                /*orange*/    {252, 145, 83},
                /*teal*/      {44, 200, 179}
        };

        int solidColor = 0;
        int gradientStartColor = 0;
        int gradientEndColor = 0;

        private Handler handler;
        private Runnable tickRunnable;
        {
            handler = new Handler();
            tickRunnable = new Runnable() {
                @Override
                public void run() {
                    tick();
                }
            };
        }

        /**
         * Each tick updates the colours, requests a redraw and posts the next tick. The loop
         * therefore keeps running until cancelTick removes the pending runnable.
         */
        private void tick() {
            update(System.currentTimeMillis());
            invalidate();
            scheduleTick();
        }

        /**
         * After switching state, update calls itself with the same time, so the new state's
         * colours are set in this tick instead of one frame later.
         */
        private void update(long time) {
            if (startTime == 0) {
                startTime = time;
            }

            if (state == stateHold) {
                if (time - startTime >= holdDuration) {
                    state = stateTransition;
                    startTime = time;
                    update(time);
                } else {
                    // Color.rgb always sets full alpha and so never returns 0. That lets 0 mark a
                    // hold colour that still needs computing; it is reset when a transition ends.
                    if (solidColor == 0) {
                        int[] from = palette[currentIndex];
                        solidColor = Color.rgb(from[0], from[1], from[2]);
                    }
                }
            } else if (state == stateTransition) {
                if (time - startTime >= transitionDuration) {
                    // Both indices wrap around the palette. After teal at index 2, current becomes
                    // 0 and next becomes 1.
                    currentIndex++;
                    if (currentIndex >= palette.length) {
                        currentIndex = 0;
                    }
                    nextIndex = currentIndex + 1;
                    if (nextIndex >= palette.length) {
                        nextIndex = 0;
                    }

                    state = stateHold;
                    solidColor = 0;
                    startTime = time;
                    update(time);
                } else {
                    int[] from = palette[currentIndex];
                    int[] to = palette[nextIndex];

                    // progress runs from 0 to 1 over five seconds. In the first half the left edge
                    // stays the old colour while the right edge moves to the new one; in the
                    // second half the right edge is the new colour and the left edge catches up.
                    // From purple to orange at 1.25 s, progress is 0.25 and p is 0.5, so the right
                    // edge is rgb(214, 129, 142).
                    float progress = (time - startTime) / (float) transitionDuration;
                    if (progress < 0.5f) {
                        float p = progress / 0.5f;
                        gradientStartColor = Color.rgb(from[0], from[1], from[2]);
                        gradientEndColor = Color.rgb(
                                interpolate(p, from[0], to[0]),
                                interpolate(p, from[1], to[1]),
                                interpolate(p, from[2], to[2])
                        );
                    } else {
                        float p = (progress - 0.5f) / 0.5f;
                        gradientStartColor = Color.rgb(
                                interpolate(p, from[0], to[0]),
                                interpolate(p, from[1], to[1]),
                                interpolate(p, from[2], to[2])
                        );
                        gradientEndColor = Color.rgb(to[0], to[1], to[2]);
                    }
                }

            }
        }

        /**
         * Moves from toward to by the fraction p of their distance and truncates to int. For
         * example, green 114 to 145 at p 0.5 gives 129.5, which becomes 129.
         */
        private int interpolate(float p, int from, int to) {
            float d = p * Math.abs(to - from);
            if (from < to) {
                return (int) (from + d);
            } else {
                return (int) (from - d);
            }
        }

        private void scheduleTick() {
            handler.postDelayed(tickRunnable, 25);
        }

        private void cancelTick() {
            handler.removeCallbacks(tickRunnable);
        }

        /**
         * Runs a tick at once instead of waiting 25 ms, so the first frame already has a colour.
         */
        void start() {
            tick();
        }

        void stop() {
            cancelTick();
        }

        void draw(Canvas canvas) {
            canvas.drawPaint(createPaint(canvas));
        }

        /**
         * In the hold state the paint is a solid fill. During a transition it carries a gradient
         * across the canvas width, and drawPaint covers the whole canvas with it.
         */
        Paint createPaint(Canvas canvas) {
            Paint paint = new Paint();

            if (state == stateHold) {
                paint.setColor(solidColor);
                paint.setStyle(Paint.Style.FILL);
            } else if (state == stateTransition) {
                LinearGradient shader = new LinearGradient(
                        0, 0,
                        canvas.getWidth(), 0,
                        gradientStartColor,
                        gradientEndColor,
                        Shader.TileMode.REPEAT
                );
                paint.setShader(shader);
            }

            return paint;
        }
    }
}
