/*
 * Exposes a busy flag, a shared mutable AtomicInteger counter and an elapsed time as a long.
 */
package com.zenvitor.chat.callbacks;

import java.util.concurrent.atomic.AtomicInteger;

public interface RequestCounter {

	boolean isBusy();

	AtomicInteger getCounter();

	long getElapsed();
}
