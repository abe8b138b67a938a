/*
 * Installs the platform HTTP response cache for the app and keeps the controller in a static
 * field.
 */
package com.zenvitor.language.android.servers;

import android.net.http.HttpResponseCache;

import com.zenvitor.language.android.ProgramController;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.io.File;
import java.io.IOException;

public class CacheInstaller {

    private static ProgramController controller;

    /**
     * Any installed cache is flushed first so its pending entries are written. Only the name of
     * cacheDir is used, and the directory is placed under the controller's cache directory. An
     * IOException is logged, and the app then runs without a cache.
     */
    public static void installHttpCache(ProgramController c, File cacheDir) {
        controller = c;

        flushHttpCache();

        try {
            File httpCacheDir = new File(controller.getCacheDir(), cacheDir.getName());
            long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        } catch (IOException e) {
            AppLogger.logException("HTTP response cache installation failed:", e);
        }
    }

    public static void flushHttpCache() {
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        if (cache != null) {
            cache.flush();
        }
    }
}
