package com.zenvitor.language.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.entities.profile.converters.ConnectionListField;
import com.zenvitor.language.android.entities.profile.converters.FinAccField;
import com.zenvitor.language.android.entities.profile.converters.IntegerField;
import com.zenvitor.language.android.entities.profile.converters.IntegerPropertyField;
import com.zenvitor.language.android.entities.profile.converters.JsonArrayField;
import com.zenvitor.language.android.entities.profile.converters.JsonObjectField;
import com.zenvitor.language.android.entities.profile.converters.ListField;
import com.zenvitor.language.android.entities.profile.converters.LocaleListField;
import com.zenvitor.language.android.entities.profile.converters.ObjectListField;
import com.zenvitor.language.android.entities.profile.converters.ProfileAddressField;
import com.zenvitor.language.android.entities.profile.converters.ProfileBinder;
import com.zenvitor.language.android.entities.profile.converters.ProfileOptionsField;
import com.zenvitor.language.android.entities.profile.converters.StringListField;
import com.zenvitor.language.android.entities.profile.converters.StringPropertyField;
import com.zenvitor.language.android.entities.profile.converters.StringValueField;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ImageInfo;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.LocationInfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Profile view over a JSONObject held by ProfileBase. The static fields name JSON keys. The
 * per-instance *Prop fields bind those keys to this profile, and every getter and setter here goes
 * through one of them.
 */
public class UserProfile3 extends ProfileBase {

	/**
	 * These descriptors are static and shared by all instances. Per-profile values live in the
	 * bound fields below.
	 */
	private static final StringValueField USER_ID = stringField("userID");
	private static final StringValueField REG_DATE = stringField("regDate");
	private static final StringValueField NICKNAME = stringField("nickname");
	private static final StringValueField FIRST_NAME = stringField("firstName");
	private static final StringValueField LAST_NAME = stringField("lastName");
	private static final StringValueField AVATAR_URL = stringField("avatarUrl");
	/**
	 * The Collections.emptyList() defaults are immutable, so if one is handed back, adding to it
	 * throws UnsupportedOperationException.
	 */
	private static final ProfileBinder<List<ImageInfo>> AVATARS = new ProfileBinder<>("avatars", Collections.<ImageInfo>emptyList());
	private static final StringValueField BIRTHDAY = stringField("birthday");
	/**
	 * Some integer keys are given explicit defaults here: gender, endpoint, features, susp and
	 * suspSrv get 0, profileType gets 4 and apps gets 1. Keys built with integerField have none
	 * given here.
	 */
	private static final IntegerField GENDER = integerWithDefault("gender", 0);
	private static final IntegerField ROLE_TYPE = integerField("roleType");
	private static final IntegerField PROFILE_TYPE = integerWithDefault("profileType", 4);
	private static final IntegerField TIME_ZONE = integerField("timeZone");
	private static final IntegerField ENDPOINT = integerWithDefault("endpoint", 0);
	private static final IntegerField FEATURES = integerWithDefault("features", 0);
	private static final ProfileBinder<ProfileFlags> RESTRICTIONS = new ProfileBinder<>("restrictions", ProfileFlags.createDefault());
	private static final ProfileBinder<ProfileOptions> TRASH_FILTERS = new ProfileBinder<>("trashFilters", new ProfileOptions());
	private static final ListField LANGS_NATIVE = listField("langsNative", Collections.<LocaleRecord>emptyList());
	private static final ListField LANGS_LEARN = listField("langsLearn", Collections.<LocaleRecord>emptyList());
	private static final ListField LANGS_PB = listField("langsPB", Collections.<LocaleRecord>emptyList());
	private static final ListField LANGS_TRANSL = listField("langsTransl", Collections.<LocaleRecord>emptyList());
	private static final StringValueField LOCATION = stringField("location");
	private static final StringValueField NATIONALITY = stringField("nationality");
	private static final StringValueField CITY = stringField("city");
	private static final StringValueField INTERESTS = stringField("interests");
	private static final StringValueField SCHOOL = stringField("school");
	private static final StringValueField OCCUPATION = stringField("occupation");
	private static final StringValueField COMPANY = stringField("company");
	private static final StringValueField ABOUT = stringField("about");
	private static final StringValueField PROVINCE = stringField("province");
	private static final ProfileBinder<List<LocationInfo>> CONNECTIONS = new ProfileBinder<>("connections", Collections.<LocationInfo>emptyList());
	private static final IntegerField WALLPAPER_ID = integerField("wallpaperId");
	private static final StringValueField WALLPAPER_PATH = stringField("wallpaperPath");
	private static final StringValueField SHORT_DESC = stringField("shortDesc");
	private static final StringValueField LONG_DESC = stringField("longDesc");
	private static final IntegerField APPS = integerWithDefault("apps", 1);
	private static final IntegerField CUR_ENDPOINT = integerField("curEndpoint");
	private static final StringListField INTERESTS_ARRAY = stringListField("interestsArray", Collections.<String>emptyList());
	private static final StringListField INTRO_RECORDS = stringListField("introRecords", Collections.<String>emptyList());
	private static final IntegerField INVISIBLE_MODE = integerField("invisibleMode");
	private static final IntegerField VOIP_REST = integerField("voipRest");
	private static final IntegerField SUSP = integerWithDefault("susp", 0);
	private static final IntegerField SUSP_SRV = integerWithDefault("suspSrv", 0);
	private static final IntegerField PURPOSE = integerField("purpose");
	private static final IntegerField VERIFY_FLAGS = integerField("verifyFlags");
	private static final ProfileBinder<ProfileAddress> CUR_LOCATION = new ProfileBinder<>("curLocation", new ProfileAddress());
	private static final IntegerField PRIVILEGES = integerField("privileges");
	private static final ProfileBinder<ProviderSummaryList> FIN_ACC = new ProfileBinder<>("finAcc", new ProviderSummaryList());

