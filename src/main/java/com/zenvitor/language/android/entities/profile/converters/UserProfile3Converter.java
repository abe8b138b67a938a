package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;
import com.zenvitor.language.android.entities.profile.UserProfile3;

/**
 * Stores UserProfile3 as a string. What persist writes with toString is what loadValue hands to
 * fromJson, so the two must stay matched.
 */
public class UserProfile3Converter extends ProfileField<UserProfile3, ProfileBinder<UserProfile3>> {

    public UserProfile3Converter(ProfileBinder<UserProfile3> field, ProfileBase profile) {
        super(field, profile);
    }

    @Override
    protected UserProfile3 loadValue(ProfileBase profile) {
        // There is no default fallback here. A missing key goes straight to fromJson.
        String strValue = profile.getString(getSourceKey());
        return UserProfile3.fromJson(strValue);
    }

    @Override
    protected boolean persist(UserProfile3 value, ProfileBase profile) {
        String strValue = value.toString();
        profile.persistValue(getSourceKey(), strValue);
        return true;
    }

    @Override
    protected boolean validate(UserProfile3 value, ProfileBase profile) {
        String strValue = value.toString();
        profile.validateValue(getSourceKey(), strValue);
        return true;
    }
}
