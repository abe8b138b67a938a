/*
 * Shared base for the dispatch tasks: each task keeps its engine and reaches the ChatManager,
 * broadcaster, queues and host session through it. persistMessages stores server conversations
 * through a ChatListSync loader and writes each loaded chat with ChatMessageWriter. It then groups
 * the affected rooms by state on the host and has ChatManager clear flags, mark unread or mark
 * read. mergeUpdates folds per-chat updates into one map keyed by chat id, and applyUpdates
 * broadcasts that map once, so a task gathers all its changes before anything is sent.
 */
package com.zenvitor.chat.dispatch;

import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.chat.api_client.ApiTask;
import com.zenvitor.chat.callbacks.ChatHost;
import com.zenvitor.chat.callbacks.MemberRecord;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.Conversation;
import com.zenvitor.chat.loader.BaseChatLoader;
import com.zenvitor.chat.loader.ChatListSync;
import com.zenvitor.chat.messages.ChatMessageWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class ChatTask<T extends ChatModule, V, F> extends ApiTask<V, F> {
	private final T host;

	ChatTask(String key, T engine) {
		super(key);
		host = engine;
	}

	protected T getHost() {
		return host;
	}

	protected ChatManager getServices() {
		return getHost().getServices();
	}

	protected ChatBroadcaster getStore() {
		return getServices().getNotifierHub();
	}

	protected MessageQueue getQueue() {
		return getServices().getEventDispatcher();
	}

	PendingQueue getApi() {
		return getServices().getPendingQueue();
	}

	protected ChatHost getSession() {
		return getServices().getSession();
	}

	/**
	 * Returns null for an empty list or when there are no session settings. Otherwise it returns
	 * the loader even when loading or saving failed, because callers merge it as an update source
	 * and ask it about its remote cache. An error in one chat is logged, so the remaining chats
	 * are still saved.
	 */
	BaseChatLoader persistMessages(List<Conversation> dtoList) {
		BaseChatLoader loader = null;
		try {
			if (dtoList == null || dtoList.isEmpty()) {
				return null;
			}

			MemberRecord profile = getSession().getSettings();
			if (profile == null) {
				return null;
			}

			loader = new ChatListSync(getServices());
			// One sync of the session at a time (each call has its own loader, so fetchItems' lock
			// alone let the open and a poll round both store a room new to them: the chat listed twice).
			List<BaseChatLoader.LoadResult> result;
			synchronized (getServices()) {
				result = loader.loadItems(dtoList);
			}
			if (result == null || result.isEmpty())
				return loader;

			String user = profile.getName();
			ChatMessageWriter adapter = new ChatMessageWriter(getServices());

			for (BaseChatLoader.LoadResult i : result) {
				try {
					adapter.saveChat(i, loader.getLocalCache(), user);
				} catch (Exception e) {
					AppLog.logError(e);
				}
			}
			notifyUsers(result);
		} catch (Exception e) {
			AppLog.logError(e);
		}
		return loader;
	}

	private void notifyUsers(final Collection<BaseChatLoader.LoadResult> entries) {
		ChatHost session = getSession();
		session.getSettings().getName();

		// The grouping is posted to the host session and runs later there, not on the task's
		// thread. Each key's rooms are looked up at that point and sorted by the loader's mode
		// index 1, 2 or 3; any other index is dropped.
		session.post(new Runnable() {
			@Override
			public void run() {
				List<MessageGroup> cleared = new ArrayList<>();
				List<MessageGroup> marked = new ArrayList<>();
				List<MessageGroup> acknowledged = new ArrayList<>();
				for (BaseChatLoader.LoadResult item : entries) {

					BaseChatLoader.ModeFlags mf = item.getState();
					if (mf == null)
						continue;

					for (String k : item.getKeys()) {
						try {
							List<ChatRoom> rooms =
									getSession().getDbCallbacks().getMessageDao().findByText(k);
							MessageGroup ur = new MessageGroup(k, rooms);
							if (ur.isEmpty())
								continue;

							ur.setFlagged(mf.enabled);
							switch (mf.index) {
								case 1:
									cleared.add(ur);
									break;
								case 2:
									marked.add(ur);
									break;
								case 3:
									acknowledged.add(ur);
									break;
							}
						} catch (Exception e) {
							AppLog.logError(e);
						}
					}
				}

				if (cleared.size() > 0)
					getServices().clearFlagsAll(cleared);

				if (acknowledged.size() > 0)
					getServices().markUnreadAll(acknowledged);

				if (marked.size() > 0)
					getServices().markReadAll(marked);
			}
		});
	}

	/**
	 * The first update for a chat id is stored as it is, and later ones are merged into that
	 * stored object, so it is changed in place. For example, two updates for one chat with flags 5
	 * and 9 leave one entry with flags 13.
	 */
	void mergeUpdates(Map<String, ChatUpdate> accumulator, Iterable<ChatUpdate> updates) {
		if (updates == null)
			return;

		for (ChatUpdate u : updates) {
			ChatUpdate existing = accumulator.get(u.getChatId());
			if (existing == null)
				accumulator.put(u.getChatId(), u);
			else {
				existing.mergeFrom(u);
			}
		}
	}

	void applyUpdates(Map<String, ChatUpdate> map) {
		if (map.size() == 0)
			return;

		getStore().sendItemUpdates(map);
	}
}
