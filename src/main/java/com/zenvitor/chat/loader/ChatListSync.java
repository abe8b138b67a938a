/*
 * Reconciles the server's conversation list with locally stored rooms and turns it into LoadResult
 * objects. fetchItems splits conversations into rooms not stored yet and rooms already stored. It
 * gathers the user names whose contact records are not cached and fetches them in one batch into
 * the shared member map. It then builds results through buildUpdatedChats for unstored rooms,
 * placed first, and buildNewChats for stored rooms, placed after them. Stored rooms whose reset
 * guid changed are reset in one resetChats call, after which getRemoteCache reports true.
 */
package com.zenvitor.chat.loader;

import com.android.internal.util.Predicate;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.callbacks.MemberRecord;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.ChatUser;
import com.zenvitor.chat.conversation.Conversation;
import com.zenvitor.chat.conversation.ListItem;
import com.zenvitor.chat.conversation.MemberList;
import com.zenvitor.chat.conversation.ResetState;
import com.zenvitor.chat.conversation.RoomMember;
import com.zenvitor.chat.dispatch.ChatManager;
import com.zenvitor.chat.message.ChatItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the server conversation list into LoadResult objects. Rooms not stored locally are
 * inserted, stored rooms are updated, and a changed reset guid queues the room for reset.
 */
public class ChatListSync extends BaseChatLoader {

	public ChatListSync(ChatManager provider) {
		super(provider);
	}

	/**
	 * Set when any room is reset; it is private and nothing in this class clears it, so
	 * getRemoteCache keeps returning true for the rest of this instance's life.
	 */
	private boolean pendingSync = false;

	@Override
	public synchronized List<LoadResult> fetchItems(List<Conversation> p_conversations) throws DBaseException
	{
		// Null or empty input returns null rather than an empty list, so callers must check for
		// null.
		if (p_conversations == null || p_conversations.size() == 0)
			return null;

		// Shared map from user name to contact; loadChatMembers may put null values into it for
		// names not found locally, and those stay null unless the batch fetch below finds them.
		final Map<String, MemberRecord> members = getLocalCache();
		Map<String, ChatRoom> updates = new HashMap<>();
		List<ChatRoom> chatInfoToUpdate = new ArrayList<>();
		ArrayList<String> users = new ArrayList<>();
		// Keyed by icid, which createChat also stores as the room name, so the build methods find
		// each room's conversation through info.getName().
		Map<String, Conversation> entryMap = new HashMap<>(p_conversations.size());
		// Starts with one empty page so the paging step can always read the last page.
		List<List<Integer>> idRanges = new ArrayList<>();
		idRanges.add(new ArrayList<Integer>());
		List<String> roomsToReset = new ArrayList<>();
		for (Conversation conversation : p_conversations) {
			// Conversations without an icid are logged and dropped before anything is looked up or
			// stored.
			if (StringUtils.isEmpty(conversation.getIcid())) {
				ApiLogger.logMessage("LOST CHAT ID IN : " + conversation.toString());
				continue;
			}
			entryMap.put(conversation.getIcid(), conversation);

			ChatRoom info = loadInfo(conversation.getIcid());
			if (info == null) {
				// A new room is created only when the conversation names at least one user;
				// otherwise it is skipped in this sync.
				if (loadChatMembers(conversation, members, users))
					updates.put(conversation.getIcid(), createChat(conversation));
			} else {
				if (!StringUtils.isEmpty(conversation.getParams())) {
					// The stored room keeps its reset state in the photo field; only the reset
					// guids are compared, and a difference queues the room by name for resetChats.
					ResetState oldres = ResetState.parse(info.getPhoto());
					ResetState newres = ResetState.parse(conversation.getParams());
					if (!newres.getResetGuid().equals(oldres.getResetGuid()))
						roomsToReset.add(info.getName());
				}

				info.syncFrom(conversation);
				chatInfoToUpdate.add(info);

				// room ids are loaded in pages of 40
				List<Integer> ids = idRanges.get(idRanges.size() - 1);
				// Example: 85 stored rooms give pages of 40, 40 and 5 ids, each fetched by one
				// getContacts call in buildNewChats.
				if (ids.size() == 40) {
					ids = new ArrayList<>(40);
					idRanges.add(ids);
				}
				ids.add(info.getId());

				// Members are reloaded when the read receipt lists more users than the stored member
				// count, and looked up when the conversation brings messages (saveChat keeps only
				// messages whose sender it has).
				if (conversation.getReadReceipt().length() > info.getMemberCount()
						|| (conversation.getMessages() != null && !conversation.getMessages().isEmpty()))
					loadChatMembers(conversation, members, users);
			}
		}

		// One batch lookup by name for every user missing locally; names still not found stay null
		// in members, which makes collectMembers skip the room.
		Map<String, MemberRecord> list = loadMembers(users);
		if (list != null)
			members.putAll(list);

		List<LoadResult> result = new ArrayList<>();
		if (updates.size() > 0)
			result.addAll(buildUpdatedChats(updates, entryMap, members));

		if (chatInfoToUpdate.size() > 0)
			result.addAll(buildNewChats(chatInfoToUpdate, entryMap, members, idRanges));

		// All queued rooms are reset in one call, after both build steps have written their rows.
		if (roomsToReset.size() > 0) {
			getMemberStore().resetChats(roomsToReset);
			pendingSync = true;
		}

		return result;
	}

