/*
 * Callback pair that reports chat entries added to or removed from a chat room; it has the same
 * shape as ListUpdateListener and ItemListener.
 */
package com.zenvitor.chat.callbacks;

import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;

import java.util.List;

public interface ChatListener {

	void onAdded(ChatRoom conversation, List<ChatEntry> entries);
	void onRemoved(ChatRoom conversation, List<ChatEntry> entries);
}
