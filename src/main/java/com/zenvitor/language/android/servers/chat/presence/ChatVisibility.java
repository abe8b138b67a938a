package com.zenvitor.language.android.servers.chat.presence;

import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;

/**
 * Marks a chat as open on screen or closed again (the game chat screen), the same mark
 * ChatManager.addEntry / removeEntry set for the lesson chat: while open, its new messages come in
 * as read. Written from its caller.
 */
public final class ChatVisibility {

	private ChatVisibility() {
	}

	public static void markOpened(ProfileSession profile, ChatRoom room) {
		ChatManager.addEntry(profile, room);
	}

	public static void markClosed(ProfileSession profile, ChatRoom room) {
		ChatManager.removeEntry(profile, room);
	}
}
