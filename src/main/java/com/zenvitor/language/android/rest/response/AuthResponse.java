/*
 * Reads a login or registration reply whose body is one JSON object. A private constructor behind
 * create() parses the body, and a second constructor builds a reply from a code and message with
 * an empty object. Typed getters then read keys from that object, and some cache what they build.
 * showError turns the error read by getError into a dialog or toast for the activity and reports
 * whether it showed anything. The pending flag is not read from JSON, so callers set it and read
 * it.
 */
package com.zenvitor.language.android.rest.response;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvitor.android.common.http.response.ApiError;
import com.zenvitor.android.common.http.response.HttpResponse;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileFactory;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneResponse;
import com.zenvitor.language.android.help_classes.endpoints.EndpointConfig;
import com.zenvitor.language.android.help_classes.login.SocialProfile;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import com.zenvitor.android.common.models.Maintenance;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthResponse extends HttpResponse {

    /**
     * Parsed reply body. Every getter reads from it, so it must be non-null once construction
     * ends.
     */
    private JSONObject json;
    /**
     * Cached error. It stays null until getError or setError fills it.
     */
    private ApiError error;
    private SocialProfile externalProfile;
    private PhoneResponse phoneInfo;
    private boolean pending;

    /**
     * Private, so callers go through create(). A body that is not a JSON object makes the
     * constructor throw.
     */
    private AuthResponse(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        super(code, headers, body);
        json = parseJsonObject(body);
    }

    public static AuthResponse create(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
            return new AuthResponse(code, headers, body);
    }

    /**
     * Builds a reply with no JSON. The message, if non-null, becomes the UTF-8 body, and json is
     * an empty object, so every getter gives its default: getError gives ApiError.EMPTY,
     * getRevision gives 0 and getUserProfile gives null.
     */
    public AuthResponse(int code, String message) {
        super(code, message != null ? message.getBytes(java.nio.charset.StandardCharsets.UTF_8) : new byte[0]);
        json = new JSONObject();
    }

    /**
     * Builds the profile once and caches it. When "externalProfile" is missing or not an object,
     * the field stays null and the lookup runs again on each call.
     */
    public SocialProfile getExternalProfile() {
        if (externalProfile == null) {
            JSONObject jsonObj = json.optJSONObject("externalProfile");
            if (jsonObj != null) {
                externalProfile = new SocialProfile(jsonObj);
            }
        }
        return externalProfile;
    }

    /**
     * Works the same way as getExternalProfile, but for the "phoneInfo" object.
     */
    public PhoneResponse getPhoneInfo() {
        if (phoneInfo == null) {
            JSONObject jsonObj = json.optJSONObject("phoneInfo");
            if (jsonObj != null) {
                phoneInfo = new PhoneResponse(jsonObj);
            }
        }
        return phoneInfo;
    }

    /**
     * Replaces the cached error, so getError returns it without reading "err". Passing null makes
     * the next getError parse the JSON again.
     */
    public void setError(ApiError error) {
        this.error = error;
    }

    /**
     * Caches on the first call. A missing or non-object "err" gives ApiError.EMPTY, so the result
     * is never null and showError can read its code directly.
     */
    public ApiError getError() {
        if (error == null) {
            JSONObject jsonObj = json.optJSONObject("err");
            if (jsonObj != null)
                error = new ApiError(jsonObj);
            else
                error = ApiError.EMPTY;
        }
        return error;
    }

    /**
     * optString gives an empty string, not null, when the key is absent.
     */
    public String getAuthorization() {
        return json.optString("authorization");
    }

    /**
     * The chat API headers of this login: its authorization token and the app version.
     */
    public com.zenvitor.chat.api_client.ApiHeaders getApiHeaders() {
        return new com.zenvitor.chat.api_client.ApiHeaders()
                .setToken(getAuthorization())
                .setAppVersion(com.zenvitor.android.common.help_classes.AppInfo.ActivityHelper.getAppVersion());
    }

    /**
     * Gives 0 when "revision" is missing or is not a number.
     */
    public int getRevision() {
        return json.optInt("revision");
    }

    /**
     * A "userProfile" key that exists but does not hold an object still reaches the factory, with
     * null in place of the object.
     */
    public ProfileInfo getUserProfile() {
        if (json.has("userProfile")) {
            return ProfileFactory.fromJsonAccount(json.optJSONObject("userProfile"));
        }
        return null;
    }

    /**
     * optJSONObject gives null when "endpointData" is missing, and that null goes straight to
     * EndpointConfig.fromJson.
     */
    public EndpointConfig getEndpointData() {
        return EndpointConfig.fromJson(json.optJSONObject("endpointData"));
    }

    /**
     * The maintenance notice in the reply ("maintenance" object), or null when there is none.
     */
    public Maintenance getMaintenance() {
        JSONObject notice = json.optJSONObject("maintenance");
        return notice != null ? new Maintenance(notice) : null;
    }

    public int getAdminMode() {
        // Defaults to 0 when "adminMode" is absent.
        return json.optInt("adminMode", 0);
    }

    /**
     * Only setPending changes this value. It is false after construction.
     */
    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    // Shows a message for the server error code; returns whether anything was shown
    public boolean showError(Activity context, boolean isSignInViaPhone){
        switch (getError().getCode()) {
            case 1: {
                DialogHelper.showTextDialog(context, null, getError().getMessage(), ProgramAccess.getString(R.string.ok));
                return true;
            }
            case 2: {
                // Picks the credentials message that matches how the user signed in: by phone or
                // by email.
                if (isSignInViaPhone){
                    DialogHelper.showTextDialog(context, null, ProgramAccess.getString(R.string.phone_or_password_incorrect), ProgramAccess.getString(R.string.ok));
                } else{
                    DialogHelper.showTextDialog(context, null, ProgramAccess.getString(R.string.email_or_password_incorrect), ProgramAccess.getString(R.string.ok));
                }
                return true;
            }
            case 4: {
                DialogHelper.showTextDialog(context, null, ProgramAccess.getString(R.string.email_is_attached_to_existing_account), ProgramAccess.getString(R.string.ok));
                return true;
            }
            // Codes 5 and 8 show the server's own text as a toast. When that text is empty, the
            // break leads to return false, so the caller can handle the error itself.
            case 5:
            case 8: {
                String errorMessage = getError().getMessage();
                if (!TextUtils.isEmpty(errorMessage)) {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    return true;
                }
            } break;
            case 6: {
                DialogHelper.showTextDialog(context, ProgramAccess.getString(R.string.incorrect_email), ProgramAccess.getString(R.string.email_appear_belong_to_account),
                        ProgramAccess.getString(R.string.ok));
                return true;
            }
            case 7: {
                DialogHelper.showTextDialog(context, null, ProgramAccess.getString(R.string.this_email_is_taken_by_another_account), ProgramAccess.getString(R.string.ok));
                return true;
            }
            case 9: {
                DialogHelper.showTextDialog(context, null, ProgramAccess.getString(R.string.this_app_version_incompatible_with_your_account), ProgramAccess.getString(R.string.ok));
                return true;
            }
            case 10: {
                DialogHelper.showTextDialog(context, null, ProgramAccess.getString(R.string.unable_to_complete_request_now), ProgramAccess.getString(R.string.ok));
                return true;
            }
            case 11: {
                DialogHelper.showTextDialog(context, null, ProgramAccess.getString(R.string.this_phone_is_taken_by_another_account), ProgramAccess.getString(R.string.ok));
                return true;
            }
            case 12: {
                DialogHelper.showTextDialog(context, null, ProgramAccess.getString(R.string.your_profile_was_reviewed_by_admin), ProgramAccess.getString(R.string.ok));
                return true;
            }
            case 14: {
                // Uses the server message when there is one, and the banned-word string resource
                // otherwise.
                String errorMessage = getError().getMessage();
                DialogHelper.showTextDialog(context, null, TextUtils.isEmpty(errorMessage) ? ProgramAccess.getString(R.string.name_contains_banned_word) : errorMessage, ProgramAccess.getString(R.string.ok));
                return true;
            }
        }
        // Any code not listed, including the code of ApiError.EMPTY, shows nothing and gives
        // false.
        return false;
    }
}
