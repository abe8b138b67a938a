/*
 * Stores chat messages in a soft-reference cache keyed by their own id; messages with an id of
 * zero or below are not stored.
 */
package com.zenvitor.language.android.data_access_layer.cache;

import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.language.android.data_access_layer.databases.SoftReferenceCache;

public class ChatMessageCache extends SoftReferenceCache<Integer,ChatMessage> {
	public void cacheMessage(ChatMessage msg) {
		if (msg.getId() <= 0)
			return;
		put(msg.getId(), msg);
	}
}
