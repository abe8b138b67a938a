/*
 * Wraps a user profile's JSON and exposes typed accessors for its fields. Each key is declared
 * once as a static descriptor holding the JSON name and, for many keys, a default. Each instance
 * then builds a converter bound to itself for every descriptor, and the getters and setters call
 * only that converter's getValue or setValue. fromJson is the only way to create an instance from
 * outside and never returns null: bad or empty input yields an empty profile. The phrasebook and
 * translation locale lists are written as single records and read back as their first element.
 */
package com.zenvitor.language.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.entities.profile.converters.LocationInfoListConverter;
import com.zenvitor.language.android.entities.profile.converters.ProviderSummaryListConverter;
import com.zenvitor.language.android.entities.profile.converters.IntegerField;
import com.zenvitor.language.android.entities.profile.converters.IntegerConverter;
import com.zenvitor.language.android.entities.profile.converters.JsonArrayField;
import com.zenvitor.language.android.entities.profile.converters.JsonObjectField;
import com.zenvitor.language.android.entities.profile.converters.ListField;
import com.zenvitor.language.android.entities.profile.converters.LocaleRecordListConverter;
import com.zenvitor.language.android.entities.profile.converters.ImageInfoListConverter;
import com.zenvitor.language.android.entities.profile.converters.ProfileAddressConverter;
import com.zenvitor.language.android.entities.profile.converters.ProfileBinder;
import com.zenvitor.language.android.entities.profile.converters.BpJsonField;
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

public class UserProfile3 extends ProfileBase {

	/**
	 * Static descriptors are shared by every instance and carry the JSON key; these string fields
	 * are declared with the key only.
	 */
	private static final StringValueField USER_ID = stringField("userID");
	private static final StringValueField REG_DATE = stringField("regDate");
	private static final StringValueField NICKNAME = stringField("nickname");
	private static final StringValueField FIRST_NAME = stringField("firstName");
	private static final StringValueField LAST_NAME = stringField("lastName");
	private static final StringValueField AVATAR_URL = stringField("avatarUrl");
	/**
	 * The empty-list defaults here and below are immutable Collections.emptyList() instances.
	 */
	private static final ProfileBinder<List<ImageInfo>> AVATARS = new ProfileBinder<>("avatars", Collections.<ImageInfo>emptyList());
	private static final StringValueField BIRTHDAY = stringField("birthday");
	/**
	 * GENDER is declared with default 0, and ROLE_TYPE with no default.
	 */
	private static final IntegerField GENDER = intField("gender", 0);
	private static final IntegerField ROLE_TYPE = intField("roleType");
	/**
	 * PROFILE_TYPE is declared with default 4, the value getProfileType and its aliases are built
	 * on.
	 */
	private static final IntegerField PROFILE_TYPE = intField("profileType", 4);
	private static final IntegerField TIME_ZONE = intField("timeZone");
	private static final IntegerField ENDPOINT = intField("endpoint", 0);
	private static final IntegerField FEATURES = intField("features", 0);
	/**
	 * Both defaults are built once, when the class loads, and held by the static binders, so every
	 * profile's descriptor refers to the same default object.
	 */
	private static final ProfileBinder<ProfileFlags> RESTRICTIONS = new ProfileBinder<>("restrictions", ProfileFlags.createDefault());
	private static final ProfileBinder<ProfileOptions> TRASH_FILTERS = new ProfileBinder<>("trashFilters", new ProfileOptions());
	/**
	 * Four locale lists: langsPB and langsTransl are written here only as single-record lists,
	 * through addLangPb and addLangTransl.
	 */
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
	private static final IntegerField WALLPAPER_ID = intField("wallpaperId");
	private static final StringValueField WALLPAPER_PATH = stringField("wallpaperPath");
	private static final StringValueField SHORT_DESC = stringField("shortDesc");
	private static final StringValueField LONG_DESC = stringField("longDesc");
	/**
	 * APPS is declared with default 1, unlike most int fields here.
	 */
	private static final IntegerField APPS = intField("apps", 1);
	private static final IntegerField CUR_ENDPOINT = intField("curEndpoint");
	/**
	 * String-list keys; their converters come from jsonArrayProperty as JsonArrayField.
	 */
	private static final StringListField INTERESTS_ARRAY = stringListField("interestsArray", Collections.<String>emptyList());
	private static final StringListField INTRO_RECORDS = stringListField("introRecords", Collections.<String>emptyList());
	private static final IntegerField INVISIBLE_MODE = intField("invisibleMode");
	private static final IntegerField VOIP_REST = intField("voipRest");
	/**
	 * susp and suspSrv are separate keys, both declared with default 0; only susp has a setter
	 * here.
	 */
	private static final IntegerField SUSP = intField("susp", 0);
	private static final IntegerField SUSP_SRV = intField("suspSrv", 0);
	private static final IntegerField PURPOSE = intField("purpose");
	private static final IntegerField VERIFY_FLAGS = intField("verifyFlags");
	/**
	 * Default is a fresh ProfileAddress created once; curLocationProp converts it.
	 */
	private static final ProfileBinder<ProfileAddress> CUR_LOCATION = new ProfileBinder<>("curLocation", new ProfileAddress());
	private static final IntegerField PRIVILEGES = intField("privileges");
	private static final ProfileBinder<ProviderSummaryList> FIN_ACC = new ProfileBinder<>("finAcc", new ProviderSummaryList());

