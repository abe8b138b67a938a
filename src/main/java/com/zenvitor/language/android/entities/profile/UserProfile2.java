/*
 * Wraps a user profile kept as a JSON object and exposes its settings as typed getters and
 * setters. Each setting has a static key that names its JSON entry, sometimes with a second value
 * such as 1 or "en", and a per-instance converter built from that key; the accessors read and
 * write only through those converters. Instances are created only by parse, which falls back to an
 * empty JSON object when the input string is empty or cannot be parsed. Some integer settings are
 * read back as booleans, and the quiet-hours bounds, held as minutes after midnight UTC, are
 * turned into Calendar values.
 */
package com.zenvitor.language.android.entities.profile;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.entities.profile.converters.SupportInfoConverter;
import com.zenvitor.language.android.entities.profile.converters.ProfileProviderListConverter;
import com.zenvitor.language.android.entities.profile.converters.IntegerField;
import com.zenvitor.language.android.entities.profile.converters.IntegerConverter;
import com.zenvitor.language.android.entities.profile.converters.ProfileDateAddressConverter;
import com.zenvitor.language.android.entities.profile.converters.PhoneVerificationConverter;
import com.zenvitor.language.android.entities.profile.converters.ProfileBinder;
import com.zenvitor.language.android.entities.profile.converters.StringPropertyField;
import com.zenvitor.language.android.entities.profile.converters.StringValueField;
import com.zenvitor.language.android.help_classes.AppLogger;

/**
 * The JSON storage itself goes to ProfileBase; this class adds only the key table, the converter
 * fields built from it and thin accessors over them.
 */
public class UserProfile2 extends ProfileBase{
	/**
	 * The static keys are shared by every instance and only describe entries; the per-instance
	 * values live in the converter fields further down.
	 */
	private final static StringValueField emailKey = stringField("email");
	private final static ProfileBinder<PhoneVerification> phoneKey = new ProfileBinder<PhoneVerification>("phone", new PhoneVerification());
	private final static IntegerField regFieldsKey = intField("regFields");
	private final static IntegerField regStateKey = intField("regState");
	private final static IntegerField adminKey = intField("admin");
	/**
	 * This key is package-private rather than private, so other classes in this package can reach
	 * it; it is paired with "en".
	 */
	static final StringValueField appLangCurKey = stringField("appLangCur", "en");
	private final static IntegerField appLangIsDefKey = intField("appLangIsDef",  1); // 1 - true, 0 - false
	private final static IntegerField passChangedKey = intField("passChanged");
	private final static IntegerField reviewedByAdminKey = intField("reviewedByAdmin");
	private final static IntegerField notifyEmailTipsKey = intField("notifyEmailTips", 1);
	private final static IntegerField notifyEmailNewsKey = intField("notifyEmailNews", 1);
	private final static IntegerField notifyChatPushKey = intField("notifyChatPush", 1);
	private final static IntegerField lpNotifyChatPushKey = intField("lpNotifyChatPush", 1);
	private final static IntegerField notifyChatEmailKey = intField("notifyChatEmail", 1);
	private final static IntegerField cacheRequestsKey = intField("cacheRequests", 1);
	private final static IntegerField cacheFilesKey = intField("cacheFiles", 1);
	private final static IntegerField cacheCatalogsKey = intField("cacheCatalogs", 1);
	private final static IntegerField stateKey = intField("state");
	private final static IntegerField soundIsEarspeakerKey = intField("soundIsEarspeaker");
	private final static IntegerField notDisturbModeKey = intField("notDisturbMode");
	/**
	 * Held as minutes after midnight, so 1320 is 22 * 60 + 0; minutesToCalendar divides by 60 for
	 * the hour and takes the remainder for the minute.
	 */
	private final static IntegerField notDisturbDateFromKey = intField("notDisturbDateFrom", 1320); //22:00 UTC
	private final static IntegerField notDisturbDateToKey = intField("notDisturbDateTo", 420); // 7:00 UTC
	private final static IntegerField seenFeaturesKey =  intField("seenFeatures");
	private final static StringValueField versionMarkerKey =  stringField("versionMarker");
    private final static IntegerField emailStateKey = intField("emailState");
	private final static IntegerField phoneStateKey = intField("phoneState");
	private final static IntegerField finAccStateKey = intField("finAccState");
	private final static IntegerField tipsFlagsKey = intField("tipsFlags");
	private final static IntegerField doneCaresKey = intField("doneCares", 0);
    private final static IntegerField docStateKey = intField("docState");
	private final static IntegerField docTypeKey = intField("docType");
	/**
	 * Composite entries use a ProfileBinder that pairs the JSON name with a fresh instance of the
	 * value type; their converters also receive this profile.
	 */
	private final static ProfileBinder<SupportInfo> docInfoKey = new ProfileBinder<SupportInfo>("docInfo", new SupportInfo());
	private final static IntegerField notifyMomentsPushKey = new IntegerField("notifyMomentsPush", 1);
	private final static IntegerField svisorKey = new IntegerField("svisor", 0);
	private static final ProfileBinder<ProfileDateAddress> pendingEmailKey = new ProfileBinder<ProfileDateAddress>("pendingEmail", new ProfileDateAddress());
	private final static ProfileBinder<ProfileProviderList> finAccSettingsKey = new ProfileBinder<ProfileProviderList>("finAccSettings", new ProfileProviderList());

