/*
 * Shared base for ChatMessageMerger and ChatMessageWriter: converts server Message2 objects into
 * ChatMessage rows and ChatMessage2 records, and resolves the records that change stored messages.
 * Callers build both kinds with the factory methods, store the messages first, and then hand the
 * records and the batch's messages to processRecords. That method finds each targeted message in
 * the batch or in storage and marks it. The two Flags sets taken from the manager decide, by
 * message type, which branch a message takes.
 */
package com.zenvitor.chat.messages;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.callbacks.storage.DaoProvider;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.conversation.Message2;
import com.zenvitor.chat.conversation.MessageFactory2;
import com.zenvitor.chat.dispatch.ChatManager;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.chat.message.ChatMessage2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

abstract class ChatMessageBase {

	private final ChatManager manager;

	ChatMessageBase(ChatManager messageSync) {
		this.manager = messageSync;
	}

	protected ChatManager getProvider() {
		return manager;
	}
	protected DaoProvider getPrimary() {
		return getProvider().getSession().getDbCallbacks();
	}

	/**
	 * A message without a guid gets a generated id built from its chat id; otherwise the server
	 * guid is kept.
	 */
	protected static String resolveName(Message2 message) {
		return StringUtils.isEmpty(message.getGuid())
				? MessageFactory2.createId(message.getChatId())
				: message.getGuid();
	}

	/**
	 * status is stored as unread, and both callers pass the sender's contact id; flags become 3
	 * for a message from another user and 1 for an own one, comparing the login
	 * case-insensitively.
	 */
	static ChatMessage newMessage(ChatRoom room, int status, Message2 message, String loginId)
	{
		ChatMessage entry = new ChatMessage(resolveName(message));
		entry.setTypeCode(room.getId());
		entry.setUnread(status);
		entry.setCount(message.getMessageId());
		entry.setPriority(message.getMessageNumber());
		entry.setText(message.getMessage());
		entry.setJson(message.getData());
		entry.setDateFromString(message.getTime());
		entry.setDuration(message.getType());
		entry.setSentState(message.getType2());
		entry.setReadState(message.getType3());
		entry.setServerId(message.getRole());
		entry.setSubject(room.getName());
		entry.setOwner(message.getUserId());
		entry.setHash(MessageFactory2.nextRandomNumber());
		boolean hidden = !message.getUserId().equalsIgnoreCase(loginId);
		entry.setFlags(hidden ? 3 : 1);
		return entry;
	}

	/**
	 * Same as newMessage but for a record; kind takes type3, the message id that processRecords
	 * later uses to find the message this record targets.
	 */
	static ChatMessage2 newMessageRecord(ChatRoom room, int status, Message2 message, String loginId)
	{
		ChatMessage2 entry = new ChatMessage2(resolveName(message));
		entry.setTypeCode(room.getId());
		entry.setUnread(status);
		entry.setState2(message.getMessageId());
		entry.setKind(message.getType3());
		entry.setPriority(message.getMessageNumber());
		entry.setLabel(message.getMessage());
		entry.setPayloadJson(message.getData());
		entry.setTimestampText(message.getTime());
		entry.setDuration(message.getType());
		entry.setChatMode(message.getType2());
		entry.setOwner(message.getUserId());
		entry.setSubject(room.getName());
		entry.setTranslation(MessageFactory2.nextRandomNumber());
		boolean hidden = !message.getUserId().equalsIgnoreCase(loginId);
		entry.setFlags(hidden ? 3 : 1);
		return entry;
	}

	List<ChatEntry> processRecords(List<ChatMessage2> records, Map<Integer, ChatMessage> messages) throws DBaseException {

		// Sorts the caller's list in place with the date comparator, so records are applied in
		// that order.
		Collections.sort(records, ChatEntry.dateComparator);

		List<ChatEntry> updates = new ArrayList<>();

		for (ChatMessage2 record : records) {
			// Only chat modes 8 and 4 change a stored message; every record, including the others,
			// is still inserted below.
			if (record.getChatMode() != 8 && record.getChatMode() != 4)
				continue;

			ChatMessage message = resolveMessage(record, messages);
			if (message != null)
				updates.add(message);
		}

		getPrimary().getContactDao().insertAll(records);
		return updates;
	}

