package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.entities.ChatEnums;

import java.util.Date;

/**
 * Read view of a message's state, delivery and layout. bindMessage and copyFrom are its mutators.
 */
public interface ChatMessage extends Marker {
    boolean isFavorite();

    boolean isRead(int value);

    boolean isSynced();

    boolean isEdited();

    boolean isStarred();

    boolean isSending();

    boolean isPinned();

    Date getDate();

    String getTitle();

    int getTotalCount();

    int getReceivedId();

    int getLastReadId();

    int getMaxId();

    int getRank();

    boolean isOutgoing();

    String getStatusText();

    boolean hasFlag(int i);

    boolean isDelivered();

    boolean isSameMessage(ChatMessage item);

    void copyFrom(ChatMessage from);

    @Override
    String toString();

    void bindMessage(ChatMessage message);

    SendState getSendState();

    int getUnreadCount();

    boolean isDeleted();

    ChatEnums.ChatCellLayout getCellLayout();

    boolean isBlocked();

    boolean isOwn();

    boolean isMessage();

    int getType();

    int getMessageId();

    int getSequenceNumber();

    String getKey();

    int getSenderId();

    String getSenderName();

    int getSortKey();

    int getSortOffset();

    boolean isExpandable();

    boolean isHidden();

    boolean isOwnedBy(ChatMessage message);

    boolean isSelectable();

}
