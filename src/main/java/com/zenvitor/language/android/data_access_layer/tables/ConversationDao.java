package com.zenvitor.language.android.data_access_layer.tables;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.language.android.servers.chat.ConversationItem;

/**
 * The chat messages as conversations: one message with its decor, and saving a message
 * (ChatItemDao).
 */
public interface ConversationDao {
    ConversationItem findConversation(int itemId, int chatId);

    void save(ChatMessage message) throws DBaseException;
}
