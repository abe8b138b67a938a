/*
 * Declares the per-chat operations that ChatBaseHost inherits: building and resolving ChatEntry
 * objects, message state queries, range and count getters, and the room, profile and callback
 * setters. The interface has no default methods, so every behaviour comes from implementations.
 * ChatBaseHost's default methods forward setProgress to setRange and setStatus to setUnread, and
 * read getChatInfo for the preview text and the last read id.
 */
package com.zenvitor.language.android.servers.chat;

import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.data.json.Kind;
import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.language.android.entities.profile.ProfileDetails;

public interface ChatController {

    ChatEntry createChat(ChatMessage2 snapshot);

    ChatEntry createMessage(Kind kind, ConversationItem owner);

    ChatEntry resolveMessage(ChatEntry change);

    String getLabel();

    /**
     * ChatBaseHost.setProgress passes its ticks as lower and the message id as higher.
     */
    void setRange(int lower, int higher);

    void setCallback(ChatRoom callback);

    void acceptMessage(ConversationItem message);

    void setProfile(ProfileDetails profile);

    void setChatId(String id);

    void removeMessage(ChatEntry basket);

    void deleteItem(ConversationItem entry);


    boolean isTypeEnabled(int type);

    /**
     * ChatBaseHost.setStatus forwards its status value here unchanged.
     */
    void setUnread(int count);

    boolean isSent(ConversationItem message);

    boolean isRead(ConversationItem message);

    ChatRoom getChatInfo();

    boolean isDeleted(ConversationItem message);

    ProfileDetails getProfile();

    ConversationItem getFirstItem();

    ConversationItem getLastItem();

    //---Getters
    int getStartIndex();

    int getEndIndex();

    int getPendingCount();

    int getTotalCount();

    int getUnreadTotal();
}
