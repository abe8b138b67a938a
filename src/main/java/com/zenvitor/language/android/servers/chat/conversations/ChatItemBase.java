/*
 * Base chat-list row built around one profile. It keeps the chat session, the profile and a cached
 * profile summary, and reads the display text, avatar URL, language item, gender and formatted
 * names from that summary. bindItem attaches a view session through a WeakChatHolder and shows
 * either the avatar or a banned placeholder; unbindItem detaches it. Subclasses supply the
 * ChatRoomInfo through getMessage, which drives the type code and the owner and moderator checks.
 */
package com.zenvitor.language.android.servers.chat.conversations;

import com.zenvitor.chat.conversation.ChatRoomInfo;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.AvatarImageLoader;
import com.zenvitor.language.android.chatitem.ChatViewSession;
import com.zenvitor.language.android.chatitem.CountryFlagItem;
import com.zenvitor.language.android.chatitem.WeakChatHolder;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.HasProfileType;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileSummary;
import com.zenvitor.language.android.entities.profile.ProfileUserView;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.core.ChatSource;
import com.zenvitor.language.android.servers.chat.AboutChats;
import com.zenvitor.language.android.servers.chat.ChatListItem;
import com.zenvitor.language.android.servers.chat.ChatMessageItem2;

public abstract class ChatItemBase implements ChatMessageItem2 {

	private final ChatSource session;
	private final ProfileDetails profile;
	private WeakChatHolder<ChatViewSession> actions;
	private ProfileSummary profileHelper;
	private final long profileId;

	protected ChatItemBase(ChatSource session, ProfileDetails profile) {
		actions = new WeakChatHolder<ChatViewSession>(new AvatarImageLoader(true));
		this.session = session;
		this.profile = profile;
		// The stable id is fixed here from the profile's user id, so it does not change if the
		// profile object is later refreshed.
		this.profileId = Long.valueOf(profile.getUserId());
		// The summary is built eagerly so that getProfileHelper always has an instance to ask
		// isUpToDate on.
		profileHelper = new ProfileUserView(session.getProfile(), this.profile);
	}

	ChatSource getSession() {
		return session;
	}
	
	ProfileSession getProfileSession() {
		return getSession().getProfile();
	}

	@Override
	public long getStableId() {
		return profileId;
	}
	
	WeakChatHolder<ChatViewSession> getListeners() {
		return actions;
	}

	@Override
	public int getTimestamp() {
		// Returns the message's type code, not a time. ChatMessageItem.getSortOrder compares it
		// with 7 and 4, so getMessage must not be null here.
		return getMessage().getType();
	}

	@Override
	public void unbindItem(ChatViewSession liserner) {
		actions.clear(liserner);
	}
	
	String getDisplayName() {
		// Returns the summary's avatar URL, which bindItem passes to the image holder.
		return getProfileHelper().getAvatarUrl();
	}

	@Override
	public void bindItem(ChatViewSession liserner) {
		// The listener is stored before the image call so the holder has a view to draw into.
		actions.set(liserner);
		if (isBlockedForViewer())
			actions.setPlaceholder(R.drawable.ic_user_avatar_banned);
		else
			actions.setImageUrl(getDisplayName());
	}

	protected abstract ChatRoomInfo getMessage();

	@Override
	public boolean isDelivered() {
		return ProfileHelper.hasLocations(profile);
	}

	@Override
	public void markDelivered() {
		getProfileHelper();
	}

	@Override
	public boolean isEdited() {
		// Tests the 64 flag on the profile through ProfileHelper; the cast requires the profile to
		// implement HasProfileType.
		return ProfileHelper.hasFlagsAs((HasProfileType) profile, 64);
	}

	@Override
	public boolean isDeleted() {
		return AboutChats.isAboutChat(profile.getUserId());
	}

	@Override
	public boolean isPinned() {
		return false;
	}

	@Override
	public CharSequence getDisplayText() {
		return getProfileHelper().getName();
	}
	
	public CountryFlagItem getStatus() {
		return getProfileHelper().getLanguage();
	}

	String getSubtitle() {
		return getProfileHelper().getFormattedFirstName();
	}
	
	String getFooter() {
		return getProfileHelper().getFormattedLastName();
	}

	@Override
	public ProfileDetails getProfile() {
		return profile;
	}

	// The cached summary is rebuilt once it is no longer valid
	private ProfileSummary getProfileHelper(){
		// Every summary-based getter passes through here, so a stale summary is replaced before
		// any field is read; the rebuild uses the session's current profile session.
		if (!profileHelper.isUpToDate())
			profileHelper = new ProfileUserView(getProfileSession(), profile);
		return profileHelper;
	}
	
	boolean isBlockedForViewer() {
		// Hides a user only when the profile carries flag 128 and the local settings turn off
		// showing banned users. For example, flag set and showBannedUsers false gives true, so
		// bindItem shows the banned placeholder.
		return ProfileHelper.hasFlagsAs((HasProfileType) getProfile(), 128) && !AppConfig.getInstance().getLocalSettings().showBannedUsers();
	}
	
	boolean isSenderOwner() {
		ChatRoomInfo message = getMessage();
		// Owner means the profile id equals the message's status value and the current user's
		// state in that message is 1; isSenderModerator applies the same test with state 4.
		return profile.getId() == message.getStatus() && message.getStateOf(getProfileSession().getCurrentUserId()) == 1;
	}
	
	boolean isSenderModerator() {
		ChatRoomInfo message = getMessage();
		return profile.getId() == message.getStatus() && message.getStateOf(getProfileSession().getCurrentUserId()) == 4;
	}
	
	@Override
	public ChatEnums.Gender getContent() {
		return getProfileHelper().getGender();
	}
	
	@Override
	public boolean isSelectable() {
		return true;
	}
	
	@Override
	public boolean isSameItem(ChatListItem other) {
		return true;
	}
	
	@Override
	public void markRead() {
	}
}