	/**
	 * Filled lazily by getBirthDate; no setter in this class resets it.
	 */
	private Date birthDateCache;
	/**
	 * Instance initializers run after super(joProfile) returns, so each binding is created against
	 * the JSON passed to the constructor.
	 */
	private StringPropertyField userIdProp = bindString(USER_ID);
	private IntegerPropertyField genderProp = bindInteger(GENDER);
	private IntegerPropertyField roleTypeProp = bindInteger(ROLE_TYPE);
	private IntegerPropertyField profileTypeProp = bindInteger(PROFILE_TYPE);
	private IntegerPropertyField timeZoneProp = bindInteger(TIME_ZONE);
	private IntegerPropertyField endpointProp = bindInteger(ENDPOINT);
	private IntegerPropertyField featuresProp = bindInteger(FEATURES);
	private IntegerPropertyField wallpaperIdProp = bindInteger(WALLPAPER_ID);
	private IntegerPropertyField appsProp = bindInteger(APPS);
	private IntegerPropertyField curEndpointProp = bindInteger(CUR_ENDPOINT);
	private IntegerPropertyField invisibleModeProp = bindInteger(INVISIBLE_MODE);
	/**
	 * These converter fields take this directly instead of going through a bind* helper.
	 */
	private JsonObjectField restrictionsProp = new JsonObjectField(RESTRICTIONS, this);
	private ProfileOptionsField trashFiltersProp = new ProfileOptionsField(TRASH_FILTERS, this);
	private ObjectListField avatarsProp = new ObjectListField(AVATARS, this);
	private ConnectionListField connectionsProp = new ConnectionListField(CONNECTIONS, this);
	private JsonArrayField interestsArrayProp = bindStringList(INTERESTS_ARRAY);
	private JsonArrayField introRecordsProp = bindStringList(INTRO_RECORDS);
	private LocaleListField langsNativeProp = bindList(LANGS_NATIVE);
	private LocaleListField langsLearnProp = bindList(LANGS_LEARN);
	private LocaleListField langsPbProp = bindList(LANGS_PB);
	private LocaleListField langsTranslProp = bindList(LANGS_TRANSL);

