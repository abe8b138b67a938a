/*
 * Turns raw touches into photo and video commands for a ButtonCameraListener. A press counts only
 * if the listener's canPress agrees. Release within 200 ms takes a photo; a hold past 300 ms asks
 * the listener to start video, and release or cancel then stops it. The touching and longPressed
 * flags are shared between the touch handler and delayed runnables, so a late callback does
 * nothing after release. Background drawables mirror the state: normal, pressed, and long-pressed
 * once recording shows progress.
 */
package com.zenvitor.language.android.help_classes.camera.v2.chat_camera;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvitor.language.android.R;

public class ButtonCamera extends View {

    /**
     * Created on the constructing thread, so its delayed runnables run on that thread's looper.
     */
    private Handler handler = new Handler();
    private Runnable longPressRunnable;
    private ButtonCameraListener listener;
    /**
     * True between an accepted press and its release or cancel.
     */
    private boolean touching;
    /**
     * Set only after the listener reports that video actually started.
     */
    private boolean longPressed;
    /**
     * Wall-clock ms of the press, compared on release against the 200 ms tap limit.
     */
    private long pressTime;

    public ButtonCamera(Context context) {
        super(context);
        setTouching(false);
    }

    public ButtonCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTouching(false);
    }

    @SuppressWarnings("unused")
    public ButtonCamera(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTouching(false);
    }

    @SuppressWarnings("unused")
    public ButtonCamera(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setTouching(false);
    }

    @SuppressWarnings("unused")
    public void setListener(ButtonCameraListener listener) {
        this.listener = listener;
    }

    // A short tap takes a photo; holding the button starts video recording.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A second down during a press, or a press the listener refuses, is ignored.
                if (!touching) {
                    if (canPress()) {
                        setTouching(true);
                        longPressed = false;
                        pressTime = System.currentTimeMillis();
                        // Built once and reused; video starts only if the finger is still down and
                        // video has not already started.
                        if (longPressRunnable == null)
                            longPressRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    handler.removeCallbacks(longPressRunnable);
                                    if (touching && !longPressed) {
                                        if (canStartVideo()) {
                                            longPressed = true;
                                            // The long-press skin and progress appear 500 ms after
                                            // video starts, and only if the press is still active,
                                            // since release clears longPressed.
                                            postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (longPressed) {
                                                        setBackgroundResource(R.drawable.btn_video_pressed_long);
                                                        if (listener != null)
                                                            listener.showRecordProgress();
                                                    }
                                                }
                                            }, 500);
                                        }
                                    }
                                }
                            };

                        // Clearing any pending copy first keeps at most one long-press check
                        // queued.
                        handler.removeCallbacks(longPressRunnable);
                        handler.postDelayed(longPressRunnable, 300);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (touching) {
                    setTouching(false);
                    handler.removeCallbacks(longPressRunnable);
                    // Example: a release at 150 ms takes a photo. At 250 ms nothing happens,
                    // because video has not started yet. At 800 ms recording stops, provided
                    // startVideo returned true at 300 ms.
                    if (System.currentTimeMillis() - pressTime <= 200) {
                        takePhoto();
                    } else if (longPressed) {
                        longPressed = false;
                        stopVideo();
                    }
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                boolean containte = touching;
                break;
            }

            // A cancel never takes a photo; a pending long-press check then sees touching false
            // and does nothing.
            case MotionEvent.ACTION_CANCEL: {
                if (touching) {
                    setTouching(false);
                    if (longPressed) {
                        longPressed = false;
                        stopVideo();
                    }
                }
                break;
            }
        }
        // Consuming every event keeps the rest of the gesture coming to this view after the down.
        return true;
    }

    private void setTouching(final boolean value) {
        touching = value;
        if (touching) {
            setBackgroundResource(R.drawable.btn_video_pressed);
        } else {
            setBackgroundResource(R.drawable.btn_video_normal);
        }
    }

    @SuppressWarnings("unused")
    public void reset() {
        setTouching(false);
        longPressed = false;
    }

    /**
     * With no listener, presses are refused and video never starts.
     */
    private boolean canPress() {
        return listener != null && listener.canPress();
    }

    private boolean canStartVideo() {
        return listener != null && listener.startVideo();
    }

    private void stopVideo() {
        if (listener != null)
            listener.stopVideo();
    }

    private void takePhoto() {
        if (listener != null)
            listener.takePhoto();
    }

    /**
     * startVideo's return value decides whether the later release calls stopVideo.
     */
    public interface ButtonCameraListener {
        boolean canPress();

        boolean startVideo();

        void stopVideo();

        void takePhoto();

        void showRecordProgress();
    }
}
