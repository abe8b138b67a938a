/*
 * Download result callback; onResult does nothing by default, so EMPTY silently ignores every
 * item.
 */
package com.zenvitor.android.common.servers.central;

import com.zenvitor.android.common.servers.central.download.DownloadItem;

public abstract class ResultHandler {

	public static final ResultHandler EMPTY = new ResultHandler() {
	};

	public void onResult(DownloadItem item) {
	}
}
