/*
 * Wraps a moment activity notification as a sortable profile item and builds its display text.
 * Names in that text start as the item's languages and are then replaced by names from profiles
 * loaded for the place or detail ids, depending on the activity type.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileBatchLoader;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.expiry.CacheEntry;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.moments.items.MomentItem;
import com.zenvitor.language.android.servers.push.EQArgs;
import com.zenvitor.language.android.servers.push.NotificationMessageBuilder;
import com.zenvitor.moment.contract.MomentData;

public class MomentNotificationItem extends ProfileItem implements MomentItem {

	private MomentData moment;
	private long timestamp;

	public MomentNotificationItem(ProfileSession a_profile, MomentData a_moment) {
		// Sort type 2 is passed to the base item, and the stable id comes from the moment's aid.
		super(a_profile, 2);
		moment = a_moment;
		timestamp = a_moment.getAid();
	}

	public String getLastDateText() {
		return moment.getLastDateText();
	}

	@Override
	protected String getUserKey() {
		return moment.getUid();
	}

	public String getMessageText() {
		return moment.getDisplayName();
	}

	public String getMessageType() {
		return moment.getPlaceCode();
	}

	@Override
	protected CacheEntry createEntry(ProfileBatchLoader.OnProfileChangedListener a_listener, ProfileBasics a_basics) {
		// The profile entry for list binding is looked up by the display name value, not by
		// getUserKey.
		return getProfileBinder().fetchLevel2(getMessageText(), a_listener, a_basics);
	}

	protected CacheEntry loadProfile(String a_text, ProfileBatchLoader.OnProfileChangedListener a_listener, ProfileBasics a_basics) {
		return getProfileBinder().fetchLevel2(a_text, a_listener, a_basics);
	}

	public MomentData getMoment() {
		return moment;
	}

	public String getFormattedDate() {
		return DateUtils2.getTimeAgoShort(moment.getLastDate());
	}

	public CharSequence buildNotificationText() {
		EQArgs args = new EQArgs(getMoment());
		// Both names default to getLanguages(), and applyNames then replaces them where the
		// activity type calls for it.
		args.setuName(getLanguages());
		args.setParentName(getLanguages());
		applyNames(args);
		return NotificationMessageBuilder.eQTextBuilder(getProfileSource(), args);
	}

	private void applyNames(EQArgs a_args) {
		int activityType = getMoment().getActivityType();
		// Activities 6 and 2 with a non-empty place name take the parent name from the profile
		// loaded for that value; an empty place name keeps the default.
		if (activityType == 6 || activityType == 2) {
			String text = getMoment().getPlaceName();
			if (!StringUtils.isEmpty(text)) {
				// Profiles here are fetched with no listener and no basics, and getValue() is read
				// immediately.
				a_args.setParentName(loadProfile(text, null, null).getValue().getName());
			}
		}
		if (activityType == 10) {
			String text = getMoment().getDetailText();
			// Activity 10 replaces the user name and user id with the detail text's profile,
			// unless the detail text is the current user's own id.
			if (!getProfileSource().getUserId().equals(text)) {
				a_args.setuName(loadProfile(text, null, null).getValue().getName());
				a_args.setUserId(text);
			}

		}

	}
	@Override
	public long getStableId() {
		return timestamp;
	}
	@Override
	public int getSortOrder() {
		return 3;
	}
}
