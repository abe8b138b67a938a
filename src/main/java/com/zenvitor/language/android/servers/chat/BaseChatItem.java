/*
 * List entry for a chat with one other profile. Profiles arrive through assign, and the first one
 * is treated as the chat's user. Flag items, language phrases, the avatar key and the description
 * are built lazily from that user's details. getDetails reloads the user whenever its
 * ProfileSnapshot reports it is out of date, and then clears the caches through resetCache. Each
 * lazy getter therefore calls getDetails before it checks its own cache. onRequestChanged binds a
 * view through a WeakChatHolder, and onStateChanged releases it. Subclasses add caches of their
 * own by overriding resetCache.
 */
package com.zenvitor.language.android.servers.chat;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.zenvitor.android.common.dao.Persistable;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.spans.ColorTagParser;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.ChatSettings;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.authorize.ProfileSnapshot;
import com.zenvitor.language.android.chatitem.ChatView;
import com.zenvitor.language.android.chatitem.CountryFlagItem;
import com.zenvitor.language.android.chatitem.Refreshable;
import com.zenvitor.language.android.chatitem.WeakChatHolder;
import com.zenvitor.language.android.chatitem.names.ProfileNameResolver;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.HasProfileType;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.LocationInfo;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;
import com.zenvitor.language.android.servers.web.catalog.CountryInfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseChatItem extends ServiceBase implements Persistable<ProfileDetails>, ChatConversation {
	/**
	 * Snapshot of currentProfile; when it stops being up to date, getDetails reloads the profile
	 * and drops every cache.
	 */
	private ProfileSnapshot profileWrapper;
	ChatEntry chatSession;
	private ChatRoom chatMessage;
	private ProfileDetails currentProfile;
	/**
	 * Filled by assign in call order; only index 0 is read, by getUser.
	 */
	List<ProfileDetails> profiles;
	private WeakChatHolder<ChatView> avatarView;
	private CountryFlagItem primaryPhoto;
	private CountryFlagItem secondaryPhoto;
	private ArrayList<CountryFlagItem> photos;
	private ArrayList<CountryFlagItem> distinctPhotos;
	/**
	 * Built once by getDescription; resetCache does not clear it, so it survives profile reloads.
	 */
	private CharSequence cachedDescription;
	private String avatarKey;
	String cachedPrimaryPhrase;
	String cachedSecondaryPhrase;

	@Override
	public String get() {
		return getProfileTitle();
	}

	Refreshable getImageProvider() {
		return avatarView.get();
	}

	protected Spannable toSpannable(String text) {
		// Colour tags are turned into spans first, then smile tags on the same builder, so text
		// that holds both tag kinds comes back with both span kinds.
		SpannableStringBuilder sb = SpanFormatter.applySpans(new SpannableStringBuilder(text), ColorTagParser.COLOR_TAG_PATTERN, new ColorTagParser());
		SpanFormatter.applySpans(sb, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
		return sb;
	}
	
	@Override
	public int getId() {
		return chatMessage.getId();
	}
	
	@Override
	public void onStateChanged(ChatView view) {
		avatarView.clear(view);
	}
	
	@Override
	public ChatRoom getChatInfo() {
		return chatMessage;
	}
	
	@Override
	public String getTitle() {
		return ProfileNameResolver.resolveDisplayName(getDetails(), getOwnerProfile());
	}
	
	@Override
	public void assign(ProfileDetails profile) {
		profiles.add(profile);
	}
	
	/**
	 * Resolved once through the owner's flag store from the avatar URL, then kept until
	 * resetCache. It reads currentProfile directly, so getDetails must already have filled that
	 * field.
	 */
	private String getAvatarKey() {
		String key = avatarKey;
		if (key == null) {
			key = getOwnerProfile().getFlagStore().resolveAvatar(currentProfile.getAvatarUrl());
			avatarKey = key;
		}
		
		return key;
	}
	
	@Override
	public void onRequestChanged(ChatView view) {
		avatarView.set(view);
		// isBanned runs first and calls getDetails, which fills the currentProfile that
		// getAvatarKey reads. A banned profile gets the placeholder drawable and no URL lookup.
		if (isBanned())
			avatarView.setPlaceholder(R.drawable.ic_user_avatar_banned);
		else
			avatarView.setImageUrl(getAvatarKey());
	}

	public CountryFlagItem getPrimaryPhoto() {
		ProfileDetails profileDetails = getDetails();
		// A null result is not remembered, so an empty or unknown country code is looked up again
		// on the next call.
		if (primaryPhoto == null) {
			if (!TextUtils.isEmpty(profileDetails.getCountry())) {
				CountryInfo country = getOwnerProfile().getWebCache().getCountry(profileDetails.getCountry());
				if (country != null)
					primaryPhoto = CountryFlagItem.create(country);
			}
		}

		return primaryPhoto;
	}

	public CountryFlagItem getSecondaryPhoto() {
		ProfileDetails profileDetails = getDetails();
		// Only a non-empty secondary country code is looked up; the item is then kept until
		// resetCache.
		if (secondaryPhoto == null) {
			if (!TextUtils.isEmpty(profileDetails.getSecondaryCountryCode()))
				secondaryPhoto = CountryFlagItem.create(getOwnerProfile().getWebCache().getCountry(profileDetails.getSecondaryCountryCode()));
		}
		
		return secondaryPhoto;
	}

	public List<CountryFlagItem> getPhotos() {
		ProfileDetails profileDetails = getDetails();
		// One item per location whose code is non-empty, in the order getLocations returns them.
		if (photos == null) {
			ArrayList<CountryFlagItem> result = new ArrayList<CountryFlagItem>();

			for (LocationInfo record : profileDetails.getLocations())
				if (!TextUtils.isEmpty(record.getLocation())) 
					result.add(CountryFlagItem.create(getOwnerProfile().getWebCache().getCountry(record.getLocation())));
			photos = result;
		}

		return photos;
	}
	
	public synchronized CountryFlagItem getLeadPhoto() {
		List<CountryFlagItem> countries = getDistinctPhotos();
		return !countries.isEmpty() ? countries.get(0) : null;
	}

	// at most four flags, one per country
	public synchronized List<CountryFlagItem> getDistinctPhotos() {
		// Order is primary, then secondary, then locations, with duplicates dropped by subtitle.
		// Primary and secondary count toward the limit of four. Example: primary DE, secondary DE,
		// locations FR, DE, ES, IT, PT gives DE, FR, ES, IT; PT is cut off because the size check
		// runs before each location.
		if (distinctPhotos == null) {
			ArrayList<CountryFlagItem> result = new ArrayList<CountryFlagItem>();

			Set<String> distinctCountries = new HashSet<String>();
			CountryFlagItem primary = getPrimaryPhoto();
			CountryFlagItem secondary = getSecondaryPhoto();
			List<CountryFlagItem> locations = getPhotos();

			if (primary != null) {
				String countryCode = primary.getSubtitle();
				distinctCountries.add(countryCode);
				result.add(primary);
			}
			if ((secondary != null) && distinctCountries.add(secondary.getSubtitle()))
				result.add(secondary);
			if ((locations != null))
				for (CountryFlagItem cfi : locations) {
					if (result.size() >= 4)
						break ;
					if ((cfi != null) && distinctCountries.add(cfi.getSubtitle()))
						result.add(cfi);
				}

			distinctPhotos = result;
		}

		return distinctPhotos;
	}

	@Override
	public ProfileDetails getUser() {
		// Null until assign has been called at least once.
		return profiles.size() > 0 ? profiles.get(0) : null;
	}

	public String getPrimaryPhrase() {
		ProfileDetails profileDetails = getDetails();
		// The primary-language names are formatted through ProfileHelper, converted with
		// upperCaseConverter, joined with spaces and trimmed; the result is kept until resetCache.
		if (cachedPrimaryPhrase == null) {
			List<LocaleRecord> distinctLangs = profileDetails.getPrimaryLanguages();
			cachedPrimaryPhrase = StringUtils.
					join(ProfileHelper.formatLocationNames(getOwnerProfile(), distinctLangs), ProfileHelper.upperCaseConverter, " ").toString().trim();
		}

		return cachedPrimaryPhrase;
	}

	public String getSecondaryPhrase() {
		ProfileDetails profileDetails = getDetails();
		if (cachedSecondaryPhrase == null) {
			List<LocaleRecord> distinctLangs = profileDetails.getSecondaryLanguages();
			cachedSecondaryPhrase = StringUtils.
					join(ProfileHelper.formatLocationNames(getOwnerProfile(), distinctLangs), ProfileHelper.upperCaseConverter, " ").toString().trim();
		}

		return cachedSecondaryPhrase;
	}
	
	@Override
	public ProfileDetails getDetails() {
		// The profile is reloaded when none is loaded or the snapshot is stale. If there are still
		// no profiles, the old snapshot stays, the caches are still cleared and currentProfile
		// stays null, so the next call tries again.
		if (currentProfile == null || profileWrapper == null || !profileWrapper.isUpToDate()) {
			currentProfile = getUser();
			if (currentProfile != null)
				profileWrapper = new ProfileSnapshot(currentProfile);
			resetCache();
		}
		
		return currentProfile;
	}
	
	/**
	 * Synchronized like getDistinctPhotos and getLeadPhoto, so a reset cannot clear fields while
	 * the flag list is being built.
	 */
	protected synchronized void resetCache(){
		cachedSecondaryPhrase = null;
		cachedPrimaryPhrase = null;
		secondaryPhoto = null;
		primaryPhoto = null;
		distinctPhotos = null;
		photos = null;
		
		avatarKey = null;
	}
	
	@Override
	public int getUnreadCount() {
		// The unread count is read from the data layer, keyed by the room name.
		return getOwnerProfile().getDataAccess().getUnreadOf(getChatInfo().getName());
	}
	
	@Override
	public boolean isArchived() {
		return false;
	}
	
	@Override
	public boolean isMuted() {
		return getSettings().isEnabled();
	}
	
	@Override
	public int getStatus() {
		return getChatInfo().getType();
	}
	
	public boolean isHighlighted() {
		return false;
	}
	
	@Override
	public boolean isBlocked() {
		return true;
	}

	@Override
	public boolean isNewChatsGroup() {
		return false;
	}

	@Override
	public boolean matches(String keyword) {
		ProfileDetails profileDetails = getDetails();
		
		if (profileDetails == null)
			return false;
		
		// The keyword is compared as given against the lowercased login and display name, so
		// callers must pass it in lowercase for a match.
		return (getName().toLowerCase().contains(keyword) || profileDetails.getDisplayName().toLowerCase().contains(keyword));
	}
	
	public String getName() {
		ProfileDetails profileDetails = getDetails();
		return profileDetails != null ? profileDetails.getLogin() : "";
	}
	
	private ChatSettings getSettings() {
		return chatMessage.getChatSettings();
	}
	
	public CharSequence getDescription() {
		if (cachedDescription == null) {
			CharSequence description = "";
			ProfileDetails profileDetails = getDetails();
			// Only profiles with type flag 64 get a description: the translated name, or the
			// alternate name when that is empty, with smiles applied. Every other case caches an
			// empty string.
			if (ProfileHelper.hasFlagsAs((HasProfileType) profileDetails, 64)) {
				description = ProfileHelper.getTranslatedName(getOwnerProfile(), profileDetails);
				if (TextUtils.isEmpty(description))
					description = profileDetails.getAlternateName();
				if (!TextUtils.isEmpty(description))
					description = AboutChats.applySmiles(description);
				else
					description = "";
			}
			cachedDescription = description;
		} 
		return cachedDescription;
	}
	
	public String getDateText() {
		ChatRoom info = getChatInfo();
		String text = "";
		String guid = info.getGuid();
		// With no guid, the session date is used, or empty text when there is no session.
		// Otherwise the guid is parsed as a timestamp, and the later of that and the session date
		// is shown. A parse failure is logged and leaves the text empty.
		if (StringUtils.isEmpty(guid)) {
			if (chatSession != null)
				text = DateUtils2.getTimeAgo(chatSession.getDate());
		} else {
			try {
				Date date = com.zenvitor.chat.util.DateUtils2.parseStamp(guid);
				if (chatSession != null && chatSession.getDate().compareTo(date) > 0)
					date = chatSession.getDate();
				text = DateUtils2.getTimeAgo(date);
			} catch (ParseException e) {
				AppLogger.logThrowable(e);
			}
		}

		return text;
	}
	
	public String getProfileTitle() {
		ProfileDetails profileDetails = getDetails();
		return profileDetails != null ? profileDetails.getDisplayName() : "";
	}
	
	boolean isBanned() {
		boolean ret = ProfileHelper.hasFlagsAs((HasProfileType) getDetails(), 128);
		// Developer mode turns the ban off for display, so the real avatar shows even for profiles
		// with flag 128.
		return ret && !AppConfig.getInstance().getLocalSettings().isDeveloperMode();
	}

	protected BaseChatItem() {
		super(null);
	}
}