	private StringPropertyField regDateProp = bindString(REG_DATE);
	private StringPropertyField nicknameProp = bindString(NICKNAME);
	private StringPropertyField firstNameProp = bindString(FIRST_NAME);
	private StringPropertyField lastNameProp = bindString(LAST_NAME);
	private StringPropertyField avatarUrlProp = bindString(AVATAR_URL);
	private StringPropertyField birthdayProp = bindString(BIRTHDAY);
	private StringPropertyField locationProp = bindString(LOCATION);
	private StringPropertyField nationalityProp = bindString(NATIONALITY);
	private StringPropertyField cityProp = bindString(CITY);
	private StringPropertyField interestsProp = bindString(INTERESTS);
	private StringPropertyField schoolProp = bindString(SCHOOL);
	private StringPropertyField occupationProp = bindString(OCCUPATION);
	private StringPropertyField companyProp = bindString(COMPANY);
	private StringPropertyField aboutProp = bindString(ABOUT);
	private StringPropertyField provinceProp = bindString(PROVINCE);
	private StringPropertyField wallpaperPathProp = bindString(WALLPAPER_PATH);
	private IntegerPropertyField voipRestProp = bindInteger(VOIP_REST);
	private StringPropertyField shortDescProp = bindString(SHORT_DESC);
	private StringPropertyField longDescProp = bindString(LONG_DESC);
	private IntegerPropertyField purposeProp = bindInteger(PURPOSE);
	private IntegerPropertyField suspProp = bindInteger(SUSP);
	private IntegerPropertyField suspSrvProp = bindInteger(SUSP_SRV);
	private IntegerPropertyField verifyFlagsProp = bindInteger(VERIFY_FLAGS);
	private ProfileAddressField curLocationProp = new ProfileAddressField(CUR_LOCATION, this);
	private IntegerPropertyField privilegesProp = bindInteger(PRIVILEGES);
	private FinAccField finAccProp = new FinAccField(FIN_ACC, this);

	/**
	 * Private, so instances come only from fromJson. This one is backed by an empty JSONObject.
	 */
	private UserProfile3(){
		this(new JSONObject());
	}

	private UserProfile3(JSONObject joProfile) {
		super(joProfile);
	}

	/**
	 * Never returns null. Null, empty or unparsable input yields a profile over an empty
	 * JSONObject, and parse failures are logged rather than thrown.
	 */
	public static UserProfile3 fromJson(String strProfile) {
		if (!StringUtils.isEmpty(strProfile)) {
			try {
				return new UserProfile3(new JSONObject(strProfile));
			} catch (Exception ex) {
				AppLogger.logThrowable(ex);
			}
		}
        return new UserProfile3();
	}

	public String getUserId() {
		return userIdProp.a();
	}

	/**
	 * Reads regDateProp, parses it once and caches the result. A ParseException caches new
	 * Date(0), the epoch, so a bad stamp is not parsed again on later calls.
	 */
	public Date getBirthDate() {
		if (birthDateCache == null){
			try {
				birthDateCache = DateUtils2.parseStamp(regDateProp.a());
			} catch (ParseException ex) {
				birthDateCache = new Date(0);
			}
		}
		return birthDateCache;
	}

	public String getNickname() {
		return nicknameProp.a();
	}

	public String getFirstName() {
		return firstNameProp.a();
	}

	public void setFirstName(String value) {
		firstNameProp.a(value);
	}

	public String getAvatarUrl(){
		return avatarUrlProp.a();
	}

	public void setAvatarUrl(String value){
		avatarUrlProp.a(value);
	}

	public void setAvatars(List<ImageInfo> value){
		avatarsProp.a(value);
	}

	public String getBirthday() {
		return birthdayProp.a();
	}

	public void setBirthday(String value) {
		birthdayProp.a(value);
	}

	public int getGender(){
		return genderProp.a();
	}

	public void setGender(int value) {
		genderProp.a(value);
	}

	public int getProfileType() {
		return profileTypeProp.a();
	}

	public void setTimeZone(int value) {
		timeZoneProp.a(value);
	}

	public int getTimeZone() {
		return timeZoneProp.a();
	}

	public int getEndpoint(){
		return endpointProp.a();
	}

	public int getFeatures(){
		return featuresProp.a();
	}

	public void setFeatures(int value){
		featuresProp.a(value);
	}

	public ProfileFlags getRestrictions(){
		return restrictionsProp.a();
	}

	public ProfileOptions getTrashFilters(){
		return trashFiltersProp.a();
	}

	public void setTrashFilters(ProfileOptions options){
		trashFiltersProp.a(options);
	}

	public void addLangPb(LocaleRecord locale){
		langsPbProp.a(wrapValue(locale));
	}

