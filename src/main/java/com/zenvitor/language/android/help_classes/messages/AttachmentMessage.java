/*
 * Wraps an attachment's file name, image reference and source type as a plain chat item. getLabel
 * returns the file name, getIcon the image reference and getState the source type. All three
 * fields are public and can be changed after construction.
 */
package com.zenvitor.language.android.help_classes.messages;

import com.zenvitor.android.common.media.image.ImageRef;
import com.zenvitor.chat.callbacks.items.IconItem;
import com.zenvitor.chat.data.json.Kind;
import com.zenvitor.chat.data.json.Sources;

public class AttachmentMessage extends AttachmentBase implements IconItem{

	public String fileName;
	public ImageRef attachmentSource;
	public Sources.Source attachmentType;
	
	public AttachmentMessage(String msgId, String fileName, ImageRef attachmentSource, Sources.Source attachmentType) {
		super(msgId, Kind.PLAIN);
		this.fileName = fileName;
		this.attachmentSource = attachmentSource;
		this.attachmentType = attachmentType;
	}

	@Override
	public Sources.Source getState() {
		return attachmentType;
	}

	@Override
	public ImageRef getIcon() {
		return attachmentSource;
	}

	@Override
	public String getLabel() {
		return fileName;
	}
}
