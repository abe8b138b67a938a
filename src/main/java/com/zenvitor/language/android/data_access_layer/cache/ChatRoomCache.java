/*
 * Stores ChatMessage2 objects in a soft-reference cache keyed by their id; objects with an id of
 * zero or below are skipped.
 */
package com.zenvitor.language.android.data_access_layer.cache;

import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.language.android.data_access_layer.databases.SoftReferenceCache;

public class ChatRoomCache extends SoftReferenceCache<Integer,ChatMessage2> {
	public void cacheRoom(ChatMessage2 room) {
		if (room.getId() <= 0)
			return;
		put(room.getId(), room);
	}
}
