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
}
