package com.zenvitor.language.android.help_classes.messages;

import com.zenvitor.chat.callbacks.items.StyledItem;
import com.zenvitor.chat.data.MessageStyle;
import com.zenvitor.chat.data.json.Kind;

/**
 * A plain-kind attachment that carries only a style. getStyle returns it as stored, including
 * null.
 */
public class ContentMessage extends AttachmentBase implements StyledItem{

	public MessageStyle content;
	
	public ContentMessage(String msgId, MessageStyle content) {
		super(msgId, Kind.PLAIN);
		this.content = content;
	}

	@Override
	public MessageStyle getStyle() {
		return content;
	}
}
