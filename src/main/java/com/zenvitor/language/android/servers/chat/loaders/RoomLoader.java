package com.zenvitor.language.android.servers.chat.loaders;

import android.os.AsyncTask;
import android.os.Bundle;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.loaders.ChatSessionLoader;
import com.zenvitor.language.android.loaders.messages.MessageBatch;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ChatEventAdapter;
import com.zenvitor.language.android.servers.chat.ChatViewHost;
import com.zenvitor.language.android.servers.chat.LessonChatHost;

/**
 * Opens a chat screen's host, and its first page of messages, off the main thread and reports to a
 * ChatEventAdapter.
 *
 * One class for the loaders the callers name by host type: RoomLoader (lesson chats, type 7),
 * ChatItemLoader (chat view, type 4) and UserDataLoader (group chat, type 1) in ChatUsersTask and
 * FragmentChatLesson; FragmentChatGame's loading.ChatLoader (load/request with a ChatCallback) is the
 * same thing again. Written from those callers; the originals are not in the sources.
 *
 * - loadByType / loadMessages: finds or creates the chat for the "User" (and optional "ChatId")
 *   arguments through ChatSessionLoader, then calls onFlagChanged(host is missing or empty) and,
 *   when a host exists, onItemReceived(host).
 * - loadItem: builds the message batch of an open host (lesson hosts through their
 *   LessonController, chat view hosts through their ChatHost) and calls onMessagesLoaded(batch).
 *
 * The results go to the listener of the loader passed as target (the callers pass the loader
 * itself). The host type H is not checked: ChatSessionLoader picks the host class from chatType.
 */
public class RoomLoader<H extends ChatBaseHost> {

	private final ProfileSession profile;
	private final ChatEventAdapter<H> listener;

	public RoomLoader(ProfileSession profile, ChatEventAdapter<H> listener) {
		this.profile = profile;
		this.listener = listener;
	}

	public ChatEventAdapter<H> getListener() {
		return listener;
	}

	public void loadByType(final Bundle args, final int chatType, final RoomLoader<H> target) {
		final RoomLoader<H> destination = target != null ? target : this;
		new AsyncTask<Void, Void, ChatBaseHost>() {
			@Override
			protected ChatBaseHost doInBackground(Void... params) {
				try {
					return new ChatSessionLoader(profile, chatType).load(args);
				} catch (Exception e) {
					AppLogger.logThrowable(e);
					return null;
				}
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void onPostExecute(ChatBaseHost host) {
				ChatEventAdapter<H> callback = destination.getListener();
				if (callback == null)
					return;
				callback.onFlagChanged(host == null || host.isEmpty());
				if (host != null)
					callback.onItemReceived((H) host);
			}
		}.executeOnExecutor(BackgroundExecutors.pool);
	}

	public void loadMessages(Bundle args, int chatType, RoomLoader<H> target) {
		loadByType(args, chatType, target);
	}

	public void loadItem(final Bundle args, final H host, final RoomLoader<H> target, int chatType) {
		final RoomLoader<H> destination = target != null ? target : this;
		new AsyncTask<Void, Void, MessageBatch>() {
			@Override
			protected MessageBatch doInBackground(Void... params) {
				try {
					return createBatch(host, args);
				} catch (Exception e) {
					AppLogger.logThrowable(e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(MessageBatch batch) {
				ChatEventAdapter<H> callback = destination.getListener();
				if (callback != null)
					callback.onMessagesLoaded(batch);
			}
		}.executeOnExecutor(BackgroundExecutors.pool);
	}

	/**
	 * Null for hosts that have no loader of their own (group chat hosts).
	 */
	protected MessageBatch createBatch(H host, Bundle args) {
		if (host instanceof LessonChatHost) {
			LessonChatHost lessonHost = (LessonChatHost) host;
			return lessonHost.getLessonController() == null ? null
					: lessonHost.getLessonController().createMessageLoader(lessonHost, args);
		}
		if (host instanceof ChatViewHost) {
			ChatViewHost viewHost = (ChatViewHost) host;
			return viewHost.isGroup() == null ? null : viewHost.isGroup().createLoader(viewHost, args);
		}
		return null;
	}
}
