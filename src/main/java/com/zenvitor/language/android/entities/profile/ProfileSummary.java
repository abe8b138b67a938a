package com.zenvitor.language.android.entities.profile;

import com.zenvitor.language.android.chatitem.CountryFlagItem;
import com.zenvitor.language.android.entities.ChatEnums.Gender;

/**
 * A display view of one profile (ProfileUserView): avatar, names, language flag and the
 * formatted language lines, with values cached on first use. isUpToDate (from ProfileWrapper)
 * turns false when the profile's version changes; copy() then gives a fresh view.
 */
public interface ProfileSummary extends ProfileWrapper {
    String getAvatarUrl();

    String getNickname();

    String getFirstName();

    int getUserId();

    /** The profile's string user id, used as its key. */
    String getKey();

    ProfileSummary copy();

    boolean isHiddenProfile();

    CountryFlagItem getLanguage();

    String getFormattedFirstName();

    String getFormattedLastName();

    Gender getGender();

    // Other names the callers use for the values above.
    default ProfileDetails getDetails() {
        return getProfile();
    }

    /**
     * False once the profile's version changed; the caller then builds a fresh view.
     */
    default boolean isValid() {
        return isUpToDate();
    }

    /** True for a deleted or banned account: ProfileItem2.isOnlineOrVisible's callers refuse such a user. */
    default boolean isVisible() {
        return isHiddenProfile();
    }

    default String getAvatar() {
        return getAvatarUrl();
    }

    default String getPhotoUrl() {
        return getAvatarUrl();
    }

    /** The name shown for the user: the profile's own (nickname, else first name). */
    default String getName() {
        return getProfile().getDisplayName();
    }

    default CountryFlagItem getFlagItem() {
        return getLanguage();
    }
}
