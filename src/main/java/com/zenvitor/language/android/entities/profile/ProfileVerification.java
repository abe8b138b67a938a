/*
 * Reads two integer settings, verPublicSocial and verPrivateSocial, from a JSON section through
 * converters bound in the constructor. parse is the only way to build an instance.
 */
package com.zenvitor.language.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.language.android.entities.profile.converters.IntegerField;
import com.zenvitor.language.android.entities.profile.converters.IntegerConverter;

import org.json.JSONObject;

public class ProfileVerification extends ProfileBase {

    private static final IntegerField publicSocialFlag = intField("verPublicSocial");
    private static final IntegerField privateSocialFlag = intField("verPrivateSocial");
    private IntegerConverter publicSocialProperty;
    private IntegerConverter privateSocialProperty;

    // Empty settings still bind their properties so the getters work.
    private ProfileVerification() {
        this(new JSONObject());
    }

    private ProfileVerification(JSONObject json) {
        super(json);
        publicSocialProperty = intProperty(publicSocialFlag);
        privateSocialProperty = intProperty(privateSocialFlag);
    }

    public static ProfileVerification parse(String value) {
        // Null, empty and unparsable text (the last is logged) all fall back to an instance over
        // an empty JSON object, so parse never returns null.
        if (!StringUtils.isEmpty(value)) {
            try {
                return new ProfileVerification(new JSONObject(value));
            } catch (Exception ex) {
                AppLog.logError(ex);
            }
        }
        return new ProfileVerification();
    }

    public int getPrivateSocial() {
        // The value is unboxed, so the bound value must be an Integer.
        return privateSocialProperty.getValue();
    }

    public int getPublicSocial() {
        // Unboxed like getPrivateSocial, so it has the same need for an Integer value.
        return publicSocialProperty.getValue();
    }

    public void setPublicSocial(int value) {
        publicSocialProperty.setValue(value);
    }
}
