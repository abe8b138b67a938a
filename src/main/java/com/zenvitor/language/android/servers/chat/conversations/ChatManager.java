package com.zenvitor.language.android.servers.chat.conversations;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.servers.central.ResultHandler;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.ChatRoomInfo;
import com.zenvitor.chat.conversation.MessageTypes;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatTimedMessage;
import com.zenvitor.language.android.chatitem.LocationHolder;
import com.zenvitor.language.android.chatitem.MomentItem2;
import com.zenvitor.language.android.core.ChatSource;
import com.zenvitor.language.android.data_access_layer.phrases.ResourceLoader;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.entities.relations.ChatRecord;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.servers.central.cache.ProfileRemoteFile;
import com.zenvitor.language.android.servers.chat.ChatListItem;
import com.zenvitor.language.android.servers.chat.ChatMessageItem2;
import com.zenvitor.moment.MomentManager;
import com.zenvitor.moment.MomentTasks;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.contract.Timestamped;
import com.zenvitor.moment.data.address.Identity;
import com.zenvitor.moment.model.Audio;
import com.zenvitor.moment.model.Moment;
import com.zenvitor.moment.contract.info.MomentCollection;
import com.zenvitor.moment.model.MomentEntry;
import com.zenvitor.moment.model.MomentSection;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static entry points the screens use for the chat list of a profile (snapshots, hidden and
 * archived chats, the chat open on screen) and for the moments requests started from chat and
 * feed screens. Each entry point hands the work to the class that does it: the chat rooms come
 * from the profile's ChatRoomDao and UserProfileCache, moments go through the profile's
 * MomentChatConnection (MomentTasks / MomentManager), relations through RelationSyncManager.
 *
 * Written from its callers; the original is not in the sources.
 */
public final class ChatManager {

	/** Receives a chat list snapshot, on the main thread. */
	public interface SnapshotListener {
		void onSnapshot(ChatSnapshot snapshot);
	}

	/** Receives the chat row of one user (null when there is no chat with that user). */
	public interface MessageListener {
		void onMessage(ChatMessageItem2 message);
	}

	/** Receives the relation (follow) state of one user. */
	public interface LoadCallback {
		void onResult(LocationHolder result);
	}

	/** Page size of the follows and comments requests. */
	private static final int PAGE_SIZE = 20;

	private static final String KEY_HIDDEN = "chatList.hidden";
	private static final String KEY_ARCHIVED = "chatList.archived";

	/** Room flags: 4 set once a chat was opened (ChatSessionLoader), 16 locked chats (trash). */
	private static final int FLAG_OPENED = 4;

	private static final Map<String, State> states = new ConcurrentHashMap<String, State>();

	private ChatManager() {
	}

	/** Per profile: the last snapshot and the listeners that asked to be kept up to date. */
	private static final class State {
		final List<WeakReference<SnapshotListener>> listeners = new ArrayList<WeakReference<SnapshotListener>>();
		volatile ChatSnapshot snapshot;

		synchronized void addListener(SnapshotListener listener) {
			for (Iterator<WeakReference<SnapshotListener>> it = listeners.iterator(); it.hasNext(); ) {
				SnapshotListener l = it.next().get();
				if (l == null)
					it.remove();
				else if (l == listener)
					return;
			}
			listeners.add(new WeakReference<SnapshotListener>(listener));
		}

		synchronized List<SnapshotListener> getListeners() {
			List<SnapshotListener> result = new ArrayList<SnapshotListener>();
			for (Iterator<WeakReference<SnapshotListener>> it = listeners.iterator(); it.hasNext(); ) {
				SnapshotListener l = it.next().get();
				if (l == null)
					it.remove();
				else
					result.add(l);
			}
			return result;
		}
	}

	private static State getState(ProfileContext profile) {
		String key = profile.getUserId();
		State state = states.get(key);
		if (state == null) {
			state = new State();
			State old = ((ConcurrentHashMap<String, State>) states).putIfAbsent(key, state);
			if (old != null)
				state = old;
		}
		return state;
	}

