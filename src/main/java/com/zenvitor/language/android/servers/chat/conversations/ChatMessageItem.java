/*
 * Chat row for one ChatRoomInfo message, together with its related parts, a flags bitmask and a
 * sent date. Sort order, visibility, outgoing and read state all come from the flags. Per-row view
 * state is loaded off the main thread by ChatPreviewLoader, which hands it back through
 * setViewState to whatever ChatCallback is bound at that moment. markRead drops the cached state
 * so the next bind reloads it, and markDelivered refreshes the language fields inside the cached
 * state.
 */
package com.zenvitor.language.android.servers.chat.conversations;

import com.zenvitor.language.android.servers.BackgroundExecutors;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.conversation.ChatRoomInfo;
import com.zenvitor.chat.conversation.ChatSettings;
import com.zenvitor.language.android.chatitem.ChatCallback;
import com.zenvitor.language.android.chatitem.ChatTimedMessage;
import com.zenvitor.language.android.chatitem.ChatViewSession;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.core.ChatSource;
import com.zenvitor.language.android.servers.chat.ChatListItem;

import java.util.Date;
import java.util.List;

public class ChatMessageItem extends ChatItemBase implements ChatUpdateListener {

	private final ChatRoomInfo message;
	private final List<ChatRoomInfo> parts;
	private final int flags;
	private final Date sentDate;
	private long itemKey;
	private ChatItemInfo viewState;
	
	ChatMessageItem(ChatSource session, ProfileDetails profile, List<ChatRoomInfo> parts, ChatRoomInfo message, int flags, Date sentDate, long itemKey) {
		super(session, profile);
		this.itemKey = itemKey;
		this.parts = parts;
		this.message = message;
		this.flags = flags;
		this.sentDate = sentDate;
	}
	
	@Override
	public int getSortOrder() {
		// Hidden rows sort as 12 if outgoing, otherwise 13. For example, flags 16 is not visible
		// because 16&28 is 16, not 4, so it returns 12. A visible row returns 102 for type 7, 101
		// for type 4 and 100 for any other type.
		if (!isVisibleMessage())
			return isOutgoing() ? 12 : 13;
		int type = getTimestamp();
		if (type == 7)
			return 102;
		else if (type == 4)
			return 101;
		return 100;
	}
	
	@Override
	protected ChatRoomInfo getMessage() {
		return message;
	}

	@Override
	public long getItemId() {
		// The item id is the sent time in milliseconds, so sentDate must be non-null.
		return sentDate.getTime();
	}
	
	Date getSentDate() {
		return sentDate;
	}
	
	public boolean isVisibleMessage() {
		// Visible when a message exists and either no flags are set or, of bits 4, 8 and 16, only
		// 4 is set. For example, flags 5 gives 5&28 = 4 and is visible, while flags 12 gives 12
		// and is hidden.
		return getMessage() != null && (flags == 0 || (flags & 28) == 4);
	}

	@Override
	public boolean isOutgoing() {
		return getMessage() != null && (flags & 16) != 0;
	}
	
	@Override
	public boolean isRead() {
		return getMessage() != null && (flags & 8) != 0;
	}
	
	@Override
	public boolean isPinned() {
		// Unlike isOutgoing and isRead, this has no null check, so a message is required. The room's
		// settings say whether the chat may be archived or hidden (enabled, as ServiceHelper reads them);
		// a room without settings reads as state 0, enabled.
		ChatSettings settings = getMessage().getChatSettings();
		return settings == null || settings.isEnabled();
	}
	
	@Override
	public void bindItem(ChatViewSession liserner) {
		super.bindItem(liserner);
		// Only swipeable sessions get view state; the cast assumes each swipeable session is a
		// ChatCallback.
		if (liserner.isSwipeable()) {
			ChatCallback callback = (ChatCallback)liserner;				
			// A cached state is pushed straight to the view with no reload.
			if (viewState != null)
				attachListener(callback, viewState);
			else {
				// Clears what the callback shows while the asynchronous load is pending.
				callback.resetStates();
				// Builds the row state off the main thread; the loader posts it back to setViewState.
				BackgroundExecutors.pool.execute(new ChatPreviewLoader(this, this));
			}
		}
	}
	
	@Override
	public void markRead() {
		viewState = null;
	}
	
	public ChatTimedMessage createBinding() {
		return new ChatTimedMessage(getSession(), getMessage(), getProfile());
	}
	
	boolean canShareMessage() {
		ChatRoomInfo msg = getMessage();
		// Shareable only for a visible group message whose photo is neither empty nor the default
		// value.
		return isVisibleMessage() && msg.isGroup() && !StringUtils.isEmptyOrDefault(msg.getPhoto());
	}

	@Override
	public void setViewState(ChatItemInfo viewState) {
		this.viewState = viewState;
		// The state is cached even when no view is bound, in which case the null callback is
		// skipped, so a later bindItem can reuse it.
		ChatCallback callback = (ChatCallback) getListeners().get();
		attachListener(callback, viewState);
	}
	
	private void attachListener(ChatCallback callback, ChatItemInfo viewState) {
		if (callback != null)
			callback.updateItem(this, viewState);
	}

	ChatRoomInfo getQuotedMessage() {
		return findMessage(4);
	}
	
	ChatRoomInfo getForwardedMessage() {
		return findMessage(7);
	}
	
	/**
	 * Returns the first part with the given type, or null if none matches; quoted messages use
	 * type 4 and forwarded messages type 7.
	 */
	private ChatRoomInfo findMessage(int type) {
		for(ChatRoomInfo chatRoom : parts) {
			if (chatRoom.getType() == type)
				return chatRoom;
		}
		return null;
	}
	
	@Override
	public void refresh() {
		ChatViewSession view = getListeners().get();
		if (view != null)
			view.refresh();
	}

	@Override
	public boolean isSameItem(ChatListItem other) {
		// Assumes the other item is a ChatMessageItem, since the cast throws otherwise; two rows
		// are the same when their keys match.
		ChatMessageItem that = (ChatMessageItem)other;
		return this.itemKey == that.itemKey;
	}
	
	@Override
	public int getMessageType() {
		// Returns the session's count, which ChatSnapshot.recount sums across rows.
		return getSession().getCount();
	}
	
	@Override
	public void markDelivered() {
		// The field is read once into a local so that a concurrent markRead setting it to null
		// cannot interrupt the update halfway. The fields are updated in place without refreshing
		// the view.
		ChatItemInfo state = this.viewState;
		if (state != null) {
			state.learningLanguages = getSubtitle();
			state.fluentLanguages = getFooter();
			state.nationality = getStatus();
		}
	}
	
	void safeRefresh() {
		try {
			// Forces the summary check and possible rebuild through getDisplayName, logging any
			// exception instead of throwing it.
			getDisplayName();
		} catch(Exception e) {
			AppLogger.logThrowable(e);
		}
	}

}
