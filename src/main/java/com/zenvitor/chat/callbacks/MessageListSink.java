/*
 * Sink that takes room info items, per-room message lists with a map of member records, removals
 * by conversation id, and a full clear.
 */
package com.zenvitor.chat.callbacks;

import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.ChatRoomInfo;

import java.util.List;
import java.util.Map;

public interface MessageListSink {
	void clear();

	void addItems(List<ChatRoomInfo> listItems);

	void remove(String conversationId);

	<T extends ChatEntry> void addMessages(ChatRoom conversation, List<T> listMessages, Map<String, MemberRecord> mapPersons);
}
