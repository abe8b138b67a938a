/*
 * Wraps an immutable poll code in which only 6 is terminal. fromElapsed maps time since a
 * System.nanoTime start to a code: under 10 s gives 2, under 20 s gives 3, over 90 s gives 6, and
 * anything else gives 4.
 */
package com.zenvitor.language.android.servers.api_financial_account;

import java.util.concurrent.TimeUnit;

public class PollStatus
{
	private final int code;

	PollStatus(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	boolean isTerminal() {
		return code == 6;
	}

	// Maps the time elapsed since polling started to a status code
	static PollStatus fromElapsed(long startedAt) {
		long elapsed = System.nanoTime() - startedAt;
		int result;
		if (elapsed < TimeUnit.SECONDS.toNanos(10)) {
			result = 2;
		} else if (elapsed < TimeUnit.SECONDS.toNanos(20)) {
			result = 3;
		} else if (elapsed > TimeUnit.SECONDS.toNanos(90)) {
			result = 6;
		} else {
			result = 4;
		}
		return new PollStatus(result);
	}
}
