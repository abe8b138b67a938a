/*
 * Merges a batch of server messages for one room into local storage. Messages whose type is in the
 * local cache, whose id is in trackers, or whose sender is missing from members are skipped. Types
 * in the remote cache become records; the rest become messages keyed by message id. Messages are
 * inserted sorted by date before the records are processed, so records can target them. Unpinned
 * messages from other users then go to the message sink unless the room is hidden.
 */
package com.zenvitor.chat.messages;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.chat.callbacks.MemberRecord;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.Message2;
import com.zenvitor.chat.dispatch.ChatManager;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.chat.message.ChatMessage2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatMessageMerger extends ChatMessageBase {

	public ChatMessageMerger(ChatManager messageSync) {
		super(messageSync);
	}

	public void syncMessages(ChatRoom info, Map<String, MemberRecord> members, List<Message2> messageList
			, String loginId, Set<Integer> trackers) throws DBaseException
	{
		if (info == null || messageList == null || messageList.size() == 0)
			return;

		List<ChatMessage2> newRecords = new ArrayList<>();
		List<ChatMessage> local = new ArrayList<>();
		Map<Integer, ChatMessage> storage = new HashMap<>();
		for (Message2 message : messageList)
		{
			// get only unnoticed messages
			if (getLocalCache().isIncludedIn(message.getType()) || trackers.contains(message.getMessageId()))
				continue;

			final MemberRecord user = members.get(message.getUserId());
			if (user != null)
			{
				if (getRemoteCache().isIncludedIn(message.getType()))
				{
					newRecords.add(newMessageRecord(info, user.getId(), message, loginId));
				}
				else
				{
					ChatMessage entry = newMessage(info, user.getId(), message, loginId);
					applyRemoteFlags(entry, message);
					
					// A later message with the same id replaces the earlier one in this batch.
					storage.put(entry.getCount(), entry);

					if (!entry.isPinned2() && !user.getName().equals(loginId))
						local.add(entry);

					// Service messages get the current nanoTime as attachment timestamp and are
					// queued on the event dispatcher.
					if (entry.isService()) {
						entry.getAttachment(false).setTimestamp(System.nanoTime());
						getProvider().getEventDispatcher().addDeferred(entry);
					}
				}
			}
		}

		if (!storage.isEmpty()) {
			List<ChatMessage> list = new ArrayList<>(storage.values());
			Collections.sort(list, ChatEntry.dateComparator);
			getPrimary().getItemDao().insertAll(list);
		}
		if (newRecords.size() > 0) {
			List<ChatEntry> updates = processRecords(newRecords, storage);
			if (updates.size() > 0)
				getPrimary().getItemDao().insertItems(updates);
		}
		if (local.size() > 0 && !info.isHidden())
			getProvider().getSession().getMessageSink().addMessages(info, local, members);
	}
}
