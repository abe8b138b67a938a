package com.zenvitor.language.android.entities.profile;

import com.zenvitor.language.android.help_classes.LocaleRecord;

import java.util.List;

/**
 * Adds privileges, both language lists, type, birthday, gender and nationality.
 */
public interface ProfileBasics extends TextInfo {
    int getPrivileges();
    List<LocaleRecord> getLangsNative();
    List<LocaleRecord> getLangsLearn();
    int getProfileType();
    String getBirthday();
    int getGender();
    String getNationality();

    /** The account's status flags (profileType: 0 no account, 128 banned), which ProfileHelper.isHidden reads. */
    default int getBasicFlags() {
        return getProfileType();
    }

    // The languages the user speaks (teaches) and learns, under the callers' names.
    default List<LocaleRecord> getPrimaryLanguages() {
        return getLangsNative();
    }

    default List<LocaleRecord> getSpokenLanguages() {
        return getLangsNative();
    }

    default List<LocaleRecord> getTeacherLocales() {
        return getLangsNative();
    }

    default List<LocaleRecord> getTeachingLocales() {
        return getLangsNative();
    }

    // The two language lines of a user row (as ProfileUserView builds them from the locales).
    default List<LocaleRecord> getFirstNameLocales() {
        return getLangsNative();
    }

    default List<LocaleRecord> getLastNameLocales() {
        return getLangsLearn();
    }

    default List<LocaleRecord> getSecondaryLanguages() {
        return getLangsLearn();
    }

    default List<LocaleRecord> getStudentLocales() {
        return getLangsLearn();
    }

    default String getName() {
        return getFirstName();
    }

    /** The name shown for the user: the nickname, else the first name. */
    default String getDisplayName() {
        String nick = getNickname();
        return nick != null && !nick.isEmpty() ? nick : getFirstName();
    }

    default String getNickname() {
        return getFirstName();
    }

    default String getCountryCode() {
        return getNationality();
    }

    default String getAvatarFileName() {
        return getAvatarUrl();
    }

    default List<LocaleRecord> getTeachingLanguages() {
        return getLangsNative();
    }
}
