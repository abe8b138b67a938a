/*
 * Presents one user profile as a list row with avatar, age, online label, languages and a status
 * line. Every read goes through a profile view that is rebuilt from the same details whenever it
 * reports itself invalid. Age text and title text are cached on first use, while online state and
 * label are read again on each call. Flag 64 on the profile overrides the online status and is the
 * only case that yields a non-empty title.
 */
package com.zenvitor.language.android.chatitem;

import android.text.TextUtils;
import android.widget.ImageView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.FlaggedProfile;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileSummary;
import com.zenvitor.language.android.entities.profile.ProfileUserView;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.moments.items.ComparableItem;
import com.zenvitor.language.android.servers.central.OnlineStatus;
import com.zenvitor.language.android.servers.chat.AboutChats;
import com.zenvitor.language.android.servers.chat.conversations.ChatMarker;

public class ProfileItem2 extends ServiceBase implements MomentListener, AvatarItem {

	/**
	 * Holds the cached age text, filled on the first getAgeText call.
	 */
	private String userId;
	private final long id;
	private ProfileSummary profileInfo;
	private CharSequence displayText;
	private AvatarImageLoader profileImageCache;

	public ProfileItem2(ProfileSession a_profile, ProfileDetails a_details) {
		super(a_profile);
		profileInfo = new ProfileUserView(a_profile, a_details);
		profileImageCache = new AvatarImageLoader();
		// The user id is parsed as a decimal long, so a non-numeric id throws
		// NumberFormatException in the constructor.
		id = Long.valueOf(a_details.getUserId());
	}

	@Override
	public ProfileDetails getDetails()	{
		return getProfileInfo().getDetails();
	}

	public boolean isOnlineOrVisible(){
		return getProfileInfo().isVisible();
	}

	@Override
	public long getStableId(){
		return id;
	}

	private OnlineStatus getOnlineStatus(){
		return getDetails().getOnlineStatus();
	}


	@Override
	public void clearAvatar(ImageView a_imageView) {
		profileImageCache.clearView(a_imageView);
	}

	@Override
	public void loadAvatar(ImageView a_imageView){
		profileImageCache.setView(a_imageView);
		// The view is set first, and then the profile's avatar URL is loaded; this is a different
		// value from the photo URL that getAvatarUrl returns.
		profileImageCache.load(getImageUrl());
	}

	private String getImageUrl(){
		return getProfileInfo().getAvatar();
	}

	private ProfileSummary getProfileInfo(){
		// An invalid view is replaced by a new one built from the old view's details and the
		// current session profile.
		if (!profileInfo.isValid())
			profileInfo = new ProfileUserView(getProfile(), profileInfo.getDetails());

		return profileInfo;
	}

	@Override
	public String getAvatarUrl() {
		return getProfileInfo().getPhotoUrl();
	}

	public String getUserIdString()	{
		return getDetails().getUserId();
	}

	@Override
	public String getUserKey() {
		return getUserIdString();
	}

	@Override
	public String getAgeText() {
		ProfileDetails profile = getDetails();
		// Computed once, so later changes to the details do not update it.
		if (userId == null)
			userId = ProfileHelper.getAgeText(profile);
		return userId;
	}

	@Override
	public boolean isComparable() {
		return true;
	}

	/**
	 * Flag 64 always counts as online. Otherwise the status is read directly; a null status is offline.
	 */
	@Override
	public boolean isOnline() {
		ProfileDetails profile = getDetails();

		if (ProfileHelper.hasFlag((FlaggedProfile) profile, 64))
			return true;

		OnlineStatus status = profile.getOnlineStatus();
		return status != null && status.isActive();
	}

	@Override
	public String getLabel() {
		// Flag 64 shows the localized online string; otherwise a null status gives "", and any
		// other status is formatted by the session's last-seen tracker.
		if (ProfileHelper.hasFlag((FlaggedProfile) getDetails(), 64))
			return ProgramAccess.getString(R.string.online);
		else {
			OnlineStatus status = getOnlineStatus();
			if (status == null)
				return "";
			return getProfile().getLastSeenTracker().formatStatus(status);
		}
	}

	@Override
	public String getName() {
		return getProfileInfo().getName();
	}

	@Override
	public String getSubtitle() {
		return getProfileInfo().getFormattedLastName();
	}

	@Override
	public CountryFlagItem getCountry() {
		return getProfileInfo().getFlagItem();
	}

	@Override
	public CharSequence getTitleText() {
		// Cached on the first call, so a later change to flag 64 or to the name is not reflected.
		if (displayText == null) {
			ProfileDetails profile = getDetails();
			if (ProfileHelper.hasFlag((FlaggedProfile) profile, 64)) {
				// The translated name is tried first, then the about text, and smileys are applied
				// only to a non-empty result.
				displayText = ProfileHelper.getTranslatedName(getProfile(), profile);
				if (TextUtils.isEmpty(displayText))
					displayText = profile.getAbout();
				if (!TextUtils.isEmpty(displayText))
					displayText = AboutChats.applySmiles(displayText);
				else
					displayText = "";
			} else
				displayText = "";
		}
		return displayText;
	}


	@Override
	public void onMarker(ChatMarker a_chatMarker) {
	}

	@Override
	public int getSortOrder() {
		return 100;
	}

	@Override
	public String getLearningLanguages() {
		return formatLanguages(getDetails().getLangsLearn());
	}

	@Override
	public String getFluentLanguages() {
		return formatLanguages(getDetails().getLangsNative());
	}

	// Formatted as ProfileItem formats them: sorted by priority, upper-cased, space-joined.
	private String formatLanguages(java.util.List<com.zenvitor.language.android.help_classes.LocaleRecord> languages) {
		java.util.List<com.zenvitor.language.android.help_classes.LocaleRecord> sorted = ProfileHelper.sortByPriority(languages);
		return com.zenvitor.android.common.help_classes.StringUtils.join(ProfileHelper.formatLocationNames(getProfile(), sorted), ProfileHelper.upperCaseConverter, " ").toString().trim();
	}

	@Override
	public boolean isSameAs(ComparableItem a_other) {
		// Every comparison reports the same item, and isComparable is also always true.
		return true;
	}
}
