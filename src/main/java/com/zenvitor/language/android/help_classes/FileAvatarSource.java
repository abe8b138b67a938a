/*
 * Answers a FileItem from a local file: onFile when the file exists, onReady when it is null or
 * missing, nothing when the FileItem is null.
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.android.common.servers.central.FileItem;
import com.zenvitor.language.android.chatitem.CentralListener;

import java.io.File;

public class FileAvatarSource implements CentralListener {

	private final File file;
	
	public FileAvatarSource(File file) {
		this.file = file;
	}
	
	@Override
	public void load(FileItem fileItem) {
		if(fileItem == null)
			return;
		
		if(file != null && file.exists())
			fileItem.onFile(file);
		else
			fileItem.onReady();
	}	
}