	/** The session of a ProfileInfo: the current session when it belongs to the same user. */
	private static ProfileSession resolve(ProfileInfo info) {
		ProfileSession session = SessionManager.currentProfile();
		if (session == null || info == null || session.getUserId() == null)
			return null;
		return session.getUserId().equals(info.getUserId()) ? session : null;
	}

	// region chat list snapshots

	/** Called at login: starts the profile's chat list state and builds its first snapshot. */
	public static void init(ProfileSession profile) {
		states.put(profile.getUserId(), new State());
		rebuild(profile, null, null);
	}

	/** Builds a snapshot for the listener and keeps it informed of later changes. */
	public static void attachSession(ProfileSession profile, SnapshotListener listener) {
		if (profile == null || listener == null)
			return;
		getState(profile).addListener(listener);
		rebuild(profile, null, listener);
	}

	public static void subscribe(ProfileSession profile, SnapshotListener listener) {
		attachSession(profile, listener);
	}

	public static void subscribe(ProfileInfo profile, SnapshotListener listener) {
		attachSession(resolve(profile), listener);
	}

	/**
	 * One snapshot of the chats but those with the given users (the chat a message is forwarded
	 * from); an empty set gives every chat (sharing into a chat, picking a transfer receiver) and,
	 * as attachSession, keeps the listener informed: a conversation that comes in while it is open
	 * is listed.
	 */
	public static void subscribe(ProfileSession profile, Set<String> userIds, SnapshotListener listener) {
		if (profile == null || listener == null)
			return;
		if (userIds == null || userIds.isEmpty())
			getState(profile).addListener(listener);
		rebuild(profile, userIds, listener);
	}

	public static void loadConversations(ProfileSession profile, Set<String> userIds, SnapshotListener listener) {
		subscribe(profile, userIds, listener);
	}

	/** One snapshot for the listener, without keeping it informed. */
	public static void requestSnapshot(ProfileSession profile, SnapshotListener listener) {
		if (profile == null || listener == null)
			return;
		rebuild(profile, null, listener);
	}

	/** The unread count of the last snapshot (0 before the first one). */
	public static int getUnreadCount(ProfileContext profile) {
		if (profile == null)
			return 0;
		ChatSnapshot snapshot = getState(profile).snapshot;
		return snapshot == null ? 0 : snapshot.getCount();
	}

	/** Whether the profile has a chat with the user. Reads the database: not on the main thread. */
	public static boolean containsEntry(ProfileSession profile, String userId) {
		if (profile == null || userId == null)
			return false;
		List<ChatRoom> rooms = profile.getDataAccess().chatDao().findByText(userId);
		return rooms != null && !rooms.isEmpty();
	}

	/** Passes the chat row of the user to the listener, on the main thread (null when none). */
	public static void addListener(final ProfileSession profile, final String userId, final MessageListener listener) {
		if (profile == null || listener == null)
			return;
		BackgroundExecutors.pool.execute(new Runnable() {
			@Override
			public void run() {
				ChatMessageItem2 found = null;
				try {
					ChatSnapshot snapshot = buildSnapshot(profile, null);
					found = findRow(snapshot, userId);
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}
				final ChatMessageItem2 result = found;
				profile.getHandler().post(new Runnable() {
					@Override
					public void run() {
						listener.onMessage(result);
					}
				});
			}
		});
	}