	@Override
	public boolean getRemoteCache() {
		return pendingSync;
	}

	/**
	 * Adds to members every room user not yet in the map, looking each up in local contacts, and
	 * appends to list the names with no local record so fetchItems can fetch them in one batch.
	 * The read receipt's keys replace the user ids when the receipt lists more users. Returns
	 * false only when no user names are found, which keeps unknown rooms from being created.
	 */
	private boolean loadChatMembers(Conversation p_conversation, Map<String, MemberRecord> members, List<String> list)
	{
		List<String> users = p_conversation.getUserIds();
		if (users.size() < p_conversation.getReadReceipt().length())
			users = p_conversation.getReadReceipt().getKeys();

		if (users == null || users.isEmpty())
			return false;

		for (String user : users)
		{
			if (!members.containsKey(user))
			{
				MemberRecord member = getMessageStore().getContact(user);
				// Storing null also marks the name as looked up, so later conversations with the
				// same user do not query it again.
				members.put(user, member);
				if (member == null)
					list.add(user);
			}
		}

		return true;
	}

	/**
	 * Adding attached to server room to list of rooms
	 *
	 * @param updates             list of rooms
	 * @param conversations       conversations
	 * @param members             members
	 * @return  List of LoadResult
	 */
	private List<LoadResult> buildUpdatedChats(Map<String, ChatRoom> updates, final Map<String, Conversation> conversations
			, final Map<String, MemberRecord> members)
            throws DBaseException
    {
		List<LoadResult> result = new ArrayList<>(updates.size());
		// The predicate accepts a room only when the contact for its conversation's getUser() is
		// in members, and as a side effect stores that contact's id as the room status.
		getMediaStore().insertMatching(updates.values(), new Predicate<ChatRoom>() {
			@Override
			public boolean apply(ChatRoom p_obj) {
				return matchRoom(p_obj);
			}

			/**
			 * By every updated room trying to find at least one "paired" user
			 * @param p_room    one room from updates
			 */
			public boolean matchRoom(ChatRoom p_room) {
				// Rooms in updates are named by icid in createChat, so this finds the conversation
				// of each one.
				final Conversation upd =  conversations.get(p_room.getName());
				MemberRecord member = members.get(upd.getUser());
				if (member != null) {
					p_room.setStatus(member.getId());
					return true;
				}

				return false;
			}
		});

		String userName = getProvider().getSettings().getName();
		List<ChatItem> chatList = new ArrayList<>();
		List<ChatUser> groups = new ArrayList<>();
		for (ChatRoom info : updates.values()) {
			Conversation conversation = conversations.get(info.getName());
			List<MemberRecord> usersFromCache = collectMembers(conversation, members);
			// A room with any user lacking a contact record gets no chat entries and no LoadResult
			// in this pass.
			if (usersFromCache == null)
				continue;

			Map<String, ChatUser> flags = resetDeliveryState(conversation);
			List<ChatUser> groupItems = buildGroups(info, usersFromCache, flags);
			chatList.addAll(createChatEntries(info, conversation, usersFromCache, flags, getProvider().getSettings().getName()));

			ArrayList<String> logins = new ArrayList<>();
			for (MemberRecord record : usersFromCache) {
				logins.add(record.getName());
			}
			LoadResult loadResult = new LoadResult(userName, info, conversation, logins);
			if (groupItems != null) {
				for (ChatUser chatUser : groupItems) {
					String login = chatUser.getLogin();
					// Only the current user's own entry counts: when it is hidden or locked, its
					// login becomes a key of the result and its status is set as the result state.
					if ( (chatUser.isHidden() || chatUser.isLocked()) && login.equals(userName) ) {
						loadResult.addKey(login);
						loadResult.setState(chatUser.getStatus(), true);
					}
				}
				groups.addAll(groupItems);
			}
			loadResult.addMessageId(2);
			result.add(loadResult);
		}

		// Write errors are logged and swallowed, so the results are still returned even when the
		// entries or groups were not saved.
		try {
			getMediaStore().insertAll(chatList);
			getMediaStore().updateAll(groups);
		} catch (Exception e) {
			ApiLogger.logError(e);
		}

		return result;
	}

