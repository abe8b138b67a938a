package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.servers.central.download.DownloadItem;

/**
 * View of an advertisement cell: it shows a placeholder while the picture is not there, and is
 * told when its download changes state.
 */
public interface CentralAction extends ChatBase {

    void showPlaceholder();

    void onDownloadStateChanged(DownloadItem item);
}
