package com.zenvitor.language.android.servers.chat.conversations;

import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Decides whether new messages of a chat stay out of the notification feed (ChatNotifier, minimal
 * mode). Written from its only caller; the original is not in the sources.
 *
 * The set of suppressed chats has no writer in the sources yet (no caller registers a chat, for
 * example while it is open on screen), so every chat is reported as not suppressed.
 */
public final class ChatNotificationFilter {

	private static final Set<String> suppressed = Collections.synchronizedSet(new HashSet<String>());

	private ChatNotificationFilter() {
	}

	public static boolean isSuppressed(ProfileSession profile, String chatId) {
		return chatId != null && suppressed.contains(chatId);
	}
}
