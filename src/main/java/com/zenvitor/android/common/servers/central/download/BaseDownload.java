/*
 * Download task keeping a URL-decoded key and a target directory; its file sits in that directory,
 * named by the key's last path segment.
 */
package com.zenvitor.android.common.servers.central.download;

import com.zenvitor.android.common.logging.AppLog;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.net.URLDecoder;

public abstract class BaseDownload implements DownloadTask {
	private String key;
	private File dir;
	
	public BaseDownload(String key, File dir){
		try {
			this.key = URLDecoder.decode(key, "utf-8");
		} catch (Exception e) {
			AppLog.logError(e);
			this.key = key;
		}
		this.dir = dir;
	}
	
	@Override
	public String getKey(){
		return key;
	}
	
	public File getDir(){
		return dir;
	}
	
	@Override
	public void reset() {
	}
	
	@Override
	public File getFile(){
		// E.g. key img%2Fa%20b.png decodes to img/a b.png, so the file is a b.png under dir.
		return new File(getDir(), FilenameUtils.getName(getKey()));
	}
}
