/*
 * Stores chat rooms in a soft-reference cache keyed by room name, and skips any room whose id is
 * zero or negative.
 */
package com.zenvitor.language.android.data_access_layer.cache;

import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.language.android.data_access_layer.databases.SoftReferenceCache;

public class ChatItemCache extends SoftReferenceCache<String,ChatRoom> {
	public void cacheItem(ChatRoom item) {
		if (item.getId() <= 0)
			return;
		put(item.getName(), item);
	}
}
