/*
 * Reads a server answer to a phone request out of its JSON. The error result, the user profile and
 * the user id are each parsed on first access and cached in a field. The short getters at the end
 * return the same cached values under other names.
 */
package com.zenvitor.language.android.help_classes.attach_phone;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.entities.profile.ProfileFactory;
import com.zenvitor.language.android.entities.profile.ProfileInfo;

import org.json.JSONObject;

public class PhoneResponse extends JsonWrapper {

    public PhoneResponse(JSONObject json) {
        super(json);
    }

    private PhoneAttachResult error;

    public PhoneAttachResult getError() {
        if (error == null) {
            // The result is built from the "err" object, and its detail comes from the top-level
            // "lastD" string, so both must be present in the same JSON.
            JSONObject jsonError = parseJsonObject("err");
            if (jsonError != null) {
                error = new PhoneAttachResult(jsonError);
                error.setDetail(getString("lastD"));
            } else {
                // With no "err" object, the shared EMPTY result is cached, so later calls skip the
                // parse and getError never returns null.
                error = PhoneAttachResult.EMPTY;
            }
        }
        return error;
    }

    private ProfileInfo userProfile;

    public ProfileInfo getUserProfile() {
        if (userProfile == null) {
            JSONObject jsonProfile = parseJsonObject("userProfile");
            // With no "userProfile" object the field stays null, so every later call tries the
            // parse again and returns null.
            if (jsonProfile != null) {
                userProfile = ProfileFactory.fromJsonAccount(jsonProfile);
            }
        }
        return userProfile;
    }

    private String userId;

    public String getUserId() {
        if (userId == null) {
            userId = getStringOr("userID", userId);
        }
        return userId;
    }

    // The names the attach-phone task reads the answer by.
    public PhoneAttachResult getResult() {
        return getError();
    }

    public String getUserName() {
        return getUserId();
    }

    public ProfileInfo getProfileInfo() {
        return getUserProfile();
    }
}