    /**
     * For stored rooms: loads their contacts page by page into users keyed by name, passes the
     * rooms to deleteMessages, then per room builds member records, the group list and, when
     * needed, chat entries, and finally writes entries, member records and flags. A DBaseException
     * from the contact pages propagates; the later writes only log their errors.
     */
    private List<LoadResult> buildNewChats(List<ChatRoom> chats, Map<String, Conversation> entryMap, Map<String, MemberRecord> users, List<List<Integer>> p_idRanges) throws DBaseException {
        for (List<Integer> ids : p_idRanges) {
            List<MemberRecord> items = getMessageStore().getContacts(ids);
            for (MemberRecord item : items) {
                users.put(item.getName(), item);
            }
        }

        List<LoadResult> result = new ArrayList<>();

        try {
            getMediaStore().deleteMessages(chats);
        } catch (Exception e) {
            ApiLogger.logError(e);
        }

        String userName = getProvider().getSettings().getName();
        List<RoomMember> members = new ArrayList<>();
        List<ChatUser> flags = new ArrayList<>();
        List<ChatItem> contacts = new ArrayList<>();
        for (ChatRoom info : chats) {
            Conversation upd = entryMap.get(info.getName());
            List<RoomMember> roomMembers = buildRecords(info, upd, users);
            members.addAll(roomMembers);
            Map<String, ChatUser> usersByName = resetDeliveryState(upd);

            int memberCount = info.getMemberCount();
            // Example: a stored member count of 3 and 5 built member records create entries for
            // the users not yet in the room, and only when every user has a contact.
            if (roomMembers.size() > memberCount) {
                List<MemberRecord> roomUsers = collectMembers(upd, users);
                if (roomUsers != null)
                    contacts.addAll(createChatEntries(info, upd, roomUsers, usersByName, getProvider().getSettings().getName()));
            }

            List<ChatUser> roomChatUsers = buildGroupList(info, users, usersByName);

            // Same choice as loadChatMembers: the read receipt's keys win when it lists more users
            // than the id list.
            List<String> roomLogins = upd.getUserIds();
            if (roomLogins.size() < upd.getReadReceipt().length())
                roomLogins = upd.getReadReceipt().getKeys();
            LoadResult loadResult = new LoadResult(userName, info, upd, roomLogins);
            for (ChatUser chatUser : roomChatUsers) {
                String login = chatUser.getLogin();
                // For the current user the state is set only when its hidden or locked flag
                // differs from the room's, unlike buildUpdatedChats, which sets it whenever either
                // is on.
                if (login.equals(userName)) {
                    loadResult.addKey(login);
                    if (chatUser.isHidden() != info.isHidden() || chatUser.isLocked() != info.isLocked())
                        loadResult.setState(chatUser.getStatus(), true);
                }
            }
            flags.addAll(roomChatUsers);
            result.add(loadResult);

            if (roomChatUsers.isEmpty())
                roomMembers.isEmpty();
        }

        if (!contacts.isEmpty()) {
            try {
                getMediaStore().insertAll(contacts);
            } catch (Exception e) {
                ApiLogger.logError(e);
            }
        }

        //Insert member list
        if (!members.isEmpty()) {
            try {
                getMediaStore().deleteParts(members);
            } catch (Exception e) {
                ApiLogger.logError(e);
            }
        }
        //Insert flags
        if (!flags.isEmpty()) {
            try {
                getMediaStore().updateAll(flags);
            } catch (Exception e) {
                ApiLogger.logError(e);
            }
        }

        return result;
    }