	/**
	 * Java runs these initializers only after super(json) returns, so every converter is built
	 * once the base class already holds the JSON; each profile gets its own converter objects.
	 */
	private IntegerConverter regFieldsProp = intProperty(regFieldsKey);
	private IntegerConverter regStateProp = intProperty(regStateKey);
	private IntegerConverter adminProp = intProperty(adminKey);
	private IntegerConverter appLangIsDefProp = intProperty(appLangIsDefKey);
	private IntegerConverter passChangedProp = intProperty(passChangedKey);
	private IntegerConverter reviewedByAdminProp = intProperty(reviewedByAdminKey);
	private IntegerConverter notifyEmailTipsProp = intProperty(notifyEmailTipsKey);
	private IntegerConverter notifyEmailNewsProp = intProperty(notifyEmailNewsKey);
	private IntegerConverter notifyChatPushProp = intProperty(notifyChatPushKey);
	private IntegerConverter lpNotifyChatPushProp = intProperty(lpNotifyChatPushKey);
	private IntegerConverter notifyChatEmailProp = intProperty(notifyChatEmailKey);
	private IntegerConverter cacheRequestsProp = intProperty(cacheRequestsKey);
	private IntegerConverter cacheFilesProp = intProperty(cacheFilesKey);
	private IntegerConverter cacheCatalogsProp = intProperty(cacheCatalogsKey);
	private IntegerConverter stateProp = intProperty(stateKey);
	private IntegerConverter soundIsEarspeakerProp = intProperty(soundIsEarspeakerKey);
	private IntegerConverter notDisturbModeProp = intProperty(notDisturbModeKey);
	private IntegerConverter notDisturbDateFromProp = intProperty(notDisturbDateFromKey);
	private IntegerConverter notDisturbDateToProp = intProperty(notDisturbDateToKey);
	private StringPropertyField versionMarkerProp = stringProperty(versionMarkerKey);
	private StringPropertyField emailProp = stringProperty(emailKey);
	private PhoneVerificationConverter phoneProp = new PhoneVerificationConverter(phoneKey, this);
	private StringPropertyField appLangCurProp = stringProperty(appLangCurKey);
	private IntegerConverter seenFeaturesProp = intProperty(seenFeaturesKey);
	private IntegerConverter emailStateProp = intProperty(emailStateKey);
	private IntegerConverter phoneStateProp = intProperty(phoneStateKey);
	private IntegerConverter finAccStateProp = intProperty(finAccStateKey);
	private IntegerConverter tipsFlagsProp = intProperty(tipsFlagsKey);
	private IntegerConverter doneCaresProp = intProperty(doneCaresKey);
    private IntegerConverter docStateProp = intProperty(docStateKey);
	private IntegerConverter docTypeProp = intProperty(docTypeKey);
	private SupportInfoConverter docInfoProp = new SupportInfoConverter(docInfoKey, this);
	private IntegerConverter notifyMomentsPushProp = intProperty(notifyMomentsPushKey);
	private IntegerConverter svisorProp = intProperty(svisorKey);
	private ProfileDateAddressConverter pendingEmailProp = new ProfileDateAddressConverter(pendingEmailKey, this);
	private ProfileProviderListConverter finAccSettingsProp = new ProfileProviderListConverter(finAccSettingsKey, this);
	