	private static ChatMessageItem2 findRow(ChatSnapshot snapshot, String userId) {
		if (userId == null)
			return null;
		List<ChatMessageItem2> rows = new ArrayList<ChatMessageItem2>();
		for (ChatListItem item : snapshot.getItems())
			if (item instanceof ChatMessageItem2)
				rows.add((ChatMessageItem2) item);
		ChatSection[] sections = {snapshot.getDraftItem(), snapshot.getSentItem(), (ChatSection) snapshot.getLeadingItem(),
				(ChatSection) snapshot.getTrailingItem()};
		for (ChatSection section : sections)
			if (section != null)
				for (int i = 0; i < section.getItemCount(); i++)
					rows.add(section.getItemAt(i));
		for (ChatMessageItem2 row : rows) {
			ProfileDetails user = row.getProfile();
			if (user != null && userId.equals(user.getUserId()))
				return row;
		}
		return null;
	}

	// endregion

	// region hidden, archived and open chats

	/** Hides the chat with the user (it moves to the ignored chats). */
	public static void resetEntry(ProfileSession profile, String userKey) {
		if (profile == null || userKey == null)
			return;
		changeMarks(profile, KEY_HIDDEN, Collections.singleton(userKey), true);
	}

	/** Archives the chat with the user. */
	public static void clearEntry(ProfileSession profile, String userKey) {
		if (profile == null || userKey == null)
			return;
		changeMarks(profile, KEY_ARCHIVED, Collections.singleton(userKey), true);
	}

	/** Brings the chat with the user back to the chat list (unhide, unarchive). */
	public static void removeEntry(ProfileSession profile, String userKey) {
		if (profile == null || userKey == null)
			return;
		Set<String> ids = Collections.singleton(userKey);
		changeMarks(profile, KEY_HIDDEN, ids, false);
		changeMarks(profile, KEY_ARCHIVED, ids, false);
	}

	/** Hides every chat of the rows (ignore all). */
	public static void addItems(ProfileSession profile, List<?> items) {
		if (profile == null || items == null)
			return;
		changeMarks(profile, KEY_HIDDEN, userIdsOf(items), true);
	}

	/** Archives every chat of the rows (archive all). */
	public static void removeItems(ProfileSession profile, List<?> items) {
		if (profile == null || items == null)
			return;
		changeMarks(profile, KEY_ARCHIVED, userIdsOf(items), true);
	}

	/** The chat is open on screen: its new messages come in as read (ChatNotifier). */
	public static void addEntry(ProfileSession profile, ChatRoom room) {
		if (profile == null || room == null)
			return;
		ChatNotificationFilter.add(profile, room.getChatId());
	}

	/** The chat is no longer on screen. */
	public static void removeEntry(ProfileSession profile, ChatRoom room) {
		if (profile == null || room == null)
			return;
		ChatNotificationFilter.remove(profile, room.getChatId());
	}

	private static Set<String> userIdsOf(List<?> items) {
		Set<String> ids = new HashSet<String>();
		for (Object item : items) {
			if (item instanceof ChatMessageItem2) {
				ProfileDetails user = ((ChatMessageItem2) item).getProfile();
				if (user != null && user.getUserId() != null)
					ids.add(user.getUserId());
			}
		}
		return ids;
	}

	private static synchronized void changeMarks(ProfileSession profile, String key, Collection<String> ids, boolean add) {
		Set<String> marks = readMarks(profile, key);
		boolean changed = add ? marks.addAll(ids) : marks.removeAll(ids);
		if (changed) {
			StringBuilder sb = new StringBuilder();
			for (String id : marks) {
				if (sb.length() > 0)
					sb.append(',');
				sb.append(id);
			}
			profile.put(key, sb.toString());
		}
		// Listeners get the new snapshot even when nothing changed, so a screen waiting on it
		// leaves its progress state.
		rebuild(profile, null, null);
	}

	private static Set<String> readMarks(ProfileSession profile, String key) {
		Set<String> marks = new LinkedHashSet<String>();
		String value = profile.get(key);
		if (value != null && !value.isEmpty())
			Collections.addAll(marks, value.split(","));
		return marks;
	}

	// endregion

	// region building snapshots

