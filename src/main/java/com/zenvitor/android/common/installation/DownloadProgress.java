package com.zenvitor.android.common.installation;

/**
 * The bytes a Downloader read for one finished stage.
 */
public class DownloadProgress {
	private final int bytesRead;

	public DownloadProgress(int bytesRead) {
		this.bytesRead = bytesRead;
	}

	public int getBytesRead() {
		return bytesRead;
	}
}
