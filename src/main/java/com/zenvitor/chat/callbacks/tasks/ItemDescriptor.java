/*
 * Describes an item by kind, size, label and owning ChatMessage, with a PhraseBookItem detail
 * fetched using a forceLocale flag.
 */
package com.zenvitor.chat.callbacks.tasks;

import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.message.ChatMessage;

public interface ItemDescriptor {
	int getKind();
	PhraseBookItem getDetail(boolean forceLocale);
	int getSize();
	ChatMessage getOwner();
	String getLabel();
}
