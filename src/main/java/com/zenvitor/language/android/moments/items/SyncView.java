/*
 * View side of a sync, receiving each download update and a final completion call.
 */
package com.zenvitor.language.android.moments.items;

import com.zenvitor.android.common.servers.central.download.DownloadItem;

public interface SyncView extends MomentView {
    void onSyncUpdate(DownloadItem evt);
    void onSyncDone();
}
