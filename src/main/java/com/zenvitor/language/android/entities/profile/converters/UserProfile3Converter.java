package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;
import com.zenvitor.language.android.entities.profile.UserProfile3;

/**
 * Stores UserProfile3 as a string. What persist writes with toString is what load hands to
 * fromJson, so the two must stay matched.
 */
public class UserProfile3Converter extends ProfileField<UserProfile3, ProfileBinder<UserProfile3>> {

    public UserProfile3Converter(ProfileBinder<UserProfile3> field, ProfileBase profile) {
        super(field, profile);
    }

    @Override
    protected UserProfile3 load(ProfileBase profile) {
        // There is no default fallback here. A missing key goes straight to fromJson.
        String strValue = profile.getRawString(getSourceKey());
        return UserProfile3.fromJson(strValue);
    }

    @Override
    protected boolean persist(UserProfile3 value, ProfileBase profile) {
        String strValue = value.toString();
        profile.put(getSourceKey(), strValue);
        return true;
    }

    @Override
    protected boolean validate(UserProfile3 value, ProfileBase profile) {
        String strValue = value.toString();
        profile.set(getSourceKey(), strValue);
        return true;
    }
}
