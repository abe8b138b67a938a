/*
 * Plain chat item for a local file. getThumbnail returns the source file itself, while
 * getCacheFile returns the separately set thumbnail file. getMime and getFileLabel are the text
 * forms of the preview and thumbnail Size values, so those must be set first.
 */
package com.zenvitor.language.android.help_classes.messages;

import com.zenvitor.chat.callbacks.items.FileRef;
import com.zenvitor.chat.data.json.Kind;
import com.zenvitor.language.android.help_classes.Size;

import java.io.File;

public class FileMessage extends AttachmentBase implements FileRef{
	private File sourceFile;
	private Size previewSource;
	private File thumbFile;
	private Size thumbSource;

	public FileMessage(String msgId, File sourceFile) {
		super(msgId, Kind.PLAIN);
		this.sourceFile = sourceFile;
	}
	
	public void setSourceFile(File file) {
		sourceFile = file;
	}

	public String getSourcePath() {
		// Throws if the source file has been set to null.
		return sourceFile.getAbsolutePath();
	}

	@Override
	public File getThumbnail() {
		return sourceFile;
	}

	@Override
	public String getMime() {
		// Throws a NullPointerException when setPreviewSource has not been called.
		return getPreviewSource().toString();
	}
	
	public void setPreviewSource(Size previewSource) {
		this.previewSource = previewSource;
	}
	
	public Size getPreviewSource() {
		return previewSource;
	}
	
	public void setThumbSource(Size thumbSource) {
		this.thumbSource = thumbSource;
	}
	
	public Size getThumbSource() {
		return thumbSource;
	}
	
	public void setThumbFile(File thumbFile) {
		this.thumbFile = thumbFile;
	}

	@Override
	public File getCacheFile() {
		return thumbFile;
	}

	@Override
	public String getFileLabel() {
		// Throws a NullPointerException when setThumbSource has not been called.
		return getThumbSource().toString();
	}
}
