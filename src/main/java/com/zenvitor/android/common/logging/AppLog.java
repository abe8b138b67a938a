/*
 * Static logging facade over a single AppLog instance that forwards each call to a pluggable
 * Logger. Until setListener installs one, every message is silently dropped. logError sends an
 * empty message with the throwable, and logEntry joins the tag and text before logging at info
 * level.
 */
package com.zenvitor.android.common.logging;

public class AppLog implements Logger {
	private final static AppLog instance = new AppLog();
	/**
	 * Null until setListener is called; passing null again turns logging off.
	 */
	private Logger listener;

	private void setAppLog(Logger appLogImp) {
		this.listener = appLogImp;
	}

	public void logThrowable(Throwable e) {
		error("", e);
	}

	@Override
	public void error(String log, Throwable e) {
		if (listener != null)
			listener.error(log, e);
	}

	@Override
	public void info(String log) {
		if (listener != null)
			listener.info(log);
	}

	@Override
	public void warn(String log) {
		if (listener != null)
			listener.warn(log);
	}

	/*************** Static Methods ***************/
	public static void logIf(boolean isOn, String log) {
		if (isOn)
			instance.info(log);
	}

	/**
	 * Replaces any earlier Logger; only the latest one receives messages.
	 */
	public static void setListener(Logger listener) {
		instance.setAppLog(listener);
	}

	public static void logError(Throwable e) {
		instance.logThrowable(e);
	}

	public static void logErrorWithMessage(String log, Throwable e) {
		instance.error(log, e);
	}

	public static void logDebug(String log) {
		instance.info(log);
	}

	/** Logs the text under the tag, as "tag: text". */
	public static void logEntry(String tag, String log) {
		instance.info(tag + ": " + log);
	}

	public static void logWarningStatic(String log) {
		instance.warn(log);
	}
}
