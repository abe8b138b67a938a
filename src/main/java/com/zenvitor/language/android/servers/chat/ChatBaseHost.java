package com.zenvitor.language.android.servers.chat;

import android.util.SparseArray;

import com.zenvitor.chat.callbacks.Labeled;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.UpdateInfo;
import com.zenvitor.chat.data.json.Kind;
import com.zenvitor.chat.message.MessageRecord;
import com.zenvitor.language.android.chatitem.ChatMessage;
import com.zenvitor.language.android.chatitem.DateLineItem;
import com.zenvitor.language.android.chatitem.NewMessagesDivider;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.phrase.PhraseSyncManager;
import com.zenvitor.language.android.help_classes.ChatActionHandler;
import com.zenvitor.language.android.help_classes.services.ConnectionInfo;
import com.zenvitor.language.android.loaders.messages.AbstractMessageSync;

/**
 * Common host contract for chat screens, covering list state, selection, loading, counters and
 * per-item text lookup.
 */
public interface ChatBaseHost extends Labeled, ChatController {

    boolean isLoading();

    boolean isEmpty();

    boolean isSelectionMode();

    ConnectionInfo getSelection();

    /**
     * Overload of ChatController.createMessage that also takes a PhraseItem.
     */
    ChatEntry createMessage(Kind type, ConversationItem owner, PhraseItem entry);

    /**
     * The cached day header for the message's date, or null.
     */
    DateLineItem findDayHeader(ChatMessage owner);

    String getTextAt(int position);

    /** The avatar URL of the chat participant with that user id (null if not in the chat). */
    String getAvatarUrl(String userId);

    boolean isUserBanned(String userId);

    void setCounters(SparseArray<MessageRecord> values);

    void onChatEvent(UpdateInfo updateInfo);

    void onSearchResult(NewMessagesDivider i_LineNewMessages);

    void onEntry(PhraseSyncManager i_CacheManager);

    void setFilter(ChatActionHandler i_Filter);

    void setSelectionListener(ConnectionInfo i_SelectionListener);

    void setMessageSync(AbstractMessageSync i_Loader);

    void onPositionChanged(int i_nPosition);

    void onItemRemoved(ConversationItem item);

    boolean isOpen();

    DateLineItem getMessageBody(ConversationItem msg);

    DateLineItem getMessageHeader(ConversationItem msg);

    String getMessageText(ConversationItem msg);


    ChatActionHandler getFilter();

    AbstractMessageSync getMessageSync();

    int getFirstVisible();

    int getLastVisible();

    String getHeaderText();

    int getCount();

    boolean hasMore();

    void refresh();

    void clearAll();

    boolean isScrolling();

    void scrollToEnd();

    int getUnreadTotal();

    /** Adds the item to the chat and sends it (publishes the cache, flags the room, tells the listener). */
    com.zenvitor.chat.message.ChatMessage sendMessage(Kind kind, ConversationItem item);

    // Names the chat screens use for the members above.

    /** Deletes the history up to the last message (scrollToEnd moves the room's deleted-to number there). */
    default void clearHistory() {
        scrollToEnd();
    }

    /** The number the history starts after: the room's deleted-to number (getLastVisible). */
    default int getHistoryStartIndex() {
        return getLastVisible();
    }

    /** The date stamp of the last viewed message (the room's status text, getHeaderText). */
    default String getLatestMessage() {
        return getHeaderText();
    }

    default String getMessages() {
        return getHeaderText();
    }

    /** Tells the other participants the recording progress of the message (ChatController.setRange: command 1 with the message number). */
    default void setProgress(int ticks, int messageId) {
        setRange(ticks, messageId);
    }

    /** Tells the other participants the chat status (ChatController.setUnread: command 0). */
    default void setStatus(int status) {
        setUnread(status);
    }

    /** The chat list preview text of the room. */
    default void setLastMessage(String text) {
        com.zenvitor.chat.conversation.ChatRoom room = getChatInfo();
        if (room != null) {
            room.setLastText(text);
        }
    }

    /** The partner's last read server id; 0 without a room. */
    default int getLastReadId() {
        com.zenvitor.chat.conversation.ChatRoom room = getChatInfo();
        return room == null ? 0 : room.getLastReadId();
    }
}
