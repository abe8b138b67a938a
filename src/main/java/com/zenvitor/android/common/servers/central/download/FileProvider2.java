package com.zenvitor.android.common.servers.central.download;

import java.io.File;

/**
 * Recurso que disponibiliza o arquivo de download
 */
public interface FileProvider2 {
	/**
	 * DownloadItem calls this once and caches the returned file.
	 */
	File getFile();
}
