/*
 * Wraps a Message2 as a plain chat item whose getStyle returns that message as given. The field
 * stays public and can be changed.
 */
package com.zenvitor.language.android.help_classes.messages;

import com.zenvitor.chat.callbacks.items.StyledItem;
import com.zenvitor.chat.conversation.Message2;
import com.zenvitor.chat.data.json.Kind;

public class ContentMessage extends AttachmentBase implements StyledItem{

	public Message2 content;
	
	public ContentMessage(String msgId, Message2 content) {
		super(msgId, Kind.PLAIN);
		this.content = content;
	}

	@Override
	public Message2 getStyle() {
		return content;
	}
}
