/*
 * Holds one user's profile as a single JSON object split into named sections, each wrapped by a
 * converter or field object over a shared ProfileExtras. Setters parse a JSON string and replace a
 * whole section; getters read a section's current value and pick one field from it. getJson and
 * toJsonObject call flushAll before reading the JSON. The numeric id, rank and login live in plain
 * fields outside the JSON. The many ProfileInfo and ProfileDetails methods map onto section
 * values, onto each other, or onto fixed neutral values.
 */
package com.zenvitor.language.android.entities.profile;

import com.zenvitor.android.common.ref.TextRef;
import com.zenvitor.language.android.entities.profile.converters.OnlineStatusConverter;
import com.zenvitor.language.android.entities.profile.converters.UserProfile2Converter;
import com.zenvitor.language.android.entities.profile.converters.NotificationSettingsConverter;
import com.zenvitor.language.android.entities.profile.converters.BvStringField;
import com.zenvitor.language.android.entities.profile.converters.ProfileBinder;
import com.zenvitor.language.android.entities.profile.converters.UserProfile3Converter;
import com.zenvitor.language.android.entities.profile.converters.StringConverter;
import com.zenvitor.language.android.entities.profile.converters.BwStringField;
import com.zenvitor.language.android.entities.profile.converters.BqStringField;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ImageInfo;
import com.zenvitor.language.android.help_classes.LocationInfo;
import com.zenvitor.language.android.servers.central.OnlineStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserProfile implements ProfileInfo, ProfileDetails {

	/**
	 * Binders name the JSON sections; each pairs a section key with the type its field object
	 * holds.
	 */
	private static final ProfileBinder<UserProfile3> PUBLIC_BASE_KEY = new ProfileBinder<UserProfile3>("publicBase");
	private static final ProfileBinder<UserProfile2> PRIVATE_BASE_KEY = new ProfileBinder<UserProfile2>("privateBase");
	private static final ProfileBinder<ProfileState> PUBLIC_SOCIAL_KEY = new ProfileBinder<ProfileState>("publicSocial");
	private static final ProfileBinder<NotificationSettings> PRIVATE_LP_KEY = new ProfileBinder<NotificationSettings>("privateLP");
	private static final ProfileBinder<ProfileSnapshot> PUBLIC_LP_KEY = new ProfileBinder<ProfileSnapshot>("publicLP");
	private static final ProfileBinder<ProfileSettings2> PRIVATE_SOCIAL_KEY = new ProfileBinder<ProfileSettings2>("privateSocial");
	private static final ProfileBinder<ProfileVerification> VERSIONS_KEY = new ProfileBinder<ProfileVerification>("versions");

	/**
	 * The online status section has a binder and a field object but no setter in this class; only
	 * getOnlineStatus reads it.
	 */
	private static final ProfileBinder<OnlineStatus> DYNAMIC_KEY = new ProfileBinder<OnlineStatus>("dynamic");

	/**
	 * Shared by every field object built in the constructor, and final, so the sections stay tied
	 * to the JSON given at construction.
	 */
	private final ProfileExtras data;
	private final UserProfile3Converter publicBaseValue;
	private final UserProfile2Converter privateBaseValue;
	private final BwStringField publicSocialValue;
	private final NotificationSettingsConverter privateLPValue;
	private final StringConverter publicLPValue;
	private final BvStringField privateSocialValue;
	private final OnlineStatusConverter dynamicValue;
	private final BqStringField versionsValue;


	/**
	 * Numeric id set only by setId, and 0 until then. It is not the same value as getUserId, which
	 * is the string user id from the public base.
	 */
	private int userId;
	/**
	 * Plain field with a getter and a setter only; nothing else in the class reads it.
	 */
	private int rank = 0;
	/**
	 * Starts as the public base's user id; setLogin replaces it without touching the JSON.
	 */
	private String login;

	/**
	 * Every field object is built on the same ProfileExtras, so a section setter and getJson work on
	 * one shared state. login is read last because it needs publicBaseValue to exist. An exception
	 * anywhere here is what makes fromJson fall back to an empty profile.
	 */
	protected UserProfile(JSONObject json) {
		this.data = new ProfileExtras(json);
		publicBaseValue = new UserProfile3Converter(PUBLIC_BASE_KEY, this.data);
		privateBaseValue = new UserProfile2Converter(PRIVATE_BASE_KEY, this.data);
		publicSocialValue = new BwStringField(PUBLIC_SOCIAL_KEY, this.data);
		privateLPValue = new NotificationSettingsConverter(PRIVATE_LP_KEY, this.data);
		publicLPValue = new StringConverter(PUBLIC_LP_KEY, this.data);
		privateSocialValue = new BvStringField(PRIVATE_SOCIAL_KEY, this.data);
		dynamicValue = new OnlineStatusConverter(DYNAMIC_KEY, this.data);
		versionsValue = new BqStringField(VERSIONS_KEY, this.data);
		login = publicBaseValue.getValue().getUserId();
	}

	/**
	 * A profile over an empty JSON object; fromJson falls back to this same construction.
	 */
	public static UserProfile createEmpty() {
		return new UserProfile(new JSONObject());
	}

	/**
	 * Unlike fromJson, text that is not valid JSON gives null rather than an empty profile, so
	 * callers must check for null.
	 */
	public static UserProfile fromString(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			return fromJson(obj);
		} catch (Exception ex) {
			AppLogger.logError(ex);
			return null;
		}
	}

	/**
	 * When construction fails, this returns a profile over a fresh empty JSON object instead of
	 * null, and the data given is dropped.
	 */
	public static UserProfile fromJson(JSONObject json) {
		try {
			return new UserProfile(json);
		} catch (Exception ex) {
			AppLogger.logError(ex);
			return new UserProfile(new JSONObject());
		}
	}

	/**
	 * Protected so subclasses reach the same ProfileExtras that getJson flushes.
	 */
	protected ProfileExtras getData() {
		return data;
	}

	/**
	 * Package code gets the field objects themselves, so it can replace a whole section through
	 * setValue.
	 */
	UserProfile3Converter getPublicBaseValue() {
		return publicBaseValue;
	}

	UserProfile2Converter getPrivateBaseValue() {
		return privateBaseValue;
	}

	BwStringField getPublicSocialValue() {
		return publicSocialValue;
	}

	BvStringField getPrivateSocialValue() {
		return privateSocialValue;
	}

	NotificationSettingsConverter getPrivateLPValue() {
		return privateLPValue;
	}

	BqStringField getVersionsValue() {
		return versionsValue;
	}

	/**
	 * Returns the numeric id from setId, not the string user id.
	 */
	@Override
    public int getId() {
        return userId;
    }

		public void setId(int value) {
		userId = value;
	}

	public void setLogin(String value) {
		login = value;
	}

	public String getLogin() {
		return login;
	}

		public int getRank() {
		return rank;
	}

	public void setRank(int value) {
		rank = value;
	}

		/**
		 * Text form of the section as its field object prints it; setPublicBase parses such a
		 * string back.
		 */
		public String getPublicBaseString() {
		return publicBaseValue.toString();
	}

	/**
	 * Parses the string and replaces the whole public base section, so every public-base getter
	 * reads the new values afterwards.
	 */
	public void setPublicBase(String jsonString) {
		publicBaseValue.setValue(UserProfile3.fromJson(jsonString));
	}

		public String getPrivateBaseString() {
		return privateBaseValue.toString();
	}

	public void setPrivateBase(String jsonString) {
		// Replaces the whole private base, which holds the email, phone, registration,
		// notification and cache settings read below.
		privateBaseValue.setValue(UserProfile2.parse(jsonString));
	}

		public String getPublicSocialString() {
		return publicSocialValue.toString();
	}

	public void setPublicSocial(String jsonString) {
		publicSocialValue.setValue(ProfileState.fromJson(jsonString));
	}

	public void setPrivateSocial(String jsonString) {
		privateSocialValue.setValue(ProfileSettings2.fromJson(jsonString));
	}

	public void setPrivateLP(String jsonString) {
		privateLPValue.setValue(NotificationSettings.parse(jsonString));
	}

	public void setPublicLP(String jsonString) {
		publicLPValue.setValue(ProfileSnapshot.fromJson(jsonString));
	}

		public String getPrivateSocialString() {
		return privateSocialValue.toString();
	}

		public String getPrivateLPString() {
		return privateLPValue.toString();
	}

		public String getPublicLPString() {
		return publicLPValue.toString();
	}

		public String getVersionsString() {
		return versionsValue.toString();
	}

	public void setVersions(String jsonString) {
		// Replacing the versions section changes what getVersion and getPrivateVersion read.
		versionsValue.setValue(ProfileVerification.parse(jsonString));
	}

	/**
	 * Each section getter calls getValue on every use; the accessors below keep no parsed copy of
	 * their own.
	 */
	UserProfile3 getPublicBase() {
		return publicBaseValue.getValue();
	}

	UserProfile2 getPrivateBase() {
		return privateBaseValue.getValue();
	}

	ProfileSettings2 getPrivateSocial() {
		return privateSocialValue.getValue();
	}

	NotificationSettings getPrivateLP() {
		return privateLPValue.getValue();
	}

	ProfileState getPublicSocial() {
		return publicSocialValue.getValue();
	}

	ProfileVerification getVersions() {
		return versionsValue.getValue();
	}

	// ---------------------------------------------------------------------------------------
	// Accessors. Each reads one stored section field. Where ProfileInfo / ProfileDetails ask
	// for a value that no section stores, the method returns the neutral value (0, null, an
	// empty list) and says so in a comment.
	// ---------------------------------------------------------------------------------------

	public String getEmail() {
		return getPrivateBase().getEmail();
	}

	public PhoneInfo getPhone() {
		// getPhone and getPhoneInfo return the same value; getDocInfo and getProfileLabels do
		// likewise.
		return getPrivateBase().getPhone();
	}

	@Override
	public PhoneInfo getPhoneInfo() {
		return getPhone();
	}

	public ProfileLabels getDocInfo() {
		return getPrivateBase().getDocInfo();
	}

	@Override
	public ProfileLabels getProfileLabels() {
		return getDocInfo();
	}

	/**
	 * A missing registration-fields value reads as 0.
	 */
	public int getRegFields() {
		Integer v = getPrivateBase().getRegFields();
		return v != null ? v : 0;
	}

	public int getAppLangIsDef() {
		return getPrivateBase().getAppLangIsDef();
	}

	public String getAppLangCur() {
		return getPrivateBase().getAppLangCur();
	}

	public int getAdmin() {
		return getPrivateBase().getAdmin();
	}

	/**
	 * ProfileManager.sendUpdate passes this value to the session broadcaster after a successful
	 * update that contained passChanged.
	 */
	public int getPassChanged() {
		return getPrivateBase().getPassChanged();
	}

	/**
	 * Builds a new list on each call from the names of the native languages, in the same order.
	 */
	@Override
	public List<String> getTagList() {
		List<String> res = new ArrayList<String>();
		for (LocaleRecord lr : this.getLocaleList()) res.add(lr.getName());
		return res;
	}

	/**
	 * Names of the learned languages, as a new list.
	 */
	@Override
	public List<String> getImageList() {
		List<String> res = new ArrayList<String>();
		for (LocaleRecord lr : this.getLocaleListAll()) res.add(lr.getName());
		return res;
	}

	/**
	 * getLocaleListNative, getLangsNative and getLocaleList all return the public base's native
	 * list; the learn variants likewise share one list.
	 */
	public List<LocaleRecord> getLocaleListNative() {
		return getPublicBase().getLangNative();
	}

	public List<LocaleRecord> getLocaleListLearn() {
		return getPublicBase().getLangLearn();
	}

	@Override
	public List<LocaleRecord> getLangsNative() {
		return getPublicBase().getLangNative();
	}

	@Override
	public List<LocaleRecord> getLangsLearn() {
		return getPublicBase().getLangLearn();
	}

	@Override
	public Map<String, TextRef> getTextRefs() {
		// Text references are the private social section's payloads.
		return getPrivateSocial().getPayloads();
	}

	/**
	 * The user's own translations (private social "vocabBindings"), by text key.
	 */
	@Override
	public Map<String, String> getTranslations() {
		return getPrivateSocial().getVocabBindings();
	}

	public String getProvince() {
		return getPublicBase().getProvince();
	}

	@Override
	public String getUserId() {
		// The string user id from the public base; getName and the starting value of login share
		// it.
		return getPublicBase().getUserId();
	}

	/** The registration state its readers test (1 or 2: a profile with its avatar; 0: a new account). */
	@Override
	public int getLevel() {
		// Same value as getProfileState, getStatusCode, getStatus and getProfileCompletion: the
		// private base's registration state.
		return getProfileState();
	}

	/** No section stores a list limit; 0. */
	@Override
	public int getLimit() {
		return 0;
	}

	/** No section stores a list offset; 0. */
	@Override
	public int getOffset() {
		return 0;
	}

	/**
	 * The birth date as stored ("birthday", a date stamp). The public base's getBirthDate parses
	 * "regDate", the registration date (getRegisteredDate).
	 */
	public String getBirthDate() {
		return getPublicBase().getBirthday();
	}

	public String getNickname() {
		return getPublicBase().getNickname();
	}

	@Override
	public String getFirstName() {
		return getPublicBase().getFirstName();
	}

	@Override
	public String getAvatarUrl() {
		return getPublicBase().getAvatarUrl();
	}

	@Override
	public String getBirthday() {
		return getPublicBase().getBirthday();
	}

	/**
	 * Whole years from the stored birth date to today; 0 when no birth date is stored.
	 */
	@Override
	public int getAge() {
		// The birth date string is parsed as a date stamp. An empty or unparseable value, or a
		// parse that yields null, gives 0.
		String stamp = getBirthDate();
		if (stamp == null || stamp.isEmpty())
			return 0;
		Date birth;
		try {
			birth = com.zenvitor.chat.util.DateUtils2.parseStamp(stamp);
		} catch (java.text.ParseException e) {
			return 0;
		}
		if (birth == null)
			return 0;
		Calendar birthCalendar = Calendar.getInstance();
		birthCalendar.setTime(birth);
		Calendar now = Calendar.getInstance();
		// Year difference, reduced by one when this year's birthday is still ahead. Born 15 June
		// 2000, on 10 June 2024 this gives 24 - 1 = 23; on 15 June 2024 it gives 24.
		int age = now.get(Calendar.YEAR) - birthCalendar.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < birthCalendar.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birthCalendar.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birthCalendar.get(Calendar.DAY_OF_MONTH)))
			age--;
		// A birth date in the future would give a negative age, so the result is clamped to 0.
		return Math.max(age, 0);
	}

	@Override
	public int getGender() {
		return getPublicBase().getGender();
	}

	@Override
	public int getProfileType() {
		return getPublicBase().getProfileType();
	}

	/** The role type of the public base picks the main screen's first tab. */
	@Override
	public int getStartTab() {
		return getPublicBase().getRoleType();
	}

	@Override
	public String getNationality() {
		return getPublicBase().getNationality();
	}

	@Override
	public int getPrivileges() {
		return getPublicBase().getPrivileges();
	}

	/**
	 * The trash filters are the profile's settings object.
	 */
	@Override
	public ProfileSettings getSettings() {
		return getPublicBase().getTrashFilters();
	}

	public String getLocation() {
		return getPublicBase().getLocation();
	}

	public List<ImageInfo> getAvatars() {
		// getAvatars and getImages share the public base's avatar list.
		return getPublicBase().getAvatars();
	}

	@Override
	public List<ImageInfo> getImages() {
		return getAvatars();
	}

	public String getWallpaperPath() {
		return getPublicBase().getWallpaperPath();
	}

	public int getWallpaperId() {
		Integer v = getPublicBase().getWallpaperId();
		// A missing wallpaper id reads as 0.
		return v != null ? v : 0;
	}

	/**
	 * The stored "location" string is the country.
	 */
	@Override
	public String getCountry() {
		return getPublicBase().getLocation();
	}

	public String getLongDesc() {
		return getPublicBase().getLongDesc();
	}

	public String getShortDesc() {
		return getPublicBase().getShortDesc();
	}

	public String getCity() {
		return getPublicBase().getCity();
	}

	@Override
	public String getHomeCity() {
		return getCity();
	}

	public String getSchool() {
		return getPublicBase().getSchool();
	}

	public String getOccupation() {
		return getPublicBase().getOccupation();
	}

	public String getCompany() {
		return getPublicBase().getCompany();
	}

	public String getAbout() {
		return getPublicBase().getAbout();
	}

	@Override
	public String getNote() {
		// Note, summary and content map to the about text, the short description and the long
		// description.
		return getAbout();
	}

	@Override
	public String getSummary() {
		return getShortDesc();
	}

	@Override
	public String getContent() {
		return getLongDesc();
	}

	public List<LocationInfo> getInterests() {
		// Interests and locations return the same connections list; the interests text is a
		// separate string field.
		return getPublicBase().getConnections();
	}

	@Override
	public List<LocationInfo> getLocations() {
		return getPublicBase().getConnections();
	}

	public String getInterestsText() {
		return getPublicBase().getInterests();
	}

	@Override
	public List<String> getTags() {
		// Never null: a missing interests array becomes a new empty list on each call.
		List<String> v = getPublicBase().getInterestsArray();
		return v != null ? v : new ArrayList<String>();
	}

	public int getPurpose() {
		return getPublicBase().getPurpose();
	}

	public int getSuspensionFlags() {
		return getPublicBase().getSusp();
	}

	@Override
	public LocaleRecord getPrimaryLocale() {
		// The primary locale is the public base's langPb; the default locale and getLocaleRecord
		// are its langTransl.
		return getPublicBase().getLangPb();
	}

	@Override
	public LocaleRecord getDefaultLocale() {
		return getPublicBase().getLangTransl();
	}

	public List<LocaleRecord> getLocaleList() {
		return getPublicBase().getLangNative();
	}

	@Override
	public List<LocaleRecord> getLocales() {
		return getLocaleList();
	}

	public LocaleRecord getLocaleRecord() {
		return getPublicBase().getLangTransl();
	}

	public String getLocaleName() {
		LocaleRecord rec = getLocaleRecord();
		// Null when no translation locale is stored.
		return rec != null ? rec.getName() : null;
	}

	@Override
	public String getNativeName() {
		LocaleRecord rec = getPrimaryLocale();
		// getNativeName and getPrimaryLang both return the primary locale's name, or null.
		return rec != null ? rec.getName() : null;
	}

	@Override
	public String getPrimaryLang() {
		LocaleRecord rec = getPrimaryLocale();
		return rec != null ? rec.getName() : null;
	}

	@Override
	public String getSecondaryLang() {
		// The secondary language is the translation locale's name, not a learned language.
		return getLocaleName();
	}

	public List<LocaleRecord> getLocaleListAll() {
		return getPublicBase().getLangLearn();
	}

	@Override
	public List<LocaleRecord> getLearnLocales() {
		return getLocaleListAll();
	}

	@Override
	public int getLearnCount() {
		List<LocaleRecord> l = getLocaleListAll();
		// 0 when no learn list is stored.
		return l != null ? l.size() : 0;
	}

	@Override
	public int getTranslationCount() {
		// At most 1, since a translation locale is either stored or not.
		return getLocaleRecord() != null ? 1 : 0;
	}

	public int getFeatures() {
		return getPublicBase().getFeatures();
	}

	public int getVerifyFlags() {
		return getPublicBase().getVerifyFlags();
	}

	@Override
	public boolean isVerified() {
		// True when any verification bit is set; for example, flags of 2 alone count as verified.
		return getVerifyFlags() != 0;
	}

	@Override
	public boolean isBlocked() {
		// isBlocked and isPublic test the same value in opposite ways: any nonzero suspension
		// flags block the profile, and 0 makes it public. getScheduleMode returns that value
		// unchanged.
		return getPublicBase().getSusp() != 0;
	}

	public int getRegState() {
		return getPrivateBase().getRegState();
	}

	public int getFinAccState() {
		return getPrivateBase().getFinAccState();
	}

	public int getDocType() {
		return getPrivateBase().getDocType();
	}

	@Override
	public OnlineStatus getOnlineStatus() {
		return dynamicValue.getValue();
	}


	/**
	 * Synchronized on this instance, like toJsonObject and toString, so one flush-and-read does
	 * not interleave with another on the same profile.
	 */
	public synchronized JSONObject getJson() {
		ProfileExtras data = getData();
		data.flushAll();
		return data.getJson();
	}

	/**
	 * Same sequence as getJson, but returns a copy. toString uses this form.
	 */
	synchronized JSONObject toJsonObject(){
		ProfileExtras data = getData();
		data.flushAll();
		return data.copyJson();
	}

	public int getProfileState() {
		return getPrivateBase().getRegState();
	}

	@Override
	public FlagSet getFlags() {
		ProfileFlags f = getPublicBase().getRestrictions();
		// Never null: without stored restrictions, a default ProfileFlags is created on each call.
		return f != null ? f : ProfileFlags.createDefault();
	}

	@Override
	public LevelList getLevelList() {
		// The level list is the public base's financial-account value, and the language entries
		// are the private base's financial-account settings.
		return getPublicBase().getFinAcc();
	}

	@Override
	public LanguageEntries getLanguageEntries() {
		return getPrivateBase().getFinAccSettings();
	}

	@Override
	public ProfileDateAddress getDateAddress() {
		// The date address is the private base's pending email.
		return getPrivateBase().getPendingEmail();
	}

	@Override
	public LessonProgress getLessonProgress() {
		// Lesson progress is the notify value of the private LP section.
		return getPrivateLP().getNotify();
	}

	@Override
	public JSONObject getExtras() {
		// The extras are the whole profile JSON, with the same flush as getJson.
		return getJson();
	}

	@Override
	public boolean isPublic() {
		return getPublicBase().getSusp() == 0;
	}

	@Override
	public int getStatusCode() {
		return getRegState();
	}

	@Override
	public int getRoleCode() {
		// The role code is the private base's admin value.
		return getAdmin();
	}

	// MemberRecord.

	/**
	 * The member's key in the chat library: the user id (the "us" members of a new room, the keys of a room's
	 * read receipts, the signed-in user compared with a message's sender). Names are getTitle/getDisplayName.
	 */
	@Override
	public String getName() {
		return getUserId();
	}

	@Override
	public String getTitle() {
		// getTitle is the first name, getAvatar is the avatar URL, and getStatus2 and
		// getSubtitleText are the short description.
		return getFirstName();
	}

	@Override
	public String getAvatar() {
		return getAvatarUrl();
	}

	@Override
	public String getStatus2() {
		return getShortDesc();
	}

	@Override
	public int getStatus() {
		return getRegState();
	}

	// Counters and dates that no section stores: neutral values.

	@Override public Calendar getCreatedAt() { return null; }
	@Override public Calendar getUpdatedAt() { return null; }
	/**
	 * The registration date (the public base reads it from "regDate").
	 */
	@Override public Date getRegisteredDate() { return getPublicBase().getBirthDate(); }
	@Override public String getRegisteredText() { return null; }
	@Override public String getSubtitleText() { return getShortDesc(); }
	@Override public String getWebsite() { return null; }
	@Override public int getGroupId() { return 0; }
	@Override public int getRegionId() { return 0; }
	@Override public int getCityId() { return 0; }
	@Override public int getVisitCount() { return 0; }
	@Override public int getLikeCount() { return 0; }
	@Override public int getFollowerCount() { return 0; }
	@Override public int getFriendCount() { return 0; }
	@Override public int getRating() { return 0; }
	@Override public int getProgress() { return 0; }
	@Override public int getScore() { return 0; }
	@Override public int getReviewCount() { return 0; }
	@Override public int getPoints() { return 0; }
	@Override public int getBonusPoints() { return 0; }
	/**
	 * Version of the public profile sections, from the versions section.
	 */
	@Override public int getVersion() {
		// Returns 0 when no versions section is parsed; otherwise the version is the public-social
		// value of the versions section.
		ProfileVerification versions = getVersions();
		return versions == null ? 0 : versions.getPublicSocial();
	}

	/**
	 * Sets the version getVersion reads. A version below the server's makes the next sync reload
	 * this profile (SyncManager.isOutdated).
	 */
	public void setVersion(int v) {
		ProfileVerification versions = getVersions();
		// When no versions section exists yet, one is parsed from null and then written back with
		// setValue, so it exists from then on.
		if (versions == null)
			versions = ProfileVerification.parse(null);
		versions.setPublicSocial(v);
		getVersionsValue().setValue(versions);
	}

	/**
	 * Version of the private profile sections; 0 when unknown.
	 */
	public int getPrivateVersion() {
		ProfileVerification versions = getVersions();
		return versions == null ? 0 : versions.getPrivateSocial();
	}
	@Override public int getWeight() { return 0; }
	@Override public int getPhaseIndex() { return 0; }
	@Override public int getLocalCount() { return 0; }
	@Override public int getPendingCount() { return 0; }
	@Override public int getSentCount() { return 0; }
	@Override public int getReceivedCount() { return 0; }
	@Override public int getDeclinedCount() { return 0; }
	@Override public int getAcceptedCount() { return 0; }
	@Override public int getFlaggedCount() { return 0; }
	@Override public int getHiddenCount() { return 0; }
	@Override public int getCallCount() { return 0; }
	@Override public int getMessageCount() { return 0; }
	@Override public int getViewCount() { return 0; }
	@Override public int getShareCount() { return 0; }
	/** Verification flags (1 email, 2 phone, 4 document, 32 verified); ProfileHelper reads them through HasCounter. */
	@Override public int getTotalCount() { return getVerifyFlags(); }
	@Override public int getCount() { return 0; }

	// Private-base and private-LP settings, read as stored.

	public int getNotDisturbMode() { return getPrivateBase().getNotDisturbMode(); }
	public int getNotDisturbDateFrom() { return getPrivateBase().getNotDisturbDateFrom(); }
	public int getNotDisturbDateTo() { return getPrivateBase().getNotDisturbDateTo(); }
	public Calendar getNotDisturbFromTime() { return getPrivateBase().getNotDisturbFromTime(); }
	public Calendar getNotDisturbToTime() { return getPrivateBase().getNotDisturbToTime(); }
	public int getNotifyEmailTips() { return getPrivateBase().getNotifyEmailTips(); }
	public int getNotifyEmailNews() { return getPrivateBase().getNotifyEmailNews(); }
	/**
	 * getPeriodicEmail reads the private base's chat email setting.
	 */
	public int getPeriodicEmail() { return getPrivateBase().getNotifyChatEmail(); }
	public int getNotifyChatPush() { return getPrivateBase().getNotifyChatPush(); }
	/**
	 * The three cache switches are booleans taken straight from the private base.
	 */
	public boolean isCacheRequests() { return getPrivateBase().isCacheRequests(); }
	public boolean isCacheFiles() { return getPrivateBase().isCacheFiles(); }
	public boolean isCacheCatalogs() { return getPrivateBase().isCacheCatalogs(); }
	public int getEmailState() { return getPrivateBase().getEmailState(); }
	public int getPhoneState() { return getPrivateBase().getPhoneState(); }
	public int getDocState() { return getPrivateBase().getDocState(); }
	/**
	 * Always 0; no section is read.
	 */
	public int getSoundIsEarspeaker() { return 0; }
	/**
	 * Sound, vibration and signing screen come from the private LP section; the rest of this group
	 * comes from the private base.
	 */
	public String getSoundMelody() { return getPrivateLP().getSoundMelody(); }
	public int getVibration() { return getPrivateLP().getVibration(); }
	public int getSigningScreen() { return getPrivateLP().getSigningScreen(); }

	@Override
	public String toString() {
		// Each call takes the instance lock and flushes every field first.
		return toJsonObject().toString();
	}

	/**
	 * Tooltips and notices the user has seen, kept on the server.
	 */
	@Override
	public int getServerFlags() {
		return getPrivateBase().getTipsFlags();
	}

	// Other names the callers use for the values above.
	public FlagSet getRestrictions() {
		// getRestrictions is getFlags, so it is never null either.
		return getFlags();
	}

	public String getUserName() {
		// The login, which is the user id string unless setLogin changed it.
		return getLogin();
	}

	public int getAccountVersion() {
		// getAccountVersion is the public-social version from getVersion.
		return getVersion();
	}

	public int getProfileCompletion() {
		return getProfileState();
	}

	/**
	 * State of the user's wallet (financial account); 1 is active.
	 */
	public int getWalletState() {
		// getWalletState and getWalletStatus return the same value.
		return getFinAccState();
	}

	public int getWalletStatus() {
		return getFinAccState();
	}

	public LanguageEntries getLanguages() {
		return getLanguageEntries();
	}

	public int getEndpointId() {
		return getPublicBase().getEndpoint();
	}

	/**
	 * The user's time zone as an offset from GMT in seconds.
	 */
	@Override
	public int getTimeZone() {
		return getPublicBase().getTimeZone();
	}

	@Override
	public int getApps() {
		return getPublicBase().getApps();
	}

	/** The settings sections the user has seen ("seenFeatures"), as ProfileFlags counts them. */
	@Override
	public int getSeenFeatures() {
		return getPrivateBase().getSeenFeatures();
	}

	/** Calls the user turned off (bits 1 calls, 2 incoming video, 4 outgoing video; "voipRest"). */
	public int getVoipRest() {
		return getPublicBase().getVoipRest();
	}

	@Override
	public int getScheduleValue() {
		// The schedule value is the public base's suspSrv. The schedule mode is the suspension
		// flags, the same value isBlocked and isPublic test.
		return getPublicBase().getSuspSrv();
	}

	@Override
	public int getScheduleMode() {
		return getPublicBase().getSusp();
	}

	/** The one-time jobs done on this profile ("doneCares"). */
	@Override
	public int getSyncFlags() {
		return getPrivateBase().getDoneCares();
	}
}
