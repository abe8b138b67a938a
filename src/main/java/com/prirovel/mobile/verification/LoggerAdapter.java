package com.prirovel.mobile.verification;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Logs to logcat and keeps the lines of the current run. exportLogs appends them to
 * "verification.log" in the app's files folder, each run headed by the customer id.
 */
final class LoggerAdapter extends Logger {
    private static final String LOG_FILE = "verification.log";
    private final String customerId;
    private final List<String> lines = new ArrayList<>();

    LoggerAdapter(String customerId) {
        this.customerId = customerId;
    }

    @Override
    void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
        keep("D", tag, message, null);
    }

    @Override
    void debug(String tag, String message, Throwable t) {
        Log.d(tag, String.valueOf(message), t);
        keep("D", tag, message, t);
    }

    @Override
    void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
        keep("E", tag, message, null);
    }

    @Override
    void error(String tag, String message, Throwable t) {
        Log.e(tag, String.valueOf(message), t);
        keep("E", tag, message, t);
    }

    private synchronized void keep(String level, String tag, String message, Throwable t) {
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        String line = time + " " + level + "/" + tag + ": " + message;
        if (t != null) {
            line += " (" + t + ")";
        }
        lines.add(line);
    }

    /**
     * A failure to write is logged to logcat only; the kept lines are dropped either way.
     */
    @Override
    synchronized void exportLogs(Context context) {
        List<String> run = new ArrayList<>(lines);
        lines.clear();
        if (context == null || run.isEmpty()) {
            return;
        }
        Writer writer = null;
        try {
            File file = new File(context.getFilesDir(), LOG_FILE);
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write("# customer " + customerId + "\n");
            for (String line : run) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (Exception e) {
            Log.e("LoggerAdapter", "Could not export verification logs", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) { /* ignore */ }
            }
        }
    }
}
