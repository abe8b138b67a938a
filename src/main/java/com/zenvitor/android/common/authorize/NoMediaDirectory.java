/*
 * Lazily resolves a folder under a parent directory, creating it on first access and, when asked,
 * placing a .nomedia marker in it so media scanners skip its contents. The File is built and
 * cached on the first getDirectory call, and later calls return the cached object without checking
 * the disk again. The static helper can also mark any existing directory on its own.
 */
package com.zenvitor.android.common.authorize;

import android.content.Intent;
import android.net.Uri;

import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.android.common.logging.AppLog;

import java.io.File;

public class NoMediaDirectory {
    private final File parentDir;
    private final String folderName;
    private final boolean hideFromMedia;
    /**
     * Null until the first getDirectory call, then reused for every later call.
     */
    private File directory;

    public NoMediaDirectory(String parentDir, String folderName, boolean hideFromMedia) {
        this(new File(parentDir), folderName, hideFromMedia);
    }

    public NoMediaDirectory(File parentDir, String folderName, boolean hideFromMedia) {
        this.parentDir = parentDir;
        this.folderName = folderName;
        this.hideFromMedia = hideFromMedia;
    }

    public File getDirectory() {
        if (directory == null) {
            this.directory = new File(parentDir, folderName);
            if (!directory.exists())
                directory.mkdirs();
            if (hideFromMedia)
                createNoMediaFile(directory);
        }
        return directory;
    }

    public static void createNoMediaFile(File fDir) {
        try {
            if (fDir == null || !(fDir.isDirectory()) || !(fDir.exists())) {
                return;
            }
            File fNoMedia = new File(fDir, ".nomedia");
            if (!fNoMedia.exists()) {
                // createNewFile returns false if the file appeared meanwhile, so the broadcast
                // goes out only for a file this call created.
                if (fNoMedia.createNewFile()) {

                    // Tell the media scanner about the new file.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(fNoMedia));
                    AppUtils.getAppContext().sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

}
