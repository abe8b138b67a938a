/*
 * Base type for notification items, each of which carries a key and an integer bit mask. Static
 * factories create three kinds of item: chat tags with fixed masks, decorators that hold a chat
 * message, and filters with mask 32. hasFlag tests the mask. onApply does nothing here and lets a
 * subclass act on a profile session; getTag is defined by each subclass.
 */
package com.zenvitor.language.android.servers.web.notify;

import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public abstract class ChatItem {
	private final int mask;
	private String key;

	ChatItem(int flags, String key) {
		this.key = key;
		this.mask = flags;
	}

	public String getKey() {
		return key;
	}

	public boolean hasFlag(int flag) {
		// True when any bit overlaps: createMention's mask 13 (binary 1101) gives true for 4 and
		// false for 2.
		return (flag & mask) != 0;
	}

	public static ChatItem createDecorator(String id, int opcode, ChatMessage2 chatMessage) {
		// The opcode becomes the decorator's position, which appears in its tag.
		return new DecoratorItem(id, opcode, chatMessage);
	}

	public static ChatItem createChat(String id) {
		return new ChatTagItem(5, id);
	}

	public static ChatItem createBroadcast(String id) {
		return new ChatTagItem(8, id);
	}

	public static ChatItem createMention(String id) {
		return new ChatTagItem(13, id);
	}

	public static ChatItem createEqualityFilter(String name, String value) {
		return new FilterItem(32, 1003, name, value);
	}

	public static ChatItem createRangeFilter(String name, String value) {
		return new FilterItem(32, 1002, name, value);
	}

	public static ChatItem createSelectedFilter(int selector, String chatId) {
		// The filter gets no name, so its getTag returns null; the selector is kept as the int
		// value and the chat id as the string value.
		return new FilterItem(32, selector, null, chatId).markFlagged();
	}

	public void onApply(ProfileSession session) {
	}

	public abstract String getTag();
}
