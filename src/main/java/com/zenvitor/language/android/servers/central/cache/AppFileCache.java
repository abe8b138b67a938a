/*
 * Represents a downloadable file kept under the var info storage path, optionally at a fixed sub
 * path inside the download directory. After each reset, if the file exists, its checksum is
 * recorded in the app configuration through setStLong.
 */
package com.zenvitor.language.android.servers.central.cache;

import android.text.TextUtils;

import com.zenvitor.android.common.servers.central.download.BaseDownload;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LinkVariablesManager;
import com.zenvitor.language.android.help_classes.StoragePaths;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

import java.io.File;

public class AppFileCache extends BaseDownload {

    private String subPath;

    public AppFileCache(String key, String subPath) {
        super(key, new File(StoragePaths.getVarInfoPath()));
        this.subPath = subPath;
    }

    @Override
    public File getFile() {
        // With no sub path the base class chooses the file; otherwise the file is the sub path
        // resolved against getDir().
        if (TextUtils.isEmpty(subPath))
            return super.getFile();
        else
            return new File(getDir(), subPath);
    }

    @Override
    public void reset() {
        super.reset();
        // The checksum is taken after super.reset(), so it reflects the file once the base reset
        // has run. A missing file leaves the stored value untouched, and failures in this block
        // are only logged.
        try {
            File file = getFile();
            if (file != null && file.exists()) {
                AppConfig.getInstance().setStLong(LinkVariablesManager.checksum(file));
            }
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

}