	private ChatMessage resolveMessage(ChatMessage2 record, Map<Integer, ChatMessage> messages) {
		// The batch map is checked first so records can target messages created in the same call;
		// a message with an id of 0 or less counts as not found.
		ChatMessage message = messages.get(record.getKind());
		if (message == null)
			message = getPrimary().getItemDao().getItem(record.getTypeCode(), record.getKind());

		if (message == null || message.getId() <= 0)
			return null;

		if (record.getChatMode() == 8)
			message = resetDeliveryState(message);
		else if (record.getChatMode() == 4)
			message = markPendingRecord(record, message);
		return message;
	}

	/**
	 * Returns the message only when the sort index is 0 and the attachment status is 1, and either the
	 * unread values match or the record url equals the current login. Otherwise null, so no update
	 * is written.
	 */
	private ChatMessage markPendingRecord(ChatMessage2 record, ChatMessage message) {
		final boolean pending = message.getSortIndex() == 0 && record.getAttachment(false).getStatus() == 1;
		if (pending) {
			if (message.getUnread() == record.getUnread()) {
				message.setSortIndex(1);
				return message;
			} else {
				String link = getProvider().getSession().getSettings().getName();
				if (link.compareTo(record.getUrl()) == 0) {
					message.setSortIndex(1);
					return message;
				}
			}
		}

		return null;
	}

	/**
	 * Clears FLAG_1024 from the value read by getRank, writes the result through setDuration and
	 * zeroes the attachment timestamp.
	 */
	private ChatMessage resetDeliveryState(ChatMessage message) {
		int flags = message.getRank();
		message.setDuration(flags & ~ Flags.FLAG_1024);
		message.getAttachment(false).setTimestamp(0L);
		return message;
	}

	/**
	 * Applies only when the sort index is 0. Delivery mode 3 always sets sort index 1; mode 1 only for
	 * another login's url, mode 2 only for the current one. In the amount bits, 2 always sets it
	 * and 1 only when the url is not the current login.
	 */
	void applyRemoteFlags(ChatMessage entry, Message2 message) {
		if (entry.getSortIndex() == 0) {
			String link = getProvider().getSession().getSettings().getName();
			boolean currentPair = entry.getUrl().equals(link);

			int state = entry.getAttachment(false).getDelStateUser();
			if (state == 3 || (state == 1 && !currentPair) || (state == 2 && currentPair))
				entry.setSortIndex(1);

			if (entry.getSortIndex() == 0) {
				// Example: amount 3 has bit 2 and sets the index; amount 1 sets it only for
				// another login's url, so an own message with amount 1 keeps index 0.
				int r = message.getAmount();
				if (r != 0) {
					if ((r & 2) == 2)
						entry.setSortIndex(1);
					else if ((r & 1) == 1 && !currentPair)
						entry.setSortIndex(1);
				}
			}
		}
	}

	com.zenvitor.chat.callbacks.storage.MessageDao getSecondary() {
		return getPrimary().getMessageDao();
	}

	com.zenvitor.chat.callbacks.storage.PartDao getMemberStore() {
		return getPrimary().getContactDao();
	}

	com.zenvitor.chat.callbacks.storage.ItemDao getMessageStore() {
		return getPrimary().getItemDao();
	}

	com.zenvitor.chat.callbacks.storage.IdDao getMediaStore() {
		return getPrimary().getIdDao();
	}

	/**
	 * Message types in this set are receipts: callers do not store them as messages, and the
	 * writer reports them instead.
	 */
	Flags getLocalCache(){
		return getProvider().readMarks;
	}

	/**
	 * Message types in this set become ChatMessage2 records instead of ChatMessage rows.
	 */
	Flags getRemoteCache(){
		return getProvider().unreadMarks;
	}
}
