/*
 * A file attachment that keeps a path string, a size and two optional strings, path and extension,
 * which drive its flags. The File object is built lazily from the path string and cached, and
 * setFile replaces both together. setTitle and setSubtitle only write path and extension under
 * other names, so isLocked and isVisible turn true once those strings are non-empty.
 */
package com.zenvitor.language.android.help_classes.messages;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.callbacks.items.FileItem;
import com.zenvitor.chat.data.json.Kind;

import java.io.File;

public class FileAttachment extends AttachmentBase implements FileItem {
	
	private int size;
	private String filePath;
	private File file;
	private String path;
	private String extension;
	
	public FileAttachment(String filename, String filePath, int size) {
		this(filename, Kind.DEFAULT, filePath, size);
	}
	
	public FileAttachment(String filename, Kind type, String filePath, int size) {
		super(filename, type);
		this.filePath = filePath;
		this.size = size;
	}

	@Override
	public int getSize() {
		return size;
	}
	
	@Override
	public File getFile() {
		// The File is built once from filePath and then reused. A null filePath makes the File
		// constructor throw NullPointerException, so callers can check hasFilePath first.
		if(file == null)
			file = new File(filePath);
		return file;
	}
	
	public void setFile(File file) {
		// A null argument is ignored, which leaves the previous file and path in place.
		if(file != null) {
			this.file = file;
			this.filePath = file.getAbsolutePath();
		}
	}
	
	public boolean hasFilePath() {
		return !TextUtils.isEmpty(filePath);
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	public FileAttachment setPath(String path) {
		this.path = path;
		return this;
	}
	public FileAttachment setExtension(String extension) {
		this.extension = extension;
		return this;
	}
	/** The text sent with a voice message; it goes out as the message's texts (getPath). */
	public FileAttachment setTitle(String text) {
		return setPath(text);
	}

	/** The comment sent with a voice message; it goes out as the message's comments (getExtension). */
	public FileAttachment setSubtitle(String comment) {
		return setExtension(comment);
	}

	@Override
	public String getPath() {
		return path;
	}
	@Override
	public String getExtension() {
		return extension;
	}
	
	@Override
	public boolean isLocked() {
		return !StringUtils.isEmpty(getPath());
	}
	@Override
	public boolean isVisible() {
		return !StringUtils.isEmpty(getExtension());
	}
}
