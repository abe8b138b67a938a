/*
 * Names a cached download by key inside a given directory, adding nothing to BaseDownload beyond a
 * public constructor.
 */
package com.zenvitor.language.android.servers.central.cache;

import com.zenvitor.android.common.servers.central.download.BaseDownload;

import java.io.File;

public class FileCacheEntry extends BaseDownload {

    public FileCacheEntry(String key, File dir) {
        super(key, dir);
    }

}
