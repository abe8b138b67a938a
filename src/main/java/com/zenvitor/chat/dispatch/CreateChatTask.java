/*
 * Creates a chat on the server for at least two members and stores it locally, returning the room
 * name or null. With a token it sends the member names, checks the reply's error code and type,
 * and then either refreshes the existing local room or inserts a new room with its entries and
 * user rows. Failures are logged and give null instead of an exception.
 */
package com.zenvitor.chat.dispatch;

import android.text.TextUtils;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.callbacks.ChatHost;
import com.zenvitor.chat.callbacks.MemberRecord;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.ChatUser;
import com.zenvitor.chat.conversation.Conversation;
import com.zenvitor.chat.conversation.MessageOptions;
import com.zenvitor.chat.loader.BaseChatLoader;
import com.zenvitor.chat.loader.ChatListSync;
import com.zenvitor.chat.response.ErrorResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CreateChatTask extends ChatTask<SyncManager, String, MessageOptions> {
	public static final String NO_RESULT = null;

	public CreateChatTask(SyncManager engine) {
		super("createChat", engine);
	}

	@Override
	protected String execute(MessageOptions msg) {
		try {
			String token = getHost().getPendingToken();
			if (TextUtils.isEmpty(token)) {
				Thread.sleep(200);
				return NO_RESULT;
			}

			if (msg.items.size() < 2)
				return NO_RESULT;

			List<String> memberIds = toIdList(msg.items);
			ErrorResponse response = getSession().getRemote().fetchItems(token, msg, memberIds);

			if (response == null)
				return NO_RESULT;

			if (response.getErrorCode() != 0)
				return NO_RESULT;

			Conversation conversation = response.getDataItem();
			if (conversation == null)
				return NO_RESULT;

			// The reply's type must be 1 when any member is known to the host, and msg.pageIndex
			// otherwise. For example, members [a, b] with b known require type 1.
			if (conversation.getType() != findMatchingFlag(getSession(), memberIds, msg.pageIndex))
				return NO_RESULT;

			ChatRoom room = loadChat(conversation.getIcid());
			// An existing local room is synced and updated in place; only a new room gets entry
			// and user rows inserted.
			if (room != null) {
				room.syncFrom(conversation);
				getSession().getDbCallbacks().getMessageDao().updateMessage(room);
			} else {
				room = saveNewChat(conversation, msg.contact, msg.items);
			}

			if (room != null)
				return room.getName();

		} catch (Exception e) {
			ApiLogger.logError(e);
		}
		return NO_RESULT;
	}

	private static <T extends MemberRecord> List<String> toIdList(List<T> items) {
		List<String> list = new ArrayList<>();
		for (T m : items)
			list.add(m.getName());

		return list;
	}

	private static int findMatchingFlag(ChatHost host, List<String> ids, int defVal) {
		for (String id : ids) {
			if (host.isKnown(id))
				return 1;
		}
		return defVal;
	}

	private ChatRoom loadChat(String chatId) {
		return getSession().getDbCallbacks().getMessageDao().getMessageByKey(chatId, false);
	}

	private ChatRoom saveNewChat(Conversation chat, MemberRecord sender, List<MemberRecord> items) throws JSONException, DBaseException {
		if (chat == null)
			return null;

		String roomKey = chat.getIcid();
		ChatRoom room = new ChatRoom();
		room.setStatus(sender.getId());
		room.setName(roomKey);
		room.setLastAuthor(chat.getDateText());
		room.setType(chat.getType());
		room.setAvatarUrl(chat.getAvatarUrl());
		room.setLastText(chat.getVersionText());
		room.setExtra(getSession().getNames().getSecond());
		room.syncFrom(chat);
		getSession().getDbCallbacks().getMessageDao().insertMessage(room);

		// Users from the reply are keyed by name. Each one that matches a requested member gets
		// that name as key, the room id as sort order and the member id as weight.
		Map<String, ChatUser> userMap = BaseChatLoader.resetDeliveryState(chat);
		List entries = ChatListSync.createChatEntries(room, chat, items, userMap, getSession().getNames().getSecond());
		getSession().getDbCallbacks().getMessageDao().insertAll(entries);

		if (userMap != null && userMap.size() > 0) {
			String sessionUser = getSession().getSettings().getName();
			for (MemberRecord gu : items) {
				ChatUser su = userMap.get(gu.getName());
				if (su == null)
					continue;

				su.setKey(gu.getName());
				su.setSortOrder(room.getId());
				su.setWeight(gu.getId());
				int flags = su.getAccessPolicy();
				// Only the session user's own row, with a policy other than 1, sets that policy as
				// the room's message flag.
				if (flags != 1) {
					if (gu.getName().equals(sessionUser))
						getServices().setMessageFlag(room, flags, true);
				}
			}
			getSession().getDbCallbacks().getMessageDao().updateAll(userMap.values());
		}
		return room;
	}
}