	/**
	 * Used by parse as its fallback, so a failed or empty input still yields a usable profile with
	 * no stored entries.
	 */
	private UserProfile2(){
		this(new JSONObject());
	}
	
	private UserProfile2(JSONObject json){
		super(json);
	}
	
	/**
	 * Only way to get an instance, since both constructors are private; it returns a profile on
	 * every input path and never null.
	 */
	public static UserProfile2 parse(String data){
		if (!StringUtils.isEmpty((CharSequence) data)){
			try {
			// Any Exception thrown here, whether from the JSONObject parser or from building the
			// profile, is caught, logged and replaced by an empty profile.
			return new UserProfile2(new JSONObject(data));
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}
		// Reached both for empty input and after a caught failure, so callers cannot tell a
		// missing profile from a malformed one.
		return new UserProfile2();
	}
	
	public String getEmail(){
		return emailProp.getValue();
	}
	
	public PhoneInfo getPhone(){
		return phoneProp.getValue();
	}

	public ProfileLabels getDocInfo() { return docInfoProp.getValue(); }

	/**
	 * Returns the boxed Integer from the converter, whereas the other integer getters here return
	 * int.
	 */
	public Integer getRegFields(){
		return regFieldsProp.getValue();
	}
	
	public void setRegFields(int flag){
		regFieldsProp.setValue(flag);
	}
	
	public int getRegState(){
		return regStateProp.getValue();
	}
	
	public void setAppLangCur(String lang){
		appLangCurProp.setValue(lang);
	}
	
	public String getAppLangCur(){
		return appLangCurProp.getValue();
	}

	public int getAppLangIsDef(){
		return appLangIsDefProp.getValue();
	}
	
	public void setAppLangIsDef(int appLangIsDef){
		appLangIsDefProp.setValue(appLangIsDef);
	}
	
	public int getAdmin(){
		return adminProp.getValue();
	}
	
	public void setAdmin(int admin){
		adminProp.setValue(admin);
	}
	
	public int getPassChanged(){
		return passChangedProp.getValue();
	}
	
	public void setPassChanged(int passChanged){
		passChangedProp.setValue(passChanged);
	}
	
	public int getReviewedByAdmin(){
		return reviewedByAdminProp.getValue();
	}
	
	public void setReviewedByAdmin(int reviewedByAdmin){
		reviewedByAdminProp.setValue(reviewedByAdmin);
	}
	
	public int getNotifyEmailTips(){
		return notifyEmailTipsProp.getValue();
	}
	
	public void setNotifyEmailTips(int notifyEmailTips){
		notifyEmailTipsProp.setValue(notifyEmailTips);
	}
	
	public int getNotifyEmailNews(){
		return notifyEmailNewsProp.getValue();
	}
	
	public void setNotifyEmailNews(int notifyEmailNews){
		notifyEmailNewsProp.setValue(notifyEmailNews);
	}
	
	public int getNotifyChatPush(){
		return notifyChatPushProp.getValue();
	}
	
	public void setNotifyChatPush(int notifyChatPush){
		notifyChatPushProp.setValue(notifyChatPush);
	}
	
	public int getNotifyChatEmail(){
		return notifyChatEmailProp.getValue();
	}
	
	public void setNotifyChatEmail(int notifyChatEmail){
		notifyChatEmailProp.setValue(notifyChatEmail);
	}
	
	public int getLpNotifyChatPush(){
		return lpNotifyChatPushProp.getValue();
	}
	
	public void setLpNotifyChatPush(int lpNotifyChatPush){
		lpNotifyChatPushProp.setValue(lpNotifyChatPush);
	}
	
	/**
	 * Any positive stored value counts as enabled, while zero or a negative value counts as
	 * disabled; the key is paired with 1.
	 */
	public boolean isCacheRequests(){
		return cacheRequestsProp.getValue() > 0;
	}
	
	/**
	 * Takes a raw int rather than a boolean, so a caller disables caching by passing 0 and enables
	 * it with any positive value.
	 */
	public void setCacheRequests(int val){
		cacheRequestsProp.setValue(val);
	}
	
	public boolean isCacheFiles(){
		return cacheFilesProp.getValue() > 0;
	}
	
	public void setCacheFiles(int val){
		cacheFilesProp.setValue(val);
	}
	
	public boolean isCacheCatalogs(){
		return cacheCatalogsProp.getValue() > 0;
	}
	
	public void setCacheCatalogs(int val){
		cacheCatalogsProp.setValue(val);
	}
	
	public int getNotDisturbMode(){
		return notDisturbModeProp.getValue();
	}
	
	public void setNotDisturbMode(int notDisturbMode){
		notDisturbModeProp.setValue(notDisturbMode);
	}
	
	public void setSeenFeatures(int val){
		seenFeaturesProp.setValue(val);
	}
	
	public int getSeenFeatures(){
		return seenFeaturesProp.getValue();
	}
	
	public void setNotDisturbDateFrom(int notDisturbDateFrom){
		notDisturbDateFromProp.setValue(notDisturbDateFrom);
	}
	
	public int getNotDisturbDateFrom(){
		return notDisturbDateFromProp.getValue();
	}
	
	/**
	 * Converts the stored minutes-of-day into a UTC Calendar through minutesToCalendar; with 1320
	 * stored, that gives hour 22 and minute 0.
	 */
	public Calendar getNotDisturbFromTime(){
		return minutesToCalendar(getNotDisturbDateFrom());
	}

	public int getTipsFlags() { return tipsFlagsProp.getValue(); }
	public void setTipsFlags(int val) { tipsFlagsProp.setValue(val); }

	public int getDoneCares() { return doneCaresProp.getValue(); }
	public void setDoneCares(int val) { doneCaresProp.setValue(val); }

	// 620 => 10:20 UTC
	public static Calendar minutesToCalendar(int minutes){
		// Starts from the current instant in UTC and overwrites only the hour and the minute, so
		// the date, seconds and milliseconds stay those of the moment of the call.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Integer division splits the value: 1439 gives hour 23 and minute 59. Calendar is lenient
		// by default, so 1500 gives hour 25, which rolls over to 01:00 on the next day.
		cal.set(Calendar.HOUR_OF_DAY, minutes / 60);
		cal.set(Calendar.MINUTE, minutes % 60);
		return cal;
	}
	
	/**
	 * Same conversion as getNotDisturbFromTime; with 420 stored, 420 / 60 = 7 and 420 % 60 = 0, so
	 * 07:00 UTC.
	 */
	public Calendar getNotDisturbToTime(){
		return minutesToCalendar(getNotDisturbDateTo());
	}
	
	/**
	 * The argument is stored unchanged, and getNotDisturbToTime later reads it back as minutes
	 * after midnight.
	 */
	public void setNotDisturbDateTo(int seconds){
		notDisturbDateToProp.setValue(seconds);
	}
	
	public int getNotDisturbDateTo(){
		return notDisturbDateToProp.getValue();
	}
	
	public void setVersionMarker(String val){
		versionMarkerProp.setValue(val);
	}

    /**
     * These state values have getters only, so this class never writes them; they change only
     * through the JSON passed to parse.
     */
    public int getEmailState() { return emailStateProp.getValue(); }
	public int getPhoneState() { return phoneStateProp.getValue(); }
    public int getFinAccState() { return finAccStateProp.getValue(); }

	public void setDocType(int val) { docTypeProp.setValue(val); }
	public int getDocType() { return docTypeProp.getValue(); }
	public void setDocState(int val) { docStateProp.setValue(val); }
    public int getDocState(){ return docStateProp.getValue(); }
	public int getSvisor(){ return svisorProp.getValue(); }
	/**
	 * Composite values come from converters built with this profile, so they read from the same
	 * JSON as the plain fields.
	 */
	public ProfileDateAddress getPendingEmail(){ return pendingEmailProp.getValue(); }
	public LanguageEntries getFinAccSettings() { return finAccSettingsProp.getValue(); }

	/**
	 * Setter for the same entry that getRegState reads.
	 */
	public void setRegState(int val) {
		regStateProp.setValue(val);
	}
}
