/*
 * Keeps the stored chat notification entries (PiecesDao) in step with incoming chat messages,
 * server change batches, feed counters and read or remove events, and reports what changed to a
 * NotificationSink. The event handlers hand their work to a shared background executor. There,
 * entries are built or reconciled, written through the DAO, and the in-memory caches are rebuilt
 * from the database: chatEntries holds an EntryQueue per chat and typeEntries holds an EntryCache
 * per integer kind. Writes that change stored state bump changeCounter, and newly saved entries
 * are pushed onto pendingEntries, which callers read with takePendingUpdates and drainQueue and
 * can refill with restorePending. Bit 1 of the account settings flags ("minimal" in the code)
 * decides two things: whether sinks get the per-type list and count callbacks, and whether new
 * entries keep active state 0 or are saved at state 1.
 */
package com.zenvitor.language.android.servers.web.notify;

import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.model.LocalizedText;
import com.zenvitor.chat.callbacks.MessageListSink;
import com.zenvitor.chat.callbacks.MemberRecord;
import com.zenvitor.chat.conversation.CodeSets;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.ChatRoomInfo;
import com.zenvitor.chat.conversation.Conversation;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.data.json.CallParams;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.lesson.ChatRecord;
import com.zenvitor.chat.lesson.JsonPayloadBuilder;
import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.language.android.data_access_layer.tables.PiecesDao;
import com.zenvitor.language.android.data_access_layer.tables.UserProfileCache;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.chat.ChatEntry;
import com.zenvitor.language.android.entities.chat.ChatEntryImpl;
import com.zenvitor.language.android.entities.chat.EntryCache;
import com.zenvitor.language.android.entities.chat.EntryMeta;
import com.zenvitor.language.android.entities.chat.EntryQueue;
import com.zenvitor.language.android.entities.profile.IAccountSettings;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileDataSource;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.MessageUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.servers.push.ENotificationReason;
import com.zenvitor.language.android.servers.push.IChatNotification;
import com.zenvitor.language.android.servers.push.NotificationEntry;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.chat.conversations.ChatNotificationFilter;
import com.zenvitor.language.android.servers.chat.conversations.MessageTextFormatter;
import com.zenvitor.moment.data.address.ResultCallback2;
import com.zenvitor.moment.model.Attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatNotifier implements MessageListSink, ResultCallback2 {
	/**
	 * Supplies the data source, the services holding the notifier, the account language and the
	 * settings. clear() casts it to ProfileSession, so it must be one when that path runs.
	 */
	private ProfileContext account;
	/**
	 * New or reloaded entries waiting to be handed out by drainQueue. It is a concurrent queue
	 * because it is filled on executor threads and drained by callers on other threads.
	 */
	private final Queue<ChatEntry> pendingEntries = new ConcurrentLinkedQueue<ChatEntry>();
	/**
	 * Counts state-changing writes since takePendingUpdates last reset it. Any value above zero
	 * makes the next takePendingUpdates load completed rows from the DAO.
	 */
	private AtomicInteger changeCounter = new AtomicInteger(0);
	/**
	 * Per-chat caches keyed by chat ID. reloadAll and reloadByChatId rebuild them, and
	 * applyDeletions and cleanupRemoved prune them. Only the reference is volatile, so the map
	 * contents are not made visible by that keyword.
	 */
	private volatile Map<String, EntryQueue> chatEntries = new HashMap<>();
	/**
	 * Per-kind caches for keyed entries, such as the 1000 to 1003 history and answer counters.
	 * They are keyed by the integer parsed from the DAO group name or by Attributes.kind.
	 */
	private volatile Map<Integer, EntryCache> typeEntries = new HashMap<>();
	/**
	 * The four game step types that may raise a notification in buildLessonEntry when the message
	 * lacks the STEP_VISIBLE flag.
	 */
	private static final Set<ChatEnums.GameInfoStepType> stepStatuses = new HashSet<>();
	/**
	 * Every asynchronous task in this class is submitted to this shared pool, so each task runs
	 * off the caller's thread.
	 */
	private final ExecutorService executor = BackgroundExecutors.pool;

	static {
		stepStatuses.add(ChatEnums.GameInfoStepType.START_STATUS);
		stepStatuses.add(ChatEnums.GameInfoStepType.QUESTION_STEP_STATUS);
		stepStatuses.add(ChatEnums.GameInfoStepType.FINISH_STEP_STATUS);
		stepStatuses.add(ChatEnums.GameInfoStepType.ANSWER_STEP_STATUS);
	}

	public ChatNotifier(ProfileContext account){
		this.account = account;
	}

	private ProfileContext getAccount(){
		return account;
	}

	/**
	 * Returns the current session from SessionManager rather than the constructor's account, and
	 * it may be null; addMessages and showItems stop early in that case.
	 */
	private ProfileSession getProfile() {
		return SessionManager.currentProfile();
	}

	private com.zenvitor.language.android.chat.notify.ChatNotifier getNotifier() {
		return getAccount().getServices().getNotificationCenter();
	}
	
	private ProfileDataSource getDatabase() {
		return getAccount().getDataSource();
	}

	/**
	 * Deletes rows by ID on the executor and returns at once. A failed delete is only logged, and
	 * the caches are not reloaded here.
	 */
	public void deleteByIds(final List<Long> ids) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				PiecesDao db = getDatabase().getPiecesDao();
				try {
					db.deleteByIds(ids);
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}
			}
		});
	}

	/**
	 * Reconciles a server change batch with the stored entries on the executor. Each incoming
	 * entry is matched against what is stored, sorted into new rows or updated rows, and written.
	 * The caches are then rebuilt, and the notifier is told the reason and which chats changed.
	 * Any exception stops the rest of the batch and is only logged.
	 */
	public void applyChanges(final QueryOptions changes) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Lowers this worker thread's priority because the reconciliation below can do
					// many DAO reads and writes.
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					ProfileContext account = getAccount();
					List<ChatEntry> changed;
					// With flag B the batch is filtered down to entries whose active state is 0 or
					// 1. No stored rows are removed first, and sender metadata is not applied
					// later on.
					if (changes.isFlagB()) {
						changed = filterVisible(changes.getItems());
					} else {
						changed = changes.getItems();
						// With flag C (and no flag B) the given entries are removed from storage
						// and the caches are rebuilt before reconciling. Those same entries are
						// then compared against what remains.
						if (changes.isFlagC()) {
							deleteEntries(changed);
							reloadAll(getDatabase().getPiecesDao());
						}
					}
					boolean shouldUpdateType1 = false;
					boolean minimal = false;
					// When the settings cannot be read, minimal falls back to true, so the
					// per-type sink callbacks still fire.
					try {
						IAccountSettings settings = account.getSettings();
						minimal = (settings.getFlags() & 1) != 0;
					} catch (Exception e) {
						minimal = true;
					}
					ENotificationReason reason = ENotificationReason.NONE;
					PiecesDao db = getDatabase().getPiecesDao();
					// An empty batch writes nothing. Only the combination of flags C and D forces
					// a full reset, which marks everything state 2 and re-notifies every sink.
					if (0 == changed.size()) {
						if (changes.isFlagC() && changes.isFlagD())
							resetAll(db, true, minimal);
						return;
					}
					// Loads profiles for every user named in the batch metas, once per batch, so
					// applyMeta can fill names and avatars without a lookup per entry.
					Map<String, ProfileDetails> profiles = fetchProfiles(collectChatIds(changed), getDatabase().getUserProfileCache());
					Map<String, MemberRecord> senderMap = new HashMap(profiles);
					// Indexes every stored entry of the handled types by key, so findMatch can
					// pair each incoming entry with an existing row.
					Map<String, ChatEntryImpl> indexMap = loadAllEntries(db);
					List<ChatEntry> newBatch = new ArrayList<>();
					Set<ChatEntryImpl> toDelete = new HashSet<>();
					Set<Integer> lastTypes = new HashSet<>();
					Set<String> affected = new HashSet<>();
					long maxVisible = 0;
					for (ChatEntry entry : changed) {
						// The match may come from the entry's primary key or from one of its
						// alternate keys. The get() equality checks below tell which of the two it
						// was.
						ChatEntryImpl record = findMatch(entry, indexMap);
						// Entries that are not group type are handled in this block and never
						// reach the text or notification logic further down.
						if (!entry.isGroupType()) {
							// For removal or keyed entries: with no stored row, the entry is saved
							// as new. If the row was found only through an alternate key, the
							// entry is skipped without setting shouldUpdateType1. If the primary
							// key matches, the row just gets the incoming timestamp.
							if (entry.isRemoval() || entry.isKeyed()) {
								if (record == null)
									newBatch.add(entry);
								else if (!record.get().equals(entry.get()))
									continue;
								else {
									record.setTimestamp(Long.valueOf(entry.getTimestamp()));
									toDelete.add(record);
								}
								shouldUpdateType1 = true;
							} else {
								// Any other non-group entry is written at state 2. An existing row
								// already at state 2 is left alone, so repeats do not bump the
								// counter again.
								if (record == null) {
									entry.setActiveState(2);
									newBatch.add(entry);
									changeCounter.incrementAndGet();
								}
								else if (record.getActiveState() != 2){
									record.setActiveState(2);
									toDelete.add(record);
									changeCounter.incrementAndGet();
								}
							}
							continue;
						}
						if (maxVisible > entry.getTimestamp())
							maxVisible = entry.getTimestamp();
						// A group entry with no stored row is new. When it needs text, each of its
						// sub-notifications is rewritten by kind: alert kinds count as type 7,
						// broadcast kinds as type 10, and everything else as type 1.
						if (record == null) {
							boolean makeCompatible = entry.isGroupType() && entry.needsText();
							if (makeCompatible) {
								for (NotificationEntry sub : entry.getMeta().getNotifications()) {
									// The text is decoded first so the formatters work on plain
									// text. The chat and game results are encoded again before
									// being stored.
									String decoded = MessageUtils.decodeSmiles(sub.getMessage());
									if (entry.isAlert()) {
										// Service entries take a fixed text chosen only by the
										// sub-notification type, so the sender's own text is
										// dropped.
										if (entry.isServiceEntry())
											sub.setMessage(MessageTextFormatter.forType(sub.getType()));
										else
											sub.setMessage(MessageUtils.encodeSmiles(MessageTextFormatter.forGame(entry.getSubType(), sub.getType(), entry.getMeta().getGmRound(), entry.getMeta().getGmFinish(), decoded)));
										lastTypes.add(7);
									}
									else if(entry.isBroadcast()){
										if(!entry.isServiceEntry()){
											if(entry.getType() == 10){
												sub.setMessage(MessageTextFormatter.forLesson(entry.getSubType(), entry.getType(), decoded));
											}else{
												sub.setMessage(MessageTextFormatter.forLesson(entry.getSubType(), entry.getType(), decoded));
											}
										}
										lastTypes.add(10);
									}else{
										if (entry.isServiceEntry())
											sub.setMessage(MessageTextFormatter.forType(sub.getType()));
										else
											sub.setMessage(MessageUtils.encodeSmiles(MessageTextFormatter.forChat(entry.getSubType(), decoded)));
										lastTypes.add(1);
									}
								}
								// Sender names and avatars are filled only for unfiltered batches,
								// from the profiles loaded above.
								if (!changes.isFlagB())
									applyMeta(entry, senderMap);
								// Only new entries whose notify value is 1 raise MESSAGE_NEW. Once
								// set, the reason is never overwritten within this batch.
								if (entry.getNotify() == 1)
									reason = ENotificationReason.MESSAGE_NEW;
							}
							// Outside minimal mode new entries are stored at state 1 instead of 0.
							if (!minimal)
								entry.setActiveState(1);
							newBatch.add(entry);
						} else if (record.get().equals(entry.get())) {
							record.setTimestamp(Long.valueOf(entry.getTimestamp()));
							toDelete.add(record);
						} else if (record.getTimestamp() <= 0 || record.getTimestamp() == entry.getTimestamp()) {
							if (record.getTimestamp() <= 0) {
								record.setTimestamp(Long.valueOf(entry.getTimestamp()));
								toDelete.add(record);
							}
						} else {
							entry.setActiveState(2);
							newBatch.add(entry);
							changeCounter.incrementAndGet();
							if(entry.isBroadcast()){
								lastTypes.add(10);
							}else if (entry.isAlert()) {
								lastTypes.add(7);
							} else if (entry.isGroupType()) {
								lastTypes.add(1);
							}
							if (reason == ENotificationReason.NONE) {
								reason = ENotificationReason.MESSAGE_DELETED;
							}
						}
					}
					// Collects the chat IDs of both written sets before writing, and only group
					// entries with a non-empty chat ID count.
					addChatIds(affected, toDelete);
					addChatIds(affected, newBatch);
					// Updates go in before inserts. The caches are reloaded only after both
					// writes, so they reflect the stored result.
					deleteEntities(toDelete, db);
					saveEntities(newBatch, db);
					if (changes.isFlagC() && !changes.isFlagB()) {
						if (maxVisible > 0)
							deleteBefore(maxVisible, db);
					}
					// With flag C the pending queue is refilled from every stored row.
					reloadEntries(changes.isFlagC(), db);
					reloadAll(db);
					// In minimal mode only one sink family is told, picked by priority: type 10
					// first, then 7, then 1. For example, a batch that touched both alerts and
					// chats reports only type 7.
					if (!reason.isEmpty()) {
						if(minimal){
							if (lastTypes.contains(10) ){
								notifyType10(reason, db, getNotifier());
							} else if (lastTypes.contains(7) ){
								notifyType7(reason, db, getNotifier());
							} else if (lastTypes.contains(1) ){
								notifyType1(reason, db, getNotifier());
							}
						}
						getNotifier().onChatsChanged(affected);
					}
					// Keyed or removal changes refresh the two history counters only in minimal
					// mode.
					if (shouldUpdateType1 && minimal)
						pushCounts();
					// Flags C and D together always announce the affected chats and the counts,
					// even when no reason was set.
					if (changes.isFlagC() && changes.isFlagD()) {
						getNotifier().onChatsChanged(affected);
						pushCounts();
					}
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}
			}
		});
	}

	/**
	 * Sends the student history count (kinds 1000 plus 1002) and the teacher history count (kinds
	 * 1001 plus 1003).
	 */
	private void pushCounts(){
		getNotifier().broadcastStudentTeacherCounts(countHistory(), countTeacherHistory());
	}

	/**
	 * Adds the chat ID of each group-type entry and skips entries whose ID is empty or null. A Set
	 * collection therefore collapses repeats.
	 */
	private static void addChatIds(Collection<String> chatIds, Iterable<? extends ChatEntry> records) {
		for (ChatEntry entry : records) {
			if (!entry.isGroupType())
				continue;
			String cid = entry.getChatId();
			if (!StringUtils.isEmpty(cid))
				chatIds.add(cid);
		}
	}

	/**
	 * Schedules a full reset that reloads the pending queue and notifies every sink, whatever the
	 * minimal flag is.
	 */
	public void refreshAll() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					resetAll(getDatabase().getPiecesDao(), true, true);
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}
			}
		});
	}

	/**
	 * Marks all stored entries as deleted.
	 *
	 * @param db the DAO to use for writing
	 * @return Set of chat IDs whose entries were marked deleted
	 */
	private Collection<String> markDeletedChatIds(PiecesDao db) {
		// "Deleted" here means active state 2 written back through saveUpdates. The returned IDs
		// come only from group-type entries.
		Map<String, ChatEntryImpl> all = loadAllEntries(db);
		List<ChatEntryImpl> toWrite = new ArrayList<>();
		Set<String> allIds = new HashSet<>();
		for (Map.Entry<String, ChatEntryImpl> e : all.entrySet()) {
			ChatEntryImpl val = e.getValue();
			val.setActiveState(2);
			toWrite.add(val);
			if (val.isGroupType())
				allIds.add(val.getChatId());
		}
		deleteEntities(toWrite, db);
		return allIds;
	}

	/**
	 * The order matters. Everything is marked state 2 first, then chats missing from the profile
	 * are pruned, then the pending queue and caches are rebuilt from the updated rows. Only after
	 * that are the sinks and counts refreshed, so they report the post-reset state.
	 */
	private void resetAll(PiecesDao db, boolean preRead, boolean minimal) {
		Collection<String> chatIds = markDeletedChatIds(getDatabase().getPiecesDao());
		// Triggers cleanupRemoved, which runs later as its own executor task, so its pruning may
		// land after the reload below.
		clear();
		reloadEntries(preRead, db);
		reloadAll(db);
		if (minimal) {
			notifyType1(ENotificationReason.MESSAGE_DELETED, db, getNotifier());
			notifyType7(ENotificationReason.MESSAGE_DELETED, db, getNotifier());
			notifyType10(ENotificationReason.MESSAGE_DELETED, db, getNotifier());
			notifyType9(ENotificationReason.MESSAGE_DELETED, db, getNotifier());
		}
		getNotifier().onChatsChanged(chatIds);
		pushCounts();
	}

	/**
	 * Does nothing unless preRead is true. A failed load is logged after the queue has already
	 * been cleared, which leaves pendingEntries empty.
	 */
	private void reloadEntries(boolean preRead, PiecesDao db) {
		if (preRead) {
			try {
				pendingEntries.clear();
				List<ChatEntryImpl> entries = db.loadAll();
				if (entries.size() > 0)
					pendingEntries.addAll(entries);
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}
	}

	/**
	 * A null or empty list returns without touching the DAO. Failures are logged and not rethrown,
	 * so applyChanges still goes on.
	 */
	private void deleteEntries(List<ChatEntry> toDeleteList) {
		try {
			if(toDeleteList == null || toDeleteList.size() == 0){
				return;
			}
			PiecesDao piecesDao = getDatabase().getPiecesDao();
			piecesDao.deleteAll(toDeleteList);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	/**
	 * Keeps entries whose active state is 1 or lower and preserves their order. For example,
	 * states 0, 2 and 1 leave the first and third entries.
	 */
	private static <T extends ChatEntry> List<T> filterVisible(List<T> changes) {
		List<T> result = new ArrayList<>(changes.size());
		for (T item : changes) {
			int value = item.getActiveState();
			if (1 >= value)
				result.add(item);
		}
		return result;
	}

	/**
	 * Tries the primary key first, then each alternate key in iteration order, and returns the
	 * first stored entry found, or null when none match or there are no alternate keys.
	 */
	private static ChatEntryImpl findMatch(ChatEntry entry, Map<String, ChatEntryImpl> lookup) {
		ChatEntryImpl value = lookup.get(entry.get());
		if (value == null) {
			Collection<String> refs = entry.getAll();
			if (refs != null) {
				for (String key : refs) {
					value = lookup.get(key);
					if (value != null)
						break;
				}
			}
		}
		return value;
	}

	/**
	 * Rebuilds only this chat's cache from its rows of types 1, 6, 7 and 10, which is cheaper than
	 * reloadAll after a single room update.
	 */
	private void reloadByChatId(PiecesDao db, String chatId) {
		storeEntries(chatId, db.loadByName(chatId, 1, 6, 7, 10));
	}

	/**
	 * Routes a DAO group by its first entry. A group that is not keyed goes to the chat's
	 * EntryQueue, created on first use. A keyed group goes to typeEntries, and its key must parse
	 * as an integer (for example "1002" becomes 1002), otherwise Integer.valueOf throws.
	 */
	private void storeEntries(String chatId, List<ChatEntryImpl> entries) {
		if (entries.size() <= 0)
			return;
		if (!entries.get(0).isKeyed()) {
			EntryQueue queue = chatEntries.get(chatId);
			if (null == queue) {
				queue = new EntryQueue();
				chatEntries.put(chatId, queue);
			}
			queue.load(entries);
		} else {
			int key = Integer.valueOf(chatId);
			EntryCache queue = typeEntries.get(key);
			if(null == queue) {
				queue = new EntryCache();
				typeEntries.put(key, queue);
			}
			queue.load(entries);
		}
	}

	/**
	 * An empty result clears both cache maps. Otherwise each returned group is loaded into its
	 * queue, and cache keys that were not returned are left as they were.
	 */
	private void reloadAll(PiecesDao db) {
		Map<String, List<ChatEntryImpl>> allEntries = db.loadGrouped(1, 6, 7, 8, 9, 10);
		if (allEntries.isEmpty()) {
			chatEntries.clear();
			typeEntries.clear();
		} else {
			for (Map.Entry<String, List<ChatEntryImpl>> entry : allEntries.entrySet()) {
				storeEntries(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Loads the caches when either map is still empty and then announces that processing started.
	 * When both maps hold data, no broadcast is sent.
	 */
	public void ensureLoaded() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (chatEntries.isEmpty() || typeEntries.isEmpty()) {
					reloadAll(getDatabase().getPiecesDao());
					getNotifier().broadcastProcessorStarted();
				}
			}
		});
	}

	/**
	 * Reports the type 9 count and up to five of the latest entries of that type to the given
	 * sink.
	 */
	private void notifyType9(ENotificationReason reason, PiecesDao db, NotificationSink destination){
		int total = db.sumBalance(9, 6, 1, 1);
		List<ChatEntryImpl> notifications = db.loadLatestOfType(5);
		destination.onType9Changed(notifications, total, reason);
	}

	/**
	 * Reports the type 1 total and the five most recent entries.
	 */
	private void notifyType1(ENotificationReason reason, PiecesDao db, NotificationSink destination){
		int total = db.sumBalance(1, 6, 1, 1);
		List<ChatEntryImpl> notifications = db.loadRecent(5);
		destination.onType1Changed(notifications, total, reason);
	}

	/**
	 * Reports the type 7 total and up to five entries of that type.
	 */
	private void notifyType7(ENotificationReason reason, PiecesDao db, NotificationSink destination){
		int total = db.sumBelow(7, 1, 1);
		List<ChatEntryImpl> notifications = db.loadTypeLimited(5);
		destination.onType7Changed(notifications, total, reason);
	}

	/**
	 * Sends an already loaded list to the type 10 callback. processNewMessages uses this after
	 * removing duplicates.
	 */
	private void notifyList(ENotificationReason reason, List<ChatEntryImpl> notifications, int total, NotificationSink destination){
		destination.onType10Changed(notifications, total, reason);
	}

	private void notifyType10(ENotificationReason reason, PiecesDao db, NotificationSink destination){
		int total = db.sumBalance(10, 6, 1, 1);
		List<ChatEntryImpl> notifications = db.loadSubTypeLimited(5);
		destination.onType10Changed(notifications, total, reason);
	}

	/**
	 * Keeps the first entry and marks every later one inactive, then saves them together. Lists
	 * with zero or one entry are left untouched, and the caller's list still contains the
	 * inactivated items.
	 */
	private static <T extends ChatEntry> void deleteDuplicates(List<T> entries, PiecesDao db){
		if (entries.size() > 1) {
			Set<ChatEntry> notifications = new HashSet<>();
			for(int i = 0; i< entries.size(); i++){
				if(i != 0){
					ChatEntry entry = entries.get(i);
					entry.inactive();
					notifications.add(entry);
				}
			}
			try {
				db.saveUpdates(notifications);
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}
	}

	/**
	 * Writes changed rows through saveUpdates and bumps changeCounter only when the write
	 * succeeds. Null or empty input does nothing, and nothing is deleted outright here.
	 */
	private <T extends ChatEntry> void deleteEntities(
			Collection<T> entities, PiecesDao db) {
		if (entities == null || entities.isEmpty())
			return;
		try {
			db.saveUpdates(entities);
			changeCounter.incrementAndGet();
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	/**
	 * Inserts new rows. Unlike deleteEntities it does not bump changeCounter, so new rows reach
	 * callers through pendingEntries.
	 */
	private static <T extends ChatEntry> void saveEntities(List<T> entities, PiecesDao db) {
		if (entities == null || entities.isEmpty())
			return;
		try {
			db.saveAll(entities);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	/**
	 * Updates status by the given value and then purges old rows. The counter is bumped only when
	 * both DAO calls succeed.
	 */
	private void deleteBefore(long value, PiecesDao db) {
		try {
			db.updateStatusOfId(value);
			db.deleteOld();
			changeCounter.incrementAndGet();
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	/**
	 * Builds the marker for a history or counter kind, such as 1002 with "en" giving "my_qst:en".
	 * Unknown kinds get the "undefined" prefix.
	 */
	private static String historyKey(int type, String chatId) {
		String prefix;
		switch (type) {
			case 1001:
				prefix = "tch_history";
				break;
			case 1002:
				prefix = "my_qst";
				break;
			case 1003:
				prefix = "exrcs_rpl";
				break;
			case 1004:
				prefix = "new_review";
				break;
			case 1000:
				prefix = "st_history";
				break;
			default:
				prefix = "undefined";
				break;
		}

		return prefix + ":" + chatId;
	}

	/**
	 * The marker shared by per-chat entries. getSortedEntries uses it to filter the chat-level
	 * entry out.
	 */
	private static String chatKey(String chatId) {
		return "chat:" + chatId;
	}


	/**
	 * Keeps only the chats present in the profile's chat room summaries and queues removal of the
	 * rest. The lookup of summaries runs on the calling thread.
	 */
	@Override
	public void clear() {
		loadFromProfile(((ProfileSession)getAccount()).getDataAccess().getChatRoomDao().getSummaries());
	}

	/**
	 * Removes cached entries of chats that are missing from the given conversations.
	 *
	 * @param entities conversations of the profile
	 */
	private void loadFromProfile(Collection<Conversation> entities) {
		// With no conversations, nothing is pruned. An empty profile therefore leaves the cache as
		// it is rather than wiping it.
		if (entities == null || entities.isEmpty()) {
			return;
		}
		Set<String> keys = new HashSet<>();
		for (Conversation item : entities) {
			keys.add(item.getChatId());
		}
		cleanupRemoved(keys, getNotifier(), chatEntries);
	}

	/**
	 * Removes chats and their related conversation entries that are no longer found in the profile.
	 * Runs on the executor.
	 *
	 * @param keys        chat IDs that are still active and should not be removed
	 * @param destination receiver of the updated notifications
	 * @param entries     cached entries by chat ID
	 */
	private void cleanupRemoved(final Collection<String> keys,
			final NotificationSink destination, final Map<String, EntryQueue> entries) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					android.os.Process
							.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					// Iterates over a copy of the entries so that removing from the live map
					// inside the loop cannot disturb the iteration.
					List<Map.Entry<String, EntryQueue>> values = new ArrayList<Map.Entry<String, EntryQueue>>(
							entries.entrySet());
					List<String> chatIds = new ArrayList<String>();
					for (Map.Entry<String, EntryQueue> item : values) {
						String chatId = item.getKey();
						if (!keys.contains(chatId)) {
							entries.remove(chatId);
							chatIds.add(chatId);
						}
					}
					PiecesDao db = getDatabase().getPiecesDao();
					// Updates the stored rows of the removed chats for types 1, 6, 7 and 10, then
					// re-sends three sink families. The type 9 family is not included.
					db.updateStatusByKeys(chatIds, 1, 6, 7, 10);
					changeCounter.incrementAndGet();
					notifyType1(ENotificationReason.MESSAGE_DELETED, db, destination);
					notifyType7(ENotificationReason.MESSAGE_DELETED, db, destination);
					notifyType10(ENotificationReason.MESSAGE_DELETED, db, destination);
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}

			}
		});
	}

	/**
	 * An empty user list returns a new empty map without querying the cache. A failed lookup is
	 * logged and also yields an empty map, so callers never receive null from this path.
	 */
	private static Map<String, ProfileDetails> fetchProfiles(
			Collection<String> users, UserProfileCache cache) {
		Map<String, ProfileDetails> profiles = users.size() > 0 ? null : new HashMap<String, ProfileDetails>();
		try {
			if (null == profiles)
				profiles = cache.loadProfiles(users);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
			profiles = new HashMap<String, ProfileDetails>();
		}
		return profiles;
	}

	/**
	 * Gathers the users listed in each entry's meta into one set, so a user shared by several
	 * entries is looked up once.
	 */
	private static <T extends ChatEntry> Collection<String> collectChatIds(
			Collection<T> entries) {
		Set<String> ids = new HashSet<String>();
		for (T item : entries) {
			ids.addAll(item.getMeta().getUsers());
		}
		return ids;
	}

	/**
	 * Reads stored entries of the listed types, keyed by entry key, for matching against incoming
	 * data.
	 */
	private static Map<String, ChatEntryImpl> loadAllEntries(
			PiecesDao db) {
		return db.loadByTypes(1, 6, 7, 8, 9, 10, 1);
	}

	/**
	 * Entries without a meta user ID are left as they are. An unknown user also changes nothing,
	 * because applyMetaFields ignores a null profile.
	 */
	private static void applyMeta(ChatEntry item,
			Map<String, MemberRecord> profiles) {
		EntryMeta meta = item.getMeta();
		String id = meta.getUserId();
		if (TextUtils.isEmpty(id))
			return;
		MemberRecord profile = profiles.get(id);
		applyMetaFields(meta, profile);
	}

	/**
	 * Copies the profile title and avatar into the meta. Failures while reading them are logged so
	 * that one bad record does not abort the batch.
	 */
	private static void applyMetaFields(EntryMeta meta, MemberRecord profile) {
		try {
			if (null != profile) {
				meta.setUserName(profile.getTitle());
				meta.setAvatar(profile.getAvatar());
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}


	/**
	 * True for messages the current profile sent itself and for messages at or below the read
	 * mark. For example, with a mark of 45, message 45 is expired and message 46 is not.
	 */
	private static boolean isExpired(com.zenvitor.chat.conversation.ChatEntry chatEntry, int profileId, int messageNumber) {
		return chatEntry.getSenderProfileId() == profileId || chatEntry.getId() <= messageNumber;
	}

	/**
	 * Turns newly received room messages into stored notification entries on the executor, then
	 * saves them and notifies through processNewMessages.
	 */
	@Override
	public <T extends com.zenvitor.chat.conversation.ChatEntry> void addMessages(final ChatRoom room, final List<T> newMessages, final Map<String, MemberRecord> senders) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				ProfileSession profile = getProfile();
				if (profile == null)
					return;
				IAccountSettings settings = profile.getSettings();
				if (settings == null)
					return;
				// Outside game rooms, a user whose rights are 4 or 8 gets no notifications from
				// this room, so the whole batch is dropped.
				int permission = room.getRights(settings.getUserId());
				if (!room.isGameRoom() && (4 == permission || 8 == permission)) {
					return;
				}
				Map<String, ChatEntryImpl> indexMap = loadAllEntries(getDatabase().getPiecesDao());
				List<ChatEntry> entryList = new ArrayList<>();
				String userLanguage = LanguageHelper.resolveLanguage((ProfileContext)profile);
				boolean minimal = (settings.getFlags() & 1) != 0;
				int profileId = settings.getId();
				// The higher of the last read and last received IDs is used as the cut-off. For
				// example, 40 and 45 give 45, so only IDs above 45 can pass.
				int messageNumber = Math.max(room.getLastReadId(), room.getLastReceivedId());
				boolean newMessage = false;

				for (com.zenvitor.chat.conversation.ChatEntry message : newMessages) {

					/*Filter old and already exist messages*/
					if ((isExpired(message, profileId, messageNumber)) || isPinned(message)) {
						continue;
					}

					// A message whose key for this chat and message ID is already stored is
					// skipped, which keeps repeated deliveries from creating duplicates.
					boolean exist = null != indexMap.get(ChatEntryImpl.entryKey(room.getChatId(), message.getId()));
					if (exist)
						continue;

					ChatEntryImpl newEntry = null;
					// For child messages a decorator entry is built first. A message whose type is
					// 1024 or 2048 is then rebuilt as a record entry, which replaces any decorator
					// entry.
					if(message.isChild()){
						ChatMessage2 chatMessage = (ChatMessage2)message;
						if(chatMessage.isDecorator() || chatMessage.isSystem()){
							newEntry = buildDecoratorEntry(room, settings.getUserId(), message, "");
						}
						int subType = chatMessage.getType();
						if( subType == 1024
							|| subType == 2048) {
							newEntry = buildRecordEntry(room, settings.getUserId(), message, "");
						}

					} else {
						// Top-level messages are built as game entries in game rooms, as lesson
						// entries in lesson rooms, and as plain chat entries elsewhere. Only the
						// plain chat path receives the user's language.
						if(room.isGameRoom()) {
							newEntry = buildLessonEntry(room, settings.getUserId(), message, "");
						}else {
							if(room.isLessonRoom()){
								newEntry = buildEntry(room, settings.getUserId(), message, "");
							}else {
								newEntry = buildEntryWithReason(room, settings.getUserId(), message, "", userLanguage);
							}
						}
					}
					// Builders return null for messages that must not notify, such as system
					// messages or replies at or below the room's parent mark.
					if(null == newEntry)
						continue;
					// Senders flagged by CodeSets take their name and avatar from the member
					// cached under "1007" instead of the supplied sender map.
					if (CodeSets.isSpecialCode(newEntry.getUserId())) {
						applyMetaFields(newEntry.getMeta(), profile.getChatService().getMemberCache().find("1007"));
					} else {
						applyMetaFields(newEntry.getMeta(), senders.get(message.getSenderId()));
					}
					// Each entry handled in this branch overwrites newMessage, so the last one
					// decides whether the batch is announced as new or silent. Outside minimal
					// mode, or for suppressed chats, entries are stored at state 1.
					if (minimal && !ChatNotificationFilter.isSuppressed(profile, room.getChatId())) {
						newMessage = newEntry.getNotify() == 1 && !message.isSystem();
					} else {
						newEntry.setActiveState(1);
					}
					entryList.add(newEntry);
				}

				// The inverted flag is passed on, so a true value makes processNewMessages report
				// MESSAGE_NEW_SILENT.
				processNewMessages(room, entryList, minimal, !newMessage);
			}
		});
	}

	/**
	 * Turns counter attributes into type 9 entries on the executor. A null or empty list returns
	 * before any task is scheduled.
	 */
	@Override
	public void showItems(final List<Attributes> attributes) {
		if(null == attributes || attributes.isEmpty())
			return;

		executor.execute(new Runnable() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				try {
					ProfileSession profile = getProfile();
					if (profile == null)
						return;
					IAccountSettings settings = profile.getSettings();
					if (settings == null)
						return;
					boolean minimal = (settings.getFlags() & 1) != 0;
					List<ChatEntry> newEntries = new ArrayList<>(attributes.size());
					List<ChatEntry> toDelete = new ArrayList<>(attributes.size());
					boolean newMessage = false;
					for (Attributes item : attributes) {
						// Null items and items with a zero value are skipped, so a zero counter
						// never creates an entry.
						if(null == item || item.value == 0){
							continue;
						}
						// Makes sure a cache exists for the kind so that mergeEntry can replace
						// the previous entry of the same kind.
						EntryCache entries = typeEntries.get(item.kind);
						if(null == entries) {
							entries = new EntryCache();
							typeEntries.put(item.kind, entries);
						}
						ChatEntryImpl newEntry = buildMomentEntry(item);
						newEntries.add(newEntry);
						if (!minimal) {
							newEntry.setActiveState(1);
						}else{
							newMessage = newEntry.getNotify() == 1;
						}
						// An entry displaced by the merge is marked state 2 and rewritten, so only
						// the newest counter stays active.
						ChatEntryImpl oldEntry = entries.mergeEntry(newEntry);
						if(null != oldEntry){
							oldEntry.setActiveState(2);
							toDelete.add(oldEntry);
						}
					}
					if(!toDelete.isEmpty())
						deleteEntities(toDelete, getDatabase().getPiecesDao());

					saveAndNotify(newEntries, minimal, newMessage);
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}

			}
		});
	}

	/**
	 * Returns zero when the kind has no cache yet, so callers never need a null check.
	 */
	private int countByType(int type, String subType){
		if(null == typeEntries)
			return 0;
		EntryCache entries = typeEntries.get(type);
		return entries != null ? entries.getSizeByKey(subType) : 0;
	}

	/**
	 * Adds the total sizes of two kind caches and counts a missing cache as zero. For example,
	 * caches of sizes 3 and 0 give 3.
	 */
	private int countTwoTypes(int type1, int type2){
		if(null == typeEntries)
			return 0;
		EntryCache collection1 = typeEntries.get(type1);
		EntryCache collection2 = typeEntries.get(type2);
		return (null != collection1 ? collection1.totalSize(): 0)
				+ (null != collection2 ? collection2.totalSize(): 0);
	}

	public int countMyQuestions(String subType){
		return countByType(1002, subType);
	}

	public int countExerciseReplies(String subType){
		return countByType(1003, subType);
	}

	public int countHistory(){
		return countTwoTypes(1000, 1002);
	}

	public int countTeacherHistory(){
		return countTwoTypes(1001, 1003);
	}

	/**
	 * Whether notices of the feed's kind are waiting: new answers to my questions (1002) for
	 * QUESTIONS, new replies to my exercises (1003) for EXERCISES. Other feeds have none.
	 */
	public boolean hasNew(com.zenvitor.moment.FeedType type){
		int kind;
		if (type == com.zenvitor.moment.FeedType.QUESTIONS)
			kind = 1002;
		else if (type == com.zenvitor.moment.FeedType.EXERCISES)
			kind = 1003;
		else
			return false;
		EntryCache entries = typeEntries != null ? typeEntries.get(kind) : null;
		return entries != null && entries.totalSize() > 0;
	}

	/**
	 * Saves the entries, queues them for drainQueue, rebuilds all caches, and notifies type 9 in
	 * minimal mode only. The counts are pushed in every case.
	 */
	private void saveAndNotify(List<ChatEntry> entries, boolean minimal, boolean newMessage) {
		if (entries.isEmpty())
			return;

		PiecesDao dao = getDatabase().getPiecesDao();
		saveEntities(entries, dao);
		pendingEntries.addAll(entries);
		reloadAll(dao);
		if (minimal)
			notifyType9(newMessage ? ENotificationReason.MESSAGE_NEW : ENotificationReason.MESSAGE_NEW_SILENT, dao, getNotifier());
		pushCounts();
	}

	/**
	 * Saves the room's new entries, queues them and refreshes only this chat's cache. In minimal
	 * mode it notifies one sink chosen by room kind. The chat badge broadcast is sent in every
	 * case.
	 */
	private void processNewMessages(ChatRoom room, List<ChatEntry> entries, boolean minimal, boolean hasNewMessages) {
		if (entries.isEmpty())
			return;

		PiecesDao dao = getDatabase().getPiecesDao();
		saveEntities(entries, dao);
		pendingEntries.addAll(entries);

		reloadByChatId(dao, room.getChatId());
		if (minimal) {
			ENotificationReason reason;
			// A true flag means no entry in the batch qualified as a new message, so the sink is
			// told the update is silent.
			if (hasNewMessages) {
				reason = ENotificationReason.MESSAGE_NEW_SILENT;
			}
			else {
				reason = ENotificationReason.MESSAGE_NEW;
			}
			if(room.isGameRoom()){
				notifyType7(reason, dao, getNotifier());
			}else{
				// Lesson rooms inactivate all but the first of the latest five type 10 entries
				// before sending that same list.
				if(room.isLessonRoom()){
					int count = dao.sumBalance(10, 6, 1, 1);
					List<ChatEntryImpl> notifications = dao.loadSubTypeLimited(5);
					deleteDuplicates(notifications, dao);
					notifyList(reason, notifications, count, getNotifier());
				}else{
					notifyType1(reason, dao, getNotifier());
				}
			}
		}
		getNotifier().broadcastChatBadge(room.getChatId());
	}

	/**
	 * Uses a stored translation only when the message has both the ACTIVE and TRANSLATED flags. It
	 * tries the requested language first, then the translation default. If no translation text
	 * results, the formatter builds the text from the message and room type.
	 */
	private String buildMessageText(ChatRoom room, com.zenvitor.chat.conversation.ChatEntry chatEntry, String language) {
		//check translation to display instead of original
		String text = null;
		int flag = Flags.ACTIVE | Flags.TRANSLATED;
		if ((chatEntry.getFlags() & flag) == flag) {
			LocalizedText json = chatEntry.getAttachment(false).getTranslations();
			text = json.get(language);
			if (TextUtils.isEmpty(text))
				text = json.getDefault();
		}
		ProfileSession profile = getProfile();
		if (TextUtils.isEmpty(text))
			text = MessageTextFormatter.format(profile, chatEntry, room.getRoomType());
		return text;
	}

	/**
	 * Applies filter events to the per-kind caches on the executor. It marks matched rows state 2,
	 * removes caches that become empty, and refreshes the type 9 sink and counts when something
	 * was read.
	 */
	private void applyGroupDeletions(final List<ChatItem> notifications, final Map<Integer, EntryCache> items) {
		final NotificationSink destination = getNotifier();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					PiecesDao db = getDatabase().getPiecesDao();
					int readCount = 0;

					for (ChatItem item : notifications) {
						// Every item is cast to FilterItem before any flag check, so another
						// ChatItem type throws here and the outer catch ends the whole batch.
						EntryCache cache = items.get(((FilterItem)item).getIntValue());
						if(null == cache){
							continue;
						}
						List<ChatEntryImpl> matches = new ArrayList<>();
						// Only items with flag 32 take entries out of the cache. Other items are
						// still applied, but they change no rows.
						if (item.hasFlag(32)) {
							FilterItem filter = (FilterItem)item;
							boolean readable = filter.isFlagged();
							String subType = filter.getTag();
							String chatId = filter.getStringValue();
							List<ChatEntryImpl> stored;
							// With no tag, or when the filter is flagged, the first entries
							// matching the chat ID are taken. Otherwise only the entries under
							// that tag and chat ID are taken.
							if(null == subType || readable){
								stored = cache.takeFirstMatching(chatId);
							}else{
								stored = cache.takeKeyed(subType, chatId);
							}
							if(null != stored){
								// The last item with matches sets readCount, so the later check
								// only tells whether that item found anything.
								readCount = stored.size();
								matches.addAll(stored);
							}
						}
						// The item's own action runs even when nothing matched.
						item.onApply(getProfile());
						if (matches.isEmpty())
							continue;
						if (cache.isEmpty()) {
							items.remove(((FilterItem)item).getIntValue());
						}
						// The same row can be collected more than once, so IDs are de-duplicated
						// before each state write.
						HashSet<Integer> uniqueIds = new HashSet<Integer>();
						for (ChatEntryImpl match : matches) {
							if(uniqueIds.add(match.getId())) {
								db.setState(match.getId(), 2);
							}
						}
					}
					if (readCount > 0) {
						changeCounter.incrementAndGet();
						notifyType9(ENotificationReason.MESSAGE_DELETED, db, destination);
						pushCounts();
					}
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}
			}
		});
	}

	/**
	 * Applies removal events to the per-chat queues on the executor. Each flag on an item takes a
	 * different part of the queue. The collected rows are marked state 2, and after the loop the
	 * sinks are refreshed.
	 */
	private void applyDeletions(final List<ChatItem> removals, final NotificationSink destination,
			final Map<String, EntryQueue> values) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					android.os.Process
							.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					PiecesDao db = getDatabase().getPiecesDao();
					boolean readType1 = false;
					Set<String> chatIds = new HashSet<String>();

					for (ChatItem item : removals) {
						// Items for chats without a cached queue are skipped, including their
						// onApply, and their chat IDs are not reported.
						EntryQueue queue = values.get(item.getKey());
						if (null == queue) {
							continue;
						}
						chatIds.add(item.getKey());

						List<ChatEntryImpl> matches = new ArrayList<ChatEntryImpl>();
						// The flags are checked independently, so one item may drain several parts
						// of the same queue. The ID set below stops rows from being written twice.
						if (item.hasFlag(1)) {
							List<ChatEntryImpl> matched = queue.drainChatEntries();
							if (null != matched) {
								matches.addAll(matched);
							}
						}
						if (item.hasFlag(2)) {
							ChatEntryImpl matched = queue.removeByChatId(item.getTag());
							if (null != matched) {
								matches.add(matched);
							}
						}
						if (item.hasFlag(8)) {
							List<ChatEntryImpl> matched = queue.takeQueued();
							if (null != matched) {
								matches.addAll(matched);
							}
						}
						if (item.hasFlag(4)) {
							List<ChatEntryImpl> matched = queue.takeRegular();
							if (null != matched) {
								matches.addAll(matched);
							}
						}
						if (item.hasFlag(32)) {
							FilterItem filter = (FilterItem) item;
							List<ChatEntryImpl> matched = queue.takeKeyedEntry(filter.getTag(), filter.getStringValue());
							if (null != matched) {
								matches.addAll(matched);
								readType1 = true;
							}
						}
						// The item's own action runs before the empty check, so it happens even
						// when the queue yielded nothing.
						item.onApply(getProfile());
						if (matches.isEmpty()) {
							continue;
						}
						// if cleared then remove from list;
						if (queue.isEmpty()) {
							values.remove(item.getKey());
						}
						HashSet<Integer> uniqueIds = new HashSet<Integer>();
						for (ChatEntryImpl match : matches) {
							if (uniqueIds.add(match.getId())) {
								db.setState(match.getId(), 2);
							}
						}
					}
					// The counter bump and the refresh of the type 1, 7 and 10 sinks run after
					// every batch, even when no rows changed.
					changeCounter.incrementAndGet();
					notifyType1(ENotificationReason.MESSAGE_DELETED, db, destination);
					notifyType7(ENotificationReason.MESSAGE_DELETED, db, destination);
					notifyType10(ENotificationReason.MESSAGE_DELETED, db, destination);
					// onEntriesRead fires only when a flag-32 filter found entries in some queue.
					if (readType1 && null != destination) {
						destination.onEntriesRead();
					}
					if (null != destination) {
						destination.onChatsChanged(chatIds);
					}
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}

			}
		});
	}

	/**
	 * Builds a type 9 counter entry from a feed attribute. Its count is the attribute value, and
	 * it always notifies.
	 */
	private ChatEntryImpl buildMomentEntry(Attributes item){
		ChatEntryImpl entry = new ChatEntryImpl();
		entry.setType(9);
		entry.setSubType(item.kind);
		String language = item.key;
		// Without a key, the sender becomes "language_" plus the account language, and the marker
		// uses that language. For example, kind 1000 with language "de" gives sender "language_de"
		// and marker "st_history:de".
		if(StringUtils.isEmpty(language)){
			language = getAccount().getLanguage();
			entry.setSender("language_" + language);
		}else{
			entry.setSender(language);
		}
		String chatKey = historyKey(item.kind, language);
		entry.setMarker(chatKey);
		entry.getMeta().setLanguage("");
		entry.setActiveState(0);
		entry.setCount(item.value);
		entry.setNotify(1);
		// A random token gives each built entry a distinct identity, even when two builds carry
		// the same marker.
		String key = UUID.randomUUID().toString();
		entry.setToken(key);
		entry.setOrigin("EQ");
		entry.setChannel(1);
		entry.setExtra(item.text);
		return entry;
	}

	/**
	 * Builds a lesson room entry carrying the lesson invite or lesson data. Messages of type 8
	 * produce no entry.
	 */
	private ChatEntryImpl buildEntry(ChatRoom room, String activeUserId, com.zenvitor.chat.conversation.ChatEntry value,
			String userLanguage) {
		if(value.getType() == 8){
			return null;
		}
		ChatEntryImpl entry = new ChatEntryImpl();
		entry.setType(room.getProtocolCode());
		entry.setSubType(value.getFlags());
		entry.setChannel(1);
		entry.setSender(room.getChatId());
		userLanguage = TextUtils.isEmpty(userLanguage) ? "" : userLanguage;
		entry.getMeta().setLanguage(userLanguage);
		String chatKey = chatKey(room.getChatId());
		entry.setMarker(chatKey);
		String key = UUID.randomUUID().toString();
		entry.setToken(key);
		entry.setOrigin("Lch");
		entry.setActiveState(0);
		EntryMeta meta = entry.getMeta();
		if (room.getRoomType() == 2 && !TextUtils.isEmpty(room.getTitle())) {
			meta.setRefName(room.getTitle());
		}
		// Room flag 0x20 forces notification. Otherwise resolveSilence decides from the user's
		// rights and the message number.
		if((room.getFlags() & 0x20) != 0){
			entry.setNotify(1);
		}else{
			entry.setNotify(resolveSilence(room.getRights(activeUserId), value));
		}
		// An edited message whose lesson detail has status 2 never notifies, whatever the room
		// flag says.
		if(isEditable(value) && isTrialLesson(value)){
			entry.setNotify(0);
		}
		PhraseBookItem phrase = value.getAttachment(false);
		meta.setUserId(value.getSenderId());
		meta.setBonusExp(value.getAttachment(false).getSenderInfo());
		NotificationEntry notification = new NotificationEntry();
		notification.setMessageId(value.getId());
		notification.setMessageNumber(value.getNumber());
		notification.setType(value.getType());
		notification.setTime(value.getTime());
		notification.setReason(phrase.getReason());
		notification.setStatus(phrase.getStatus());
		notification.setLesson(phrase.getLesson());
		notification.setVisibleStyle(phrase.getVisibleStyle());
		notification.setSenderStyle(phrase.getSenderStyle());
		// Type 1 messages carry an invite record serialized to a string. Every other type carries
		// lesson info with the lesson title and language.
		if(value.getType() == 1) {
			ChatRecord record = new ChatRecord();
			record.setInviteId(phrase.getInviteId());
			record.setLanguage(phrase.getLessonDetail().getLng());
			record.setStartTime(phrase.getStartTime());
			record.setDuration(phrase.getDuration());
			record.setEndTime(phrase.getEndTime());
			record.setInviteText(phrase.getInviteType().toString());
			record.setLevel(phrase.getLevel());
			record.setComment(phrase.getComment());
			notification.setLessonInvite(record.toString());
		}else{
			JsonPayloadBuilder payloadBuilder = value.getAttachment(false).getLessonData().toLessonInfo();
			payloadBuilder.setTitle(phrase.getLessonInfo().getTitle());
			payloadBuilder.setLanguage(phrase.getLessonDetail().getLng());
			notification.setLessonInfo(payloadBuilder);
		}
		notification.setParentMessageNumber(phrase.getParentNumber());
		// The text is localized to the lesson's language, not the user's.
		String message = buildMessageText(room, value, phrase.getLessonDetail().getLng());
		notification.setMessage(MessageUtils.encodeSmiles(message));
		meta.addNotification(notification);
		meta.setChatType(room.getRoomType());
		// A new entry's count goes from its starting value to one more, covering this single
		// message.
		entry.setCount(entry.getCount() + 1);
		return entry;
	}

	private boolean isTrialLesson(com.zenvitor.chat.conversation.ChatEntry value) {
		PhraseBookItem phrase = value.getAttachment(false);
		JsonPayloadBuilder payload = phrase.getLessonDetail();
		return payload.getStatus() == 2;
	}

	private boolean isEditable(com.zenvitor.chat.conversation.ChatEntry value) {
		return (value.getFlags() & Flags.EDITED) == Flags.EDITED;
	}

	/**
	 * Builds a plain chat entry with localized text and styles. System messages produce no entry,
	 * and the text uses languageCode, while formattedLanguage only fills the meta language.
	 */
	private ChatEntryImpl buildEntryWithReason(ChatRoom room, String activeUserId, com.zenvitor.chat.conversation.ChatEntry value,
			String formattedLanguage, String languageCode) {
		if(value.isSystem())
			return null;
		ChatEntryImpl entry = new ChatEntryImpl();
		entry.setType(room.getProtocolCode());
		entry.setSubType(value.getFlags());
		entry.setChannel(1);
		entry.setSender(room.getChatId());
		formattedLanguage = TextUtils.isEmpty(formattedLanguage) ? "" : formattedLanguage;
		entry.getMeta().setLanguage(formattedLanguage);
		String chatKey = chatKey(room.getChatId());
		entry.setMarker(chatKey);
		String key = UUID.randomUUID().toString();
		entry.setToken(key);
		entry.setOrigin("Lch");
		entry.setActiveState(0);
		EntryMeta meta = entry.getMeta();
		if (room.getRoomType() == 2 && !TextUtils.isEmpty(room.getTitle())) {
			meta.setRefName(room.getTitle());
		}
		if((room.getFlags() & 0x20) != 0){
			entry.setNotify(1);
		}else{
			entry.setNotify(resolveSilence(room.getRights(activeUserId), value));
		}
		meta.setUserId(value.getSenderId());
		meta.setBonusExp(value.getAttachment(false).getSenderInfo());
		PhraseBookItem phrase = value.getAttachment(false);
		NotificationEntry notification = new NotificationEntry();
		notification.setMessageId(value.getId());
		notification.setMessageNumber(value.getNumber());
		notification.setType(value.getType());
		notification.setTime(value.getTime());
		String message = buildMessageText(room, value, languageCode);
		notification.setMessage(MessageUtils.encodeSmiles(message));
		notification.setVisibleStyle(phrase.getVisibleStyle());
		notification.setSenderStyle(phrase.getSenderStyle());
		meta.addNotification(notification);
		meta.setChatType(room.getRoomType());
		entry.setCount(entry.getCount() + 1);
		return entry;
	}

	/**
	 * Returns 0 only when rights equal 1 and the message number is above 1. For example, rights 1
	 * with number 3 gives 0, rights 1 with number 1 gives 1, and rights 2 gives 1.
	 */
	private static int resolveVisibility(int rights, com.zenvitor.chat.conversation.ChatEntry item) {
		return (rights == 1 && item.getNumber() > 1)? 0 : 1;
	}

	/**
	 * Same rule as resolveVisibility, used to set a plain entry's notify value.
	 */
	private static int resolveSilence(int rights, com.zenvitor.chat.conversation.ChatEntry item) {
		return (rights == 1 && item.getNumber() > 1) ? 0 : 1;
	}

	/**
	 * Same rule again, used for record and decorator entries.
	 */
	private static int resolveCount(int rights, com.zenvitor.chat.conversation.ChatEntry item) {
		return (rights == 1 && item.getNumber() > 1) ? 0 : 1;
	}

	/**
	 * Queues a chat removal through applyDeletions with a chat-level item.
	 */
	@Override
	public void remove(String chatId) {
		enqueue(ChatItem.createChat(chatId));
	}

	/**
	 * Queues a broadcast item for the chat through applyDeletions.
	 */
	public void onChatUpdated(String chatId) {
		enqueue(ChatItem.createBroadcast(chatId));
	}

	/**
	 * Applies a selected filter for this chat type and chat to the per-kind caches.
	 */
	@Override
	public void onError(int chatType, final String chatId) {
		applyEvent(ChatItem.createSelectedFilter(chatType, chatId));
	}

	/**
	 * Kind 1002 results apply a range filter and kind 1003 results apply an equality filter. Any
	 * other kind is ignored.
	 */
	@Override
	public void onResultCode(final String chatId, final int chatType, final String subType) {
		if(chatType == 1002) {
			applyEvent(ChatItem.createRangeFilter(subType, chatId));
		}
		if(chatType == 1003) {
			applyEvent(ChatItem.createEqualityFilter(subType, chatId));
		}
	}

	/**
	 * Wraps a single item in a list so it goes through the same batch path as addItems.
	 */
	public void enqueue(ChatItem removeItem) {
		List<ChatItem> removes = new ArrayList<>(1);
		removes.add(removeItem);
		dispatch(removes);
	}

	/**
	 * Single filter events go to the per-kind caches, not to the per-chat queues.
	 */
	private void applyEvent(ChatItem item) {
		applyGroupDeletions(java.util.Collections.singletonList(item), typeEntries);
	}

	/**
	 * Each added room becomes a chat-level item, so its chat's cached queue entries are consumed
	 * through applyDeletions.
	 */
	@Override
	public void addItems(List<ChatRoomInfo> adds) {
		List<ChatItem> add = new ArrayList<ChatItem>(adds.size());
		for (ChatRoomInfo roomInfo : adds) {
			add.add(ChatItem.createChat(roomInfo.getChatId()));
		}
		dispatch(add);
	}

	/**
	 * The notifier and chat cache are read when this is called, not when the queued task runs.
	 */
	public void dispatch(List<ChatItem> changes) {
		applyDeletions(changes, getNotifier(), chatEntries);
	}

	/**
	 * Returns the chat's cached entries in sorted order, leaving out the chat-level entry whose
	 * marker is "chat:" plus the ID. Returns null when the chat has no queue.
	 */
	public SortedSet<ChatEntryImpl> getSortedEntries(String userId) {
		EntryQueue queue = chatEntries.get(userId);
		final String key = chatKey(userId);
		return null == queue ? null : queue.selectSorted(new Predicate<String>() {
			public boolean apply(String item) {
				return !key.equals(item);
			}
		});
	}

	/**
	 * Builds a game room entry with the step text in the account language. Non-game and draft
	 * messages produce no entry.
	 */
	private ChatEntryImpl buildLessonEntry(ChatRoom room, String activeUserId, com.zenvitor.chat.conversation.ChatEntry value,
			String userLanguage) {
		String chatId = room.getChatId();
		String senderId = value.getSenderId();
		if(!value.isGameMessage() || value.isDraft())
			return null;

		ChatEntryImpl entry = new ChatEntryImpl();
		entry.setType(room.getProtocolCode());
		entry.setSubType(value.getFlags());
		entry.setChannel(1);
		entry.setSender(chatId);
		userLanguage = TextUtils.isEmpty(userLanguage) ? "" : userLanguage;
		entry.getMeta().setLanguage(userLanguage);
		String chatKey = chatKey(chatId);
		entry.setMarker(chatKey);
		String key = UUID.randomUUID().toString();
		entry.setToken(key);
		entry.setOrigin("Lch");
		entry.setActiveState(0);
		entry.setCount(1);
		ChatEnums.GameInfoStepType step = ChatEnums.GameInfoStepType.fromValue(value.getType());
		// Room flag 0x20 forces notification. Otherwise visibility first follows resolveVisibility
		// and can then be cleared for step messages below.
		if((room.getFlags() & 0x20) != 0){
			entry.setNotify(1);
		}else{
			int rights = room.getRights(activeUserId);
			int visibility = resolveVisibility(rights, value);
			if(visibility == 1) {
				// && binds tighter than ||, so a visible entry is silenced when the message lacks
				// STEP_VISIBLE and either its step is not one of the four tracked types or it is
				// an answer step whose step owner is 1. For example, an answer step with owner 1
				// and no STEP_VISIBLE gives 0.
				if (((value.getFlags() & Flags.STEP_VISIBLE) != Flags.STEP_VISIBLE
						&& (!stepStatuses.contains(step) || step == ChatEnums.GameInfoStepType.ANSWER_STEP_STATUS
						&& value.getAttachment(false).getStepOwner() == 1))) {
					visibility = 0;
				}
			}
			entry.setNotify(visibility);
		}

		EntryMeta meta = entry.getMeta();
		meta.addUser(senderId);

		meta.setBonusExp(value.getAttachment(false).getSenderInfo());
		PhraseBookItem phrase = value.getAttachment(false);

		NotificationEntry notification = new NotificationEntry();
		notification.setMessageId(value.getId());
		notification.setMessageNumber(value.getNumber());
		notification.setType(value.getType());
		notification.setTime(value.getTime());
		notification.setVisibleStyle(phrase.getVisibleStyle());
		notification.setSenderStyle(phrase.getSenderStyle());
		String message = MessageTextFormatter.formatGameStep(value, getAccount().getLanguage());
		notification.setMessage(MessageUtils.encodeSmiles(message));

		// Step results add context: answer and question steps set the step title as the reference
		// name, and finish steps store the finish reason.
		if ((value.getFlags() & Flags.STEP_RESULT) == Flags.STEP_RESULT) {
			ChatEnums.GameInfoStepType gameInfoType = ChatEnums.GameInfoStepType.fromValue(value.getType());
			switch (gameInfoType) {
				case ANSWER_STEP_STATUS:
				case QUESTION_STEP_STATUS:
					meta.setRefName(value.getAttachment(false).getStepTitle());
					break;
				case FINISH_STEP_STATUS:
					meta.setGmFinish(value.getAttachment(false).getReason());
					break;
			}
		}
		meta.addNotification(notification);
		meta.setChatType(room.getRoomType());
		return entry;
	}

	/**
	 * Builds an entry for a reply record tied to a parent message. Replies whose parent number
	 * does not exceed the room's parent mark produce no entry.
	 */
	private ChatEntryImpl buildRecordEntry(ChatRoom room, String activeUserId, com.zenvitor.chat.conversation.ChatEntry value,
			String userLanguage) {
		PhraseBookItem phrase = value.getAttachment(false);
		int ownerNumber = phrase.getParentNumber();
		// For example, with a room parent mark of 12, a reply to parent 12 returns null and a
		// reply to parent 13 continues.
		if (room.getParentNumber() >= ownerNumber)
			return null;

		ChatEntryImpl entry = new ChatEntryImpl();
		entry.setCount(1);
		entry.setType(room.getProtocolCode());
		entry.setSubType(value.getFlags());
		entry.setChannel(1);
		entry.setSender(room.getChatId());
		userLanguage = TextUtils.isEmpty(userLanguage) ? "" : userLanguage;
		entry.getMeta().setLanguage(userLanguage);
		String chatKey = chatKey(room.getChatId());
		entry.setMarker(chatKey);
		String key = UUID.randomUUID().toString();
		entry.setToken(key);
		entry.setOrigin("Lch");
		entry.setActiveState(0);
		EntryMeta meta = entry.getMeta();
		if (room.getRoomType() == 2 && !TextUtils.isEmpty(room.getTitle())) {
			meta.setRefName(room.getTitle());
		}
		if((room.getFlags() & 0x20) != 0){
			entry.setNotify(1);
		}else{
			int rights = room.getRights(activeUserId);
			entry.setNotify(resolveCount(rights, value));
		}
		meta.addUser(value.getSenderId());
		meta.setUserId(value.getSenderId());
		meta.setBonusExp(value.getAttachment(false).getSenderInfo());

		// The value must be a ChatMessage2 for this cast. addMessages only calls this builder for
		// child messages that it has already cast the same way.
		int ownerId =  ((ChatMessage2)value).getParentId();
		NotificationEntry notification = new NotificationEntry();
		notification.setMessageId(value.getId());
		notification.setMessageNumber(value.getNumber());
		notification.setType(value.getType());
		notification.setTime(value.getTime());
		notification.setParentMessageId(ownerId);
		notification.setParentMessageNumber(ownerNumber);
		JsonPayloadBuilder payloadBuilder = phrase.getLessonDetail();
		// Lesson data is optional here, so the lesson info and lesson are set only when present.
		if (null != payloadBuilder) {
			notification.setLessonInfo(payloadBuilder);
			notification.setLesson(payloadBuilder.getLesson());
		}
		notification.setReason(phrase.getReason());
		notification.setStatus(phrase.getStatus());
		notification.setVisibleStyle(phrase.getVisibleStyle());
		notification.setSenderStyle(phrase.getSenderStyle());
		meta.addNotification(notification);
		meta.setChatType(room.getRoomType());
		return entry;
	}

	/**
	 * Builds an entry for a decorator or a system call message. Both kinds are filtered by the
	 * same parent mark as record entries.
	 */
	private ChatEntryImpl buildDecoratorEntry(ChatRoom room, String activeUserId, com.zenvitor.chat.conversation.ChatEntry value,
			String userLanguage) {
		PhraseBookItem phrase = value.getAttachment(false);
		int ownerNumber = phrase.getParentNumber();
		if (room.getParentNumber() >= ownerNumber)
			return null;

		CallParams record = null;
		// A system message survives only when its attachment is of kind 2 with call data whose
		// caller ID matches the sender, ignoring case. Anything else returns null.
		if (value.isSystem()) {
			if (null != phrase && phrase.getKind() == 2 && null != (record = phrase.getCall()))  {
				if(StringUtils.isEmpty(record.getCallerId()) || !record.getCallerId().equalsIgnoreCase(value.getSenderId()))
					return null;
			}else {
				return null;
			}
		}

		ChatEntryImpl entry = new ChatEntryImpl();
		entry.setCount(1);
		entry.setType(room.getProtocolCode());
		entry.setSubType(value.getFlags());
		entry.setChannel(1);
		entry.setSender(room.getChatId());
		userLanguage = TextUtils.isEmpty(userLanguage) ? "" : userLanguage;
		entry.getMeta().setLanguage(userLanguage);
		// System call entries share the chat marker. Other decorators get their own marker, such
		// as "decorator:abc_42" for message 42 in chat "abc".
		String key = "";
		if (value.isSystem()) {
			key = "chat:" + room.getChatId();
		} else {
			key = "decorator:"  + room.getChatId() + "_" + value.getId();
		}
		entry.setMarker(key);
		key = UUID.randomUUID().toString();
		entry.setToken(key);
		entry.setOrigin("Lch");
		entry.setActiveState(0);
		EntryMeta meta = entry.getMeta();
		if (room.getRoomType() == 2 && !TextUtils.isEmpty(room.getTitle())) {
			meta.setRefName(room.getTitle());
		}
		if((room.getFlags() & 0x20) != 0){
			entry.setNotify(1);
		}else{
			int rights = room.getRights(activeUserId);
			entry.setNotify(resolveCount(rights, value));
		}
		meta.addUser(value.getSenderId());
		meta.setUserId(value.getSenderId());
		meta.setBonusExp(value.getAttachment(false).getSenderInfo());

		// A call duration is stored only when it is positive.
		if (record != null && record.getDuration() > 0) {
			meta.setDuration(record.getDuration());
		}
		int decoratorId =  ((ChatMessage2)value).getParentId();
		phrase = value.getAttachment(false);
		NotificationEntry notification = new NotificationEntry();
		notification.setMessageId(value.getId());
		notification.setMessageNumber(value.getNumber());
		if (phrase.hasLessonInfo()) {
			notification.setLessonInfo(phrase.getLessonDetail());
		}
		notification.setType(value.getType());
		notification.setTime(value.getTime());
		String message = MessageTextFormatter.formatDecorator(value);
		notification.setMessage(message);
		notification.setParentMessageId(decoratorId);
		notification.setVisibleStyle(phrase.getVisibleStyle());
		notification.setSenderStyle(phrase.getSenderStyle());
		notification.setParentMessageNumber(ownerNumber);
		meta.addNotification(notification);
		meta.setChatType(room.getRoomType());
		return entry;
	}

	/**
	 * Returns zero for chats with no cached queue.
	 */
	public int countChat(String chatId) {
		EntryQueue queue = chatEntries.get(chatId);
		return null != queue ? queue.getCount() : 0;
	}

	/**
	 * Returns null when nothing changed since the last reset. compareAndSet clears the counter
	 * only if no write happened during the load, so later changes still trigger the next call.
	 */
	public List<ChatEntryImpl> takePendingUpdates(){
		int currentCount = changeCounter.get();
		List<ChatEntryImpl> result = null;
		if(currentCount > 0 ){
			result = getDatabase().getPiecesDao().loadCompleted();
			changeCounter.compareAndSet(currentCount, 0);
		}
		return result;
	}

	/**
	 * Puts back entries that drainQueue handed to a poll that failed. With updatesTaken, the
	 * counter is raised so the next takePendingUpdates loads the obsolete rows again.
	 */
	public void restorePending(List<ChatEntry> entries, boolean updatesTaken) {
		pendingEntries.addAll(entries);
		if (updatesTaken)
			changeCounter.incrementAndGet();
	}

	/**
	 * Polls until the queue is empty and returns the entries in queue order. Entries added during
	 * the loop are included, and an empty queue yields an empty list.
	 */
	public List<ChatEntry> drainQueue() {
		List<ChatEntry> res = new ArrayList<ChatEntry>();
		for (ChatEntry entry = pendingEntries.poll(); entry != null; entry = pendingEntries.poll()) {
			res.add(entry);
		}
		return res;
	}

	private static boolean isPinned(com.zenvitor.chat.conversation.ChatEntry chatEntry) {
		return chatEntry.isPinned();
	}

	/**
	 * Receives the results of this class: per-type entry lists with their totals and reasons, read
	 * notices, and sets of changed chat IDs.
	 */
	public interface NotificationSink {

		void onEntriesRead();

		<T extends IChatNotification> void onType9Changed(List<T> list, int ownerNumber, ENotificationReason reason);

		<T extends IChatNotification> void onType1Changed(List<T> list, int ownerNumber, ENotificationReason reason);

		<T extends IChatNotification> void onType7Changed(List<T> list, int ownerNumber, ENotificationReason reason);

		<T extends IChatNotification> void onType10Changed(List<T> list, int ownerNumber, ENotificationReason reason);

		void onChatsChanged(Collection<String> chatIds);
	}

	/**
	 * Updates stored piece flags on the executor for counter types 1, 7 and 10. Other types change
	 * nothing, and the caches are not reloaded.
	 */
	public void onCounterChanged(final int type, final int chatCount) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					PiecesDao dao = getDatabase().getPiecesDao();
					if(type == 1){
						dao.updateStatusForPiece(chatCount, 1);
					}else if(type == 7){
						dao.clearPieceFlag(chatCount, 1);
					}else if(type == 10){
						dao.setPieceFlag(chatCount, 1);
					}
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}
			}
		});
	}
}
