package com.zenvitor.language.android.servers.chat.ongoing;

import com.zenvitor.chat.message.ChatMessage;

/**
 * Receives each message with its chat id; onGameUpdated carries no data.
 */
public interface MessageListener {
	void onMessageReceived(int chatId, ChatMessage message);
	void onGameUpdated();
}
