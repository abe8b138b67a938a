package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.servers.chat.ConversationItem;

/**
 * Gives the conversation and whether the profile is the user's own.
 */
public interface ProfileHolder {

    boolean isOwn();

    ConversationItem getChatSession();

}
