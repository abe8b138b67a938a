/*
 * Stores the messages a LoadResult brings for one room and records in the result what changed.
 * saveChat sorts the batch by id and opens a ChatRecordCache for the room. Receipt types are
 * reported and set the read id. Other messages and records are either matched by guid to stored
 * rows, which take the new message, or created when their id is not stored yet. New rows are
 * written first, then records through processRecords, then matched rows, whose write errors are
 * logged and rethrown. Finally, messages from others go to the sink, the host callbacks get the
 * new rows, and the affected ids are added to the result.
 */
package com.zenvitor.chat.messages;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.callbacks.ChatHost;
import com.zenvitor.chat.callbacks.MemberRecord;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.Message2;
import com.zenvitor.chat.data.json.ServerCommand;
import com.zenvitor.chat.dispatch.ChatManager;
import com.zenvitor.chat.loader.BaseChatLoader.LoadResult;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.chat.message.ChatMessage2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class ChatMessageWriter extends ChatMessageBase {

	public ChatMessageWriter(ChatManager messageSync) {
		super(messageSync);
	}

	public void saveChat(LoadResult loadResult, Map<String, MemberRecord> members
			, String loginId) throws JSONException
        , DBaseException
    {
		final ChatRoom info = loadResult.info;
		// The sort below reorders this list in place, and the smallest id after sorting becomes
		// the cache's second key.
		final List<com.zenvitor.chat.conversation.Message2> messages = loadResult.source.getMessages();
		if (messages == null || messages.size() == 0)
			return;

		List<ChatMessage2> newRecords = new ArrayList<>();
		Set<Integer> ids = new HashSet<>();
		List local = new ArrayList<>();
		Map<Integer, ChatMessage> storage = new HashMap<>();
		
		// sort messages
		if (messages.size() > 1)
			Collections.sort(messages, ChatEntry.idComparator);

		// get reference to local storage
		ChatRecordCache cache = new ChatRecordCache(info.getId()
				, messages.get(0).getMessageId(), getProvider().getSession());

		List<ChatMessage> remoteUpdates = null;
		List<ChatMessage2> remoteRecords = null;
		boolean refresh = false;
		for (Message2 message : messages)
		{
			// get only unnoticed messages
			if (getLocalCache().isIncludedIn(message.getType()))
			{
				// Receipt types are not stored; each one sets the result's read id to its type2,
				// so the last one in id order wins.
				reportReceipt(info, message);
				loadResult.setReadId(message.getType2());
				continue;
			}

			// get user from storage
			final MemberRecord user = members.get(message.getUserId());
			if (user != null)
			{
				if (getRemoteCache().isIncludedIn(message.getType()))
				{
					// A guid already stored as a record whose message id is not stored yet means
					// the record changed: it takes this message and is queued for insertParts; a
					// stored id is a duplicate and is ignored.
					ChatMessage2 pending = cache.getRecord(message.getGuid());
					if (pending != null) {
						// add to pending list only new items  
						if (!cache.hasRecord(message.getMessageId()))
						{
							pending.setLastMessage(message);
							if (remoteRecords == null)
								remoteRecords = new ArrayList<>();
							remoteRecords.add(pending);
							ids.add(pending.getKind());
						}
					} else if (!cache.hasRecord(message.getMessageId())) {
						// A record with a new guid and an unseen id is created; unlike messages,
						// records from other users go to the sink without a pinned check.
						ChatMessage2 entry = newMessageRecord(info, user.getId(), message, loginId);
						newRecords.add(entry);
						ids.add(entry.getKind());
						
						if (!user.getName().equals(loginId))
							local.add(entry);
						
						if (isRecordNewer(entry, info))
							refresh = true;
					}
				}
				else
				{
					ChatMessage entry = cache.getMessage(message.getGuid());
					if (entry != null) {
						// add to pending list only new items  
						if (!cache.hasMessageId(message.getMessageId()))
						{
							entry.setLastMessage(message);
							if (remoteUpdates == null)
								remoteUpdates = new ArrayList<>();
							remoteUpdates.add(entry);
							ids.add(entry.getCount());
						}
					} else if (!cache.hasMessageId(message.getMessageId())){
						entry = newMessage(info, user.getId(), message, loginId);
						applyRemoteFlags(entry, message);
						
						storage.put(entry.getCount(), entry);

						if (!entry.isPinned2() && !user.getName().equals(loginId))
							local.add(entry);
						
						if (entry.getCount() > info.getLastReceivedId())
							refresh = true;

						isSendFailed(entry);
						if (entry.isService()) {
							entry.getAttachment(false).setTimestamp(System.nanoTime());
							getProvider().getEventDispatcher().addDeferred(entry);
						}
					}
				}
			}
		}

		// store new items
		if (!storage.isEmpty()) {
			// New messages are written before processRecords so records in this batch can target
			// them.
			getMessageStore().insertAll(storage.values());
			loadResult.addMessageId(2);
		}
		if (!newRecords.isEmpty()) {
			List<ChatEntry> updates = processRecords(newRecords, storage);
			if (updates.size() > 0)
				getMessageStore().insertItems(updates);
			loadResult.addMessageId(2);
		}
		
		// store remote updates
		if (remoteUpdates != null && remoteUpdates.size() > 0) {
			try {
				getMessageStore().insertItems(remoteUpdates);
			} catch (Exception e) {
				ApiLogger.logError(e);
				// Unlike the new rows, failures here are logged and rethrown, so the caller sees a
				// failed update.
				throw e;
			}
		}

		// store remote updates
		if (remoteRecords != null && remoteRecords.size() > 0) {
			try {
				getPrimary().getContactDao().insertParts(remoteRecords);
			} catch (Exception e) {
				ApiLogger.logError(e);
				throw e;
			}
		}

		// report new messages from others
		if (local.size() > 0 && !info.isHidden())
			getProvider().getSession().getMessageSink().addMessages(info, local, members);
		
		// update chats list
		List fresh = new ArrayList<>(storage.values());
		// Only newly created rows go to the callbacks; updated rows reach the result only through
		// the ids added to it.
		fresh.addAll(newRecords);
		if (info.getType() == 7)
			getDataSource().getCallbacks().getItemCallbacks().onItemsAdded(info, fresh);
		// The call listener takes the messages of every room (a call is made in a plain chat): its second
		// method, the one for messages the stream brings; ReceiveProcessor hands it the acknowledged own ones.
		if (info.getType() == 7)
			getDataSource().getCallbacks().getListCallbacks().onRemoved(info, fresh);
		else {
			getDataSource().getCallbacks().getListener().onItemsAdded(info, fresh);
			getDataSource().getCallbacks().getListCallbacks().onRemoved(info, fresh);
		}

		//updating chat entry
		if (ids.size() > 0)
			loadResult.addMessageIds(ids);
	}

	private ChatHost getDataSource() {
		return getProvider().getSession();
	}

	/**
	 * Sends a read receipt for the message unless the room is hidden. A type 1 command whose mn is
	 * below the room's next version is dropped; if the data cannot be parsed, the error is logged
	 * and the receipt is still sent.
	 */
	private void reportReceipt(ChatRoom info, Message2 message) {
		if (!info.isHidden())
		{
			try {
				ServerCommand cmd = new ServerCommand(message.getData());
				if (cmd.getType() == 1) {
					if (cmd.getMn() < info.getNextVersion())
						return;
				}
			} catch (Exception e) {
				ApiLogger.logError(e);
			}
			getDataSource().getSender().send(info.getName(), message.getUserId(), message.getType2());
		}
	}

	/**
	 * Example: chat mode 4 gives 4 & 0x23 == 0, so such a record is never newer, whatever its
	 * state.
	 */
	private boolean isRecordNewer(ChatMessage2 entry, ChatRoom info) {
		return entry.getState() > info.getLastReceivedId()
				&& (entry.getChatMode() & 0x23) != 0;
	}

	private boolean isSendFailed(ChatMessage p_message) {
		return p_message.isSending() && p_message.isPinned2();
	}
}
