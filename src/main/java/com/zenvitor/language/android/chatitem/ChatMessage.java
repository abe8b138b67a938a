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

    CharSequence getStatusText();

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

    boolean isEditable();

    boolean isDeletable();

    boolean isForwardable();

    boolean isReplyable();

    boolean isPinnable();

    int getFlags();

    int getLevel();

    /**
     * The message's number in its chat; 0 for rows that are not messages.
     */
    int getIndex();

    boolean isIndexed();

    int getWeight();

    long getTimestamp();

    /**
     * Rows sort by sort key, then by sort offset (so a divider stands before its message).
     */
    boolean isBefore(ChatMessage other);

    /**
     * An id that stays the same for the row across list updates.
     */
    long getStableId();

    boolean isFailed();

    boolean isLocked();

    boolean isPending();

    boolean isBroken();

    // The names the chat cells (ChatCellBase) use.

    /** The row's type: an ItemType code for rows that are not messages. */
    default int getItemType() {
        return getType();
    }

    /** In a game chat the row is hidden once the game's unread count passes this: its number (0: always shown). */
    default int getUnreadLimit() {
        return getIndex();
    }

    /** A row that is not a message (divider, notice) and was hidden. */
    default boolean isSystemMessage() {
        return !isMessage() && isHidden();
    }

    /** Deleted for this user. */
    default boolean isPrivate() {
        return isDeleted();
    }

    /** A message row that was hidden (removed). */
    default boolean isAlert() {
        return isMessage() && isHidden();
    }
}
