/*
 * Makes message ids and sets the fields that every factory message shares. An id joins an optional
 * prefix, a counter and a random number in 0 to 9999, plus a UUID with its dashes removed.
 * createMessage builds a ChatMessage2 from such an id with a duration flag, chat mode and kind,
 * then calls initMessage, which stamps the current date and type code 1.
 */
package com.zenvitor.chat.conversation;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.chat.util.DateUtils2;

import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class MessageFactoryBase {

	public enum MessageType {
		CHAT_AUDIO,
		USER_MEDIA
	}

	private static final Random random = new Random();
	/**
	 * The counter is seeded once at class load with a random value in 0 to 9999. AtomicInteger
	 * keeps each increment distinct across threads, and it wraps to negative past
	 * Integer.MAX_VALUE.
	 */
	private static final AtomicInteger sequence = new AtomicInteger(nextRandomNumber());

	private static int nextRandomNumber() {
		return random.nextInt(10000);
	}

	private static int nextSequenceNumber() {
		return sequence.incrementAndGet();
	}

	/**
	 * For prefix "abc", counter 42 and random 7, the id is "2-abc-427-" followed by 32 hex digits.
	 * Counter and random number are joined with no separator, so 42 and 7 look the same as 4 and
	 * 27, and uniqueness rests on the UUID. An empty prefix drops that segment.
	 */
	public static String createId(String prefix) {

		if (StringUtils.isEmpty(prefix))
			return String.format("2-%s%s-%s", nextSequenceNumber(), nextRandomNumber(), UUID.randomUUID().toString().replace("-",""));
		else
			return String.format("2-%s-%s%s-%s", prefix, nextSequenceNumber(), nextRandomNumber(), UUID.randomUUID().toString().replace("-",""));
	}

	protected static void initMessage(ChatEntry entry) {

		entry.setDate(DateUtils2.now());
		// The state bits stay 0 until the server acknowledges the entry (bit 1, setLastMessage); the
		// type code (the room) starts at 1, as createReplyMessage sets it from the original.
		entry.setTypeCode(1);
	}

	static ChatMessage2 createMessage(int notFlag, int type, String idref) {
		ChatMessage2 message = new ChatMessage2(createId(idref));
		message.setDuration(Flags.FLAG_256);
		message.setChatMode(notFlag);
		message.setKind(type);
		initMessage(message);
		return message;
	}

}