	/**
	 * Null until getBirthDate first runs; nothing in this class clears it, so later changes to the
	 * underlying value are not reflected.
	 */
	private Date birthDateCache;
	/**
	 * Field initializers run after super(joProfile) returns, so every converter below is bound to
	 * this with the JSON already handed to ProfileBase.
	 */
	private StringPropertyField userIdProp = stringProperty(USER_ID);
	private IntegerConverter genderProp = intProperty(GENDER);
	private IntegerConverter roleTypeProp = intProperty(ROLE_TYPE);
	private IntegerConverter profileTypeProp = intProperty(PROFILE_TYPE);
	private IntegerConverter timeZoneProp = intProperty(TIME_ZONE);
	private IntegerConverter endpointProp = intProperty(ENDPOINT);
	private IntegerConverter featuresProp = intProperty(FEATURES);
	private IntegerConverter wallpaperIdProp = intProperty(WALLPAPER_ID);
	private IntegerConverter appsProp = intProperty(APPS);
	private IntegerConverter curEndpointProp = intProperty(CUR_ENDPOINT);
	private IntegerConverter invisibleModeProp = intProperty(INVISIBLE_MODE);
	/**
	 * These four are built directly with this, not through a helper, each pairing a binder with
	 * its own converter type.
	 */
	private JsonObjectField restrictionsProp = new JsonObjectField(RESTRICTIONS, this);
	private BpJsonField trashFiltersProp = new BpJsonField(TRASH_FILTERS, this);
	private ImageInfoListConverter avatarsProp = new ImageInfoListConverter(AVATARS, this);
	private LocationInfoListConverter connectionsProp = new LocationInfoListConverter(CONNECTIONS, this);
	private JsonArrayField interestsArrayProp = jsonArrayProperty(INTERESTS_ARRAY);
	private JsonArrayField introRecordsProp = jsonArrayProperty(INTRO_RECORDS);
	/**
	 * One converter per locale list; getLangTransl and getLangPb read only the first element of
	 * theirs.
	 */
	private LocaleRecordListConverter langsNativeProp = listProperty(LANGS_NATIVE);
	private LocaleRecordListConverter langsLearnProp = listProperty(LANGS_LEARN);
	private LocaleRecordListConverter langsPbProp = listProperty(LANGS_PB);
	private LocaleRecordListConverter langsTranslProp = listProperty(LANGS_TRANSL);

	private StringPropertyField regDateProp = stringProperty(REG_DATE);
	private StringPropertyField nicknameProp = stringProperty(NICKNAME);
	private StringPropertyField firstNameProp = stringProperty(FIRST_NAME);
	private StringPropertyField lastNameProp = stringProperty(LAST_NAME);
	private StringPropertyField avatarUrlProp = stringProperty(AVATAR_URL);
	private StringPropertyField birthdayProp = stringProperty(BIRTHDAY);
	private StringPropertyField locationProp = stringProperty(LOCATION);
	private StringPropertyField nationalityProp = stringProperty(NATIONALITY);
	private StringPropertyField cityProp = stringProperty(CITY);
	private StringPropertyField interestsProp = stringProperty(INTERESTS);
	private StringPropertyField schoolProp = stringProperty(SCHOOL);
	private StringPropertyField occupationProp = stringProperty(OCCUPATION);
	private StringPropertyField companyProp = stringProperty(COMPANY);
	private StringPropertyField aboutProp = stringProperty(ABOUT);
	private StringPropertyField provinceProp = stringProperty(PROVINCE);
	private StringPropertyField wallpaperPathProp = stringProperty(WALLPAPER_PATH);
	private IntegerConverter voipRestProp = intProperty(VOIP_REST);
	private StringPropertyField shortDescProp = stringProperty(SHORT_DESC);
	private StringPropertyField longDescProp = stringProperty(LONG_DESC);
	private IntegerConverter purposeProp = intProperty(PURPOSE);
	private IntegerConverter suspProp = intProperty(SUSP);
	private IntegerConverter suspSrvProp = intProperty(SUSP_SRV);
	private IntegerConverter verifyFlagsProp = intProperty(VERIFY_FLAGS);
	/**
	 * Also built directly on this, like the four converters above.
	 */
	private ProfileAddressConverter curLocationProp = new ProfileAddressConverter(CUR_LOCATION, this);
	private IntegerConverter privilegesProp = intProperty(PRIVILEGES);
	private ProviderSummaryListConverter finAccProp = new ProviderSummaryListConverter(FIN_ACC, this);

