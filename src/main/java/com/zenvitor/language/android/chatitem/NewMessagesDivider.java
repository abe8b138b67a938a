/*
 * Divider row placed at the first unread message of a chat. Its date, sort key, unread count,
 * sender and read state all come from that message. Its key is the message key with a
 * "new_messages_" prefix, so it stays distinct from that message's own row. The title is the
 * localized new-messages string, bindMessage ignores its argument, and the send state is always
 * NONE.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class NewMessagesDivider extends ChatItemBase3 {

    private final ChatMessage message;
    private final String idKey;
    /**
     * Only stored and returned; no other method here reads it.
     */
    private int position;

    public NewMessagesDivider(ProfileSession profile, ChatMessage firstUnreadMessage) {
        super(profile, ItemType.TYPE_SECOND, firstUnreadMessage.getDate());
        message = firstUnreadMessage;
        idKey = "new_messages_" + message.getKey();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int positionNoCommit) {
        this.position = positionNoCommit;
    }

    @Override
    public ChatEnums.ChatCellLayout getCellLayout() {
        return ChatEnums.ChatCellLayout.LINE_NEW_MESSAGES;
    }

    @Override
    public String getTitle() {
        return ProgramAccess.getStringById(R.string.new_messages);
    }

    @Override
    public int getSortKey() {
        // Uses the message's sort key in place of the base value of -10, so the divider sorts
        // together with that message.
        return message.getSortKey();
    }

    @Override
    public void bindMessage(ChatMessage message) {
    }

    @Override
    public int getUnreadCount() {
        return message.getUnreadCount();
    }

    @Override
    public String getSenderName() {
        return message.getSenderName();
    }

    @Override
    public int getSenderId() {
        return message.getSenderId();
    }

    @Override
    public boolean isRead(int status) {
        return message.isRead(status);
    }

    @Override
    public SendState getSendState() {
        return SendState.NONE;
    }

    public ChatMessage getFirstUnreadMessage() {
        return message;
    }

    @Override
    public String getKey() {
        return idKey;
    }
}
