package com.zenvitor.language.android.analytics;

import android.os.Handler;

public class RetryTimer {
    private int attempts;
    private TimeoutListener listener;
    private final int timeoutMillis = 1 * 60 * 1000; // 1 minute
    private Handler handler = new Handler();
    /**
     * Reports only after two or more attempts. Setting attempts to -1 keeps a repeat run from
     * reporting again.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (attempts >= 2) {
                attempts = -1;
                if (listener != null) {
                    listener.onTimeout("timeout");
                }
            }
        }
    };

    public interface TimeoutListener {
        public void onTimeout(String source);
    }
}
