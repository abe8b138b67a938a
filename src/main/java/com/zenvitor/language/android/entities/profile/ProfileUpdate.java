/*
 * Collects edits to a user profile: each of the five sections and the extras object from getData()
 * gets its own StringSet through setChanges. Most public methods forward to a section's setter or
 * are aliases for inherited getters. hasChanges reports whether any set is non-empty or an update
 * request id is set. merge folds another update's JSON in section by section. toJsonObject
 * rebuilds the output in a fresh instance. copySectionsTo and attachSectionsTo hand the sections
 * to another UserProfile, the first by mergeFrom and the second by replacing the target's section
 * values.
 */
package com.zenvitor.language.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.ref.TextRef;
import com.zenvitor.language.android.entities.profile.converters.IntegerField;
import com.zenvitor.language.android.entities.profile.converters.IntegerConverter;
import com.zenvitor.language.android.entities.profile.converters.JsonConverter;
import com.zenvitor.language.android.entities.profile.converters.ProfileBinder;
import com.zenvitor.language.android.entities.profile.converters.StringSet;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LocationInfo;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ImageInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ProfileUpdate extends UserProfile implements Leveled {

    /**
     * Default 0 means no update request; hasChanges treats any other value as a pending change
     * even when every StringSet is empty.
     */
    private static final IntegerField UPDATE_REQUEST = new IntegerField("updateRequest", 0);
    /**
     * Binder for the registration info kept in the extras object, read and written through
     * registrationInfoProp.
     */
    private static final ProfileBinder<AccountProfile> REGISTRATION_INFO = new ProfileBinder<>("registrationInfo");

    /**
     * One change set per section, paired in the constructor: Bc private base, Bb public base, Bd
     * private social, Bf public social, Be private LP, Au the extras from getData(); hasChanges
     * tests all six.
     */
    private final StringSet sectionBb = new StringSet();
    private final StringSet sectionBc = new StringSet();
    private final StringSet sectionBd = new StringSet();
    private final StringSet sectionBf = new StringSet();
    private final StringSet sectionBe = new StringSet();
    private final StringSet sectionAu = new StringSet();
    /**
     * Both converters read and write the extras object, the same object whose change set is
     * sectionAu.
     */
    private final IntegerConverter updateRequestProp;
    private final JsonConverter registrationInfoProp;

    /**
     * Change sets are attached right after the UserProfile constructor has wrapped joProfile, and
     * the two converters are built on the extras only after sectionAu is attached to it.
     */
    ProfileUpdate(JSONObject joProfile) {
        super(joProfile);
        getPrivateBase().setChanges(sectionBc);
        getPublicBase().setChanges(sectionBb);
        getPrivateSocial().setChanges(sectionBd);
        getPublicSocial().setChanges(sectionBf);
        getPrivateLP().setChanges(sectionBe);
        // The same extras instance is reused for the change set and both converters, so they all
        // work on one object.
        final ProfileExtras pe = getData();
        pe.setChanges(sectionAu);
        updateRequestProp = new IntegerConverter(UPDATE_REQUEST, pe);
        registrationInfoProp = new JsonConverter(REGISTRATION_INFO, pe);
    }

    /**
     * Merges the five sections into data's own section objects; versions and the extras are not
     * copied here, which is why toJsonObject merges the extras separately.
     */
    void copySectionsTo(UserProfile data){
        data.getPrivateBase().mergeFrom(getPrivateBase());
        data.getPublicBase().mergeFrom(getPublicBase());
        data.getPrivateSocial().mergeFrom(getPrivateSocial());
        data.getPublicSocial().mergeFrom(getPublicSocial());
        data.getPrivateLP().mergeFrom(getPrivateLP());
    }

    /**
     * Unlike copySectionsTo, this passes six sections, including getVersions(). The pairing is not
     * alphabetical: aZ receives getPrivateLP() and aX receives getPublicSocial().
     */
    void attachSectionsTo(UserProfile data){
        // Each call replaces the target's section value with this instance's section object,
        // instead of merging field by field as copySectionsTo does.
        data.getPrivateBaseValue().setValue(getPrivateBase());
        data.getPublicBaseValue().setValue(getPublicBase());
        data.getPrivateSocialValue().setValue(getPrivateSocial());
        data.getPrivateLPValue().setValue(getPrivateLP());
        data.getPublicSocialValue().setValue(getPublicSocial());
        data.getVersionsValue().setValue(getVersions());
    }

    public boolean hasChanges() {
        // registrationInfo is not tested directly; it counts only through sectionAu, while the
        // update request id is compared with 0 itself.
        return !sectionBc.isEmpty()
                || !sectionBb.isEmpty()
                || !sectionBd.isEmpty()
                || !sectionBf.isEmpty()
                || !sectionAu.isEmpty()
                || !sectionBe.isEmpty()
                || updateRequestProp.getValue() != 0;
    }

    public void mergeFromJsonString(String strProfile) {
        // Null or empty input does nothing and leaves pending changes as they are.
        if (StringUtils.isEmpty(strProfile))
            return;
        // Any exception, whether from parsing or from merge itself, is logged and swallowed;
        // sections already applied before the failure stay applied.
        try {
            merge(new JSONObject(strProfile));
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
    }

    public void merge(JSONObject joProfile) {
        // The incoming JSON is wrapped in a temporary ProfileUpdate so its sections can be read
        // through the same accessors as this one.
        ProfileUpdate profile = new ProfileUpdate(joProfile);
        // Both extras values are copied unconditionally, not only when the incoming JSON holds
        // them: whatever the temporary instance's converters return replaces the current value.
        updateRequestProp.setValue(profile.updateRequestProp.getValue());
        registrationInfoProp.setValue(profile.registrationInfoProp.getValue());
        // Sections go through applyFrom; the versions section and any other extras keys are not
        // merged.
        getPrivateBase().applyFrom(profile.getPrivateBase());
        getPublicBase().applyFrom(profile.getPublicBase());
        getPrivateSocial().applyFrom(profile.getPrivateSocial());
        getPublicSocial().applyFrom(profile.getPublicSocial());
        getPrivateLP().applyFrom(profile.getPrivateLP());
    }

    /**
     * String form of toJsonObject, the same payload getChangesJson returns.
     */
    public String toJsonString() {
        return toJsonObject().toString();
    }

    /**
     * Output is assembled in a fresh ProfileUpdate: the five sections plus the extras from getData().
     */
    JSONObject toJsonObject() {
        // Starting from an empty JSONObject means the output holds only what copySectionsTo and
        // the extras merge write, so versions are left out.
        ProfileUpdate profileUpdate = new ProfileUpdate(new JSONObject());
        copySectionsTo(profileUpdate);
        profileUpdate.getData().mergeFrom(getData());
        return profileUpdate.getJson();
    }

    /**
     * Only the private-base change set is collected; it goes into a new HashSet, so callers can
     * modify the result without touching sectionBc.
     */
    Set<String> getKeys() {
        Set<String> keys = new HashSet<>();
        keys.addAll(sectionBc.copy());
        return keys;
    }
















    /**
     * Forwards to the public base; getSusp and getSuspSrv read separate keys.
     */
    public void setSusp(int v) {
        getPublicBase().setSusp(v);
    }

    /**
     * Both map setters here write the private social section.
     */
    public void setPayloadVersions(Map<String, TextRef> payloads) {
        getPrivateSocial().setPayloads(payloads);
    }

    public void setTranslations(Map<String, String> vocabBindings) {
        getPrivateSocial().setVocabBindings(vocabBindings);
    }



    /**
     * Writes the private LP signing-screen value, the same target as setSigningScreen,
     * setFirstScreen and setStartScreen.
     */
    public void r(int v) {
        getPrivateLP().setSigningScreen(v);
    }

    /**
     * Same target as setSoundMelody.
     */
    public void c(String v) {
        getPrivateLP().setSoundMelody(v);
    }

    /**
     * Same target as setVibration.
     */
    public void s(int v) {
        getPrivateLP().setVibration(v);
    }

    /**
     * From here to setLangNative, each setter forwards one-to-one to the public base section.
     */
    public void setFirstName(String v) {
        getPublicBase().setFirstName(v);
    }

    public void setAvatarUrl(String v) {
        getPublicBase().setAvatarUrl(v);
    }

    public void setBirthday(String v) {
        getPublicBase().setBirthday(v);
    }

    public void setGender(int v) {
        getPublicBase().setGender(v);
    }

    public void setTimeZone(int v) {
        getPublicBase().setTimeZone(v);
    }

    public void setFeatures(int v) {
        getPublicBase().setFeatures(v);
    }

    /**
     * Also reached through setProfileOptions.
     */
    public void setTrashFilters(ProfileOptions value) {
        getPublicBase().setTrashFilters(value);
    }

    public void setAvatars(List<ImageInfo> v) {
        getPublicBase().setAvatars(v);
    }

    public void setLocation(String v) {
        getPublicBase().setLocation(v);
    }

    public void setNationality(String v) {
        getPublicBase().setNationality(v);
    }

    public void setCity(String v) {
        getPublicBase().setCity(v);
    }

    public void setInterests(String v) {
        getPublicBase().setInterests(v);
    }

    public void setSchool(String v) {
        getPublicBase().setSchool(v);
    }

    public void setOccupation(String v) {
        getPublicBase().setOccupation(v);
    }

    public void setCompany(String v) {
        getPublicBase().setCompany(v);
    }

    public void setAbout(String v) {
        getPublicBase().setAbout(v);
    }

    public void setProvince(String v) {
        getPublicBase().setProvince(v);
    }

    public void setConnections(List<LocationInfo> v) {
        getPublicBase().setConnections(v);
    }

    /**
     * Boxes the int with Integer.valueOf before handing it to the public base.
     */
    public void setWallpaperId(int v) {
        getPublicBase().setWallpaperId(Integer.valueOf(v));
    }

    public void setWallpaperPath(String v) {
        getPublicBase().setWallpaperPath(v);
    }

    public void setInvisibleMode(int v) {
        getPublicBase().setInvisibleMode(v);
    }

    public void setInterestsArray(List<String> v) {
        getPublicBase().setInterestsArray(v);
    }

    public void setVoipRest(int v) {
        getPublicBase().setVoipRest(v);
    }

    /**
     * addLangTransl is also reached from setLocaleRecord, setForeignerLanguage and
     * setInterfaceLanguage, so all of them write the same slot.
     */
    public void addLangTransl(LocaleRecord v) {
        getPublicBase().addLangTransl(v);
    }

    public void setLangLearn(List<LocaleRecord> v) {
        getPublicBase().setLangLearn(v);
    }

    public void addLangPb(LocaleRecord v) {
        getPublicBase().addLangPb(v);
    }

    public void setLangNative(List<LocaleRecord> v) {
        getPublicBase().setLangNative(v);
    }




    /**
     * Stored in the extras; any non-zero id makes hasChanges true on its own.
     */
    public void setUpdateRequest(int requestId){
        updateRequestProp.setValue(requestId);
    }

    /**
     * Written through the extras converter; a later merge overwrites it with the incoming update's
     * value.
     */
    public void setRegistrationInfo(AccountProfile value){
        registrationInfoProp.setValue(value);
    }

    /**
     * getNotifySettings and setSettings read and write the same notify object of the private LP
     * section.
     */
    public LessonProgress getNotifySettings() {
        return getPrivateLP().getNotify();
    }

    public void setSettings(LessonProgress value) {
        getPrivateLP().setNotify(value);
    }



    // Named setters for the private-base and private-LP settings.

    public void setAppLangCur(String v) { getPrivateBase().setAppLangCur(v); }
    /**
     * These setters write the private base directly; several aliases below end here too.
     */
    public void setAppLangIsDef(int v) { getPrivateBase().setAppLangIsDef(v); }
    public void setNotDisturbMode(int v) { getPrivateBase().setNotDisturbMode(v); }
    public void setNotDisturbDateFrom(int v) { getPrivateBase().setNotDisturbDateFrom(v); }
    public void setNotDisturbDateTo(int v) { getPrivateBase().setNotDisturbDateTo(v); }
    public void setNotifyEmailTips(int v) { getPrivateBase().setNotifyEmailTips(v); }
    public void setNotifyEmailNews(int v) { getPrivateBase().setNotifyEmailNews(v); }
    public void setNotifyChatPush(int v) { getPrivateBase().setNotifyChatPush(v); }
    public void setCacheRequests(int v) { getPrivateBase().setCacheRequests(v); }
    public void setCacheFiles(int v) { getPrivateBase().setCacheFiles(v); }
    public void setCacheCatalogs(int v) { getPrivateBase().setCacheCatalogs(v); }
    public void setRegFields(int v) { getPrivateBase().setRegFields(v); }
    public void setSoundMelody(String v) { getPrivateLP().setSoundMelody(v); }
    public void setVibration(int v) { getPrivateLP().setVibration(v); }
    public void setSigningScreen(int v) { getPrivateLP().setSigningScreen(v); }

    /**
     * src is read through a temporary ProfileUpdate built on src.getJson(). dst receives the
     * six sections listed in attachSectionsTo.
     */
    public static void attachSections(UserProfile src, UserProfile dst) {
        ProfileUpdate profileUpdate = new ProfileUpdate(src.getJson());
        profileUpdate.attachSectionsTo(dst);
    }

    // Other names the settings screens use for the values above.
    public int getUpdateRequest() { return updateRequestProp.getValue(); }
    /**
     * The aliases below add no logic: each is one call to an inherited getter or to a setter in
     * this class.
     */
    public String getBirthDateString() { return getBirthday(); }
    public void setName(String v) { setFirstName(v); }
    public int getUserType() { return getProfileType(); }
    /**
     * getLabels and getReason return the same object.
     */
    public ProfileLabels getLabels() { return getProfileLabels(); }
    public ProfileLabels getReason() { return getProfileLabels(); }
    public ProfileDateAddress getEmailDetails() { return getDateAddress(); }
    public String getMemberId() { return getUserId(); }
    public void setProfileOptions(ProfileOptions value) { setTrashFilters(value); }

    // The profile background: a picture chosen from the built-in set (id) or a user photo (path).
    public int getPictureId() { return getWallpaperId(); }
    /**
     * setPictureId goes through setWallpaperId(int); getPictureId and getPhotoResId read the same
     * id.
     */
    public void setPictureId(int v) { setWallpaperId(v); }
    public int getPhotoResId() { return getWallpaperId(); }
    public String getPhotoUri() { return getWallpaperPath(); }
    public String getAvatarCode() { return getAvatarUrl(); }
    public void setAvatarCode(String v) { setAvatarUrl(v); }

    // Tooltips and notices the user has seen, kept on the server.
    public int getServerFlags() { return getPrivateBase().getTipsFlags(); }
    /**
     * setServerFlag and setServerFlags both replace the whole tips-flags value; neither combines
     * the argument with the bits already stored.
     */
    public void setServerFlags(int v) { getPrivateBase().setTipsFlags(v); }
    public void setServerFlag(int v) { getPrivateBase().setTipsFlags(v); }

    public int getAppLanguageMode() { return getAppLangIsDef(); }
    public void setAppLanguageMode(int v) { setAppLangIsDef(v); }

    /**
     * getNewsAndUpdates and getNewsletters read the same e-mail news value, while setPeriodicEmail
     * writes a different one, the chat e-mail setting.
     */
    public int getNewsAndUpdates() { return getNotifyEmailNews(); }
    public void setNewsAndUpdates(int v) { setNotifyEmailNews(v); }
    public void setPeriodicEmail(int v) { getPrivateBase().setNotifyChatEmail(v); }
    public int getNewsletters() { return getNotifyEmailNews(); }
    public void setNewsletters(int v) { setNotifyEmailNews(v); }
    public int getPushEnabled() { return getNotifyChatPush(); }
    public void setPushEnabled(int v) { setNotifyChatPush(v); }

    /**
     * isGlobalRequestsEnabled and isGlobalRequestsCacheEnabled, with their setters, all map to the
     * one catalogs cache value.
     */
    public boolean isRequestsEnabled() { return isCacheRequests(); }
    public void setRequestsEnabled(int v) { setCacheRequests(v); }
    public boolean isFilesEnabled() { return isCacheFiles(); }
    public void setFilesEnabled(int v) { setCacheFiles(v); }
    public boolean isGlobalRequestsEnabled() { return isCacheCatalogs(); }
    public void setGlobalRequestsEnabled(int v) { setCacheCatalogs(v); }
    public boolean isGlobalRequestsCacheEnabled() { return isCacheCatalogs(); }
    public void setGlobalRequestsCacheEnabled(int v) { setCacheCatalogs(v); }

    // The screen shown after signing in.
    public int getFirstScreen() { return getSigningScreen(); }
    /**
     * The Integer is unboxed for setSigningScreen(int), so a null argument throws
     * NullPointerException; the same holds for setStartScreen.
     */
    public void setFirstScreen(Integer v) { setSigningScreen(v); }
    public int getStartScreen() { return getSigningScreen(); }
    public void setStartScreen(Integer v) { setSigningScreen(v); }

    public String getLocationCode() { return getLocation(); }
    public List<LocaleRecord> getNativeLanguageCodes() { return getLangsNative(); }
    public List<LocaleRecord> getLearningLanguageCodes() { return getLangsLearn(); }
    public List<String> getInterestIds() { return getTags(); }

    /**
     * Passwords are hashed salted with the login the user signs in with, as LoginController hashes
     * them: the e-mail, or for a phone account the full number (country code and number).
     */
    public String getSalt() {
        // A non-empty e-mail always wins; the phone is tried next, and the login last.
        if (!StringUtils.isEmpty(getEmail()))
            return getEmail();
        PhoneInfo phone = getPhone();
        // Code and number are joined with no separator, e.g. code "44" and number "7700900000"
        // give "447700900000"; when getPhone() is null or reports isBlank(), getLogin() is used.
        return phone == null || phone.isBlank() ? getLogin() : phone.getCode() + phone.getNumber();
    }

    /**
     * Sets the record getLocaleRecord reads.
     */
    public void setLocaleRecord(LocaleRecord v) { addLangTransl(v); }

    /**
     * The update as the JSON sent to the server.
     */
    public String getChangesJson() { return toJsonString(); }

    /**
     * The registration state getProfileState reads.
     */
    public void setProfileState(int v) { getPrivateBase().setRegState(v); }

    // The translation language (locale type 4) and the phrasebook language (type 3).
    public LocaleRecord getForeignerLanguage() { return getPublicBase().getLangTransl(); }
    /**
     * Both setters write the translation slot through addLangTransl, as setLocaleRecord does.
     */
    public void setForeignerLanguage(LocaleRecord v) { addLangTransl(v); }
    public void setInterfaceLanguage(LocaleRecord v) { addLangTransl(v); }
    public LocaleRecord getExpatLanguage() { return getPublicBase().getLangPb(); }
    public void setExpatLanguage(LocaleRecord v) { addLangPb(v); }

    /**
     * setChangedFields and setProfileFlags both end in setRegFields.
     */
    public void setChangedFields(int v) { setRegFields(v); }

    /**
     * The date the user registered ("member since").
     */
    public java.util.Date getMemberSinceIso() { return getRegisteredDate(); }

    // Names the settings screens use for stored values.
    public int getAdminChannel() { return getAdmin(); }
    /**
     * Writes the private base directly, while getAdminChannel reads the inherited getAdmin.
     */
    public void setAdminChannel(int v) { getPrivateBase().setAdmin(v); }
    /** The features the user has seen ("seenFeatures"); the hidden settings' "clear features" resets it. */
    public int getSavedMode() { return getSeenFeatures(); }
    /**
     * setSavedMode and setSeenFeatures both write the private base's seen-features value.
     */
    public void setSavedMode(int v) { setSeenFeatures(v); }
    public void setSeenFeatures(int v) { getPrivateBase().setSeenFeatures(v); }
    /**
     * Chains through getUserType to getProfileType.
     */
    public int getMultiLanguageState() { return getUserType(); }
    /**
     * Chains through getInterestIds to getTags.
     */
    public List<String> getSocialLinkCodes() { return getInterestIds(); }
    public void setBirthDate(String v) { setBirthday(v); }
    /** The device id is kept as the private base's "versionMarker" (as AppConfig keeps it). */
    public void setDeviceId(String v) { getPrivateBase().setVersionMarker(v); }
    /** The registration state; 2 once the profile is complete (as ActivityRegistrationFull sets it). */
    public void setSectionType(int v) { setProfileState(v); }
    /** The one-time jobs done on this profile ("doneCares"), read back by getSyncFlags. */
    public void setSyncFlags(int v) { getPrivateBase().setDoneCares(v); }
    /** The registration fields filled in ("regFields"). */
    public void setProfileFlags(int v) { setRegFields(v); }

}
