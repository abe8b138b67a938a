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
public interface ProfileDetails extends MemberRecord, HasCallStats, Aged, HasProfileType, HasCounters, HasCounter, HasCount, ProfileBasics {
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
}
