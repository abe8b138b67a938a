package com.zenvitor.chat.callbacks.items;

import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;

import java.util.List;

public interface ItemListener {
	void onItemsAdded(ChatRoom conversation, List<ChatEntry> mList);

	void onItemsRemoved(ChatRoom room, List<ChatEntry> mList2);
}
