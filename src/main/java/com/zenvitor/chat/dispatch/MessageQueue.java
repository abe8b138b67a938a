/*
 * Holds a concurrent pending queue of ChatEntry objects and a separate deferred list.
 * processPending rebuilds the queue from storage and deletes entries whose room is missing or
 * already read. handleBatch takes a ChatChanges batch and hands its storage writes to a runnable
 * posted on the session. That runnable inserts unsaved rows, queues entries and broadcasts
 * per-room ChatUpdate objects through the manager's notifier hub. Consumers empty the queue with
 * drainPending. collectDeferred drops timed-out deferred entries and groups them into ChatUpdate
 * objects by key.
 */
package com.zenvitor.chat.dispatch;

import android.util.SparseArray;

import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.callbacks.ChatHost;
import com.zenvitor.chat.callbacks.storage.DaoProvider;
import com.zenvitor.chat.conversation.ChatChanges;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.chat.message.ChatMessage2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MessageQueue {

    /**
     * A ConcurrentLinkedQueue lets the posted runnable in dispatchBatch and other callers add and
     * poll without locking.
     */
    private final Queue<ChatEntry> pending;
    /**
     * An entry whose rank includes FLAG_256 is treated as a contact-DAO row (ChatMessage2), and
     * any other entry as an item-DAO row. This rule decides both the stale test in resolveItem and
     * the table that discardItem deletes from.
     */
    private final Flags primaryFilter = new Flags(Flags.FLAG_256);
    /**
     * enqueueAll skips entries whose rank includes FLAG_512.
     */
    private final Flags secondaryFilter = new Flags(Flags.FLAG_512);
    private final ChatManager host;
    /**
     * A plain LinkedList with no locking, so addDeferred and collectDeferred should be called from
     * one thread.
     */
    private LinkedList<ChatEntry> deferred;

    public MessageQueue(final ChatManager host) {
        pending = new ConcurrentLinkedQueue<ChatEntry>();
        deferred = new LinkedList<ChatEntry>();
        this.host = host;
    }

    protected ChatHost getSession() {
        return host.getSession();
    }

    protected DaoProvider getStorage() {
        return getSession().getDbCallbacks();
    }

    public void processPending() {
        try {
            // Clearing first means pending ends up holding only what storage reloads, so anything
            // queued before this call is lost.
            pending.clear();
            List<ChatMessage2> conversations = new ArrayList<ChatMessage2>();
            // The DAO result is copied into a new list so that visible contact entries can be
            // appended to it.
            List<ChatEntry> events = new ArrayList<ChatEntry>(getStorage().getItemDao().getAll());
            List<ChatMessage2> eventEntries = getStorage().getContactDao().getAll();
            // Hidden contact entries are set aside, and all the others join the stored items for
            // resolution.
            if (eventEntries.size() > 0)
                for (ChatMessage2 entry : eventEntries)
                    if (entry.isHidden())
                        conversations.add(entry);
                    else
                        events.add(entry);
            if (events.isEmpty() && conversations.isEmpty())
                return;
            // Rooms are cached across the loop, so each room is read from storage at most once per
            // reload.
            SparseArray<ChatRoom> roomsById = new SparseArray<ChatRoom>();
            SparseArray<String> messageKeys = new SparseArray<String>();
            if (!events.isEmpty()) {
                List<ChatEntry> activeItems = new ArrayList<ChatEntry>(events.size());
                for (ChatEntry entry : events) {
                    ChatEntry chatEntry = resolveItem(entry, roomsById, messageKeys);
                    if (chatEntry != null)
                        activeItems.add(chatEntry);
                }
                // Only entries that survived resolveItem are queued, in storage order.
                appendAll(pending, activeItems);
            }
        } catch (Exception e) {
            // If the failure happens before this point, pending stays empty, because it was
            // cleared at the start.
            ApiLogger.logError(e);
        }
    }

    /**
     * Returns the entry if it is still live, or deletes it from storage and returns null. The
     * cache is read by entry.getTypeCode() but filled under room.getId().
     */
    private ChatEntry resolveItem(final ChatEntry entry, SparseArray<ChatRoom> rooms, SparseArray<String> messageKeys) {
        ChatRoom room = rooms.get(entry.getTypeCode());
        if (room == null) {
            room = getStorage().getMessageDao().getMessage(entry.getTypeCode());
            // An entry with no stored room is deleted and skipped.
            if (room == null) {
                discardItem(entry);
                return null;
            } else {
                rooms.put(room.getId(), room);
            }
        }
        // A read count above 0 means the room has a read marker, which is looked up as the item at
        // that position in the room.
        if (room.getReadCount() > 0) {
            ChatMessage readEntry = getStorage().getItemDao().getItem(room.getId(), room.getReadCount());
            if (readEntry != null)
                if (primaryFilter.isIncludedIn(entry.getRank()) && ((ChatMessage2) entry).getKind() <= readEntry.getCount()
                        || !primaryFilter.isIncludedIn(entry.getRank()) && readEntry.getId() > entry.getId()) {
                    discardItem(entry);
                    return null;
                }
        }
        return entry;
    }

    /**
     * Deletes by entry id. Contact-type entries are removed from the contact DAO. Other entries
     * are removed from the item DAO and also from the id DAO.
     */
    private void discardItem(final ChatEntry entry) {
        try {
            if (primaryFilter.isIncludedIn(entry.getRank()))
                getStorage().getContactDao().delete(entry.getId());
            else {
                getStorage().getItemDao().delete(entry.getId());
                getStorage().getIdDao().deleteId(entry.getId());
            }
        } catch (Exception e) {
            ApiLogger.logError(e);
        }
    }

    public List<ChatEntry> drainPending() {
        List<ChatEntry> list = new ArrayList<ChatEntry>();
        // Polls until the queue is empty and returns entries in FIFO order. Entries added while
        // this loop runs may be included, and an empty queue gives an empty list.
        while (true) {
            ChatEntry entry = pending.poll();
            if (entry == null)
                break;
            list.add(entry);
        }
        return list;
    }

    public void enqueueAll(Collection<ChatEntry> items) {
        // Entries with the FLAG_512 bit are never queued here.
        if (items.size() > 0)
            for (ChatEntry item : items)
                if (!secondaryFilter.isIncludedIn(item.getRank()))
                    pending.add(item);
    }

    /**
     * Generic, so that lists of any ChatEntry subtype can be appended without being copied.
     */
    private static <T extends ChatEntry> void appendAll(Queue<ChatEntry> queue, Iterable<T> items) {
        for (T item : items)
            queue.add(item);
    }

    public void handleBatch(final ChatChanges changes) {
        if (changes == null) {
            return;
        }
        // The storage work is posted before the messages are queued, but it runs later. So the
        // messages usually reach pending ahead of the conversations, events and removals from the
        // same batch.
        dispatchBatch(changes);
        if (changes.hasMessages()) {
            appendAll(pending, changes.getMessages());
        }
    }

    private void dispatchBatch(final ChatChanges changes) {
        // An empty batch posts nothing.
        if (!changes.hasAny()) {
            return;
        }
        getSession().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (changes.hasConversations()) {
                        // Only unsaved conversations are inserted and reported, but every
                        // conversation in the batch is queued.
                        Collection<ChatMessage> source = changes.filterUnsaved(changes.getConversations());
                        getStorage().getItemDao().insertAll(source);
                        appendAll(pending, changes.getConversations());

                        Map<String, ChatUpdate> pendingUpdates = new HashMap<String, ChatUpdate>();
                        String ownerKey = getSession().getSettings().getName();
                        // Hidden entries go to the chat client even when no room matches, because
                        // that step comes before the continue. Entries are then grouped by key
                        // into one ChatUpdate per room. Example: three new entries with key "a"
                        // give one update with three markChatChanged calls.
                        for (ChatMessage eventEntry : source) {
                            if (eventEntry.isHidden())
                                getHost().getChatClient().addMessage(eventEntry);

                            String stateHolder = eventEntry.getKey();
                            ChatUpdate stateUpdate = pendingUpdates.get(stateHolder);
                            if (stateUpdate == null) {
                                ChatRoom storedRoom = getStorage().getMessageDao().getMessageByKey(stateHolder, false);
                                if (storedRoom == null) {
                                    // Without a stored room for this key, the entry gets no
                                    // update.
                                    continue;
                                }
                                stateUpdate = new ChatUpdate(ownerKey, storedRoom);
                                pendingUpdates.put(stateHolder, stateUpdate);
                            }
                            stateUpdate.markChatChanged(eventEntry.getId());
                        }
                        getHost().getNotifierHub().sendItemUpdates(pendingUpdates);
                    }

                    if (changes.hasEvents()) {
                        Collection<ChatMessage2> source = changes.filterUnsaved(changes.getEvents());
                        getStorage().getContactDao().insertAll(source);
                        // Only the unsaved events are inserted, but getActiveEvents decides which
                        // events are queued.
                        appendAll(pending, changes.getActiveEvents());

                        for (ChatMessage2 entry : source)
                            if (entry.isHidden())
                                getHost().getChatClient().addMessage(entry);
                    }

                    if (changes.hasRemovals()) {
                        appendAll(pending, changes.getRemovals());
                    }
                } catch (Exception e) {
                    // Work done before the failure stays in place. For example, rows may already
                    // be inserted even though their entries never reached pending.
                    ApiLogger.logError(e);
                }
            }
        });
    }

    public void addDeferred(final ChatEntry entry) {
        // A null entry is ignored.
        if (entry != null)
            deferred.add(entry);
    }

    protected Iterable<ChatUpdate> collectDeferred() {

        Map<String, ChatUpdate> stateByKey = new HashMap<String, ChatUpdate>();
        try {
            // Returns an empty list at once when nothing is deferred.
            if (deferred.size() == 0)
                return new ArrayList<ChatUpdate>();
            Iterator<ChatEntry> it = deferred.iterator();
            long now = System.nanoTime();
            ChatHost session = getSession();
            String ownerKey = session.getSettings().getName();
            while (it.hasNext()) {
                ChatEntry entry = it.next();
                // The attachment timestamp must be on the System.nanoTime clock, and the session
                // timeout must be in nanoseconds, for this comparison to hold.
                long latency = now - entry.getAttachment(false).getTimestamp();
                // Entries older than the timeout are reported and dropped
                if (latency > session.getTimeout()) {
                    ChatUpdate stateUpdate = stateByKey.get(entry.getKey());
                    if (stateUpdate == null) {
                        // Updates are grouped by entry key, while the room is loaded by type code.
                        ChatRoom storedRoom = session.getDbCallbacks().getMessageDao().getMessage(entry.getTypeCode());
                        if (storedRoom != null) {
                            stateUpdate = new ChatUpdate(ownerKey, storedRoom);
                            stateByKey.put(entry.getKey(), stateUpdate);
                        }
                    }
                    if (stateUpdate != null)
                        stateUpdate.addOutMessage(entry.getCount());
                    // A timed-out entry is removed even when no room was found for it, and in that
                    // case it is never reported.
                    it.remove();
                }
            }
        } catch (Exception e) {
            ApiLogger.logError(e);
        }
        // After a failure, this returns the updates gathered so far, and any entries not yet
        // visited stay deferred.
        return stateByKey.values();
    }

    private ChatManager getHost() {
        return host;
    }
}
