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

    int getSize2();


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
