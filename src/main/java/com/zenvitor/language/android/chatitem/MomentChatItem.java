/*
 * Links a moment header to the chat state with the moment's author and forwards that state to the
 * bound detail view. Binding a view either resets it and starts an asynchronous chat load, or
 * replays the cached state. The load callback stores the result and pushes it to whichever
 * listener is bound at that moment. The cached state also decides what shouldShowChat passes to
 * the follow toggle, and clearChatState forces a reload on the next binding.
 */
package com.zenvitor.language.android.chatitem;

import android.content.Context;

import com.zenvitor.language.android.controllers.MomentsDetailView;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileBatchLoader;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.expiry.CacheEntry;
import com.zenvitor.language.android.entities.relations.ChatRecord;
import com.zenvitor.language.android.entities.relations.FollowActions;
import com.zenvitor.language.android.moments.items.MomentHeader;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;
import com.zenvitor.moment.Availability;
import com.zenvitor.moment.contract.Timestamped;

public class MomentChatItem extends ProfileItem implements MomentHeader, ChatManager.LoadCallback {

	private final Timestamped moment;
	private LocationHolder chatState;
	private final long timestamp;

	public MomentChatItem(ProfileSession a_profile, Timestamped a_moment) {
		super(a_profile, -5);
		moment = a_moment;
		// The moment uid is parsed as a decimal long, so a non-numeric uid throws
		// NumberFormatException here.
		timestamp = Long.valueOf(a_moment.getUid());
	}

	@Override
	public long getStableId() {
		return timestamp;
	}

	@Override
	public void setListener(com.zenvitor.language.android.controllers.moments.MomentChatItem a_view) {
		super.setListener(a_view);

		ProfileBasics profileBasics = getProfileBean();
		final MomentsDetailView momentView = (MomentsDetailView) a_view;
		// Without loaded profile data, the view is only reset and no chat load starts.
		if (profileBasics == null)
			momentView.onReset();
		else if (chatState == null) {
			momentView.onReset();
			ChatManager.loadMessage(getProfileSource(), getUserKey(), this);
		} else
			notifyView(momentView, chatState);
	}

	@Override
	public void onResult(LocationHolder a_message) {
		chatState = a_message;
		// The listener may have changed, or be null, by the time the load finishes; notifyView
		// skips a null view.
		MomentsDetailView view = (MomentsDetailView) getListener();
		notifyView(view, a_message);
	}

	private void notifyView(MomentsDetailView a_momentView, LocationHolder a_message) {
		if (a_momentView != null)
			a_momentView.onItemClick(this, a_message);
	}

	@Override
	public String getUserKey() {
		return moment.getUid();
	}

	@Override
	protected CacheEntry createEntry(ProfileBatchLoader.OnProfileChangedListener a_listener, ProfileBasics a_basics) {
		return getProfileBinder().fetchLevel2(getUserKey(), a_listener, a_basics);
	}

	public String getCreateDate() {
		return moment.getCreateDate();
	}

	public boolean shouldShowChat(Context a_context, FollowActions.ActionCallback a_callback) {
		boolean started = false;
		LocationHolder holder = chatState;
		// Nothing happens and false is returned until chat state has loaded.
		if (holder != null) {
			ChatRecord record = null;
			// The chat record is passed only when visibility is Availability.Yes; any other value
			// passes null.
			if (holder.getVisibility() == Availability.Yes) {
				record = holder.getEntity();
			}
			started = FollowActions.toggleFollow(a_context, getProfileSource(), record, getProfileBean(), a_callback);
		}
		return started;
	}

	/**
	 * After clearing, the next setListener requests the chat state again.
	 */
	public void clearChatState() {
		chatState = null;

	}

	@Override
	public int getSortOrder() {
		return 100;
	}
}
