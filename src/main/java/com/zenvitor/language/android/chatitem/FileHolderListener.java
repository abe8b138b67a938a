package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.servers.central.ResultHandler;
import com.zenvitor.language.android.help_classes.Size;

/**
 * File holder with a key, retry count and size, reporting results through a ResultHandler.
 */
public interface FileHolderListener extends FileHolder {
    String getKey();

    int getDuration();

    Size getSize();

    void setResultHandler(ResultHandler onDownloadResult);
}
