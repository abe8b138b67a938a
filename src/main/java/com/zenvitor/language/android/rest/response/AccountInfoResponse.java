/*
 * Parses an account-info reply into JSON once, in the constructor. getInfo then gathers the user
 * ID, error code, profile and suggestion into an AccountData holder. Each private getter catches
 * and logs any exception and falls back to a default, so a body that failed to parse, which leaves
 * json null, yields defaults instead of a throw.
 */
package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.http.response.HttpResponse;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AccountInfoResponse extends HttpResponse {

    private JSONObject json;

    public AccountInfoResponse(int statusCode, Map<String, List<String>> headers, byte[] data) {
        super(statusCode, headers, data);
        // A parse failure is only logged and leaves json null; the catch blocks in the getters
        // below cover that case.
        try {
            json = parseJson(getBody());
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    public AccountData getInfo() {
        AccountData accountData = new AccountData();
        accountData.userId = getUserId();
        accountData.errorCode = getErrorCode();
        accountData.userProfile = getUserProfile();
        accountData.suggestions = getSuggestions();

        return accountData;
    }

    private String getUserId() {
        String userIdStr = "";
        try {
            userIdStr = json.optString("userID");
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }

        return userIdStr;
    }

    private List<String> getSuggestions() {
        List<String> ids = new ArrayList<String>();
        try {
            // The result holds one entry, or none if json is null. A missing "suggestion" key
            // still gives one entry, the empty string that optString returns by default.
            ids = Collections.singletonList(json.optString("suggestion"));
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }

        return ids;
    }

    private JSONObject getUserProfile() {
        JSONObject userProfile = new JSONObject();
        try {
            // This returns null when "userProfile" is absent. The empty object is kept only when
            // json itself is null and the call throws.
            userProfile = json.optJSONObject("userProfile");
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }

        return userProfile;
    }

    private int getErrorCode() {
        int errCode = 0;
        try {
            // A missing "err" object makes optJSONObject return null, so the chained optInt
            // throws. The catch logs that and errCode stays 0.
            errCode = json.optJSONObject("err").optInt("code", 0);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }

        return errCode;
    }

    public static class AccountData {
        public String userId;
        public int errorCode;
        public JSONObject userProfile;
        public List<String> suggestions;
    }
}
