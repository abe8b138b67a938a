package com.zenvitor.language.android.servers.chat.conversations;

import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.language.android.entities.profile.ProfileSession;

/**
 * Builds the plain text shown for a message in notifications and in the chat list preview, when no
 * translated or localized text is available.
 *
 * Written from its callers (ChatNotifier, TextChatItem, ChatPreviewLoader). The original formatter
 * is not in the sources; these bodies keep the message's own text and only fall back to an empty
 * string, they do not add per-type labels.
 */
public final class MessageTextFormatter {

	private MessageTextFormatter() {
	}

	/** Text of a service entry that carries only a type (ChatNotifier, type2 of the notification). */
	public static String forType(int type) {
		return "";
	}

	/** Text of a chat entry; subType is the entry's flag set. */
	public static String forChat(int subType, String text) {
		return nonNull(text);
	}

	/** Text of a lesson entry (entry type 10). */
	public static String forLesson(int subType, int type, String text) {
		return nonNull(text);
	}

	/**
	 * Text of a game entry (entry type 7). round and count come from the entry meta and may be
	 * null; when both are known the text ends with " (round/count)".
	 */
	public static String forGame(int subType, int type, Integer round, Integer count, String text) {
		String result = nonNull(text);
		if (round != null && count != null && count > 0)
			result = result + " (" + round + "/" + count + ")";
		return result;
	}

	/** Original text of a message for a room of the given type (ChatNotifier.buildMessageText). */
	public static String format(ProfileSession profile, ChatEntry message, int roomType) {
		return message == null ? "" : nonNull(message.getText());
	}

	/** Text of a decorator message (reply/reaction attached to another message). */
	public static String formatDecorator(ChatEntry message) {
		return message == null ? "" : nonNull(message.getText());
	}

	/** Text of a game step message, for the given UI language. */
	public static String formatGameStep(ChatEntry message, String language) {
		return message == null ? "" : nonNull(message.getText());
	}

	/** Preview text of the last message of a conversation, as seen by the given profile. */
	public static String getTextForProfile(ProfileSession profile, com.zenvitor.chat.message.ChatMessage message) {
		return message == null ? "" : nonNull(message.getText());
	}

	private static String nonNull(String text) {
		return text == null ? "" : text;
	}
}