	/**
	 * Builds the snapshot off the main thread. Without a filter it becomes the profile's current
	 * snapshot and goes to every attached listener; the given listener gets it in any case.
	 */
	private static void rebuild(final ProfileSession profile, final Set<String> userIds, final SnapshotListener listener) {
		rebuild(profile, userIds, listener, false);
	}

	/**
	 * The chat list changed (messages or rooms stored): a new snapshot for the attached listeners, then the
	 * "Conversations" and "ConversationBadges" (TotalCount: the unread count) broadcasts for the screens.
	 */
	public static void refresh(ProfileSession profile) {
		if (profile != null)
			rebuild(profile, null, null, true);
	}

	private static void rebuild(final ProfileSession profile, final Set<String> userIds, final SnapshotListener listener,
			final boolean announce) {
		BackgroundExecutors.pool.execute(new Runnable() {
			@Override
			public void run() {
				final ChatSnapshot snapshot;
				try {
					snapshot = buildSnapshot(profile, userIds);
				} catch (Exception e) {
					AppLogger.logThrowable(e);
					return;
				}
				final Set<SnapshotListener> targets = new LinkedHashSet<SnapshotListener>();
				if (userIds == null || userIds.isEmpty()) {
					State state = getState(profile);
					synchronized (state) {
						ChatSnapshot current = state.snapshot;
						if (snapshot.isNewerThan(current))
							state.snapshot = snapshot;
					}
					targets.addAll(state.getListeners());
				}
				if (listener != null)
					targets.add(listener);
				if (targets.isEmpty() && !announce)
					return;
				profile.getHandler().post(new Runnable() {
					@Override
					public void run() {
						for (SnapshotListener target : targets)
							target.onSnapshot(snapshot);
						if (announce) {
							LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(ProgramAccess.getAppContext());
							broadcasts.sendBroadcast(new Intent("Conversations"));
							broadcasts.sendBroadcast(new Intent("ConversationBadges").putExtra("TotalCount", snapshot.getCount()));
						}
					}
				});
			}
		});
	}

	/**
	 * One row per one-to-one chat of the profile, sorted newest first. Hidden chats go to the sent
	 * (ignored) section, archived ones to the draft section, locked rooms to the trailing (trash)
	 * section, chats never opened that wait for an answer to the leading (new chats) section, and
	 * lesson chats also to the pending section. The rest make up the items.
	 */
	static ChatSnapshot buildSnapshot(ProfileSession profile, Set<String> userIds) {
		Set<String> hidden = readMarks(profile, KEY_HIDDEN);
		Set<String> archived = readMarks(profile, KEY_ARCHIVED);
		String ownId = profile.getUserId();

		List<ChatMessageItem> rows = new ArrayList<ChatMessageItem>();
		List<ChatRoom> rooms = profile.getDataAccess().chatDao().getAll();
		if (rooms != null) {
			for (ChatRoom room : rooms) {
				ProfileDetails user = findPartner(profile, room, ownId);
				if (user == null)
					continue;
				if (userIds != null && userIds.contains(user.getUserId()))
					continue;
				// The row's key is its last message's time: a row whose room got a message is bound anew. A locked
				// room's row is a chat row of the trash group (its factory draws no row flagged 16): the lock is left out.
				Date sent = parseTimestamp(room);
				rows.add(new ChatMessageItem(new ChatSource(profile, room), user, new ArrayList<ChatRoomInfo>(), room,
						room.getFlags() & ~16, sent, sent.getTime()));
			}
		}
		Collections.sort(rows, new Comparator<ChatMessageItem>() {
			@Override
			public int compare(ChatMessageItem a, ChatMessageItem b) {
				return b.getSentDate().compareTo(a.getSentDate());
			}
		});

		List<ChatListItem> items = new ArrayList<ChatListItem>();
		List<ChatMessageItem2> newChats = new ArrayList<ChatMessageItem2>();
		List<ChatMessageItem2> trash = new ArrayList<ChatMessageItem2>();
		List<ChatMessageItem2> lessons = new ArrayList<ChatMessageItem2>();
		List<ChatMessageItem2> archivedRows = new ArrayList<ChatMessageItem2>();
		List<ChatMessageItem2> hiddenRows = new ArrayList<ChatMessageItem2>();
		for (ChatMessageItem row : rows) {
			ChatRoom room = (ChatRoom) row.getMessage();
			String userId = row.getProfile().getUserId();
			if (MessageTypes.normalizeCode(room.getType()) == 4)
				lessons.add(row.createBinding());
			if (hidden.contains(userId))
				hiddenRows.add(row);
			else if (archived.contains(userId))
				archivedRows.add(row);
			else if (room.isLocked())
				trash.add(row);
			else if ((room.getFlags() & FLAG_OPENED) == 0 && room.getMaxSentId() == 0 && room.getUnreadCount() > 0)
				newChats.add(row);
			else
				items.add(row);
		}

		ChatSection leading = new NewChatsGroupSection(1, ProgramAccess.getString(R.string.new_chats), newChats);
		ChatSection trailing = new ChatSection(2, ProgramAccess.getString(R.string.trash_chats), trash);
		// The new chats row leads the list and the trash row ends it, each while it holds a chat.
		if (!newChats.isEmpty())
			items.add(0, leading);
		if (!trash.isEmpty())
			items.add(trailing);
		ChatSnapshot snapshot = new ChatSnapshot();
		snapshot.setItems(items);
		snapshot.setLeadingItem(leading);
		snapshot.setTrailingItem(trailing);
		snapshot.setPendingItem(new NewChatsGroupSection(3, null, lessons));
		snapshot.setDraftItem(new ChatSection(4, null, archivedRows));
		snapshot.setSentItem(new ChatSection(5, null, hiddenRows));
		snapshot.recount();
		return snapshot;
	}

