package com.zenvitor.language.android.entities.profile;

import com.zenvitor.language.android.chatitem.CountryFlagItem;
import com.zenvitor.language.android.entities.ChatEnums.Gender;

/**
 * Display-level profile summary. Gender here is the Gender enum, unlike the int returned by
 * ProfileBasics.
 */
public interface ProfileSummary extends ProfileWrapper {
    String getName();

    String getNickname();

    int getStatus();

    String getRegion();

    CountryFlagItem getFlag();

    String getCity();

    String getBirthday();

    boolean isOnline();

    Gender getGender();

    ProfileSummary getOrigin();
}
