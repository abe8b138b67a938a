package com.zenvitor.language.android.help_classes.messages;

public class DefaultFileAttachment extends FileAttachment {

	public DefaultFileAttachment(String filePath, int size) {
		// The title is the fixed string "-1000", and the kind is Kind.DEFAULT.
		super("-1000", filePath, size);
	}

	/**
	 * The size given to the constructor is the recording's duration (ChatInputBar.sendAudio).
	 */
	public int getDuration() {
		return getSize();
	}
}
