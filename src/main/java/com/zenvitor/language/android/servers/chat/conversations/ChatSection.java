package com.zenvitor.language.android.servers.chat.conversations;

import com.zenvitor.language.android.chatitem.ChatViewSession;
import com.zenvitor.language.android.servers.chat.ChatItemList;
import com.zenvitor.language.android.servers.chat.ChatListItem;
import com.zenvitor.language.android.servers.chat.ChatMessageItem2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A section of the chat list snapshot (leading, trailing, pending, draft and sent sections of
 * ChatSnapshot): one row that groups chat rows.
 *
 * Written from its callers (ChatSnapshot, GroupedChatItemsController, ChatItemController2,
 * FragmentChatsGroup*, FragmentInviteFindPal, LessonsSection); the original is not in the sources.
 * The badge count (getVisibleCount) is the sum of the rows' getMessageType, the same sum
 * ChatSnapshot.recount uses for the whole list.
 */
public class ChatSection implements ChatItemList {

	private final long id;
	private final CharSequence title;
	private final List<ChatMessageItem2> items;

	public ChatSection(long id, CharSequence title, List<? extends ChatMessageItem2> items) {
		this.id = id;
		this.title = title;
		this.items = items == null ? new ArrayList<ChatMessageItem2>() : new ArrayList<ChatMessageItem2>(items);
	}

	@Override
	public ChatMessageItem2 getItemAt(int index) {
		return items.get(index);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * The rows as an unmodifiable list; callers choose the element type (ChatTimedMessage rows in
	 * LessonsSection and FragmentInviteFindPal).
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> List<T> getItems() {
		return (List<T>) Collections.unmodifiableList(items);
	}

	@Override
	public int getVisibleCount() {
		int total = 0;
		for (ChatMessageItem2 item : items) {
			if (item != null && item.isSelectable())
				total += item.getMessageType();
		}
		return total;
	}

	/** Not a chat row: ChatSnapshot.recount and the chat pickers take only selectable rows as ChatMessageItem2. */
	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public CharSequence getDisplayText() {
		return title;
	}

	/**
	 * A section row has no view of its own to bind; its rows are bound by the controllers that
	 * show them.
	 */
	@Override
	public void bindItem(ChatViewSession holder) {
	}

	@Override
	public void unbindItem(ChatViewSession holder) {
	}

	@Override
	public boolean isSameItem(ChatListItem otherItem) {
		return otherItem instanceof ChatSection && ((ChatSection) otherItem).id == id;
	}

	@Override
	public long getItemId() {
		return id;
	}

	@Override
	public long getStableId() {
		return id;
	}

	/** The trash row's view type (ConversationItemFactory); NewChatsGroupSection is a group row. */
	@Override
	public int getSortOrder() {
		return 3;
	}
}
