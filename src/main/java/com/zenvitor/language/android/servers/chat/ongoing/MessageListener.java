package com.zenvitor.language.android.servers.chat.ongoing;

import com.zenvitor.chat.message.ChatMessage;

/**
 * Receives each message with its chat id; onRefresh carries no data.
 */
public interface MessageListener {
	void onMessage(int chatId, ChatMessage message);
	void onRefresh();
}
