/*
 * Records uncaught exceptions in an appended log file and in AppLogger, then passes them on to the
 * default handler that was installed before. install builds an instance that captures the current
 * default handler and registers itself in its place, so each later install chains onto the one
 * before it. Each crash adds a block with the time, the package version, the thread and the stack
 * traces of the throwable and each of its causes. The block is written only when external storage
 * reports itself as mounted.
 */
package com.zenvitor.language.android.help_classes;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashLogger implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Minute precision in day.month.two-digit-year hours:minutes order, so two crashes in the same
     * minute get the same header time.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
    /**
     * These defaults stay when the package lookup fails, so the header then reads Version: 0 (0).
     */
    private String versionName = "0";
    private int versionCode = 0;

    private CrashLogger(final Context _context, final boolean _useDefaultHandler) {
        PackageManager packageManager;
        packageManager = _context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(_context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Captured at construction, so this is whatever was the default before install replaced
        // it; passing false leaves nothing to chain to.
        if (_useDefaultHandler)
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        else
            defaultHandler = null;
    }

    public static void install(Context context) {
        Thread.setDefaultUncaughtExceptionHandler(create(context));
    }

    static CrashLogger create(final Context context) {
        return new CrashLogger(context, true);
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        // When storage is not mounted nothing is written or logged, but the previous handler below
        // is still called.
        String state = Environment.getExternalStorageState();
        Date now = new Date(System.currentTimeMillis());
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            StringBuilder errorText = new StringBuilder();
            errorText.append("\n\n\n");
            errorText.append(dateFormat.format(now));
            errorText.append("\n");
            errorText.append(String.format("Version: %s (%d)\n", versionName, versionCode));
            errorText.append(thread.toString());
            errorText.append("\n");
            appendStackTrace(throwable, errorText);
            writeToFile(errorText.toString());
            AppLogger.logException(errorText.toString(), throwable);
        }

        // The previous handler runs only after the report is written, because it may end the
        // process.
        if (defaultHandler != null)
            defaultHandler.uncaughtException(thread, throwable);
    }

    public static void writeToFile(String errorText) {
        File errorFile = new File(StoragePaths.getErrorLogPath());
        File parentFile = errorFile.getParentFile();
        boolean dirExists = true;
        // If the directory is missing and mkdirs fails, the report is dropped silently; errors
        // from writing and closing are swallowed as well.
        if (!parentFile.isDirectory()) {
            if (!parentFile.mkdirs()) {
                dirExists = false;
            }
        }
        if (dirExists) {
            FileWriter fw = null;
            try {
                // Append mode puts each report after the earlier ones, and the three leading
                // newlines from uncaughtException keep them apart.
                fw = new FileWriter(errorFile, true);
                fw.write(errorText);
            } catch (IOException e) {
            } finally {
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e2) {
                    }
                }
            }
        }
    }

    /**
     * Recurses through getCause, so A caused by B gives A's block followed by B's, and it stops at
     * a null cause; a null message is appended as the text null.
     */
    public static void appendStackTrace(Throwable t, StringBuilder sb) {
        if (t == null) {
            return;
        }
        StackTraceElement[] traces = t.getStackTrace();
        sb.append("Exception: ");
        sb.append(t.getClass().getName());
        sb.append("\n");
        sb.append("Message: ");
        sb.append(t.getMessage());
        sb.append("\nStacktrace:\n");
        for (StackTraceElement el : traces) {
            sb.append("at ");
            sb.append(el.toString());
            sb.append(String.format("(line: %s)", String.valueOf(el.getLineNumber())));
            sb.append("\n");
        }
        appendStackTrace(t.getCause(), sb);
    }
}
