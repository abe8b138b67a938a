package com.zenvitor.language.android.chatitem;

import com.zenvitor.chat.conversation.ChatRoomInfo;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.servers.chat.conversations.ChatItemBase;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;
import com.zenvitor.language.android.core.ChatSource;

import java.util.Date;

/**
 * Conversation-list entry for one room. Its timestamp is parsed once, at construction.
 */
public class ChatTimedMessage extends ChatItemBase {

    private final Date time;
    private final ChatRoomInfo chatMessage;

    public ChatTimedMessage(ChatSource source, ChatRoomInfo info, ProfileDetails details) {
        super(source, details);
        this.chatMessage = info;
        time = ChatManager.parseTimestamp(info);
    }

    @Override
    protected ChatRoomInfo getMessage() {
        return chatMessage;
    }

    @Override
    public long getTime() {
        return time.getTime();
    }

    @Override
    public boolean isArchived() {
        ChatRoomInfo message = getMessage();
        // Flag bit 0x10 marks an archived room and bit 8 a muted one. A missing room is neither.
        return message != null && (message.getFlags() & 0x10) != 0;
    }

    @Override
    public boolean isMuted() {
        ChatRoomInfo message = getMessage();
        return message != null && (message.getFlags() & 8) != 0;
    }

    @Override
    public int getViewType() {
        // Every instance uses view type 2 and priority 0.
        return 2;
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
