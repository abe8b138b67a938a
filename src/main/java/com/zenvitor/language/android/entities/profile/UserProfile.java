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

/**
 * A profile held as one JSON object split into sections (public and private base, public and
 * private social, public and private LP, versions, dynamic), each reached through its own field
 * object. Most getters here only forward to one section.
 */
public class UserProfile implements ProfileInfo, ProfileAccess, ProfileDetails {

	/**
	 * Each binder's string is the key its field object is bound to inside data. Changing a string
	 * changes which part of stored or received JSON that section reads and writes.
	 */
	private static final ProfileBinder<UserProfile3> PUBLIC_BASE_KEY = new ProfileBinder<UserProfile3>("publicBase");
	private static final ProfileBinder<UserProfile2> PRIVATE_BASE_KEY = new ProfileBinder<UserProfile2>("privateBase");
	private static final ProfileBinder<ProfileState> PUBLIC_SOCIAL_KEY = new ProfileBinder<ProfileState>("publicSocial");
	private static final ProfileBinder<NotificationSettings> PRIVATE_LP_KEY = new ProfileBinder<NotificationSettings>("privateLP");
	private static final ProfileBinder<ProfileSnapshot> PUBLIC_LP_KEY = new ProfileBinder<ProfileSnapshot>("publicLP");
	private static final ProfileBinder<ProfileSettings2> PRIVATE_SOCIAL_KEY = new ProfileBinder<ProfileSettings2>("privateSocial");
	private static final ProfileBinder<ProfileVerification> VERSIONS_KEY = new ProfileBinder<ProfileVerification>("versions");

