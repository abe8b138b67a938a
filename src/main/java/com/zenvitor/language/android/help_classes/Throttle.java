/*
 * Lets a call through at most once per interval: isThrottled returns false, and records the time,
 * only when intervalMs have passed since the last allowed call.
 */
package com.zenvitor.language.android.help_classes;

public class Throttle {
    private final int intervalMs;
    private long lastTime;

    public Throttle(int intervalMs) {
        this.intervalMs = intervalMs;
    }

    public boolean isThrottled() {
        boolean throttled = lastTime + intervalMs > System.currentTimeMillis();
        if(!throttled)
            lastTime = System.currentTimeMillis();
        return throttled;
    }
}
