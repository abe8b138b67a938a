package com.zenvitor.language.android.servers.chat.lesson;

import com.zenvitor.language.android.data_access_layer.data.repository.DataStore;

/**
 * Keeps the local lesson reminders in step with the lesson chats. ChatAlarmScheduler stores one
 * reminder row per chat, keyed by the chat name; once a chat's lesson is over its row is dropped,
 * so a later LessonReminder alarm finds nothing to show for it.
 */
public class LessonTracker {
	private final DataStore store;

	public LessonTracker(DataStore store) {
		this.store = store;
	}

	/**
	 * The delete is queued on the store's disk thread.
	 */
	public void onChatClosed(String chatName) {
		store.deleteReminder(chatName);
	}
}
