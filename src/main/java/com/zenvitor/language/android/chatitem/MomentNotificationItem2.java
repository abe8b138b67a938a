/*
 * Notification list entry built on a MomentData. It exposes the time text and author display name,
 * composes the notification sentence, and pauses playback through the listener when refreshList
 * runs. The profile is fetched with the moment's display name as the key, and applyParentName does
 * a second fetch keyed by the place name. withMoment changes this item in place, while
 * copyWithMoment returns a fresh one with the same session and code.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.controllers.moments.MomentPausable;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.expiry.CacheEntry;
import com.zenvitor.language.android.entities.profile.ProfileBatchLoader.OnProfileChangedListener;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.servers.push.EQArgs;
import com.zenvitor.language.android.servers.push.NotificationMessageBuilder;
import com.zenvitor.moment.contract.MomentData;
import com.zenvitor.moment.model.MomentEntry;

public class MomentNotificationItem2 extends ProfileItem {
	
	private MomentData moment;
	private CharSequence text;

	public MomentNotificationItem2(ProfileSession profile, int position) {
		super(profile, position);
	}
	
	public MomentNotificationItem2 withMoment(MomentData moment) {
		this.moment = moment;
		return this;
	}

	public String getLastDateText() {
		return moment.getLastDateText();
	}

	@Override
	protected String getUserKey() {
		return moment.getUid();
	}

	@Override
	protected CacheEntry createEntry(OnProfileChangedListener listener, ProfileBasics profile) {
		return getProfileBinder().fetchLevel2(getBody(), listener, profile);
	}
	
	protected CacheEntry getCacheEntry(String guid, OnProfileChangedListener listener, ProfileBasics profile) {
		return getProfileBinder().fetchLevel2(guid, listener, profile);
	}
	
	public MomentData getMoment() {
		return moment;
	}

	public MomentNotificationItem2 copyWithMoment(MomentEntry entry) {
		return new MomentNotificationItem2(getProfileSource(), getCode()).withMoment((MomentData)entry);
	}

	public String getTimeAgo() {
		return DateUtils2.getTimeAgoShort(moment.getLastDate());
	}
	
	public String getBody() {
		return this.moment.getDisplayName();
	}
		
	public CharSequence getNotificationText() {
		// Built once and cached. The moment, the inherited display name and the optional parent
		// name go into EQArgs, and NotificationMessageBuilder formats the sentence. Later changes
		// to the moment or the profile are not picked up.
		if (text == null) {
			EQArgs args = new EQArgs(this.getMoment());
			args.setuName(getDisplayName());
			applyParentName(args);
			text = NotificationMessageBuilder.eQTextBuilder(
					getProfileSource(), args);
		}
		return text;
	}

	public void refreshList() {
		// The listener must be a MomentPausable or this cast throws; a null listener is skipped.
		MomentPausable delegate = (MomentPausable)getListener();
		if (delegate != null) delegate.pausePlayback();
	}
	
	/**
	 * The parent name is set only when the place name is non-empty and the activity type is 6 or 2.
	 * The lookup passes no listener and no profile.
	 */
	private void applyParentName(EQArgs args) {
		int type = getMoment().getActivityType();
		String parentId = getMoment().getPlaceName();
		// if parent moment item, then setting parent name
		if (!StringUtils.isEmpty(parentId)
				&& (type == 6 || type == 2)) {
			// Passing null for both the listener and the profile means this lookup registers no
			// change callback.
			args.setParentName(getCacheEntry(parentId, null, null).getValue().getDisplayName());
		}
	}
}