	/**
	 * Starts from an empty JSONObject, so every accessor sees its key as absent.
	 */
	private UserProfile3(){
		this(new JSONObject());
	}

	private UserProfile3(JSONObject joProfile) {
		super(joProfile);
	}

	public static UserProfile3 fromJson(String strProfile) {
		// Null or empty input skips parsing entirely.
		if (!StringUtils.isEmpty(strProfile)) {
			try {
				return new UserProfile3(new JSONObject(strProfile));
			} catch (Exception ex) {
				// A malformed string is logged here and execution falls through to the empty
				// profile below.
				AppLogger.logThrowable(ex);
			}
		}
        return new UserProfile3();
	}

	public String getUserId() {
		return userIdProp.getValue();
	}

	/**
	 * Parsed once through DateUtils2.parseStamp and cached; a ParseException caches Date(0), the
	 * epoch, so a failed parse is not retried.
	 */
	public Date getBirthDate() {
		if (birthDateCache == null){
			try {
				birthDateCache = DateUtils2.parseStamp(regDateProp.getValue());
			} catch (ParseException ex) {
				birthDateCache = new Date(0);
			}
		}
		return birthDateCache;
	}

	public String getNickname() {
		return nicknameProp.getValue();
	}

	public String getFirstName() {
		return firstNameProp.getValue();
	}

	public void setFirstName(String value) {
		firstNameProp.setValue(value);
	}

	public String getAvatarUrl(){
		return avatarUrlProp.getValue();
	}

	public void setAvatarUrl(String value){
		avatarUrlProp.setValue(value);
	}

	/**
	 * The list goes to ImageInfoListConverter as given.
	 */
	public void setAvatars(List<ImageInfo> value){
		avatarsProp.setValue(value);
	}

	public String getBirthday() {
		return birthdayProp.getValue();
	}

	public void setBirthday(String value) {
		birthdayProp.setValue(value);
	}

	public int getGender(){
		return genderProp.getValue();
	}

	public void setGender(int value) {
		genderProp.setValue(value);
	}

	public int getProfileType() {
		return profileTypeProp.getValue();
	}

	public int getRoleType() {
		return roleTypeProp.getValue();
	}

	public void setTimeZone(int value) {
		timeZoneProp.setValue(value);
	}

	public int getTimeZone() {
		return timeZoneProp.getValue();
	}

	public int getEndpoint(){
		return endpointProp.getValue();
	}

	public int getFeatures(){
		return featuresProp.getValue();
	}

	public void setFeatures(int value){
		featuresProp.setValue(value);
	}

	public ProfileFlags getRestrictions(){
		return restrictionsProp.getValue();
	}

	public ProfileOptions getTrashFilters(){
		return trashFiltersProp.getValue();
	}

	public void setTrashFilters(ProfileOptions options){
		trashFiltersProp.setValue(options);
	}

	/**
	 * The whole langsPB value is set to singletonList(locale) rather than added to, and getLangPb
	 * reads element 0 back.
	 */
	public void addLangPb(LocaleRecord locale){
		langsPbProp.setValue(singletonList(locale));
	}

	/**
	 * As in addLangPb: langsTransl is set to singletonList(locale), and getLangTransl reads
	 * element 0 back.
	 */
	public void addLangTransl(LocaleRecord locale){
		langsTranslProp.setValue(singletonList(locale));
	}

	public List<ImageInfo> getAvatars(){
		return avatarsProp.getValue();
	}

	public String getLocation(){
		return locationProp.getValue();
	}