	/**
	 * Returns null for an empty list so fetchItems skips both the query and putAll.
	 */
	private synchronized Map<String, MemberRecord> loadMembers(List<String> users) {
		return users.size() > 0 ? getMessageStore().getContactsByName(users) : null;
	}

	/**
	 * All or nothing: returns null as soon as one user has no record or a null one, so callers
	 * never build entries for a partly known room; for ids a and b with only a known, the result
	 * is null.
	 */
	private static List<MemberRecord> collectMembers(Conversation p_info, Map<String, MemberRecord> members) {
		List<MemberRecord> users;
		users = new ArrayList<>();
		List<String> ids = p_info.getUserIds();
		if (ids.size() < p_info.getReadReceipt().length()) {
			ids = p_info.getReadReceipt().getKeys();
		}

		for (String id : ids) {
			MemberRecord member = members.get(id);
			if (member == null) {
				return null;
			}
			users.add(member);
		}
		return users;
	}

	/**
	 * @param info  new Info about chat
	 * @return ChatRoom, or null if info is null
	 */
	private ChatRoom createChat(final Conversation info) {
		if (info == null)
			return null;

		String icid = info.getIcid();
		final ChatRoom room = new ChatRoom();
		room.setName(icid);
		room.setLastAuthor(info.getDateText());
		room.setType(info.getType());
		room.setAvatarUrl(info.getAvatarUrl());
		room.setLastText(info.getVersionText());
		room.setExtra(getProvider().getSettings().getName());
		// syncFrom runs after the setters above, so any field it copies takes the conversation's
		// value.
		room.syncFrom(info);
		// The user's own chat flags ("cf") among the chat's users: 16 locks the room (the chat list's trash).
		ChatUser own = resetDeliveryState(info).get(getProvider().getSettings().getName());
		if (own != null && own.isLocked())
			room.addFlag(16);

		return room;
	}

	/**
	 * Creates ChatItem, and putting it to info members list
	 * @return  List of ChatItem
	 */
	public static List<ChatItem> createChatEntries(ChatRoom info, Conversation conversation,  Collection<MemberRecord> users
			, Map<String, ChatUser> groups, String loginId) {
		List<ChatItem> chats = new ArrayList<>(users.size());

		final MemberList readMap = conversation.getReadReceipt();
		// Without a read receipt nothing is created and the room is left unchanged.
		if (readMap != null) {
			for (MemberRecord user : users) {
				// skip existing items
				if (info.getMember(user.getName()) != null)
					continue;

				// create new list item
				RoomMember member = readMap.getMember(user.getName());
				final ChatItem chat;
				// The receipt supplies the member's guid and last viewed message id; users missing
				// from it get an empty guid and 0.
				if (member != null)
					chat = createEntry(user, info, member.getGuid(), member.getLastViewId(), loginId);
				else
					chat = createEntry(user, info, "", 0, loginId);

				// Group flags replace the entry's flags only when the user has a ChatUser entry.
				final ChatUser group = groups.get(user.getName());
				if (group != null)
					chat.flags = group.getFlags();

				chats.add(chat);

				//register in info cache
				ListItem item = new ListItem();
				item.position = chat.flags;
				item.label = chat.subtitle;
				item.kind = chat.size;
				item.size = chat.status;
				info.assign(item);
			}
		}

		return chats;
	}

	/**
	 * Maps a member and a room into a ChatItem: type holds the room id, status the member id, size
	 * the last viewed message id, title the guid, subtitle the member name and caption the room
	 * name, while url receives the login that createChatEntries passes; text, width and height
	 * start empty or zero.
	 */
	private static ChatItem createEntry(MemberRecord member, ChatRoom room, String guid
			, int messageId, String url) {
		ChatItem entry = new ChatItem();
		entry.type = room.getId();
		entry.status = member.getId();
		entry.text = "";
		entry.width = 0;
		entry.height = 0;
		entry.url = url;
		entry.size = messageId;
		entry.title = guid;
		entry.subtitle = member.getName();
		entry.caption = room.getName();
		return entry;
	}
}
