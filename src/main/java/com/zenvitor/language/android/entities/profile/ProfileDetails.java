package com.zenvitor.language.android.entities.profile;

import com.zenvitor.chat.callbacks.MemberRecord;
import com.zenvitor.language.android.help_classes.ImageInfo;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.LocationInfo;
import com.zenvitor.language.android.servers.central.OnlineStatus;

import java.util.Date;
import java.util.List;

/**
 * Aggregates many smaller interfaces. Several getters are redeclared here with identical
 * signatures, which does not change what implementers must provide.
 */
public interface ProfileDetails extends MemberRecord, Aged, HasProfileType, HasCounters, HasCounter, FlaggedProfile, VerifiableProfile, HasCount, ProfileBasics {
    List<LocationInfo> getLocations();

    int getGroupId();

    String getPrimaryLang();

    String getSecondaryLang();

    String getCountry();

    int getRegionId();

    int getCityId();

    List<String> getTags();

    LocaleRecord getPrimaryLocale();

    List<LocaleRecord> getLocales();

    LocaleRecord getDefaultLocale();

    List<LocaleRecord> getLearnLocales();

    int getLearnCount();

    int getTranslationCount();

    OnlineStatus getOnlineStatus();

    @Override
    int getPrivileges();

    LevelList getLevelList();

    @Override
    int getAge();

    @Override
    int getCount();

    Date getRegisteredDate();

    String getRegisteredText();

    @Override
    String getBirthday();

    @Override
    int getGender();

    int getCallCount();

    int getMessageCount();

    /**
     * Returns a FlagSet. Bit tests on a raw int can use FlagSet.containsFlags.
     */
    FlagSet getFlags();

    ProfileSettings getSettings();

    List<ImageInfo> getImages();

    String getNote();

    @Override
    String getNationality();

    String getSubtitleText();

    String getWebsite();

    String getHomeCity();

    @Override
    String getFirstName();

    @Override
    String getAvatarUrl();

    @Override
    String getUserId();

    // Stored profile values, as UserProfile reads them from its sections.
    LocaleRecord getLocaleRecord();
    String getBirthDate();
    String getAbout();
    String getSchool();
    String getOccupation();
    String getNickname();
    String getLocation();
    String getEmail();
    String getLogin();
    String getLongDesc();
    String getAppLangCur();
    List<ImageInfo> getAvatars();
    int getVibration();
    String getSoundMelody();
    int getNotDisturbMode();
    int getNotDisturbDateFrom();
    int getNotDisturbDateTo();
    int getNotifyEmailTips();
    int getNotifyEmailNews();
    /** "Periodic e-mail" of the notification settings: e-mail about chats (notifyChatEmail). */
    int getPeriodicEmail();
    int getEmailState();
    int getPhoneState();
    int getDocState();
    int getDocType();
    int getSuspensionFlags();
    int getRegFields();
    int getFinAccState();
    int getFeatures();
    int getVerifyFlags();

    // Other names the callers use for the values above.
    default String getUserKey() {
        return getUserId();
    }

    default String getKey() {
        return getUserId();
    }

    default String getProfileId() {
        return getUserId();
    }

    default String getAvatarKey() {
        return getAvatarUrl();
    }

    default String getPrimaryCode() {
        return getPrimaryLang();
    }

    /**
     * The profile's main language.
     */
    default LocaleRecord getLanguage() {
        return getPrimaryLocale();
    }

    default LocaleRecord getFallbackLocale() {
        return getDefaultLocale();
    }

    default List<LocaleRecord> getLanguageList() {
        return getLocales();
    }

    default int getGroup() {
        return getGroupId();
    }

    default String getRegion() {
        return getCountry();
    }

    default TextInfo getTextInfo() {
        return this;
    }

    default ProfileBasics getBasics() {
        return this;
    }

    // Declared by both MemberRecord and ProfileBasics: implementers give their own.
    @Override
    String getName();

    /**
     * The first of the native languages (getLocales), null without one; getPrimaryLocale is the
     * phrasebook language, which a new account has not chosen.
     */
    default LocaleRecord getNativeLanguage() {
        List<LocaleRecord> natives = getLocales();
        return natives == null || natives.isEmpty() ? null : natives.get(0);
    }

    default String getCountryId() {
        return getCountry();
    }

    int getVersion();

    /**
     * The built-in background picture shown when the profile has no avatar.
     */
    int getWallpaperId();

    String getWallpaperPath();

    default int getAvatarId() {
        return getWallpaperId();
    }

    /**
     * Offset of the user's time zone from GMT, in seconds.
     */
    int getTimeZone();

    default int getOffsetSeconds() {
        return getTimeZone();
    }

    default int getLocalOffset() {
        return getTimeZone();
    }

    /**
     * The programs the user is active in, as bits.
     */
    int getApps();

    /** The second flag of a chat row: the nationality (the first is the country). */
    default String getSecondaryCountryCode() {
        return getNationality();
    }

    /** The text shown when an official profile's name has no translation (as the chat preview does). */
    default String getAlternateName() {
        return getLongDesc();
    }

    /** The pictures of the profile screen's image strip: the avatars. */
    default List<ImageInfo> getLanguageInfos() {
        return getAvatars();
    }

    /**
     * The name of an official profile in several languages, keyed by language code: the long
     * description when it holds such a JSON object, else none (the plain text is then shown).
     */
    default org.json.JSONObject getNameTranslations() {
        return parseTranslations(getLongDesc());
    }

    /**
     * The description of an official profile in several languages, keyed by language code: the
     * about text when it holds such a JSON object, else none.
     */
    default org.json.JSONObject getDescriptionTranslations() {
        return parseTranslations(getAbout());
    }

    static org.json.JSONObject parseTranslations(String text) {
        if (text == null || !text.trim().startsWith("{"))
            return null;
        try {
            return new org.json.JSONObject(text);
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /** A user report carries the reported user's gender (StartReportDialog's opponentGender). */
    default int getReportLevel() {
        return getGender();
    }
}
