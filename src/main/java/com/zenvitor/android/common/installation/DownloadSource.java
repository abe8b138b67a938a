package com.zenvitor.android.common.installation;

/**
 * Where a download comes from and where a resumed one starts.
 */
public interface DownloadSource {
	String getRemoteName();

	/** The byte offset to resume from; 0 starts from the beginning. */
	int getStartPosition();

	/** The token the server gave with the file, sent back when resuming. */
	String getToken();
}
