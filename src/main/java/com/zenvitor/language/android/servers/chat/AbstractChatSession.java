/*
 * A chat session layered on ChatSessionBase that keeps the current ChatRoom together with the
 * message loader, action filter, divider view and phrase listener, and reacts to sends, room
 * updates and reads. Outgoing messages pass through createChat or sendMessage. Those publish the
 * loader cache, may flag the room, and (for sendMessage) tell the filter about a SEND. Room
 * updates from onChatEvent and scrollToEnd both go through applyUpdate, which changes the room in
 * memory at once and persists it on BackgroundExecutors.pool. Day headers are cached per
 * "yyyy-MM-dd" string: getMessageHeader fills the cache and the two lookup methods read it. Most
 * methods dereference chat, so setCallback with a room must come first.
 */
package com.zenvitor.language.android.servers.chat;

import android.util.SparseArray;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.ChatRoomInfo;
import com.zenvitor.chat.conversation.ChatSettings;
import com.zenvitor.chat.conversation.ChatUser;
import com.zenvitor.chat.conversation.ListItem;
import com.zenvitor.chat.conversation.MessageFactory2;
import com.zenvitor.chat.conversation.UpdateInfo;
import com.zenvitor.chat.data.json.Kind;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.chat.message.MessageRecord;
import com.zenvitor.chat.message.MessageStats;
import com.zenvitor.language.android.chatitem.DateLineItem;
import com.zenvitor.language.android.chatitem.NewMessagesDivider;
import com.zenvitor.language.android.data_access_layer.tables.ChatRoomDao;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.phrase.PhraseSyncManager;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ChatActionHandler;
import com.zenvitor.language.android.help_classes.services.ConnectionInfo;
import com.zenvitor.language.android.loaders.messages.AbstractMessageSync;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;
import com.zenvitor.language.android.servers.web.notify.ChatItem;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class AbstractChatSession extends ChatSessionBase implements ChatBaseHost {

    //region Members
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Keyed by dateFormat output; every access below locks this map, which also keeps the shared
     * SimpleDateFormat (not thread-safe) to one thread at a time.
     */
    private final Map<String, DateLineItem> dayCache = new HashMap<String, DateLineItem>();
    private ChatActionHandler listener;
    private AbstractMessageSync messageLoader;
    private SparseArray<MessageRecord> chatItems = new SparseArray<MessageRecord>();
    private ConnectionInfo callback;
    /**
     * Starts empty, so the first onSearchResult finds nothing to hide; the soft reference lets the
     * divider be collected while stored.
     */
    private SoftReference<NewMessagesDivider> viewCache = new SoftReference<NewMessagesDivider>(null);
    /**
     * Highest position ever passed to onPositionChanged; it only grows and is what getUnreadTotal
     * returns.
     */
    private int maxLoaded;
    /**
     * Captured from the first non-null room only; hasKeyChanged later compares it to the room's
     * current last author.
     */
    private String lastKey = null;
    private int lastIndex = -1;
    private PhraseSyncManager gameListener;
    //endregion

    AbstractChatSession(ProfileSession profile) {
        super(profile);
    }

    @Override
    public void setProfile(ProfileDetails target) {
        super.setProfile(target);
    }

    @Override
    public void setFilter(ChatActionHandler filter) {
        listener = filter;
    }

    @Override
    public ChatActionHandler getFilter() {
        return listener;
    }

    @Override
    public void onEntry(PhraseSyncManager gameListener) {
        this.gameListener = gameListener;
    }

    @Override
    public void setCounters(SparseArray<MessageRecord> counters) {
        chatItems = counters;
    }

    @Deprecated
    private void getParticipants() {

    }

    private ChatSettings isGroup() {
        final ChatRoom target = chat;
        return target.getChatSettings();
    }

    @Override
    public AbstractMessageSync getMessageSync() {
        return messageLoader;
    }

    @Override
    public void setMessageSync(AbstractMessageSync loader) {
        this.messageLoader = loader;
    }

    @Override
    public void setCallback(ChatRoom target) {
        // lastKey is taken only while still null, so a second room keeps the first room's author,
        // while lastIndex is refreshed for every non-null room.
        chat = target;
        if (chat != null) {
            if (lastKey == null)
                lastKey = chat.getLastAuthor();
            lastIndex = target.getLastReadId();
        }
    }

    @Override
    public ConversationItem getLastItem() {
        ConversationItem item = super.getLastItem();
        // Hides the base's last item when its kind lies strictly between 0 and getEndIndex; with
        // an end index of 10, kind 3 gives null while kind 0 or 10 is returned.
        if (item != null && item.getKind() > 0 && item.getKind() < getEndIndex())
            return null;
        return item;
    }

    @Override
    public int getFirstVisible() {
        return chat != null ? chat.getTotalCount() : -1;
    }

    @Override
    public int getLastVisible() {
        return chat != null ? chat.getReadCount() : 0;
    }

    @Override
    public String getHeaderText() {
        return chat != null ? chat.getStatusText() : "";
    }

    @Override
    public ChatEntry createChat(ChatMessage2 item) {
        // The base creates the entry first, so the cache publish and the flag check see the new
        // message.
        ChatEntry out = super.createChat(item);
        if (messageLoader != null)
            messageLoader.publishCache();
        noop();
        flagRoomIfNeeded(item);
        return out;
    }

    @Override
    public ChatEntry createMessage(Kind kind, ConversationItem item) {
        return sendMessage(kind, item);
    }

    @Override
    public ChatEntry createMessage(Kind kind, ConversationItem item, PhraseItem phrase) {
        // Only PHRASE messages reach the phrase listener; the call then goes straight to the base,
        // so unlike sendMessage there is no cache publish, room flag or SEND notification.
        if (kind == Kind.PHRASE && gameListener != null)
            gameListener.addPhrase(phrase);
        return super.createMessage(kind, item);
    }

    public ChatMessage sendMessage(Kind kind, ConversationItem item) {
        // The base result is cast to ChatMessage, so a base that returns another ChatEntry type
        // fails here.
        ChatMessage out = (ChatMessage) super.createMessage(kind, item);
        if (messageLoader != null)
            messageLoader.publishCache();
        noop();
        flagRoomIfNeeded(out);
        // The filter is told last, after the flag task has been queued, and gets a fresh
        // ConversationItem wrapping the sent message.
        if (listener != null)
            listener.performAction(new ConversationItem(out), ChatActionHandler.ActionType.SEND);
        return out;
    }

    @Override
    protected void sendBuilt(int order, int size, int rank) {
        super.sendBuilt(order, size, rank);
        if (order != 0)
            noop();
    }

    @Override
    public int getCount() {
        // Returns the current user's member kind, or -1 when the user is not a member of the room.
        ListItem item = chat.getAnyMember(getProfileSession().getUserKey());
        return (item == null) ? -1 : item.kind;
    }

    @Override
    public void onChatEvent(UpdateInfo info) {
        applyUpdate(info, false);
    }

    private void applyUpdate(final UpdateInfo info, boolean forceUpdate) {
        // Applies only when forced, or when the update has a newer received id or a total above
        // the room's unread count; with last received 5, an update at 7 applies, while one at 5
        // with no higher total is ignored.
        if (info != null && (forceUpdate || chat.getLastReceivedId() < info.getReceivedId() || chat.getUnreadCount() < info.getTotalCount())) {
            chat.applyUpdate(info);
            // Label, web notice, database row and list refresh run off the calling thread in this
            // order; any exception is logged, which stops the later steps of that run.
            BackgroundExecutors.pool.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getChatConfig().setLabel(getLabel());
                                getProfileSession().getWebFacade().getWeb().enqueue(ChatItem.createChat(chat.getName()));
                                getChatDao().updateMessage(chat);
                                // The chat list and its badges show the room's unread count anew.
                                ChatManager.refresh(getProfileSession());
                            } catch (Exception ex) {
                                AppLogger.logThrowable(ex);
                            }
                        }
                    }
               );
        }
    }

    @Override
    public boolean hasMore() {
        ConversationItem item = getFirstItem();
        // False when there is no first item; otherwise true while that item's kind exceeds the
        // room's next version.
        return item != null && chat.getNextVersion() < item.getKind();
    }

    @Override
    public boolean isScrolling() {
        return chat.getUnreadCount() > chat.getTotalCount();
    }

    @Override
    public void onSearchResult(NewMessagesDivider view) {
        // Hides the previous divider, if it is still reachable, before storing the new one.
        NewMessagesDivider cache = viewCache.get();
        if (cache != null)
            cache.hide();
        viewCache = new SoftReference<NewMessagesDivider>(view);
    }

    @Override
    public void clearAll() {
        getParticipants();
        // Tasks are gathered on the calling thread but run on the pool; an exception in one task
        // ends the loop for the rest.
        final List<Runnable> runnables = collectPendingTasks();
        if (runnables.size() > 0)
            BackgroundExecutors.pool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (Runnable task : runnables)
                            task.run();
                    } catch (Exception ex) {
                        AppLogger.logThrowable(ex);
                    }
                }
            });
    }

    @Override
    public void refresh() {
    }

    @Override
    public void scrollToEnd() {
        final ChatRoom room = chat;
        if (room == null)
            return;
        // Posts a status message for the room through sendMessage, so it gets the same cache
        // publish, flagging and SEND notice as any sent message.
        final ChatMessage status = MessageFactory2.createStatusMessage(4, room.getName());
        ConversationItem item = new ConversationItem(status);
        sendMessage(Kind.STATUS, item);
        int unreadCount = room.getUnreadCount();
        // Read count is raised to the unread count, then the divider reference and all cached day
        // headers are dropped.
        room.updateReadCount(unreadCount);
        viewCache.clear();
        dayCache.clear();
        // The getters read the room when applyUpdate calls them, so they reflect the read-count
        // change made above.
        final UpdateInfo info = new UpdateInfo() {@Override
        public int getReceivedId() {
            return room.getSyncState();
        }

            @Override
            public int getTotalCount() {
                return room.getUnreadCount();
            }

            @Override
            public String getStatusText() {
                return status.getFormattedText();
            }
        };
        // Forced so the guard in applyUpdate cannot skip persisting this change.
        applyUpdate(info, true);
    }

    @Override
    public void onPositionChanged(int maxVisible) {
        if (maxVisible > maxLoaded)
            maxLoaded = maxVisible;
    }

    @Override
    public int getUnreadTotal() {
        return maxLoaded;
    }

    @Override
    public boolean isLoading() {
        return chat.isBroadcast();
    }

    @Override
    public boolean isEmpty() {
        return chat.isGroup();
    }

    @Override
    public boolean isSelectionMode() {
        try {
            ListItem item = chat.getMember(getProfileSession().getUserKey());
            if (item == null)
                return false;
            // A non-negative member position decides by its lowest bit; e.g. position 3 gives true
            // and 2 gives false.
            if (item.position >= 0)
                return (item.position & 0x01) != 0;
            // For a negative position, the user is looked up by label in the room settings; a
            // missing user counts as selected, and any exception falls through to true.
            ChatUser found = isGroup().getUsers().get(item.label);
            return found == null || (found.getWeight() & 0x01) != 0;
        } catch (Exception ex) {
        }
        return true;
    }

    @Override
    public void setLabel(final String label, final int position) {
        // The member change and its database write run on the pool, so the method returns before
        // either is done.
        BackgroundExecutors.pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final ChatRoom target = getChatInfo();
                            ListItem item = target.getMember(label);
                            if (item != null) {
                                item.position = position;
                                getChatDao().updateUserStats(new MessageStats(target.getId(), item));
                            }
                        } catch (Exception ex) {
                            AppLogger.logThrowable(ex);
                        }
                    }
               }
        );
    }

    @Override
    public void setSelectionListener(ConnectionInfo callback) {
        this.callback = callback;
    }

    @Override
    public ConnectionInfo getSelection() {
        return callback;
    }

    private Runnable createSyncTask() {
        // Returns null when the author is unchanged, so addTask skips it; otherwise the task
        // writes lastKey back into the room and saves it.
        if (!hasKeyChanged())
            return null;
        return new Runnable() {
            @Override
            public void run() {
                try {
                    chat.setLastAuthor(lastKey);
                    getChatDao().updateRoom(chat);
                } catch (Exception ex) {
                    AppLogger.logThrowable(ex);
                }
            }
        };
    }

    private List<Runnable> collectPendingTasks() {
        final List<Runnable> runnables = new ArrayList<Runnable>();
        addTask(runnables, createSyncTask());
        return runnables;
    }

    private static void addTask(List<Runnable> runnables, Runnable task) {
        if (task != null)
            runnables.add(task);
    }

    @Override
    public void onItemRemoved(ConversationItem item) {
        if (messageLoader != null)
            messageLoader.getCache().resolve(item);
    }

    @Override
    public DateLineItem getMessageBody(ConversationItem item) {
        synchronized (dayCache) {
            // Lookup only; gives null until getMessageHeader has stored a header for that item's
            // day.
            return dayCache.get(dateFormat.format(item.getDate()));
        }
    }

    @Override
    public DateLineItem findDayHeader(com.zenvitor.language.android.chatitem.ChatMessage item) {
        synchronized (dayCache) {
            return dayCache.get(dateFormat.format(item.getDate()));
        }
    }

    @Override
    public DateLineItem getMessageHeader(ConversationItem item) {
        synchronized (dayCache) {
            // A new header is built on every call and replaces any earlier one for the same day,
            // so the last item asked for owns the day's header.
            DateLineItem found = new DateLineItem(getProfileSession(), item);
            dayCache.put(dateFormat.format(item.getDate()), found);
            return found;
        }
    }

    @Override
    public String getMessageText(ConversationItem item) {
        synchronized (dayCache) {
            return dateFormat.format(item.getDate());
        }
    }

    private ChatRoomDao getChatDao() {
        return getProfileSession().getDatabase().getChatRoomDao();
    }

    private boolean hasKeyChanged() {
        // False while lastKey is null, so no sync task is made before a room has supplied an
        // author.
        return (lastKey != null && !lastKey.equals(chat.getLastAuthor()));
    }

    private void noop() {

    }

    /**
     * Sets flag 0x20 on the room once a local message, or a read and visible one, passes through.
     */
    private void flagRoomIfNeeded(ChatEntry item) {
        final int flags = getChatInfo().getFlags();
        // Nothing is done once flag 0x20 is already set; the check uses the flags at call time,
        // while the flag and the insertPart write happen later on the pool.
        if ((flags & 0x20) == 0) {
            if (!item.isLocal() && (!item.isRead() || !((ChatMessage2) item).isVisible()))
                return;
            BackgroundExecutors.pool.execute(new Runnable() {
                        @Override
                        public void run() {
                            getChatInfo().addFlag(32);
                            try {
                                getChatDao().insertPart((ChatRoomInfo) getChatInfo());
                            } catch (DBaseException ex) {
                                AppLogger.logThrowable(ex);
                            }
                        }
                   }
            );
        }
    }
}
