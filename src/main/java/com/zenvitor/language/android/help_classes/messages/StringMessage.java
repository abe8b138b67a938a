/*
 * Plain chat item that carries a text value under a message id. getText returns the public value
 * field, which callers may reassign.
 */
package com.zenvitor.language.android.help_classes.messages;

import com.zenvitor.chat.callbacks.items.TaggedItem;
import com.zenvitor.chat.data.json.Kind;

public class StringMessage extends AttachmentBase implements TaggedItem {
	public String value;

	public StringMessage(String msgId, String value) {
		super(msgId, Kind.PLAIN);
		this.value = value;
	}

	@Override
	public String getText() {
		return value;
	}
}
