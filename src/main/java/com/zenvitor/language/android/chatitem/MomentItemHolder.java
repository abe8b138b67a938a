/*
 * Profile-backed list item for a Timestamped moment header; the header's uid is the user key for
 * the profile lookup, and the item exposes its create date. copyWithMomentItem makes a new holder
 * with the same session and code, while setMomentItem changes this one in place.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.expiry.CacheEntry;
import com.zenvitor.language.android.entities.profile.ProfileBatchLoader.OnProfileChangedListener;
import com.zenvitor.moment.contract.Timestamped;

public class MomentItemHolder extends ProfileItem {

	private Timestamped momentItem;

	public MomentItemHolder(ProfileSession session, int code) {
		super(session, code);
	}

	@Override
	public String getUserKey() {
		// A moment item must be set first, because this dereferences it.
		return momentItem.getUid();
	}

	@Override
	protected CacheEntry createEntry(OnProfileChangedListener listener, ProfileBasics profile) {
		// Keyed by the header's uid, where the notification items look up by display name.
		return getProfileBinder().fetchLevel2(getUserKey(), listener, profile);
	}

	public MomentItemHolder copyWithMomentItem(Timestamped item) {
		MomentItemHolder itemH = new MomentItemHolder(getProfileSource(), getCode());
		itemH.setMomentItem(item);
		return itemH;
	}

	public MomentItemHolder setMomentItem(Timestamped item) {
		momentItem = item;
		return this;
	}

	public String getCreateDate() {
		return momentItem.getCreateDate();
	}
}
