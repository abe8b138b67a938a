/*
 * Download job contract: an identifying key, a target file, and a reset hook.
 */
package com.zenvitor.android.common.servers.central.download;

public interface DownloadTask extends FileProvider2{
	String getKey();
	void reset();
}
