package com.zenvitor.language.android.servers.chat;

import com.zenvitor.android.common.dao.Persistable;
import com.zenvitor.android.common.dao.Supplier;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.language.android.chatitem.ChatView;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.servers.chat.conversations.BlockableUserLookup;
import com.zenvitor.language.android.servers.chat.conversations.UserLookup;

/**
 * One conversation: it persists ProfileDetails, supplies a String, looks up users, and tracks
 * which ChatView instances are attached.
 */
public interface ChatConversation extends Persistable<ProfileDetails>, Supplier<String>,
        BlockableUserLookup, UserLookup {

    void onRequestChanged(ChatView view);

    void onStateChanged(ChatView view);

    int getUnreadCount();

    ProfileDetails getDetails();

    ChatRoom getChatInfo();

    boolean isMuted();

    int getStatus();

    boolean isNewChatsGroup();

    boolean isArchived();

    /**
     * Overrides a supertype method; implementations must return ProfileDetails.
     */
    @Override
    ProfileDetails getUser();

    String getTitle();

    /**
     * What keeps the chat off the archive and ignore menu: the new-chats group is locked, and a chat
     * with no user on the other side (a system chat) is system.
     */
    default Protection getFlags() {
        return new Protection(this);
    }

    final class Protection {
        private final ChatConversation chat;

        Protection(ChatConversation chat) {
            this.chat = chat;
        }

        public boolean isLocked() {
            return chat.isNewChatsGroup();
        }

        public boolean isSystem() {
            return chat.getUser() == null;
        }
    }
}
