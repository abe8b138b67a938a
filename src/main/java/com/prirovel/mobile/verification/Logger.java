package com.prirovel.mobile.verification;

import android.content.Context;

/**
 * Log sink of a verification run. exportLogs is called when a run ends, with success or failure.
 */
abstract class Logger {

    abstract void debug(String tag, String message);

    abstract void debug(String tag, String message, Throwable t);

    abstract void error(String tag, String message);

    abstract void error(String tag, String message, Throwable t);

    /**
     * Writes out what was logged since the last export and starts over.
     */
    abstract void exportLogs(Context context);
}