	/** The other member of the room, from the profile cache; null when it is not cached. */
	private static ProfileDetails findPartner(ProfileSession profile, ChatRoom room, String ownId) {
		for (String memberId : room.getMemberIds()) {
			if (memberId == null || memberId.equals(ownId))
				continue;
			ProfileDetails user = profile.getDataAccess().profileCache().getProfile(memberId);
			if (user != null)
				return user;
		}
		return null;
	}

	/** The time of the room's last message, in the chat stamp form its status text holds (ChatBucket, "lvd"). */
	public static Date parseTimestamp(ChatRoomInfo room) {
		try {
			if (!StringUtils.isEmpty(room.getStatusText()))
				return com.zenvitor.chat.util.DateUtils2.parseStamp(room.getStatusText());
		} catch (ParseException e) {
			AppLogger.logThrowable(e);
		}
		return new Date(0);
	}

	// endregion

	// region moments

	private static MomentTasks getMomentTasks(ProfileSession profile) {
		return profile.getMomentChatConnection().getSchedule();
	}

	private static MomentManager getMomentManager(ProfileSession profile) {
		return profile.getMomentChatConnection().getMomentManager();
	}

	/**
	 * One page of the questions or exercises feed, of 10 posts; the cursor goes with the request. Without a cursor (the
	 * first page, a refresh) the latest posts are asked of the server, not the feed's cached ones.
	 */
	public static void requestFeed(ProfileSession profile, UserRole role, ContentType type, String cursor, ResultCallback2<Moment> callback) {
		if (cursor == null)
			getMomentTasks(profile).fetchFeedAll(role, type.getType(), callback);
		else
			getMomentTasks(profile).fetchFeedPage(role, type.getType(), 10, cursor, callback);
	}

	/** The questions or exercises of one user (profile feed). */
	public static void requestFeedFrom(ProfileSession profile, String userId, UserRole role, ContentType type, String filter, ResultCallback2<Moment> callback) {
		getMomentManager(profile).loadProfile(userId, type.getValue(), filter, callback);
	}

