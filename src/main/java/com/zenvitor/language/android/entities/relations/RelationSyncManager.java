/*
 * Keeps a user's relation records in a local table in step with the server, running all work on
 * one single-thread executor. The public queue methods push RelationTask objects onto a concurrent
 * queue, and scheduleFlush drains it. Server batches are applied as they arrive; local tasks are
 * collapsed to one per user, written locally, announced by a local broadcast, then uploaded, and
 * the reply's entries are written back. Incoming server packets are stored and then confirmed
 * through fetchEntries, and syncPending reloads rows and sends each to fetchEntries or
 * uploadEntries by its position. A cached MomentList of type-1 relations is rebuilt on the same
 * executor and handed out on the session's handler.
 */
package com.zenvitor.language.android.entities.relations;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.DateUtils2;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.servers.packet.PacketInfo;
import com.zenvitor.language.android.chatitem.ProfileItem2;
import com.zenvitor.language.android.chatitem.names.ProfileNameResolver;
import com.zenvitor.language.android.data_access_layer.tables.RelationTable;
import com.zenvitor.language.android.data_access_layer.tables.UserProfileCache;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.EndpointConfig;
import com.zenvitor.language.android.moments.items.ComparableItem;
import com.zenvitor.language.android.rest.request.relations.EntityEntriesRequest;
import com.zenvitor.language.android.rest.request.relations.TokenEntriesRequest;
import com.zenvitor.language.android.rest.response.entries.EntriesResponse;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.chat.conversations.ChatMemberList;
import com.zenvitor.language.android.servers.chat.conversations.ItemList;
import com.zenvitor.language.android.servers.chat.conversations.MomentList;
import com.zenvitor.language.android.servers.session.SessionMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Queues relation changes, stores them locally, broadcasts them and syncs them with the server.
 */
public class RelationSyncManager {
    /**
     * Runs every flush, server batch, fetch, syncPending pass and on-demand snapshot rebuild, one
     * after another, so these table writes never overlap.
     */
    private ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    private final ProfileSession session;
    private RelationTable relationDao;
    private Context context;

    /**
     * Null until the first rebuild, which requestSnapshot triggers on demand and broadcastChanges
     * triggers whenever a type-1 task passes through.
     */
    private AtomicReference<MomentList> snapshotRef = new AtomicReference<>(null);
    /**
     * Filled from any thread by the queue methods and drained only inside the flush runnable.
     */
    private Queue<RelationTask> pendingEntries = new ConcurrentLinkedQueue<>();
    /**
     * 0 means no flush is submitted or running and 1 means one is; the compare-and-set in
     * scheduleFlush keeps at most one flush in the executor.
     */
    private AtomicInteger flushScheduled = new AtomicInteger(0);

    // Newest first
    private Comparator<ChatRecord> newestFirst = new Comparator() {
        // One format instance is shared across calls; it is reached only from rebuildSnapshot,
        // which always runs on singleExecutor.
        private SimpleDateFormat format = DateUtils2.createDefaultFormat();
        @Override
        public int compare(Object o1, Object o2) {
            return compareRecords((ChatRecord)o1, (ChatRecord)o2);
        }

        public int compareRecords(ChatRecord o1, ChatRecord o2) {
            // The arguments are swapped so later summaries sort first: with o1 at 10:00 and o2 at
            // 11:00, Long.compare(11:00, 10:00) is positive and o2 is placed ahead.
            return Long.compare(
                    DateUtils2.parseMillis(format, o2.getSummary()),
                    DateUtils2.parseMillis(format, o1.getSummary())
            );
        }
    };

    /**
     * The table and the broadcast context are captured once, while the connection and profile are
     * fetched on each use and checked for null there.
     */
    public RelationSyncManager(ProfileSession session) {
        this.session = session;
        this.relationDao = this.session.getDataAccess().getRelationTable();
        this.context = ProgramAccess.getProgramController();
    }

    private ProfileSession getSession() {
        return session;
    }

    private EndpointConfig getConnection() {
        return getSession().getEndpointConfig();
    }

    private ProfileDetails getProfile() {
        return getSession().getProfileInfo();
    }

    // ============ Public API ============

    public void queueProfile(ProfileDetails profile) {
        loadSnapshot(RelationTask.ofProfile(profile));
    }