	/**
	 * Read only through getOnlineStatus. Unlike the other sections, it has no string getter or
	 * setter here.
	 */
	private static final ProfileBinder<OnlineStatus> DYNAMIC_KEY = new ProfileBinder<OnlineStatus>("dynamic");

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
	 * userId and rank are never read from the JSON. They stay 0 until setId and setRank are
	 * called.
	 */
	private int userId;
	private int rank = 0;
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
		// login is copied once here. setPublicBase does not refresh it, so a later change of the
		// public base user id needs setLogin as well.
		login = publicBaseValue.getValue().getUserId();
	}

	/**
	 * Every section starts from an empty JSON object, and userId and rank are 0.
	 */
	public static UserProfile createEmpty() {
		return new UserProfile(new JSONObject());
	}

	/**
	 * Returns null when the string is not valid JSON, unlike fromJson. Both kinds of failure are
	 * logged.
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
	 * Never returns null. If construction throws, the error is logged and an empty profile is
	 * returned, so a bad payload looks like an empty profile rather than a missing one.
	 */
	public static UserProfile fromJson(JSONObject json) {
		try {
			UserProfile profile = new UserProfile(json);
			return profile;
		} catch (Exception ex) {
			AppLogger.logError(ex);
			return new UserProfile(new JSONObject());
		}
	}

	protected ProfileExtras getData() {
		return data;
	}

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

	@Override
    public int getId() {
        return userId;
    }

	@Override
	public void setId(int value) {
		userId = value;
	}

	public void setLogin(String value) {
		login = value;
	}

	public String getLogin() {
		return login;
	}

	@Override
	public int getRank() {
		return rank;
	}

	public void setRank(int value) {
		rank = value;
	}

	@Override
	public String getPublicBaseString() {
		return publicBaseValue.toString();
	}

	/**
	 * Each set method parses the whole string and replaces that section. How bad input is handled
	 * is left to that section's parse method.
	 */
	public void setPublicBase(String jsonString) {
		publicBaseValue.setValue(UserProfile3.fromJson(jsonString));
	}

	@Override
	public String getPrivateBaseString() {
		return privateBaseValue.toString();
	}

	public void setPrivateBase(String jsonString) {
		privateBaseValue.setValue(UserProfile2.parse(jsonString));
	}

	@Override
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

	@Override
	public String getPrivateSocialString() {
		return privateSocialValue.toString();
	}

	@Override
	public String getPrivateLPString() {
		return privateLPValue.toString();
	}

	@Override
	public String getPublicLPString() {
		return publicLPValue.toString();
	}

	@Override
	public String getVersionsString() {
		return versionsValue.toString();
	}

	public void setVersions(String jsonString) {
		versionsValue.setValue(ProfileVerification.parse(jsonString));
	}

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

	@Override
	public String getEmail() {
		return getPrivateBase().getEmail();
	}

	@Override
	public PhoneState getPhone() {
		return getPrivateBase().getPhone();
	}

	@Override
	public PhoneInfo getDocInfo() {
		return getPrivateBase().getDocInfo();
	}

	@Override
	public ProfileSettings getRegFields() {
		return getPrivateBase().getRegFields();
	}

	@Override
	public int getAppLangIsDef() {
		return getPrivateBase().getAppLangIsDef();
	}

	@Override
	public int getAdmin() {
		return getPrivateBase().getAdmin();
	}

	@Override
	public String getPassChanged() {
		return getPrivateBase().getPassChanged();
	}

	/**
	 * Builds a new list on each call from the names in getLocaleList(), in the same order. Callers
	 * may change it without touching the profile.
	 */
	@Override
	public List<String> getTagList() {
		List<String> res = new ArrayList<String>();
		for (LocaleRecord lr : this.getLocaleList()) res.add(lr.getName());
		return res;
	}

	@Override
	public List<String> getImageList() {
		List<String> res = new ArrayList<String>();
		for (LocaleRecord lr : this.getPublicBase().getLocaleListAll()) res.add(lr.getName());
		return res;
	}

	@Override
	public List<LocaleRecord> getLocaleListNative() {
		// Returns the same list that getLocaleList() returns.
		return getPublicBase().getLocaleList();
	}

	@Override
	public List<LocaleRecord> getLocaleListLearn() {
		// Returns the same list that getLocaleListAll() returns.
		return getPublicBase().getLocaleListAll();
	}

	@Override
	public int getNotifyCount() {
		return getPrivateBase().getNotifyCount();
	}

	@Override
	public int getNotifyFlags() {
		return getPrivateBase().getNotifyFlags();
	}

	@Override
	public int getNotifyState() {
		return getPrivateBase().getNotifyState();
	}

	@Override
	public int getNotifyMode() {
		return getPrivateBase().getNotifyMode();
	}

	@Override
	public int getNotifyLevel() {
		return getPrivateBase().getNotifyLevel();
	}

	@Override
	public int getNotifyScore() {
		return getPrivateBase().getNotifyScore();
	}

	@Override
	public int getNotifyRank() {
		return getPrivateBase().getNotifyRank();
	}

	@Override
	public int getNotifyTotal() {
		return getPrivateBase().getNotifyTotal();
	}

	@Override
	public boolean isNotifyEnabled() {
		return getPrivateBase().isNotifyEnabled();
	}

	@Override
	public boolean isNotifyHidden() {
		return getPrivateBase().isNotifyHidden();
	}

	@Override
	public boolean isNotifyMuted() {
		return getPrivateBase().isNotifyMuted();
	}

	@Override
	public int getNotifyOffset() {
		return getPrivateBase().getNotifyOffset();
	}

	@Override
	public int getNotifyLimit() {
		return getPrivateBase().getNotifyLimit();
	}

	@Override
	public int getNotifyPage() {
		return getPrivateBase().getNotifyPage();
	}

	@Override
	public Calendar getNotifyFrom() {
		return getPrivateBase().getNotifyFrom();
	}

	@Override
	public Calendar getNotifyTo() {
		return getPrivateBase().getNotifyTo();
	}

	@Override
	public int getNotifyWindow() {
		return getPrivateBase().getNotifyWindow();
	}

	@Override
	public int getNotifyDelay() {
		return getPrivateBase().getNotifyDelay();
	}

	@Override
	public int getNotifyRepeat() {
		return getPrivateBase().getNotifyRepeat();
	}

	@Override
	public int getNotifyGroup() {
		return getPrivateBase().getNotifyGroup();
	}

	@Override
	public Map<String, TextRef> getTextRefs() {
		return getPrivateSocial().getTextRefs();
	}

	@Override
	public Map<String, String> getTextMap() {
		return getPrivateSocial().getTextMap();
	}

	@Override
	public int getNotifyPriority() {
		return getPrivateBase().getNotifyPriority();
	}

	/**
	 * getProvince and getNotifySort read the private LP section. The other notify getters use the
	 * private base section.
	 */
	@Override
	public String getProvince() {
		return getPrivateLP().getProvince();
	}

	@Override
	public int getNotifySort() {
		return getPrivateLP().getNotifySort();
	}

	@Override
	public String getUserId() {
		return getPublicBase().getUserId();
	}

	@Override
	public int getLevel() {
		return getPublicBase().getLevel();
	}

	@Override
	public int getProfileScore() {
		// Computed from the whole profile on each call. It is not stored in any section.
		return ProfileScore.calculate((ProfileView) this);
	}

	@Override
	public int getLimit() {
		return getPublicBase().getLimit();
	}

	@Override
	public AccountInfo getAccountInfo() {
		return getPublicBase().getAccountInfo();
	}

	@Override
	public Date getBirthDate() {
		return getPublicBase().getBirthDate();
	}

	@Override
	public String getNickname() {
		return getPublicBase().getNickname();
	}

	@Override
	public String getFirstName() {
		return getPublicBase().getFirstName();
	}

	@Override
	public String getLastName() {
		return getPublicBase().getLastName();
	}

	@Override
	public String getAvatarUrl() {
		return getPublicBase().getAvatarUrl();
	}

	@Override
	public int getBirthYear() {
		return getPublicBase().getBirthYear();
	}

	@Override
	public int getBirthMonth() {
		return getPublicBase().getBirthMonth();
	}

	@Override
	public int getBirthDay() {
		return getPublicBase().getBirthDay();
	}

	@Override
	public int getAge() {
		return getPublicBase().getAge();
	}

	@Override
	public int getGender() {
		return getPublicBase().getGender();
	}

	@Override
	public UserSettings getSettings() {
		return getPublicBase().getSettings();
	}

	@Override
	public ProfileLocation getLocation() {
		return getPublicBase().getLocation();
	}

	@Override
	public List<ImageInfo> getAvatars() {
		return getPublicBase().getAvatars();
	}

	@Override
	public String getWallpaperPath() {
		return getPublicBase().getWallpaperPath();
	}

	@Override
	public String getCountry() {
		return getPublicBase().getCountry();
	}

	public String getLongDesc() {
		return getPublicBase().getLongDesc();
	}

	public String getShortDesc() {
		return getPublicBase().getShortDesc();
	}

	@Override
	public String getCity() {
		return getPublicBase().getCity();
	}

	@Override
	public String getSchool() {
		return getPublicBase().getSchool();
	}

	public String getOccupation() {
		return getPublicBase().getOccupation();
	}

	@Override
	public String getCompany() {
		return getPublicBase().getCompany();
	}

	public String getAbout() {
		return getPublicBase().getAbout();
	}

	@Override
	public List<LocationInfo> getInterests() {
		return getPublicBase().getInterests();
	}

	@Override
	public int getWallpaperId() {
		return getPublicBase().getWallpaperId();
	}

	@Override
	public String getInterestsText() {
		return getPublicBase().getInterestsText();
	}

	@Override
	public String getPurposeText() {
		return getPublicBase().getPurposeText();
	}

	@Override
	public String getEndpointText() {
		return getPublicBase().getEndpointText();
	}

	@Override
	public int getRestrictionCount() { return getPublicBase().getRestrictionCount(); }

	@Override
	public int getRestrictionLevel() { return getPublicBase().getRestrictionLevel(); }

	@Override
	public List<String> getLanguageNames() { return getPublicBase().getLanguageNames(); }

	@Override
	public int getSuspensionFlags() { return getPublicBase().getSuspensionFlags(); }

	@Override
	public LocaleRecord getPrimaryLocale(){ return getPublicBase().getPrimaryLocale(); }

	@Override
	public List<LocaleRecord> getLocaleList(){ return getPublicBase().getLocaleList(); }

	@Override
	public LocaleRecord getLocaleRecord(){ return getPublicBase().getLocaleRecord(); }

	@Override
	public String getLocaleName() {
		// Returns null when there is no locale record, rather than an empty name.
		LocaleRecord rec = getLocaleRecord();
		return rec != null ? rec.getName() : null;
	}

	@Override
	public List<LocaleRecord> getLocaleListAll(){ return getPublicBase().getLocaleListAll(); }

	/**
	 * The verification flags and the document type both come from the versions section.
	 */
	@Override
	public int getVerifyFlags(){ return getVersions().getVerifyFlags(); }

	@Override
	public int getRegState(){ return getPrivateBase().getRegState(); }

	@Override
	public int getRegDate(){ return getPrivateBase().getRegDate(); }

	@Override
	public int getNotifyVersion(){ return getPrivateBase().getNotifyVersion(); }

	@Override
	public FinancialAccountState getFinAccState() {
		return getPrivateBase().getFinAccState();
	}

	@Override
	public int getDocType(){ return getVersions().getDocType(); }

	@Override
	public OnlineStatus getOnlineStatus() {
		return dynamicValue.getValue();
	}

	@Override
	public int getAttachFlags() {
		return getPublicBase().getAttachFlags();
	}

	@Override
	public int getAttachCount() {
		return getPublicBase().getAttachCount();
	}

	public int getCounter() {
		return getPublicBase().getCounter();
	}

	@Override
	public synchronized JSONObject getJson() {
		ProfileExtras data = getData();
		data.flushAll();
		return data.getJson();
	}

	/**
	 * Same sequence as getJson, but it returns toFullJson() instead of toJson(). toString uses
	 * this form.
	 */
	synchronized JSONObject toJsonObject(){
		ProfileExtras data = getData();
		data.flushAll();
		return data.copyJson();
	}

	@Override
	public int getProfileState() {
		return getPrivateBase().getProfileState();
	}

	@Override
	public Flags getFlags() {
	    return getPrivateLP().getFlags();
	}

	@Override
	public int getPartnerState() {
		return getPrivateLP().getPartnerState();
	}

	@Override
	public String toString() {
		// Each call takes the instance lock and runs update(), so it is more than a plain read.
		return toJsonObject().toString();
	}

}