	/** Followers (requestItems) or followed users (requestItemsAsync) of a user, paged by ids. */
	public static void requestItems(ProfileSession profile, String userId, String firstId, String lastId, ResultCallback2<Timestamped> callback) {
		getMomentManager(profile).loadComments(userId, callback, PAGE_SIZE, firstId, lastId);
	}

	public static void requestItemsAsync(ProfileSession profile, String userId, String firstId, String lastId, ResultCallback2<Timestamped> callback) {
		getMomentManager(profile).loadReplies(userId, callback, PAGE_SIZE, firstId, lastId);
	}

	/** The notice history of the role, after the given entry. */
	public static void requestList(ProfileSession profile, UserRole role, String historyId, ResultCallback2<MomentEntry> callback) {
		getMomentTasks(profile).searchUsers(0, role.getValue(), historyId, false, callback);
	}

	/** One post by id. */
	public static void requestPage(ProfileSession profile, String postId, ResultCallback2<Moment> callback) {
		getMomentTasks(profile).fetchById(postId, callback);
	}

	/** Sends a comment (audio and/or text) to the post. */
	public static void requestQuery(ProfileSession profile, Audio audio, Identity text, int role, String postId, ResultCallback2<MomentSection> callback) {
		getMomentTasks(profile).sendFeedback(audio, text, role, postId, callback);
	}

	/** Comments of the post newer than the given one. */
	public static void requestMessages(ProfileSession profile, MomentItem2 post, String recentFilter, ResultCallback2<MomentSection> callback) {
		getMomentTasks(profile).fetchUserHistory(post.getMomentId(), recentFilter, callback);
	}

	/** One page of comments of the post older than the given id (null: the latest page). */
	public static void scheduleMessages(ProfileSession profile, MomentItem2 post, String olderThan, ResultCallback2<MomentSection> callback) {
		long offset = 0;
		if (olderThan != null) {
			try {
				offset = Long.parseLong(olderThan);
			} catch (NumberFormatException e) {
				AppLogger.logThrowable(e);
			}
		}
		getMomentTasks(profile).fetchHistory(post.getMomentId(), PAGE_SIZE, offset, "", callback);
	}

	/** Dashboard sections (questions, exercises, buddies) of the role. */
	public static void subscribeUpdates(ProfileInfo profile, UserRole role, ResultCallback2<MomentCollection> callback) {
		ProfileSession session = resolve(profile);
		if (session != null)
			getMomentTasks(session).fetchFriends(role, callback, false);
	}

	/** Language pals found through phrases (dashboard section 16). */
	public static void loadPhrasePals(ProfileSession profile, UserRole role, ResultCallback2<MomentCollection> callback) {
		getMomentTasks(profile).fetchPopular(role, callback, false);
	}

	/** Language pals found through words (dashboard section 32). */
	public static void loadWordPals(ProfileSession profile, UserRole role, ResultCallback2<MomentCollection> callback) {
		getMomentTasks(profile).fetchComments(role, callback, false);
	}

	// endregion

	// region relations and files

	/** The follow relation of the profile with the user, passed on the main thread. */
	public static void loadMessage(final ProfileSession profile, final String userKey, final LoadCallback callback) {
		if (profile == null || callback == null)
			return;
		BackgroundExecutors.pool.execute(new Runnable() {
			@Override
			public void run() {
				ChatRecord record = null;
				try {
					record = profile.getRelationSync().findTypeOneRelation(userKey);
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}
				final LocationHolder result = new LocationHolder(record);
				profile.getHandler().post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(result);
					}
				});
			}
		});
	}

	/** Downloads a chat file (video) into the profile's media storage unless it is there. */
	public static void sendRequest(ProfileSession profile, ResultHandler handler, String url) {
		try {
			ResourceLoader.loadResourceIfMissing(new ProfileRemoteFile(profile, url), handler);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	// endregion
}
