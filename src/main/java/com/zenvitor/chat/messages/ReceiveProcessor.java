/*
 * Applies a batch of server acknowledgements to the locally stored outgoing items. The received
 * messages are sorted by chat id and message id, and each is matched to a stored item. Depending
 * on the room's presence, the item is either deleted or given the server message, then grouped by
 * room in a ChatBucket. Locally sent items that no acknowledgement covered are then added to their
 * rooms with order 4. Each bucket is stored, its room info is updated, and callbacks are notified.
 * One ChatUpdate per bucket is returned, and rooms whose info changed are passed on together at
 * the end.
 */
package com.zenvitor.chat.messages;

import android.util.SparseArray;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.callbacks.ChatHost;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.Message2;
import com.zenvitor.chat.dispatch.ChatManager;
import com.zenvitor.chat.dispatch.ChatUpdate;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.chat.api_client.ApiLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReceiveProcessor extends ChatMessageBase {
	/**
	 * Orders by chat id as a string, then by message id, so ("a",5) comes before ("a",9), which
	 * comes before ("b",1).
	 */
	private static final Comparator<Message2> messageOrder = new Comparator<Message2>() {
		@Override
		public int compare(Message2 o1, Message2 o2) {
			return compareMessages(o1, o2);
		}

		public int compareMessages(Message2 o1, Message2 o2) {
			int result = o1.getChatId().compareTo(o2.getChatId());
			if (result == 0)
				result = o1.getMessageId() - o2.getMessageId();
			return result;
		};
	};

	public ReceiveProcessor(ChatManager manager) {
		super(manager);
	}

	public List<ChatUpdate> processMessages(List<Message2> receivedMessages, List<ChatEntry> outMessages) {
		// A null or empty batch returns a new empty list with no store access.
		if (receivedMessages == null || receivedMessages.size() == 0)
			return new ArrayList<ChatUpdate>();

		List<ChatUpdate> updates = new ArrayList<ChatUpdate>();
		try {
			// Sorts the caller's list in place.
			Collections.sort(receivedMessages, messageOrder);
			SparseArray<ChatBucket> groups = new SparseArray<ChatBucket>();
			ChatPresence presence = ChatPresence.EMPTY;
			ChatRoom info = null;

			List<ChatMessage> mediaToUpdate = new ArrayList<ChatMessage>();
			for (Message2 srcMessage : receivedMessages) {
				ChatEntry brokenItem = findStoredMessage(srcMessage.getTypeId(), srcMessage.getType());
				// Acknowledgements with no matching stored item are skipped.
				if (brokenItem == null)
					continue;

				String chatKey = applyText(brokenItem, srcMessage);
				// The room and its presence are fetched again only when the key differs from the
				// previous message's. A presence is built only when the message id is at or below
				// the room's last read id; otherwise it stays EMPTY.
				if (info == null || !info.getName().equals(chatKey)) {
					presence = ChatPresence.EMPTY;
					info = getSecondary().getMessageByKey(chatKey, false);
					if (srcMessage.getMessageId() <= info.getLastReadId())
						presence = new ChatPresence(info.getId(), srcMessage.getMessageId(), getProvider().getSession());
				}
					
				ChatBucket group = getOrCreateGroup(groups, info);

				// The rank's remote cache flag separates entries, which are ChatMessage2 in the
				// member store, from messages, which are ChatMessage in the message store.
				if (getRemoteCache().isIncludedIn(brokenItem.getRank())) {
					// When the presence already has the record, the stored entry is deleted and
					// only its id is kept in the bucket.
					if (presence.hasRecord(srcMessage.getMessageId())) {
						getMemberStore().delete(brokenItem.getId());
						group.addId(brokenItem.getId(), brokenItem.getRank());
					}else{
						ChatMessage2 brokenRecord = (ChatMessage2) brokenItem;
						brokenItem.setLastMessage(srcMessage);
						group.addEntry(brokenRecord);
						// Messages picked by findPendingMessage are written in one batch after the
						// loop.
						ChatMessage cachedMessage = findPendingMessage(brokenRecord);
						if (cachedMessage != null)
							mediaToUpdate.add(cachedMessage);
					}
				}else{
					// For a plain message that is already present, both the message and its media
					// rows are deleted.
					if (presence.hasMessage(srcMessage.getMessageId())) {
						getMessageStore().delete(brokenItem.getId());
						getMediaStore().deleteId(brokenItem.getId());
						group.addId(brokenItem.getId(), brokenItem.getRank());
					}else{
						brokenItem.setLastMessage(srcMessage);
						group.addMessage((ChatMessage) brokenItem);
					}
				}
			}

			if (mediaToUpdate.size() > 0)
				getMessageStore().insertAll(mediaToUpdate);

			// Local-cache items are ignored. An item counts as received when its room's bucket
			// holds its count or when bit 1 of its limit is set, because && binds tighter than ||.
			for (ChatEntry additionalItem : outMessages) {
				if (getLocalCache().isIncludedIn(additionalItem.getRank()))
					continue;

				ChatBucket group = groups.get(additionalItem.getTypeCode());
				boolean wasReceived = group != null && group.containsEntry(additionalItem) || (additionalItem.getLimit() & 1) != 0;
				if (!wasReceived) {
					additionalItem.setOrder(4);
					// When no bucket exists for the item's type code, the room is looked up by the
					// item's key and a bucket is created for it.
					group = group == null ? getOrCreateGroup(groups, getSecondary().getMessageByKey(additionalItem.getKey(), false)) : group;
					if (getRemoteCache().isIncludedIn(additionalItem.getRank()))
						group.addEntry((ChatMessage2) additionalItem);
					else
						group.addMessage((ChatMessage) additionalItem);
				}
			}

			int groupsLen = groups.size();
			List<ChatRoom> affectedChats = new ArrayList<ChatRoom>();
			for (int i = 0; i < groupsLen; ++i) {
				ChatBucket group = groups.valueAt(i);
				// An exception in one bucket is logged and drops only that bucket's ChatUpdate;
				// the other buckets still run.
				try {
					getMessageStore().insertAll(group.getMessages());
					getMemberStore().insertAll(group.getEntries());
					// The acknowledged messages whose media still upload (FLAG_1024): the chat client
					// tells their uploads done (or failed) once the server has numbered them.
					if (group.hasSecondaryMessages())
						getProvider().getChatClient().addMessages(group.getSecondaryMessages());
					// Rooms with a nonzero result are collected and handed to deleteMessages in
					// one call after the loop.
					int chatChangeFlags = group.updateInfo();
					if (chatChangeFlags != 0)
						affectedChats.add(group.getInfo());
					List<ChatEntry> allItems = group.getAllItems();
					if (!allItems.isEmpty())
					{
						// A lesson chat (type 7) notifies its lesson (the item callbacks) and the
						// list callbacks; any other chat the default listener.
						if (group.isGroupType())
							getStorage().getCallbacks().getItemCallbacks().onItemsAdded(group.getInfo(), allItems);
						if (group.isGroupType())
							getStorage().getCallbacks().getListCallbacks().onAdded(group.getInfo(), allItems);
						else {
							getStorage().getCallbacks().getListener().onItemsAdded(group.getInfo(), allItems);
							// The call listener takes every room's acknowledged messages (a call is made in a plain chat).
							getStorage().getCallbacks().getListCallbacks().onAdded(group.getInfo(), allItems);
						}
					}
					// SparseArray iterates by ascending key, so updates come out ordered by room
					// id.
					updates.add(group.getChat());
				}catch(Exception ex){
					ApiLogger.logMessage("RECEIVE OUT MESSAGES", ex);
				}
			}

			if (affectedChats.size() > 0)
				getSecondary().deleteMessages(affectedChats);

		} catch (Exception ex) {
			// An exception outside the per-bucket block ends the pass and returns whatever updates
			// were collected so far.
			ApiLogger.logError(ex);
		}
		return updates;
	}

	private ChatMessage findPendingMessage(ChatMessage2 anotherMessage) {
		// Only chat mode 4 with attachment status 1 qualifies. The stored message is returned with
		// sort index 1 unless its getSortIndex is already 1.
		if (anotherMessage.getChatMode() == 4 && anotherMessage.getAttachment(false).getStatus() == 1) {
			ChatMessage cachedMessage = getMessageStore().getItem(anotherMessage.getTypeCode(), anotherMessage.getKind());
			// The sort index is changed on the returned object, and the batch insert in
			// processMessages writes it back.
			if (cachedMessage != null && cachedMessage.getSortIndex() != 1) {
				cachedMessage.setSortIndex(1);
				return cachedMessage;
			}
		}
		return null;
	}

	private ChatEntry findStoredMessage(int typeId, int kind) {
		// The kind's remote cache flag selects the member store, otherwise the message store; the
		// caller skips the acknowledgement when nothing is returned.
		if (getRemoteCache().isIncludedIn(kind)) {
			return getMemberStore().getPart(typeId);
		} else {
			return getMessageStore().getPart(typeId);
		}
	}

	private static String applyText(ChatEntry chatItem, Message2 srcMessage) {
		// Overwrites the item's subject with the chat id only when it is non-empty, then returns
		// the item's key for the room lookup.
		if (!StringUtils.isEmpty((CharSequence) srcMessage.getChatId()))
			chatItem.setSubject(srcMessage.getChatId());
		return chatItem.getKey();
	}

	private ChatBucket getOrCreateGroup(SparseArray<ChatBucket> groups, ChatRoom chatInfo) {
		// Keeps one bucket per room id, created with the settings name as its handle.
		ChatBucket group = groups.get(chatInfo.getId());
		if (group == null) {
			group = new ChatBucket(getStorage().getSettings().getName(), chatInfo);
			groups.put(chatInfo.getId(), group);
		}
		return group;
	}
	
	private ChatHost getStorage(){
		return getProvider().getSession();
	}
}
