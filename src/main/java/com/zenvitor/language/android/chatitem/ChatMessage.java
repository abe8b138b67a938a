package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.entities.ChatEnums;

import java.util.Date;

/**
 * Read view of a message's state, delivery and layout. setParent is its only mutator.
 */
public interface ChatMessage extends Marker {
    boolean isFavorite();

    boolean isRead();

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

    @Override
    String toString();

    void setParent(ChatMessage p);

    SendState getSendState();

    int getUnreadCount();

    boolean isDeleted();

    ChatEnums.ChatCellLayout getCellLayout();

    boolean isBlocked();

}
