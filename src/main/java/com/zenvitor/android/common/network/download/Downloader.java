package com.zenvitor.android.common.network.download;

import com.zenvitor.android.common.io.stream.StreamHandler;
import com.zenvitor.android.common.net.request.HttpRequest;
import com.zenvitor.android.common.servers.central.download.FileProvider2;

import java.io.File;

/**
 * Fetches a URL and hands its body to a StreamHandler. When the fetch fails, whatever the target
 * already holds of it is deleted, so the file does not count as downloaded.
 */
public class Downloader {
	private final String url;
	private final StreamHandler handler;
	private final FileProvider2 target;

	public Downloader(String url, StreamHandler handler, FileProvider2 target) {
		this.url = url;
		this.handler = handler;
		this.target = target;
	}

	public void execute() throws Exception {
		try {
			new HttpRequest(url, handler, 0).execute();
		} catch (Exception e) {
			File file = target != null ? target.getFile() : null;
			if (file != null && file.exists())
				file.delete();
			throw e;
		}
	}
}
