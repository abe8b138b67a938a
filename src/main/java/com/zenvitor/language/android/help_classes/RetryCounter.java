/*
 * Counts down retries atomically from a fixed limit.
 */
package com.zenvitor.language.android.help_classes;

import java.util.concurrent.atomic.AtomicInteger;

public class RetryCounter {

    private final int limit;
    private final AtomicInteger counter;

    public RetryCounter(int limit) {
        this.limit = limit;
        this.counter = new AtomicInteger(limit);
    }

    /**
     * Decrements before comparing, so with limit 3 calls return true, true, false; reset restores
     * the full count.
     */
    public boolean hasAttemptsLeft() {
        final int value = this.counter.decrementAndGet();
        return value > 0;
    }

    public void reset() {
        this.counter.set(this.limit);
    }
}
