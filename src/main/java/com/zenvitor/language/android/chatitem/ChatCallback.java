package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.servers.chat.ChatAvatarHolder;
import com.zenvitor.language.android.servers.chat.ChatMessageItem2;
import com.zenvitor.language.android.servers.chat.conversations.ConversationUpdate;

/**
 * Chat session view that applies per-item conversation updates and can reload everything.
 */
public interface ChatCallback extends ChatViewSession, Refreshable, ChatAvatarHolder {

    void onItemUpdate(ChatMessageItem2 item, ConversationUpdate update);

    void reload();

}