    public void queueUserRelation(String userId) {
        // ofTypeAndUser sets action 3, so the flush routes this type-1 task to markDeleted.
        queueEntry(userId, 1);
    }

    public void queueDeletion(String userId) {
        // ofUser builds type 3 with action 1, so the flush routes it to saveLocal, which inserts
        // or revives a type-3 record.
        loadSnapshot(RelationTask.ofUser(userId));
    }

    public void queueUserRequest(String userId) {
        // Same route as queueUserRelation but for type 3: action 3 sends it to markDeleted.
        queueEntry(userId, 3);
    }

    private void queueEntry(String userId, int type) {
        loadSnapshot(RelationTask.ofTypeAndUser(userId, type));
    }

    private void loadSnapshot(RelationTask task) {
        // Adding before scheduling means a flush already running, or its recheck in the finally
        // block, will still see this task.
        pendingEntries.add(task);
        scheduleFlush();
    }

    private void scheduleFlush() {
        // Only the caller that flips 0 to 1 submits; the others rely on the running flush or its
        // finally-block recheck.
        if (flushScheduled.compareAndSet(0, 1)) {
            singleExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        EndpointConfig con = getConnection();
                        // Without a connection the flush returns with the tasks still queued, and
                        // the finally block resubmits while the queue is non-empty.
                        if (con == null)
                            return;

                        RelationTask task;
                        // Keyed by userId, so only the last local task per user survives a drain,
                        // even across types: a type-1 task followed by a type-3 task for the same
                        // user keeps only the type-3 one.
                        Map<String, RelationTask> queued = new HashMap<>();
                        while ((task = pendingEntries.poll()) != null) {
                            // Action -100 carries a batch of server items
                            if (task.action == -100) {
                                // Server batches are applied at once, in queue order, before any
                                // collected local task is handled.
                                applyServerItems(con, task);
                            } else {
                                // Tasks without a userId are dropped before deduplication.
                                if (task.userId == null)
                                    continue;
                                queued.put(task.userId, task);
                            }
                        }

                        for (RelationTask item : queued.values()) {
                            // The resulting record, or null when nothing was stored or changed,
                            // stays on the task and decides whether it is uploaded.
                            item.record = item.action == 3
                                    ? markDeleted(item)
                                    : saveLocal(item);
                        }

                        // The broadcast comes before the upload, so listeners hear of local
                        // changes without waiting for the network; tasks with a null record are
                        // broadcast but not uploaded.
                        if (queued.size() > 0) {
                            broadcastChanges(queued.values());
                            uploadEntries(queued.values(), con);
                        }

                    } catch (Exception ex) {
                        AppLogger.logThrowable(ex);
                    } finally {
                        // Clearing the flag before the recheck lets a task that arrived during the
                        // drain, and whose own scheduleFlush lost the compare-and-set, still get a
                        // flush.
                        flushScheduled.set(0);
                        BackgroundExecutors.pool.submit(new Runnable() {
                            @Override
                            public void run() {
                                if (!pendingEntries.isEmpty())
                                    scheduleFlush();
                            }
                        });
                    }
                }
            });
        }
    }

    // ============ Step 1: Local DB save ============

    private ChatRecord saveLocal(RelationTask task) {
        // An existing row for this session user, target user and type is returned unchanged unless
        // its count is 3, in which case it is revived.
        ChatRecord record = relationDao.findByUsersAndType(getSession().getUserId(), task.userId, task.type);
        if (record != null) {
            record = record.getCount() == 3
                    ? restoreDeleted(record, task)
                    : record;
        } else {
            // Types other than 1, 2 and 3 create nothing and return null, so such tasks are
            // broadcast but never uploaded.
            switch (task.type) {
                case 1: record = insertProfileRelation(task); break;
                case 2:
                case 3: record = insertRelation(task); break;
            }
        }

        return record;
    }

    private ChatRecord restoreDeleted(ChatRecord deleted, RelationTask task) {
        ChatRecord record = null;
        try {
            // Reuses the row and its uuid with flags 2, a fresh timestamp and position 0; any
            // failure, including in the save, returns null.
            deleted.setFlags(2);
            deleted.setSummary(nowTimestamp());
            deleted.setPosition(0);

            // Only a type-2 task carrying a payload overwrites the tag; otherwise the old tag is
            // kept.
            if (task.type == 2 && task.payload != null)
                deleted.setTag(task.payload.toJObject().toString());
            relationDao.save(deleted);

            record = deleted;
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
        return record;
    }

    private ChatRecord markDeleted(RelationTask task) {
        ChatRecord record = null;

        ChatRecord existing = relationDao.findByUsersAndType(getSession().getUserId(), task.userId, task.type);
        // Nothing happens when no row exists or its count is already 3, and the null result keeps
        // the task out of the upload.
        if (existing != null && existing.getCount() != 3) {
            try {
                existing.setFlags(3);
                existing.setSummary(nowTimestamp());
                existing.setPosition(0);

                relationDao.save(existing);

                record = existing;
            } catch (Exception ex) {
                AppLogger.logThrowable(ex);
            }
        }

        return record;
    }

    // Type 1: inserted only when the profile is found in the cache
    private ChatRecord insertProfileRelation(RelationTask task) {
        // A type-1 row needs the profile: without one, or when the user-profile cache returns
        // null, nothing is inserted.
        if (task.profile == null)
            return null;
        // The cached profile: the stored one, or this one stored now
        ProfileDetails cached = getSession().getDataAccess().getUserProfileCache().saveProfile(task.profile);
        if (cached == null)
            return null;
        ChatRecord record = insertRelation(task);
        // The profile goes into the second cache only after the insert succeeded.
        if (record != null)
            cacheProfile(cached);
        return record;
    }

    // Inserts a new local relation record
    private ChatRecord insertRelation(RelationTask task) {
        ChatRecord record = null;
        try {
            // A new row gets the session user as owner, a random uuid, status 1, flags 1 and the
            // current time; the uuid is what the server reply is matched on.
            ChatRecord inserted = newRecord(getSession().getUserId(), task.userId, task.type, newRequestId(), 1, 1, nowTimestamp());
            relationDao.insert(inserted);

            record = inserted;
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
        return record;
    }

    // ============ Step 2: Local broadcast ============

    private void broadcastChanges(Collection<RelationTask> tasks) {
        // Rebuilding first means the snapshot already reflects a type-1 change by the time
        // receivers of this broadcast ask for it.
        rebuildIfProfileChanged(tasks);
        Bundle bundle = new Bundle();
        ArrayList<String> userIds = new ArrayList<>(tasks.size());
        Set<Integer> types = new HashSet<>();

        // Each user id maps to its own Bundle with Type and Action. If two tasks share a user id,
        // as two server tasks of different types can, the later Bundle replaces the earlier one
        // while Users lists the id twice.
        for (RelationTask task : tasks) {
            userIds.add(task.userId);
            Bundle data = new Bundle();
            data.putInt("Type", task.type);
            data.putInt("Action", task.action);
            bundle.putBundle(task.userId, data);
            types.add(task.type);
        }

        bundle.putStringArrayList("Users", userIds);
        // Types holds each type once, taken from a HashSet, so its order is not defined.
        bundle.putIntegerArrayList("Types", new ArrayList<>(types));

        Intent intent = new Intent("ProfileRelations");
        intent.putExtras(bundle);
        // LocalBroadcastManager delivers only inside this process; the intent goes out even when
        // tasks is empty, as it can be from applyServerItems.
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    // ============ Step 3: Server sync ============

    private void uploadEntries(Collection<RelationTask> tasks, EndpointConfig con) {
        List<RelationEntry> entries = new ArrayList<>(tasks.size());
        List<ChatRecord> sent = new ArrayList<>(tasks.size());
        try {
            // entries and sent stay index-aligned: an entry that fails to build adds to neither
            // list, and the exception ends the loop with what was gathered so far.
            for (RelationTask task : tasks) {
                if (task.record != null) {
                    entries.add(new RelationEntry(task.record));
                    sent.add(task.record);
                }
            }
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
        if (entries.size() == 0)
            return;

        // Three attempts in all. A missing token sleeps one second and uses up an attempt, and a
        // null, error or throwing request moves on to the next; after three failures the local
        // rows stay as they are.
        int maxAttempts = 3;
        EntriesResponse response;
        while (maxAttempts-- > 0) {
            try {
                String token = getSession().getAuthToken();
                if (TextUtils.isEmpty(token)) {
                    Thread.sleep(1000);
                    continue;
                }

                response = new EntityEntriesRequest(con.getSessionEndpoints()).setToken(token).setEntries(entries).execute();
                if (response == null)
                    continue;
                if (response.withError())
                    continue;

            } catch (Exception ex) {
                AppLogger.logThrowable(ex);
                continue;
            }

            // Reached only on a response without error, after which the loop stops.
            applyUploaded(sent, response);
            break;
        }
    }

    // Uploaded records become confirmed (flags 0, position 0); uploaded deletions are removed.
    private void applyUploaded(List<ChatRecord> sent, EntriesResponse response) {
        try {
            // Server entries are matched to the sent rows by uuid, which each row keeps in its
            // subtitle.
            Map<String, RelationEntry> confirmed = new HashMap<>();
            if (response.getEntries() != null)
                for (RelationEntry entry : response.getEntries())
                    confirmed.put(entry.getUuid(), entry);
            List<ChatRecord> saved = new ArrayList<>();
            List<ChatRecord> deleted = new ArrayList<>();
            for (ChatRecord record : sent) {
                // Rows with count 3 are removed from the table instead of being saved.
                if (record.getCount() == 3) {
                    deleted.add(record);
                    continue;
                }
                // A matching entry also overwrites status, uuid, tag and time; without one, only
                // flags and position are cleared.
                RelationEntry entry = confirmed.get(record.getSubtitle());
                if (entry != null) {
                    applyEntry(record, entry);
                } else {
                    record.setFlags(0);
                    record.setPosition(0);
                }
                saved.add(record);
            }
            // Saves run before deletes, and a failure in the save is logged and skips the deletes.
            if (!saved.isEmpty())
                relationDao.saveRelations(saved);
            if (!deleted.isEmpty())
                relationDao.deleteAll(deleted);
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
    }

    // ============ Server sync flow ============

    public void queueServerItems(Collection<PacketInfo> serverItems) {
        // Null or empty input queues nothing; otherwise the whole collection is queued as a single
        // batch task.
        if (serverItems == null || serverItems.isEmpty())
            return;
        loadSnapshot(RelationTask.ofServerBatch(serverItems));
    }

    private void cacheProfile(ProfileDetails profile) {
        getSession().getDataAccess().getProfileCache().saveProfile(profile);
    }


    private void applyServerItems(EndpointConfig con, RelationTask task) {
        try {
            Collection<PacketInfo> packetSaveOrUpdate = new ArrayList<>();
            Map<String, RelationTask> records = new HashMap<>();
            Collection<RelationTask> tasks = new ArrayList<>();
            ProfileSession session = getSession();
            for (PacketInfo serverItem : task.serverItems) {
                // Every packet, whatever its command, is passed to updateSlotsAsync; only command
                // 1 (save) and command 2 (delete) touch the table.
                packetSaveOrUpdate.add(serverItem);
                if (serverItem.getCmd() == 1) {
                    RelationTask serverTask = applyServerSave(session.getUserId(), serverItem);
                    if (serverTask != null) {
                        // Saved rows are keyed by their uuid, which is the server item id, so
                        // fetchEntries can request the matching entries.
                        records.put(serverTask.record.getSubtitle(), serverTask);
                        tasks.add(serverTask);
                    }
                    continue;
                }
                if (serverItem.getCmd() == 2) {
                    RelationTask serverTask = applyServerDelete(session.getUserId(), serverItem);
                    if (serverTask != null)
                        tasks.add(serverTask);
                }
            }

            // The broadcast goes out before the fetch and lists saved and deleted rows as they
            // stand locally.
            broadcastChanges(tasks);

            if (packetSaveOrUpdate.size() > 0)
                getSession().getWebFacade().getFileWeb().updateSlotsAsync(packetSaveOrUpdate);
            fetchEntries(records, con);
        } catch (Exception ex) {
            AppLogger.logThrowable((ex));
        }
    }

    private RelationTask applyServerDelete(String userId, PacketInfo serverItem) {
        RelationTask task = null;
        ChatRecord record = null;
        SessionMessage sessionMessage = parseSessionMessage(serverItem);
        int type = parseType(serverItem);

        try {
            // With a message user id and a parsed type, the row is found by users and type;
            // otherwise it is found by uuid, the server item id.
            if (sessionMessage != null && !StringUtils.isEmpty(sessionMessage.getUserId()) && type != 0)
                record = relationDao.findByUsersAndType(userId, sessionMessage.getUserId(), type);
            else
                record = relationDao.findByUserAndUuid(userId, String.valueOf(serverItem.getId()));

            if (record != null) {
                // Without a message the row is deleted unconditionally. With one, it is deleted
                // only if its timestamp is not later than the message time, so a newer local
                // change survives the server delete.
                if (sessionMessage == null || isNotNewer(sessionMessage, record))
                    relationDao.delete(record);
                else
                    record = null;
            }
        } catch (Exception ex) {
            AppLogger.logThrowable((ex));
        }
        // Only a deleted row produces a task, and that task serves the broadcast.
        if (record != null)
            task = RelationTask.ofRecord(record);
        return task;
    }

    private RelationTask applyServerSave(String userId, PacketInfo serverItem) {
        int type = parseType(serverItem);
        // Packets without a parsed type or without a message user id are skipped.
        if (type == 0)
            return null;

        ChatRecord record = null;
        SessionMessage sessionMessage = parseSessionMessage(serverItem);
        if (sessionMessage == null || StringUtils.isEmpty(sessionMessage.getUserId()))
            return null;

        try {
            record = relationDao.findByUsersAndType(userId, sessionMessage.getUserId(), type);
            if (record == null) {
                // A new row takes the server item id as uuid, the clamped version as status, flags
                // 2 and the message time; position 1 is what syncPending later routes to
                // fetchEntries.
                record = newRecord(userId, sessionMessage.getUserId(), type, String.valueOf(serverItem.getId()), statusOf(serverItem), 2, sessionMessage.getTime());
                record.setPosition(1);
                relationDao.insert(record);
            } else {
                // An existing row is overwritten only when it is not newer than the message. For
                // example, a local 12:05 against a message at 12:00 returns null, which leaves the
                // row out of both the broadcast and the fetch.
                if (isNotNewer(sessionMessage, record)) {
                    applyServerItem(record, serverItem, sessionMessage);
                    relationDao.save(record);
                } else
                    record = null;
            }

        } catch (Exception ex) {
            AppLogger.logThrowable((ex));
            return null;
        }

        return record == null
                ? null
                : RelationTask.ofRecord(record);
    }

    // True when the local record is not newer than the server message
    private static boolean isNotNewer(SessionMessage sessionMessage, ChatRecord record) throws ParseException {
        // Equal timestamps count as not newer, so the server side wins a tie.
        return DateUtils2.parseTimestamp(record.getSummary()) <= DateUtils2.parseTimestamp(sessionMessage.getTime());
    }

    /**
     * records maps uuid to task. Returned entries are applied and saved, and each requested uuid
     * that the server did not return is deleted locally and broadcast: asking for a, b and c and
     * getting back a and c updates a and c and deletes b.
     */
    private void fetchEntries(Map<String, RelationTask> records, EndpointConfig con) {
        if (records != null && !records.isEmpty()) {
            List<RelationEntry> entries = null;

            int maxAttempts = 3;
            // Up to three attempts, retrying on a null, error or thrown result; if all fail,
            // entries stays null and the rows keep position 1 for a later syncPending.
            while (maxAttempts-- > 0) {
                try {
                    TokenEntriesRequest request = new TokenEntriesRequest(con.getSessionEndpoints());
                    EntriesResponse response =
                            request.setEntries(records.keySet())
                                    .setToken(getSession().getAuthToken())
                                    .execute();

                    if (response == null || response.withError())
                        continue;

                    entries = response.getEntries();

                } catch (Exception ex) {
                    AppLogger.logThrowable(ex);
                    continue;
                }

                break;
            }

            if (entries == null)
                return;

            try {
                List<ChatRecord> lrec = new ArrayList<>(entries.size());
                for (RelationEntry entry : entries) {
                    // remove() takes each answered uuid out of the map, so what is left afterwards
                    // is exactly the unanswered set.
                    ChatRecord record = records.remove(entry.getUuid()).record;
                    applyEntry(record, entry);
                    lrec.add(record);
                }

                // Answered rows are saved before the leftovers are deleted, and a failed delete is
                // logged while the broadcast still goes out.
                relationDao.saveRelations(lrec);
                if (records.size() > 0) {
                    lrec = new ArrayList<>();
                    for (RelationTask task : records.values())
                        lrec.add(task.record);

                    try {
                        relationDao.deleteAll(lrec);
                    } catch (Exception ex) {
                        AppLogger.logThrowable(ex);
                    }

                    broadcastChanges(records.values());
                }

            } catch (Exception ex) {
                AppLogger.logThrowable(ex);
            }
        }
    }

    /** Rebuilds the snapshot if any task has type 1 */
    private void rebuildIfProfileChanged(Collection<RelationTask> tasks) {
        boolean profileChanged = false;
        for (RelationTask task : tasks) {
            if (task.type == 1) {
                profileChanged = true;
                break;
            }
        }
        if (!profileChanged)
            return;
        rebuildSnapshot();
    }

    // ============ Snapshot ============

    private void rebuildSnapshot() {
        List<ComparableItem> list = new ArrayList<>();
        try {
            ProfileSession session = getSession();
            String sessionId = session.getUserId();
            UserProfileCache profileCache = session.getDataAccess().getUserProfileCache();

            // Reads this user's rows queried with type 1; rows with count 3 and users missing from
            // the user-profile cache are left out of the list.
            List<ChatRecord> records = relationDao.findByUserTypeAndProtocol(sessionId, 1, 1);
            Collections.sort(records, newestFirst);

            for (ChatRecord record : records) {
                if (record.getCount() != 3) {
                    ProfileDetails profile = profileCache.getProfile(record.getTitle());
                    if (profile != null)
                        list.add(new ProfileItem2(session, profile));
                }
            }
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
        // A failure is logged and whatever was collected up to that point is still published.
        MomentList ml = new MomentList(list);
        snapshotRef.set(ml);
    }

    public void requestSnapshot(final FollowActions.ResultCallback2<MomentList> callback) {
        BackgroundExecutors.pool.submit(new Runnable() {
            @Override
            public void run() {
                // The first request builds the snapshot on singleExecutor, behind any running
                // flush; later requests get the cached one from the pool thread.
                if (snapshotRef.get() == null) {
                    singleExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            rebuildSnapshot();
                            deliver(callback, snapshotRef.get());
                        }
                    });
                } else {
                    deliver(callback, snapshotRef.get());
                }
            }
        });
    }

    private int countByType(int type) {
        return relationDao.countByUserTypeAndProtocol(getSession().getUserId(), type, 1);
    }

    public ChatRecord findTypeThreeRelation(String userId) {
        return relationDao.findByUsersAndType(getSession().getUserId(), userId, 3);
    }

    public ChatRecord findTypeOneRelation(String userId) {
        return relationDao.findByUsersAndType(getSession().getUserId(), userId, 1);
    }

    public int countTypeThree() {
        return countByType(3);
    }

    public void loadRelations(final String userId, final FollowActions.ResultCallback2<ChatMemberList> callback) {
        BackgroundExecutors.pool.execute(new Runnable() {
            @Override
            public void run() {
                List<ChatRecord> records = null;
                try {
                    // A failed query delivers an empty list, and the finally block delivers in
                    // every case.
                    records = relationDao.findByUsersAndProtocol(getSession().getUserId(), userId, 1);
                } catch (Exception ex) {
                    AppLogger.logThrowable(ex);
                    records = new ArrayList<>();
                } finally {
                    deliver(callback, new ChatMemberList(records));
                }
            }
        });
    }

    private <T extends ItemList> void deliver(final FollowActions.ResultCallback2<T> callback, final T result) {
        // A null callback drops the result; otherwise the callback runs on the session handler's
        // thread.
        if (callback == null)
            return;
        getSession().getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    // ============ Background sync ============

    private static String newRequestId() {
        return UUID.randomUUID().toString();
    }

    public void syncPending() {
        singleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ProfileDetails profile = getProfile();
                    EndpointConfig con = getConnection();
                    if (profile == null || con == null)
                        return;

                    // Uses the profile's user id rather than the session's, and needs both the
                    // profile and a connection.
                    List<ChatRecord> records = relationDao.findActiveByUser(profile.getUserId(), 1);
                    if (records.isEmpty())
                        return;

                    Map<String, RelationTask> deletedRecords = new HashMap<>();
                    List<RelationTask> normalRecords = new ArrayList<>();
                    for (ChatRecord record : records) {
                        // Position 1 is what applyServerSave leaves on server-created rows, so
                        // these go to fetchEntries keyed by uuid, and the rest are uploaded.
                        if (record.getPosition() == 1) {
                            deletedRecords.put(record.getSubtitle(), RelationTask.ofRecord(record));
                        } else {
                            normalRecords.add(RelationTask.ofRecord(record));
                        }
                    }

                    // The fetch runs before the upload on this same thread, so its retries delay
                    // the upload.
                    if (!deletedRecords.isEmpty())
                        fetchEntries(deletedRecords, con);
                    if (!normalRecords.isEmpty())
                        uploadEntries(normalRecords, con);
                } catch (Exception ex) {
                    AppLogger.logThrowable(ex);
                }
            }
        });
    }

    // ============ Helpers ============

    private static int parseType(PacketInfo serverItem) {
        int type = 0;
        try {
            // The type is the packet's first parameter. A non-numeric type yields 0, which callers
            // treat as invalid.
            type = Integer.parseInt(serverItem.getMemA());
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
        return type;
    }

    private static SessionMessage parseSessionMessage(PacketInfo serverItem) {
        SessionMessage sessionMessage = null;
        if (StringUtils.isEmpty(serverItem.getData()))
            return null;

        try {
            sessionMessage = new SessionMessage(serverItem.getData());
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
        return sessionMessage;
    }

    private static int statusOf(PacketInfo serverItem) {
        // The status is the packet's content version. Clamps to at least 1: status 0 becomes 1,
        // and 5 stays 5.
        return serverItem.getVer() > 1
                ? serverItem.getVer()
                : 1;
    }

    /**
     * Unlike statusOf on insert, the version is stored here unclamped, so a version of 0 stays 0;
     * position 1 queues the row for fetchEntries.
     */
    private static void applyServerItem(ChatRecord record, PacketInfo serverItem, SessionMessage sessionMessage) {
        record.setFlags(2);
        record.setPosition(1);
        record.setStatus(serverItem.getVer());
        record.setSubtitle(String.valueOf(serverItem.getId()));
        record.setSummary(sessionMessage.getTime());
    }

    private static void applyEntry(ChatRecord record, RelationEntry entry) {
        // Flags and position 0 mark the row as confirmed, and every other field comes from the
        // server entry, replacing the local uuid and time.
        record.setFlags(0);
        record.setPosition(0);
        record.setStatus(entry.getProt());
        record.setSubtitle(entry.getUuid());
        record.setTag(entry.getData());
        record.setSummary(entry.getTime());
    }

    /**
     * Position is left untouched here; applyServerSave sets it afterwards for server-created rows.
     */
    private static ChatRecord newRecord(String ownerId, String userId, int type, String requestId, int status, int flags, String summary) {
        ChatRecord record = new ChatRecord();
        record.setName(ownerId);
        record.setTitle(userId);
        record.setVersion(type);
        record.setSubtitle(requestId);
        record.setStatus(status);
        record.setFlags(flags);
        record.setSummary(summary);
        return record;
    }

    private static String nowTimestamp() {
        // Builds a new format on each call, in the same default layout that newestFirst parses.
        return DateUtils2.createDefaultFormat().format(new Date());
    }

    /**
     * One unit of queued work: userId and type identify the relation, action selects the path
     * (-100 for a batch, 3 for markDeleted, anything else for saveLocal), and record is filled in
     * once a local row exists.
     */
    private static class RelationTask {
        ProfileNameResolver payload;
        final String userId;
        final int action;
        final int type;

        ChatRecord record;
        ProfileDetails profile;
        Collection<PacketInfo> serverItems;

        private RelationTask(String userId, int type, int action) {
            this.userId = userId;
            this.action = action;
            this.type = type;
        }

        static RelationTask ofTypeAndUser(String userId, int type) {
            return new RelationTask(userId, type, 3);
        }

        static RelationTask ofUser(String userId) {
            return new RelationTask(userId, 3, 1);
        }

        static RelationTask ofProfile(ProfileDetails profile) {
            RelationTask task = new RelationTask(profile.getUserId(), 1, 1);
            task.profile = profile;
            return task;
        }

        static RelationTask ofRecord(ChatRecord record) {
            // Copies the row's title, version and count into userId, type and action.
            RelationTask task = new RelationTask(record.getTitle(), record.getVersion(), record.getCount());
            task.record = record;
            return task;
        }

        static RelationTask ofServerBatch(Collection<PacketInfo> serverItems) {
            // For a batch only action -100 is read, because the flush checks it before userId or
            // type.
            RelationTask task = new RelationTask(null, -1, -100);
            task.serverItems = serverItems;
            return task;
        }
    }
}
