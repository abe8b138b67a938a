/*
 * Sends app logging to one log4j logger that writes to a file, and sends errors to analytics as
 * well. The shared instance must be set up through initLogging before any logging call, because
 * the logger field stays null until configure runs. The static helpers take one of two paths:
 * those that go through error reach both the log and Analytics, while those that go through
 * writeLog reach the log only.
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.android.common.logging.Logger;
import com.zenvitor.chat.callbacks.ErrorHandler;
import com.zenvitor.language.android.analytics2.Analytics;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;

public class AppLogger implements Logger, ErrorHandler  {

	private org.apache.log4j.Logger logger;
	public static final AppLogger instance = new AppLogger();

	public static void placeholder(String method) {

	}

	/**
	 * The root level DEBUG keeps every level from the app's own loggers, while the org.apache
	 * category is raised to ERROR. Registering as the AppLog listener comes last, after the logger
	 * exists.
	 */
	private void configure(String logFilePath) {
		LogConfigurator logConfigurator = new LogConfigurator();
		logConfigurator.setFileName(logFilePath);
		logConfigurator.setRootLevel(Level.DEBUG);
		logConfigurator.setLevel("org.apache", Level.ERROR);
		logConfigurator.configure();
		logger = org.apache.log4j.Logger.getLogger("HPSocial");

		AppLog.setListener(this);
	}

	@Override
	public void onException(Throwable ex) {
		error("", ex);
	}

	@Override
	public void error(String title, Throwable ex) {
		logger.error(title, ex);
		Analytics.logException(title, ex);
	}

	@Override
	public void info(String message) {
		logger.info(message);
	}

	@Override
	public void warn(String message) {
		logger.info(message);
	}





	public static void logThrowable(Throwable ex) {
		instance.onException(ex);
	}

	public static void logError(Throwable ex) {
		logThrowable(ex);
	}

	/**
	 * Written to the log only, like logErrorOf.
	 */
	public static void logWarning(Throwable ex) {
		logErrorOf(ex);
	}

	public static void logMessage(String message) {
		instance.error(message, null);
	}

	public static void logException(String title, Throwable ex) {
		instance.error(title, ex);
	}

	/**
	 * Despite the name, this goes through writeLog, so the message is written at error level and
	 * only to the file.
	 */
	public static void logDebugMessage(String message) {
		instance.writeLog(message, null);
	}

	public static void logErrorOf(Throwable ex) {
		instance.writeLog("", ex);
	}

	private void writeLog(String message, Throwable ex) {
		logger.error(message, ex);
	}

	public static void logInfoMessage(String message) {
		instance.info(message);
	}

	public static void initLogging(String logFilePath) {
		instance.configure(logFilePath);
	}
}
