package com.zenvitor.android.common.logging;

/**
 * Logging sink with info, error-with-throwable and warning levels.
 */
public interface Logger {
	void info(String log);

	void error(String log, Throwable t);

	void warn(String log);
}
