/*
 * Plain photo item built from a source file and a thumbnail file; everything else is filled
 * through setters. The PhotoItem getters read fields whose names differ from theirs, so the
 * mapping noted below decides what each consumer sees. getName and getCaption need setFileSource
 * and setThumbSource to have been called first.
 */
package com.zenvitor.language.android.help_classes.messages;

import com.zenvitor.chat.callbacks.items.PhotoItem;
import com.zenvitor.chat.data.json.Kind;
import com.zenvitor.language.android.help_classes.Size;

import java.io.File;

public class FileTransferMessage extends AttachmentBase implements PhotoItem{
	private File sourceFile;
	private Size fileSource;
	private File thumbFile;
	private Size thumbSource;
	private int state = 0;
	private String mimeType;
	private String fileName;
	private int fileSize;
	private int durationSec;
	private int width;
	private int lengthD;
	private int lengthC;
	private int lengthB;
	private int lengthA;

	/**
	 * Package-private. The File passed as thumbSource is stored as thumbFile, which getPreviewFile
	 * returns.
	 */
	FileTransferMessage(String msgId, File sourceFile, File thumbSource) {
		super(msgId, Kind.PLAIN);
		this.sourceFile = sourceFile;
		this.thumbFile = thumbSource;
	}

	public void setSourceFile(File file) {
		sourceFile = file;
	}

	public String getSourcePath() {
		return sourceFile.getAbsolutePath();
	}

	@Override
	public File getFile() {
		return sourceFile;
	}
	
	@Override
	public File getPreviewFile() {
		return thumbFile;
	}

	public void setFileSource(Size fileSource) {
		this.fileSource = fileSource;
	}

	@Override
	public String getName() {
		// Text form of the file Size; throws if setFileSource was never called.
		return fileSource.toString();
	}
	
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public int getWidth() {
		// Returns the value given to setState, which defaults to 0.
		return state;
	}
	
	public void setFileSize(int size) {
		fileSize = size;
	}
	
	@Override
	public int getHeight() {
		// Returns the value given to setFileSize.
		return fileSize;
	}
	
	public void setFileName(String name) {
		fileName = name;
	}

	@Override
	public String getMime() {
		// Returns the file name, while getHash below returns the MIME type.
		return fileName;
	}

	public void setMimeType(String type) {
		mimeType = type;
	}
	
	@Override
	public String getHash() {
		return mimeType;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}

    @Override
    public int getRotation() {
        // Returns the value given to setWidth.
        return width;
    }

    public void setThumbSource(Size thumbSource) {
		this.thumbSource = thumbSource;
	}

    @Override
    public String getCaption() {
        // Text form of the thumbnail Size; throws if setThumbSource was never called.
        return thumbSource.toString();
    }

	public void setDurationSec(int sec) {
		this.durationSec = sec;
	}
	
	@Override
	public int getX() {
		// Returns the duration in seconds. getY, getZ, getDepth and getLayer return lengths A, B,
		// C and D in that order.
		return durationSec;
	}

	public void setLengthA(int lenA) {
		this.lengthA = lenA;
	}
	
	@Override
	public int getY() {
		return lengthA;
	}

	public void setLengthB(int lenB) {
		this.lengthB = lenB;
	}
	
	@Override
	public int getZ() {
		return lengthB;
	}

	public void setLengthC(int lenC) {
		lengthC = lenC;
	}
	
	@Override
	public int getDepth() {
		return lengthC;
	}
	
	public void setLengthD(int lenD) {
		lengthD = lenD;
	}
	
	@Override
	public int getLayer() {
		return lengthD;
	}
}
