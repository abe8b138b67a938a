/*
 * Thread-safe long that ignores non-positive values, so set(5) then set(0) still reads 5.
 */
package com.zenvitor.language.android.core;

import java.util.concurrent.atomic.AtomicLong;

public class LongCounter {
    private AtomicLong value = new AtomicLong(0l);

    public void set(long value) {
        if (value > 0)
            this.value.set(value);
    }

    public long get() {
        return value.get();
    }
}
