package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.servers.central.ResultHandler;
import com.zenvitor.language.android.help_classes.Size;

/**
 * File holder with its preview's URL, duration and size, reporting results through a ResultHandler.
 */
public interface FileHolderListener extends FileHolder {
    String getUrl();

    int getDuration();

    Size getSize();

    void setResultHandler(ResultHandler onDownloadResult);
}