	public void setLocation(String value){
		locationProp.setValue(value);
	}

	public String getNationality(){
		return nationalityProp.getValue();
	}

	public void setNationality(String value){
		nationalityProp.setValue(value);
	}

	public String getCity(){
		return cityProp.getValue();
	}

	public void setCity(String value){
		cityProp.setValue(value);
	}

	public String getInterests(){
		return interestsProp.getValue();
	}

	public void setInterests(String value){
		interestsProp.setValue(value);
	}

	public String getSchool(){
		return schoolProp.getValue();
	}

	public void setSchool(String value){
		schoolProp.setValue(value);
	}

	public String getOccupation(){
		return occupationProp.getValue();
	}

	public void setOccupation(String value){
		occupationProp.setValue(value);
	}

	public String getCompany(){
		return companyProp.getValue();
	}

	public void setCompany(String value){
		companyProp.setValue(value);
	}

	public String getAbout(){
		return aboutProp.getValue();
	}

	public void setAbout(String value){
		aboutProp.setValue(value);
	}

	public String getProvince() {
		return provinceProp.getValue();
	}

	public void setProvince(String value) {
		provinceProp.setValue(value);
	}

	public List<LocationInfo> getConnections(){
		return connectionsProp.getValue();
	}

	public void setConnections(List<LocationInfo> value){
		connectionsProp.setValue(value);
	}

	/**
	 * Returns a boxed Integer, while WALLPAPER_ID declares no default.
	 */
	public Integer getWallpaperId(){
		return wallpaperIdProp.getValue();
	}

	public void setWallpaperId(Integer value){
		wallpaperIdProp.setValue(value);
	}

	public String getWallpaperPath(){
		return wallpaperPathProp.getValue();
	}

	public void setWallpaperPath(String value){
		wallpaperPathProp.setValue(value);
	}

	public String getLongDesc(){
		return longDescProp.getValue();
	}

	public String getShortDesc(){
		return shortDescProp.getValue();
	}

	public int getApps(){
		return appsProp.getValue();
	}

	public int getCurEndpoint(){
		return curEndpointProp.getValue();
	}

	public void setInvisibleMode(int value){
		invisibleModeProp.setValue(value);
	}

	public List<String> getInterestsArray(){
		return interestsArrayProp.getValue();
	}

	/**
	 * Copies the argument into a new ArrayList, so later edits to the caller's list do not reach
	 * the stored value; a null argument throws NullPointerException.
	 */
	public void setInterestsArray(List<String> value){
		interestsArrayProp.setValue(new ArrayList<>(value));
	}

	public int getVoipRest(){
		return voipRestProp.getValue();
	}

	public void setVoipRest(int value){
		voipRestProp.setValue(value);
	}

	public int getPrivileges(){
		return privilegesProp.getValue();
	}

	/**
	 * Null whenever the stored list is null or empty, through firstOf.
	 */
	public LocaleRecord getLangTransl(){
		return firstOf(langsTranslProp.getValue());
	}

	public List<LocaleRecord> getLangLearn(){
		return langsLearnProp.getValue();
	}

	public void setLangLearn(List<LocaleRecord> records){
		langsLearnProp.setValue(records);
	}

	public LocaleRecord getLangPb(){
		return firstOf(langsPbProp.getValue());
	}

	/**
	 * Guards against both null and empty lists, e.g. an empty list returns null instead of
	 * throwing IndexOutOfBoundsException from get(0).
	 */
	private LocaleRecord firstOf(List<LocaleRecord> list){
		return list != null && !list.isEmpty()
				? list.get(0)
				: null;
	}

	public List<LocaleRecord> getLangNative(){
		return langsNativeProp.getValue();
	}

	public void setLangNative(List<LocaleRecord> list){
		langsNativeProp.setValue(list);
	}

	public int getSusp(){
		return suspProp.getValue();
	}

	/**
	 * Only susp is writable here; suspSrv is read-only in this class.
	 */
	public void setSusp(int value){
		suspProp.setValue(value);
	}

	public int getSuspSrv(){
		return suspSrvProp.getValue();
	}

	public int getPurpose(){
		return purposeProp.getValue();
	}

	public int getVerifyFlags(){
		return verifyFlagsProp.getValue();
	}

	/**
	 * The converter works on a ProviderSummaryList binder whose default is a ProviderSummaryList
	 * created once at class load; the value is returned as a LevelList.
	 */
	public LevelList getFinAcc(){
		return finAccProp.getValue();
	}
}
