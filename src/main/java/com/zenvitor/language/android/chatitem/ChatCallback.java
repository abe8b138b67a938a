/*
 * Joins the view session, refresh and avatar-holder contracts, and adds two calls: updateItem,
 * which takes a message item with its ChatItemInfo update, and resetStates.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.servers.chat.ChatAvatarHolder;
import com.zenvitor.language.android.servers.chat.ChatMessageItem2;
import com.zenvitor.language.android.servers.chat.conversations.ChatItemInfo;

public interface ChatCallback extends ChatViewSession, Refreshable, ChatAvatarHolder {

    void updateItem(ChatMessageItem2 item, ChatItemInfo update);

    void resetStates();

}
