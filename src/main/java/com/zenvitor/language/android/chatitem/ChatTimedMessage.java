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
    public long getItemId() {
        return time.getTime();
    }

    @Override
    public boolean isOutgoing() {
        ChatRoomInfo message = getMessage();
        // Flag bit 0x10 (archived room) is the row's outgoing bit and bit 8 (muted) its read bit,
        // as in ChatMessageItem. A missing room has neither.
        return message != null && (message.getFlags() & 0x10) != 0;
    }

    @Override
    public boolean isRead() {
        ChatRoomInfo message = getMessage();
        return message != null && (message.getFlags() & 8) != 0;
    }

    @Override
    public int getSortOrder() {
        // Every instance sorts at 2 and adds 0 to the snapshot's count.
        return 2;
    }

    @Override
    public int getMessageType() {
        return 0;
    }
}
