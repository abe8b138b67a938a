/*
 * Runs media syncs for chat entries in the background and keeps the chat in step with them.
 * addMessage saves a StudyRecord per media item and submits a SyncTask to a four-thread pool,
 * keeping a SyncHandle under the entry's position. When a task ends, it calls finishRecord;
 * addMessages also checks incoming entries. Either path sends reply, acknowledge or removal
 * packets and then clears the handle. setTitle restarts stored records whose message is still
 * present, has its file and is under an hour old. A Poller posted through the broadcaster
 * publishes each running task's progress every second while any handle remains.
 */
package com.zenvitor.language.android.servers.chat.a;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.callbacks.ChatEventListener;
import com.zenvitor.chat.conversation.ChatChanges;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.conversation.MessageFactory2;
import com.zenvitor.chat.dispatch.ChatBroadcaster;
import com.zenvitor.chat.dispatch.ChatUpdate;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.chat.message.ImageAttachment;
import com.zenvitor.chat.message.MediaInfo;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.data_access_layer.tables.ConversationDao;
import com.zenvitor.language.android.data_access_layer.tables.MessageDecorDao;
import com.zenvitor.language.android.data_access_layer.tables.UploadAssetsDao;
import com.zenvitor.language.android.entities.StudyRecord;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.servers.central.cache.ChatMediaCache;
import com.zenvitor.language.android.servers.central.media.MediaRequest;
import com.zenvitor.language.android.servers.chat.ConversationItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageStore implements ChatEventListener {

    /**
     * At most four SyncTasks run at once; later submissions wait in the pool's queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Keyed by entry position, the same string createRecord stores as the record key. A handle's
     * presence is what addMessages and finishRecord test before acting. A later put for the same
     * position replaces the earlier handle.
     */
    private final Map<String, SyncHandle> handles = new ConcurrentHashMap<>();


    private UploadAssetsDao uploads;
    private ConversationDao conversations;
    private MessageDecorDao decors;
    /**
     * Null until setProfile is called. scheduleRefresh, postProgress and sendUpdate all
     * dereference it, so setProfile must come before any of them.
     */
    private ChatBroadcaster broadcaster;
    private ProfileSession session;
    /**
     * Held while a handle is checked and removed, so the acknowledgement paths and remove don't
     * interleave on the map.
     */
    private final Object lock = new Object();
    private final Poller poller = new Poller();
    /**
     * Lets setTitle skip the rescan when it is called again with the same non-empty title.
     */
    private String lastTitle = null;



    /**
     * The three DAOs are read from the session once, here.
     */
    public MessageStore(ProfileSession session) {
        this.session = session;
        uploads = session.getDaos().getUploadAssetsDao();
        conversations = session.getDaos().getConversationDao();
        decors = session.getDaos().getMessageDecorDao();
    }

    //region profile/owner
    @Override
    public void setProfile(ChatBroadcaster profile) {
        broadcaster = profile;
    }
    private ProfileSession getSession() {
        return session;
    }
    //endregion

    //region requests
    @Override
    public void addMessage(ChatEntry message) {
        MessageFlags entry = new MessageFlags(message.getUrl(), message);
        // An existing record with the same type code, id and position means the message is already
        // being synced, so a second call starts nothing.
        if (uploads.findByKey(entry.getTypeCode(), entry.getId(), entry.getPosition()) != null)
            return;
        try {
            // buildMediaList gives at most one cache. An empty list saves no record, but the
            // poller is still scheduled below.
            for (ChatMediaCache cache : buildMediaList(getSession(), entry)) {
                StudyRecord upload = createRecord(entry, cache);
                uploads.save(upload);

                // Stamps the attachment with the start time. Entries with the text flag are not
                // announced here; their record gets extra type 2 and they finish through
                // resolveRead.
                entry.getEntry().getAttachment(false).setSyncTime(System.nanoTime());
                if (!entry.isText())
                    sendUpdate(entry.getEntry());

                SyncTask task = new SyncTask(this, entry.getEntry(), upload, cache, getSession());
                handles.put(entry.getPosition(), new SyncHandle(task, executor.submit(task)));
            }
            // The Poller's first run is one second later, and it reposts itself while handles
            // remain.
            scheduleRefresh(1000);
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
    }
    /**
     * The handle is removed under the lock, but cancel runs outside it. The interrupt reaches
     * SyncTask at the top of its next attempt; it then saves the record through cancelRecord and
     * never calls finishRecord.
     */
    public void remove(ChatEntry entry) {
        if (entry == null)
            return;
        SyncHandle handle;
        synchronized (lock) {
            handle = removeHandle(entry.getPosition());
        }
        if (handle != null)
            handle.cancel();
    }

    private SyncHandle removeHandle(String position) {
        return handles.remove(position);
    }

    /**
     * Resumes a stored record found by setTitle. Unlike addMessage, it saves no new record and
     * announces the entry whatever its text flag.
     */
    private void startSync(StudyRecord upload, ChatEntry entry) {
        try {
            MessageFlags flags = new MessageFlags(entry.getUrl(), entry);
            List<ChatMediaCache> medias = buildMediaList(getSession(), flags);

            entry.getAttachment(false).setSyncTime(System.nanoTime());
            sendUpdate(entry);

            for (ChatMediaCache media : medias)
            {
                SyncTask task = new SyncTask(this, entry, upload, media, getSession());
                handles.put(entry.getPosition(), new SyncHandle(task, executor.submit(task)));
            }

        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
    }

    /**
     * Callers must already have confirmed under the lock that a handle exists, because
     * handle.getTask is dereferenced. The handle is removed first so the Poller stops publishing
     * for it, then the entry is reset, its final range is posted and the record is saved.
     */
    private void finishEntry(StudyRecord upload, ChatEntry entry) {
        SyncHandle handle = removeHandle(entry.getPosition());
        resetEntry(entry);
        postProgress(handle.getTask());
        updateRecord(upload);
    }
    //endregion

    //region acknowledgement
    @Override
    public void addMessages(List<ChatEntry> entries) {
        // For each entry that still has a handle and a stored, inactive record, read entries go
        // through resolveRead and unread ones through syncSent. A false result leaves the handle
        // for a later call. Read entries must be ChatMessage2 and unread ones ChatMessage, or the
        // casts throw.
        synchronized (lock) {
            for (ChatEntry change : entries) {
                if (!handles.containsKey(change.getPosition()))
                    continue;
                StudyRecord upload = uploads.findByKey(change.getTypeCode(), change.getId(), change.getPosition());
                if (upload == null || upload.isActive()) {
                    continue;
                }
                if (change.isRead()) {
                    if (resolveRead((ChatMessage2) change, upload))
                        finishEntry(upload, change);
                } else {
                    if (syncSent((ChatMessage) change, upload))
                        finishEntry(upload, change);
                }
            }
        }
    }

    /**
     * Called by SyncTask when its attempts end. The record key equals the entry position, so it
     * matches the handle key.
     */
    public void finishRecord(StudyRecord record) {
        synchronized(lock) {
            StudyRecord upload = record;
            if (!handles.containsKey(upload.getKey()))
                return;
            MessageTypeInfo extra = MessageTypeInfo.parse(upload.getExtra());
            if (extra.isTypeOne()) {
                ConversationItem item = conversations.findConversation(upload.getCode(), upload.getType());
                // The conversation's title must equal the record key; otherwise another message
                // under the same code and type is left alone.
                if (item == null || !item.getTitle().equals(upload.getKey()))
                    return;
                ChatMessage message = item.getOwner();
                if (syncSent(message, upload))
                    finishEntry(upload, message);
            } else if (extra.isTypeTwo()) {
                ChatMessage2 message = decors.findMessage(upload.getCode(), upload.getType());
                if (message == null)
                    return;
                if (resolveRead(message, upload))
                    finishEntry(upload, message);
            }
        }
    }
    /**
     * Saves the record after an interrupt, with no acknowledgement and no handle removal.
     */
    protected void cancelRecord(StudyRecord record) {
        updateRecord(record);
    }

    private void updateRecord(StudyRecord upload) {
        try {
            uploads.update(upload);
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
    }
    /**
     * A message count of 0 sends nothing and returns false. With a count of 3 and a completed
     * record, the FLAG_1024 bit is cleared and a reply packet is sent, plus a forward packet if
     * isEdited2. With an incomplete record, an acknowledge packet is sent instead. Either packet
     * carries the message key as subject and its url as owner.
     */
    private boolean syncSent(ChatMessage message, StudyRecord upload) {
        boolean found = message.getCount() > 0;
        if (found) {
            ChatMessage2 packet;
            if (upload.isCompleted()) {
                clearFlag(message);
                packet = MessageFactory2.createReplyPacket(message);

                if (message.isEdited2())
                    pushForward(message);
            } else
                packet = MessageFactory2.createAcknowledgePacket(message);
            packet.setSubject(message.getKey());
            packet.setOwner(message.getUrl());
            sendChanges(new ChatChanges().addEvent(packet));
        }
        return found;
    }

    private void pushForward(ChatMessage message) {
        ChatMessage2 forward = MessageFactory2.createForwardPacket(message);
        forward.setSubject(message.getKey());
        forward.setOwner(message.getUrl());
        sendChanges(new ChatChanges().addEvent(forward));
    }

    /**
     * Only a completed record counts. The message then loses its FLAG_1024 bit and is sent as a
     * removal.
     */
    private boolean resolveRead(ChatMessage2 message, StudyRecord upload) {
        boolean found = upload.isCompleted();
        if (found) {
            clearFlag(message);
            sendChanges(new ChatChanges().addRemoval(message));
        }
        return found;
    }

    private static void clearFlag(ChatEntry message) {
        // Takes the rank with the FLAG_1024 bit cleared and stores it through setDuration.
        message.setDuration(message.getRank() & ~Flags.FLAG_1024);
    }
    //endregion

    //region send evnets
    private void sendChanges(ChatChanges changes) {
        // The batch goes to the session's chat module event dispatcher.
        getSession().getChatModule().getServices().getEventDispatcher().handleBatch(changes);

    }
    //endregion

    // request an update to the message
    private void scheduleRefresh(int delay) {
        // Each call posts the Poller again, so several posts can be pending at once.
        broadcaster.postDelayed(poller, delay);
    }

    private void postProgress(final SyncTask task) {
        // Runs 10 ms later and pushes the task's last range to its entry once, since the handle is
        // already gone and the Poller no longer sees it.
        broadcaster.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    task.publishProgress();
                } catch (Exception io) {
                    AppLogger.logThrowable(io);
                }
            }
        }, 10);
    }

    private void sendUpdate(ChatEntry message) {
        ArrayList<Integer> counters = new ArrayList<>();
        counters.add(message.getCount());

        ProfileSession session = getSession();
        // The room is looked up by the entry's type code. Without a room, no update is sent.
        ChatRoom room = session.getDaos().getRoomDao().findRoom(message.getTypeCode());
        if (room != null) {
            ChatUpdate update = new ChatUpdate(session.getUserId(), room);
            update.addOutMessages(counters);

            broadcaster.sendItemUpdate(message.getKey(), update);
        }
    }

    /**
     * Only unread entries, which are ChatMessage, are reset, saved and announced. Exceptions are
     * logged.
     */
    private void resetEntry(ChatEntry entry) {
        try {
            if (!entry.isRead()) {
                // Zero replaces the nanoTime stamp written when the sync started.
                entry.getAttachment(false).setSyncTime(0);
                conversations.save((ChatMessage) entry);
                sendUpdate(entry);
            }
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
    }

    //region lifecycle
    @Override
    public synchronized void setTitle(String title) {
        // A null or empty lastTitle always lets the rescan run.
        if (!StringUtils.isEmpty(lastTitle) && title.equals(lastTitle))
            return;

        lastTitle = title;
        try {
            // Only type 1 records are fetched, and createRecord always writes type 1.
            List<StudyRecord> found = uploads.findByType(1);
            if (found.isEmpty())
                return;

            List<StudyRecord> queue = new ArrayList<>();

            for (StudyRecord upload : found) {
                ChatEntry entry = null;
                MessageTypeInfo extra = MessageTypeInfo.parse(upload.getExtra());
                // The record's extra type picks the lookup. Any other value leaves the entry null,
                // so the record is queued.
                if (extra.isTypeOne())
                    entry = findReadyEntry(upload, conversations);
                else if (extra.isTypeTwo())
                    entry = findMessage(upload, decors);
                if (entry == null)
                    queue.add(upload);
                else {
                        startSync(upload, entry);
                }
            }

            // For example, with 3 records found and 1 started, the poller is scheduled and the
            // other 2 are written back through insertAll. With none started, no poller is posted.
            if (queue.size() != found.size())
                scheduleRefresh(1000);

            if (!queue.isEmpty()) {
                try {
                    uploads.insertAll(queue);
                } catch (DBaseException ex) {
                    AppLogger.logThrowable(ex);
                }
            }
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
    }

    private ChatEntry findReadyEntry(StudyRecord upload, ConversationDao conversations) {
        // Returns null while the conversation is missing, needs attention or has pending work.
        ConversationItem item = conversations.findConversation(upload.getCode(), upload.getType());
        if (item == null || item.needsAttention() || item.hasPending())
            return null;
        // A missing local file gives up on the record. If the item has a size, a remove packet is
        // sent for its owner.
        if (isMissingFile(upload)){
            if (item.getSize()>0) {
                try {
                    ChatMessage2 packet = MessageFactory2.createRemovePacket(item.getSize(), item.getKind(), item.getOwner().getKey());
                    packet.setSubject(item.getOwner().getKey());
                    sendChanges(new ChatChanges().addEvent(packet));
                }catch (Exception ex){
                    AppLogger.logThrowable(ex);
                }
            }
            return null;
        }
        // An expired owner also gives up on the record, sending an acknowledge packet when the
        // item has a size.
        if (isExpired(item.getOwner())) {
            if (item.getSize() > 0) {
                try {
                    ChatMessage2 packet = MessageFactory2.createAcknowledgePacket(item.getOwner());
                    packet.setSubject(item.getOwner().getKey());
                    sendChanges(new ChatChanges().addEvent(packet));
                } catch (Exception ex) {
                    AppLogger.logThrowable(ex);
                }
            }
            return null;
        }
        return item.getOwner();
    }

    private ChatMessage2 findMessage(StudyRecord upload, MessageDecorDao messages) {
        // Null when the decor message is missing, its file is gone or it has expired; no packet is
        // sent on this path.
        ChatMessage2 message = messages.findMessage(upload.getCode(), upload.getType());
        return (message == null || isMissingFile(upload) || isExpired(message)) ? null : message;
    }

    private static boolean isMissingFile(StudyRecord upload) {
        return !new File(upload.getPath()).exists();
    }

    private static boolean isExpired(ChatEntry message) {
        // 3600000 ms is one hour, so a message counts as expired once getDelayMillis for its date
        // and that hour is zero or below.
        return DateUtils2.getDelayMillis(message.getDate(), 3600000) <= 0;
    }
    //endregion

    //region factory
    private static StudyRecord createRecord(MessageFlags entry, ChatMediaCache cache) {
        // Every record starts with type, kind and status 1, keyed by the entry position.
        StudyRecord record = new StudyRecord();
        record.setType(1);
        record.setCode(entry.getTypeCode());
        record.setMessageId(entry.getId());
        record.setPath(cache.getPath());
        record.setKind(1);
        record.setStatus(1);
        record.setKey(entry.getPosition());

        MessageTypeInfo orders = new MessageTypeInfo();
        // Text-flagged entries get extra type 2, which sends them through the decor lookup and
        // resolveRead later on.
        orders.setType(entry.isText() ? 2 : 1);
        record.setExtra(orders.toString());
        return record;
    }
    private static List<ChatMediaCache> buildMediaList(ProfileSession session, MessageFlags entry) {
        // Checks run in order attachment, audio, locked, so an entry with several flags gets only
        // the first match, and one with none gives an empty list.
        List<ChatMediaCache> medias = new ArrayList<>();
        int timeout = session.getFileCache().getTtl();
        if (entry.isAttachment()) {
            medias.add(buildFileMedia(session, entry.getEntry(), timeout));
        } else if (entry.isAudio()) {
            medias.add(buildImageMedia(session, entry.getEntry(), timeout));
        } else if (entry.isLocked()) {
            medias.add(buildVideoMedia(session, entry, timeout));
        }
        return medias;
    }

    private static ChatMediaCache buildVideoMedia(ProfileSession session, MessageFlags message, int timeout) {
        // This builder has no try block, so its exceptions reach the caller's catch instead of
        // becoming null.
        ChatEntry eventSlot = message.getEntry();

        String videoFull = resolveLocalPath(session, eventSlot.getAttachment(false).getVideoSlot().getValue().getVideoUrl());
        String videoThumb = resolveLocalPath(session, eventSlot.getAttachment(false).getVideoSlot().getValue().getType());

        MediaRequest item = new MediaRequest()
                .setFullUrl(videoFull)
                .setThumbUrl(videoThumb)
                .setFileType(4);

        return ChatMediaCache.createChatMediaAlt(item);
    }

    private static ChatMediaCache buildImageMedia(ProfileSession session, ChatEntry eventSlot, Integer timeout) {
        // Builds file type 1 through createChatMediaCopy. Any exception is logged and null is
        // returned.
        try {
            ImageAttachment imageURL = eventSlot.getAttachment(false).getImageSlot().getValue();

            String imageFull = resolveLocalPath(session, imageURL.getFullUrl());
            String imageThumb = resolveLocalPath(session, imageURL.getThumbUrl());

            MediaRequest item = new MediaRequest()
                    .setFullUrl(imageFull)
                    .setThumbUrl(imageThumb)
                    .setFileType(1);

            return ChatMediaCache.createChatMediaCopy(item);
        } catch (Exception io) {
            AppLogger.logThrowable(io);
            return null;
        }
    }
    private static ChatMediaCache buildFileMedia(ProfileSession session, ChatEntry eventSlot, int timeout) {
        // Builds file type 2 with the link's duration and file name through createChatMedia. Any
        // exception is logged and null is returned.
        try {
            MediaInfo linked = eventSlot.getAttachment(false).getFileSlot().getValue();

            String fullURL = resolveLocalPath(session, linked.getLink());
            int duration = linked.getDuration();

            File audioFile = new File(fullURL);

            MediaRequest item = new MediaRequest()
                    .setFullUrl(fullURL)
                    .setDuration(duration)
                    .setName(audioFile.getName())
                    .setFileType(2);

            return ChatMediaCache.createChatMedia(item);
        } catch (Exception io) {
            AppLogger.logThrowable(io);
            return null;
        }
    }

    private static String resolveLocalPath(ProfileSession profile, String url) {
        // Keeps only the second "/"-separated segment. For example, "chatmedia/photo.jpg" becomes
        // "/photo.jpg" in the chat media folder, where the message's files are made, and a url
        // with no "/" throws.
        String strPath = "/" + url.split("\\/")[1];
        return profile.getStorage().getChatMediaDirectory().getPath() + strPath;
    }
    //endregion

    private class Poller implements Runnable {
        @Override
        public void run() {
            try {
                // Publishes every running task's current range, then reposts itself only if at
                // least one handle was seen, so it stops once the map is empty.
                boolean hasMessages = false;
                Iterable<SyncHandle> tasks = handles.values();
                for (SyncHandle task : tasks) {
                    hasMessages = true;
                    SyncTask refresh = task.getTask();
                    refresh.publishProgress();
                }

                if (hasMessages)
                    scheduleRefresh(1000);
            } catch (Exception io) {
                AppLogger.logThrowable(io);
            }
        }
    }
}
