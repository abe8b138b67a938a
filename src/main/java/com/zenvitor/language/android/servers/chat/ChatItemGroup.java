/*
 * Combines several conversations keyed by integer id behind one active item. Most ChatConversation
 * calls go to activeItem, so it must be set before any of them is used. Unread count and mute
 * state are the exceptions: they look at every item in the map. Lesson and pal states read the
 * items stored under keys 4 and 7, cast to their concrete types.
 */
package com.zenvitor.language.android.servers.chat;

import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.language.android.chatitem.ChatView;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileDetails;

import java.util.Map;

public class ChatItemGroup extends ServiceBase implements ChatConversation {
	protected Map<Integer, ChatConversation> itemsById;
	private ChatConversation activeItem;
	private boolean pinned;
	private boolean blocked;
	private boolean collapsed;

	public static enum ChatStatus {
		None,
		Active,
		ActiveWaitYou
	}
	
	@Override
	public String get() {
		return getPresentationText();
	}

	public ChatConversation getActiveItem() {
		return activeItem;
	}

	public String getPresentationText() {
		return activeItem.get();
	}

	@Override
	public int getId() {
		return activeItem.getId();
	}

	@Override
	public boolean matches(String keyword) {
		return activeItem.matches(keyword);
	}

	@Override
	public void assign(ProfileDetails profile) {
		activeItem.assign(profile);
	}

	@Override
	public boolean isArchived() {
		return false;
	}

	@Override
	public boolean isBlocked() {
		return activeItem.isBlocked();
	}

	@Override
	public int getUnreadCount() {
		// Sums the unread counts of all items; an empty map gives 0.
		int count = 0;
		for (ChatConversation item : itemsById.values())
			count += item.getUnreadCount();
		return count;
	}
	
	public boolean isCollapsed() {
		return collapsed;
	}

	@Override
	public ChatRoom getChatInfo() {
		return activeItem.getChatInfo();
	}
	
	@Override
	public void onRequestChanged(ChatView view) {
		activeItem.onRequestChanged(view);
	}
	
	@Override
	public void onStateChanged(ChatView view) {
		activeItem.onStateChanged(view);
	}

	@Override
	public boolean isMuted() {
		// Returns true only when every item is muted; an empty map also gives true.
		for (ChatConversation item : itemsById.values())
			if (!item.isMuted())
				return false;
		return true;
	}

	@Override
	public int getStatus() {
		return activeItem.getStatus();
	}

	@Override
	public boolean isNewChatsGroup() {
		return false;
	}

	@Override
	public ProfileDetails getUser() {
		return activeItem.getUser();
	}

	@Override
	public ProfileDetails getDetails() {
		return activeItem.getDetails();
	}

	@Override
	public String getTitle() {
		return activeItem.getTitle();
	}
	
	public boolean isGroupBlocked() {
		return blocked;
	}

	public boolean isPinned() {
		return pinned;
	}

	public ChatStatus getLessonStatus() {
		// A missing key gives None; a present item must be a GameStatusItem or the cast throws.
		ChatConversation item = itemsById.get(4);
		if (item == null)
			return ChatStatus.None;
		return ((GameStatusItem)item).getGameState();
	}

	public ChatStatus getPalStatus() {
		// Reads the item under key 7 as a LessonChatItem, whose getLessonState may compute its
		// status text first.
		ChatConversation item = itemsById.get(7);
		if (item == null)
			return ChatStatus.None;
		return ((LessonChatItem)item).getLessonState();
	}

	protected ChatItemGroup() {
		super(null);
	}
}
