package com.zenvitor.chat.dispatch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.api_client.TextCodec;
import com.zenvitor.chat.callbacks.ChatEventListener;
import com.zenvitor.chat.callbacks.ChatHost;
import com.zenvitor.chat.callbacks.MemberRecord;
import com.zenvitor.chat.callbacks.storage.MessageDao;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.ChatRoomInfo;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.util.StatusLookup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The services one chat engine shares with its tasks: the host session, the broadcaster, the
 * queue of entries to upload, the pending client events, and the room changes (removed chats,
 * flags, read marks) that tasks apply and broadcast.
 */
public class ChatManager {
	/** Ranks of entries already noticed locally (read receipts): skipped when received. */
	public final Flags readMarks = new Flags(Flags.FLAG_512);
	/** Ranks of entries kept as records (ChatMessage2) rather than as messages. */
	public final Flags unreadMarks = new Flags(Flags.FLAG_256);

	private final ChatHost session;
	private final ChatBroadcaster notifierHub;
	private final MessageQueue eventDispatcher;
	private final PendingQueue pendingQueue;

	public ChatManager(Context context, ChatHost session) {
		this.session = session;
		this.notifierHub = new ChatBroadcaster(context, new Handler(Looper.getMainLooper()), session);
		this.eventDispatcher = new MessageQueue(this);
		this.pendingQueue = new PendingQueue();
		ChatEventListener listener = session.getEventListener();
		if (listener != null)
			listener.setProfile(notifierHub);
		// The text codes and media urls of new messages (MessageFactory2) come from the host.
		StatusLookup.setProvider(session.getCodes());
		// The chat library's errors go to the host's handler (ApiLogger calls it without a check).
		ApiLogger.setLogger(session.getStats());
		TextCodec.setCodec(session);
	}

	public ChatHost getSession() {
		return session;
	}

	public ChatBroadcaster getNotifierHub() {
		return notifierHub;
	}

	public MessageQueue getEventDispatcher() {
		return eventDispatcher;
	}

	public PendingQueue getPendingQueue() {
		return pendingQueue;
	}

	/** Where entries meant for the open chat screen go. */
	public ChatEventListener getChatClient() {
		return session.getEventListener();
	}

	private MessageDao getRooms() {
		return session.getDbCallbacks().getMessageDao();
	}

	private String getOwner() {
		MemberRecord settings = session.getSettings();
		return settings != null ? settings.getName() : "";
	}

	/**
	 * Deletes the chats the server removed, with their member rows, takes them off the chat list
	 * and returns one update per deleted chat. Unknown keys are skipped.
	 */
	public Iterable<ChatUpdate> loadMessages(List<String> removedChatKeys) {
		if (removedChatKeys == null || removedChatKeys.isEmpty())
			return Collections.emptyList();
		List<ChatUpdate> updates = new ArrayList<>();
		List<Integer> ids = new ArrayList<>();
		String owner = getOwner();
		for (String key : removedChatKeys) {
			ChatRoom room = getRooms().getMessageByKey(key, false);
			if (room == null)
				continue;
			ids.add(room.getId());
			ChatUpdate update = new ChatUpdate(owner, room);
			update.markChatChanged(room.getId());
			updates.add(update);
			session.getMessageSink().remove(key);
		}
		if (!ids.isEmpty()) {
			try {
				getRooms().markDeleted(ids);
				getRooms().deleteIds(ids);
			} catch (DBaseException e) {
				ApiLogger.logError(e);
			}
		}
		return updates;
	}

	/**
	 * Chats the server reset: their local copies are dropped like removed chats, so the next sync
	 * loads them again.
	 */
	public void resetChats(List<String> chatKeys) {
		loadMessages(chatKeys);
	}

	/** Sets (enable) or clears the flag bits on the room and stores it. */
	public void setMessageFlag(ChatRoom room, int flags, boolean enable) {
		if (enable)
			room.addFlag(flags);
		else
			room.removeFlag(flags);
		try {
			getRooms().updateMessage(room);
		} catch (DBaseException e) {
			ApiLogger.logError(e);
		}
	}

	/** Clears every flag of the rooms. */
	public void clearFlagsAll(List<MessageGroup> groups) {
		applyToRooms(groups, new RoomChange() {
			@Override
			public void apply(ChatRoom room, boolean flagged) {
				room.setFlags(0);
			}
		});
	}

	/** Marks every message of the rooms as read. */
	public void markReadAll(List<MessageGroup> groups) {
		applyToRooms(groups, new RoomChange() {
			@Override
			public void apply(ChatRoom room, boolean flagged) {
				room.updateReadCount(room.getTotalCount());
			}
		});
	}

	/** Marks the rooms as having unread messages. */
	public void markUnreadAll(List<MessageGroup> groups) {
		applyToRooms(groups, new RoomChange() {
			@Override
			public void apply(ChatRoom room, boolean flagged) {
				room.updateUnreadCount(1);
			}
		});
	}

	private interface RoomChange {
		void apply(ChatRoom room, boolean flagged);
	}

	/**
	 * Applies the change to every stored room of the groups, stores the rooms and broadcasts one
	 * update per room. A storage failure is logged and the broadcast still goes out.
	 */
	private void applyToRooms(Collection<MessageGroup> groups, RoomChange change) {
		Map<String, ChatUpdate> updates = new HashMap<>();
		List<ChatRoom> changed = new ArrayList<>();
		String owner = getOwner();
		for (MessageGroup group : groups) {
			for (ChatRoomInfo info : group) {
				if (!(info instanceof ChatRoom))
					continue;
				ChatRoom room = (ChatRoom) info;
				change.apply(room, group.isFlagged());
				changed.add(room);
				ChatUpdate update = new ChatUpdate(owner, room);
				update.markChatChanged(room.getId());
				updates.put(room.getName(), update);
			}
		}
		if (changed.isEmpty())
			return;
		try {
			for (ChatRoom room : changed)
				getRooms().updateMessage(room);
		} catch (DBaseException e) {
			ApiLogger.logError(e);
		}
		notifierHub.sendItemUpdates(updates);
	}
}
