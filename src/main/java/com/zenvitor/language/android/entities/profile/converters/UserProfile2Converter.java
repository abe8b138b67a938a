package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;
import com.zenvitor.language.android.entities.profile.UserProfile2;

/**
 * Stores UserProfile2 as a string. What persist writes with toString is what load hands to
 * parse, so the two must stay matched.
 */
public class UserProfile2Converter extends ProfileField<UserProfile2, ProfileBinder<UserProfile2>> {

    public UserProfile2Converter(ProfileBinder<UserProfile2> field, ProfileBase profile) {
        super(field, profile);
    }

    @Override
    protected UserProfile2 load(ProfileBase profile) {
        // There is no default fallback here. A missing key goes straight to parse.
        String strValue = profile.getRawString(getSourceKey());
        return UserProfile2.parse(strValue);
    }

    @Override
    protected boolean persist(UserProfile2 value, ProfileBase profile) {
        String strValue = value.toString();
        profile.put(getSourceKey(), strValue);
        return true;
    }

    @Override
    protected boolean validate(UserProfile2 value, ProfileBase profile) {
        String strValue = value.toString();
        profile.set(getSourceKey(), strValue);
        return true;
    }
}
