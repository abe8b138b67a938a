package com.zenvitor.language.android.help_classes;

import android.os.Handler;

// Passes a changed value to the listener at once; the same value again is passed on only
// when more than intervalMillis have gone by since the last call, otherwise it is rescheduled
public class ThrottledDispatcher {

    private final long intervalMillis;
    private final ValueListener listener;
    private final Handler handler = new Handler();
    private long lastDispatchTime;
    private int lastValue;

    public ThrottledDispatcher(ValueListener listener, long intervalMillis) {
        this.listener = listener;
        this.intervalMillis = intervalMillis;
    }

    /**
     * Each call first cancels any pending retry, so only the latest repeat is delivered. Example
     * with intervalMillis 500: repeating a value 200 ms after a dispatch posts a retry 500 ms
     * later.
     */
    public void dispatch(int value) {
        handler.removeCallbacks(dispatchTask);

        if (listener == null)
            return;

        boolean deferred = true;

        if (lastValue != value) {
            this.lastValue = value;
            deferred = false;
        }

        if (deferred) {
            if (System.currentTimeMillis() - lastDispatchTime > intervalMillis) {
                deferred = false;
            } else {
                handler.postDelayed(dispatchTask, intervalMillis);
            }
        }

        if (!deferred) {
            this.listener.onValueChanged(value);
            lastDispatchTime = System.currentTimeMillis();
        }
    }

    /**
     * Runs on the Looper of the thread that created this object, because Handler() binds to it.
     */
    private final Runnable dispatchTask = new Runnable() {
        @Override
        public void run() {
            dispatch(lastValue);
        }
    };

    public interface ValueListener {
        void onValueChanged(int value);
    }
}
