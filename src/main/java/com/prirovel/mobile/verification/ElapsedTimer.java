/*
 * Measures whole milliseconds since startNanos, which stays zero until a caller sets it.
 */
package com.prirovel.mobile.verification;

/**
 * Utility for computing elapsed time.
 */
final class ElapsedTimer {

    long startNanos;

    ElapsedTimer() {
        this.startNanos = 0;
    }

    final long elapsedMillis() {
        long elapsed = System.nanoTime() - this.startNanos;
        double elapsedDouble = elapsed;
        // Division truncates: 2,500,000 ns elapsed gives 2 ms.
        return (long)(elapsedDouble / 1000000);
    }
}
