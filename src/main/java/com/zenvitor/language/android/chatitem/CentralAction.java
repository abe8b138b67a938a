package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.servers.central.download.DownloadItem;

/**
 * Chat view action, run on its own or for one download item.
 */
public interface CentralAction extends ChatBase {

    void execute();

    void executeFor(DownloadItem item);
}
