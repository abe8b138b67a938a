/*
 * Wraps one java.util.Random seeded from the nanosecond clock times 17 divided by 397; getRandom
 * returns that same instance each time.
 */
package com.zenvitor.android.common.help_classes;

import java.util.Random;

public class SeededRandom {
	private final Random random;

	public SeededRandom() {
		this.random = new Random((System.nanoTime() * 17L) / 397);
	}

	public Random getRandom() {
		return random;
	}
}
