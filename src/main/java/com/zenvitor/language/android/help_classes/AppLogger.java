package com.zenvitor.language.android.help_classes;

import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.android.common.logging.Logger;
import com.zenvitor.chat.callbacks.ErrorHandler;
import com.zenvitor.language.android.analytics2.Analytics;

import de.a.a.a.a.b;

import org.apache.log4j.l;

/**
 * initLogging must run before any logging call, because the logger field stays null until then.
 */
public class AppLogger implements Logger, ErrorHandler  {

	private l logger;
	public static final AppLogger instance = new AppLogger();

	public static void placeholder(String method) {

	}

	private void configure(String logFilePath) {
		b logConfigurator = new b();
		logConfigurator.a(logFilePath);
		logConfigurator.a(org.apache.log4j.j.f);
		logConfigurator.a("org.apache", org.apache.log4j.j.c);
		logConfigurator.a();
		logger = l.b("HPSocial");

		// From here on, AppLog reports to this instance.
		AppLog.setListener(this);
	}

	@Override
	public void onException(Throwable ex) {
		error("", ex);
	}

	/**
	 * Every error goes both to the configured logger and to Analytics.
	 */
	@Override
	public void error(String title, Throwable ex) {
		logger.a(title, ex);
		Analytics.logException(title, ex);
	}

	@Override
	public void info(String message) {
		logger.a(message);
	}

	@Override
	public void warn(String message) {
		logger.a(message);
	}





	public static void logThrowable(Throwable ex) {
		instance.onException(ex);
	}

	/**
	 * Reported as an error with no throwable.
	 */
	public static void logError(Throwable ex) {
		logThrowable(ex);
	}

	/**
	 * Written to the log only, like logErrorOf.
	 */
	public static void logWarning(Throwable ex) {
		logErrorOf(ex);
	}

	/**
	 * Reported as an error with no throwable.
	 */
	public static void logMessage(String message) {
		instance.error(message, null);
	}

	public static void logException(String title, Throwable ex) {
		instance.error(title, ex);
	}

	public static void logDebugMessage(String message) {
		instance.writeLog(message, null);
	}

	public static void logErrorOf(Throwable ex) {
		instance.writeLog("", ex);
	}

	/**
	 * Unlike error, this does not report to Analytics.
	 */
	private void writeLog(String message, Throwable ex) {
		logger.a(message, ex);
	}

	public static void logInfoMessage(String message) {
		instance.info(message);
	}

	public static void initLogging(String logFilePath) {
		instance.configure(logFilePath);
	}
}
