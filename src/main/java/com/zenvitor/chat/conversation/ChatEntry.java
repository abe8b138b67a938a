package com.zenvitor.chat.conversation;

import com.zenvitor.android.common.dao.Identifiable;
import com.zenvitor.chat.data.json.PhraseBookItem;

import java.util.Comparator;
import java.util.Date;

/**
 * Contract for items in a chat list. The shared comparators order them by date or by message id.
 */
public interface ChatEntry extends Identifiable {

    final static MessageDateComparator dateComparator = new MessageDateComparator();
    final static MessageIdComparator idComparator = new MessageIdComparator();

    @Override
    int getId();

    void setOrder(int order);

    boolean isSending();

    int getSize();

    int getRank();

    Message2 getLastMessage();

    void setLimit(int limit);

    int getLimit();

    void setSequenceNumber(int seqno);

    String getKey();

    String getFormattedText();

    void setPriority(int priority);

    boolean isSynced();

    void setState(int state);

    int getState();

    void setSortIndex(int order);

    int getLevel();

    void setRange(int first, int last);

    void setLastMessage(Message2 message);

    void setDate(java.util.Date date);

    int getCount();

    void setCount(int counter);

    int getUnread();

    void setUnread(int unread);

    void setSubject(String value);

    boolean isPinned();

    void setTypeCode(int type);

    void setOwner(String owner);

    boolean isStarred();

    String getText();

    void setDuration(int duration);

    String getTitle();

    String getPreview();

    void setTitle(String title);

    Date getDate();

    int getCounter();

    boolean isEdited();

    boolean isLocal();

    PhraseBookItem getAttachment(boolean doDelete);

    int getOrder();

    String getUrl();

    boolean isHidden();

    int getTypeCode();

    int getSpan();

    boolean isRead();

    int getOrdinal();

    String getLabel();

    int getSortIndex();

    /*
     * The message fields under the names of Message2 (type, type2, msg_number, time, uid, guid).
     */

    /** The type bits (Message2 type), as getRank. */
    default int getFlags() {
        return getRank();
    }

    /** The sent state (Message2 type2; the step type of a game message), as getOrder. */
    default int getType() {
        return getOrder();
    }

    default int getStatus() {
        return getOrder();
    }

    default int getNumber() {
        return getCount();
    }

    /** The time stamp as the server writes it. */
    default String getTime() {
        return getFormattedText();
    }

    default String getSenderId() {
        return getUrl();
    }

    default int getSenderProfileId() {
        return getLevel();
    }

    default String getGuid() {
        return getPreview();
    }

    /** The key an upload of this entry is kept under. */
    default String getPosition() {
        return getPreview();
    }

    /** The id the server gave the message; 0 or less until it is sent. */
    default int getServerId() {
        return getId();
    }

    default int getVersion() {
        return getCount();
    }

    default PhraseBookItem getData(boolean doUpdate) {
        return getAttachment(doUpdate);
    }

    default PhraseBookItem getContent() {
        return getAttachment(false);
    }

    /** ORs the bits into the local flags, as setOrder. */
    default void setFlag(int flag) {
        setOrder(flag);
    }

    /** A record (ChatMessage2) rather than a message. */
    default boolean isTimelineEntry() {
        return new Flags(Flags.FLAG_256).isIncludedIn(getRank());
    }

    default boolean isChild() {
        return isTimelineEntry();
    }

    default boolean isSystem() {
        return new Flags(Flags.SYSTEM).isIncludedIn(getRank());
    }

    /** A game invite or game info message, as isStarred. */
    default boolean isGameMessage() {
        return isStarred();
    }

    /** Not handed to the server yet. */
    default boolean isDraft() {
        return isSending();
    }


    /**
     * Casts both arguments to Message2, so sorting any other type throws ClassCastException. The
     * order is ascending by message id.
     */
    class MessageIdComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareIds((Message2) o1, (Message2) o2);
        }

        public int compareIds(Message2 p1, Message2 p2) {
            return p1.getMessageId() - p2.getMessageId();
        }
    }

    /**
     * Ascending by date. Both entries need a non-null date, since compareTo is called on it.
     */
    class MessageDateComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareDates((ChatEntry) o1, (ChatEntry) o2);
        }

        public int compareDates(ChatEntry l1, ChatEntry l2) {
            return l1.getDate().compareTo(l2.getDate());
        }
    }
}