	public void addLangTransl(LocaleRecord locale){
		langsTranslProp.a(wrapValue(locale));
	}

	public List<ImageInfo> getAvatars(){
		return avatarsProp.a();
	}

	public String getLocation(){
		return locationProp.a();
	}

	public void setLocation(String value){
		locationProp.a(value);
	}

	public String getNationality(){
		return nationalityProp.a();
	}

	public void setNationality(String value){
		nationalityProp.a(value);
	}

	public String getCity(){
		return cityProp.a();
	}

	public void setCity(String value){
		cityProp.a(value);
	}

	public String getInterests(){
		return interestsProp.a();
	}

	public void setInterests(String value){
		interestsProp.a(value);
	}

	public String getSchool(){
		return schoolProp.a();
	}

	public void setSchool(String value){
		schoolProp.a(value);
	}

	public String getOccupation(){
		return occupationProp.a();
	}

	public void setOccupation(String value){
		occupationProp.a(value);
	}

	public String getCompany(){
		return companyProp.a();
	}

	public void setCompany(String value){
		companyProp.a(value);
	}

	public String getAbout(){
		return aboutProp.a();
	}

	public void setAbout(String value){
		aboutProp.a(value);
	}

	public String getProvince() {
		return provinceProp.a();
	}

	public void setProvince(String value) {
		provinceProp.a(value);
	}

	public List<LocationInfo> getConnections(){
		return connectionsProp.a();
	}

	public void setConnections(List<LocationInfo> value){
		connectionsProp.a(value);
	}

	/**
	 * Returns a boxed Integer, unlike the int getters.
	 */
	public Integer getWallpaperId(){
		return wallpaperIdProp.a();
	}

	public void setWallpaperId(Integer value){
		wallpaperIdProp.a(value);
	}

	public String getWallpaperPath(){
		return wallpaperPathProp.a();
	}

	public void setWallpaperPath(String value){
		wallpaperPathProp.a(value);
	}

	public String getLongDesc(){
		return longDescProp.a();
	}

	public String getShortDesc(){
		return shortDescProp.a();
	}

	public int getApps(){
		return appsProp.a();
	}

	public int getCurEndpoint(){
		return curEndpointProp.a();
	}

	public void setInvisibleMode(int value){
		invisibleModeProp.a(value);
	}

	public List<String> getInterestsArray(){
		return interestsArrayProp.a();
	}

	public void setInterestsArray(List<String> value){
		// Copied into a new ArrayList, so later changes to the caller's list are not passed on
		// through this call. A null value throws NullPointerException here.
		interestsArrayProp.a(new ArrayList<>(value));
	}

	public int getVoipRest(){
		return voipRestProp.a();
	}

	public void setVoipRest(int value){
		voipRestProp.a(value);
	}

	public int getPrivileges(){
		return privilegesProp.a();
	}

	/**
	 * Only the first record of the list is returned; see firstOf.
	 */
	public LocaleRecord getLangTransl(){
		return firstOf(langsTranslProp.a());
	}

	public List<LocaleRecord> getLangLearn(){
		return langsLearnProp.a();
	}

	public void setLangLearn(List<LocaleRecord> records){
		langsLearnProp.a(records);
	}

	/**
	 * Same rule as getLangTransl: only the first record, or null.
	 */
	public LocaleRecord getLangPb(){
		return firstOf(langsPbProp.a());
	}

	/**
	 * Returns null for a null or empty list, otherwise element 0; for example, [A, B] gives A.
	 */
	private LocaleRecord firstOf(List<LocaleRecord> list){
		return list != null && !list.isEmpty()
				? list.get(0)
				: null;
	}

	public List<LocaleRecord> getLangNative(){
		return langsNativeProp.a();
	}

	public void setLangNative(List<LocaleRecord> list){
		langsNativeProp.a(list);
	}

	public int getSusp(){
		return suspProp.a();
	}

	public void setSusp(int value){
		suspProp.a(value);
	}

	public int getSuspSrv(){
		return suspSrvProp.a();
	}

	public int getPurpose(){
		return purposeProp.a();
	}

	public int getVerifyFlags(){
		return verifyFlagsProp.a();
	}

	public LevelList getFinAcc(){
		return finAccProp.a();
	}
}
