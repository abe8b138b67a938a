/*
 * Answers, for one room and owner, whether a record or a message with a given id is stored,
 * loading each sparse array on its first query and reusing it afterwards. EMPTY has no host and
 * answers false to both queries without touching storage.
 */
package com.zenvitor.chat.messages;

import android.util.SparseArray;

import com.zenvitor.chat.callbacks.ChatHost;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.chat.message.ChatMessage2;

public class ChatPresence {

	public static final ChatPresence EMPTY = new ChatPresence(0, 0, null) {

		@Override
		public boolean hasRecord(int p_id) {
			return false;
		}

		@Override
		public boolean hasMessage(int p_id) {
			return false;
		}
	};

	private final int chatId;
	private final int ownerId;
	/**
	 * Null until the first hasMessage call; the loaded array is never refreshed, so rows stored
	 * later are not seen.
	 */
	private SparseArray<ChatMessage> messages = null;
	private SparseArray<ChatMessage2> records = null;
	private final ChatHost dataSource;
	
	public ChatPresence(int chatId, int ownerId, ChatHost dataSource) {
		this.dataSource = dataSource;
		this.chatId = chatId;
		this.ownerId = ownerId;
	}

	private ChatHost getDataSource() {
		return dataSource;
	}

	public boolean hasRecord(int uid) {
		if (records == null)
			records = getDataSource().getDbCallbacks().getContactDao().getSparseRange(chatId, ownerId);
		return records.get(uid) != null;
	}

	public boolean hasMessage(int msg_id) {
		if (messages == null)
			messages = getDataSource().getDbCallbacks().getItemDao().getSparseItems(chatId, ownerId);
		return messages.get(msg_id) != null;
	}
}
