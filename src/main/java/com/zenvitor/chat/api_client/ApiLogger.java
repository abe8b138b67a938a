/*
 * Static relay that forwards errors, messages and debug text to one ErrorHandler; setLogger must
 * run before any log call, because every method uses the field without a null check.
 */
package com.zenvitor.chat.api_client;

import com.zenvitor.chat.callbacks.ErrorHandler;

public class ApiLogger {

    private static ErrorHandler logger;

    public static void setLogger(ErrorHandler logger_) {
        logger = logger_;
    }

    public static void logError(Throwable e) {
        logger.onException(e);
    }

    public static void logMessage(String message) {
        // Passes a null throwable, so the handler receives the message text only.
        logger.error(message, null);
    }

    public static void logMessage(String message, Throwable e) {
        logger.error(message, e);
    }

    public static void logDebug(String chatStr) {
        logger.info(chatStr);
    }

}
