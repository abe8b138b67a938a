package com.zenvitor.language.android.servers.chat.conversations;

import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Decides whether new messages of a chat stay out of the notification feed (ChatNotifier, minimal
 * mode). Written from its only caller; the original is not in the sources.
 *
 * A chat is suppressed while it is open on screen (ChatManager.addEntry / removeEntry): its new
 * messages come in as already seen.
 */
public final class ChatNotificationFilter {

	private static final Set<String> suppressed = Collections.synchronizedSet(new HashSet<String>());

	private ChatNotificationFilter() {
	}

	public static boolean isSuppressed(ProfileSession profile, String chatId) {
		return chatId != null && suppressed.contains(key(profile, chatId));
	}

	static void add(ProfileSession profile, String chatId) {
		if (chatId != null)
			suppressed.add(key(profile, chatId));
	}

	static void remove(ProfileSession profile, String chatId) {
		if (chatId != null)
			suppressed.remove(key(profile, chatId));
	}

	private static String key(ProfileSession profile, String chatId) {
		return (profile == null ? "" : profile.getUserId()) + "/" + chatId;
	}
}
