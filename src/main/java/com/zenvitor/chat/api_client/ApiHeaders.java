/*
 * Holds API header values (Token, AppVersion, MetaMarker) as a JSON object, built either with the
 * chained setters or from stored JSON text through parse. parse never throws: empty text gives
 * empty headers, and text that fails to load is logged through ApiLogger and also gives empty
 * headers.
 */
package com.zenvitor.chat.api_client;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONException;

public class ApiHeaders extends JsonWrapper {

    public static final ApiHeaders EMPTY = new ApiHeaders();

    public static ApiHeaders parse(String text) {
        if (StringUtils.isEmpty(text))
            return new ApiHeaders();

        ApiHeaders headers;
        try {
            headers = new ApiHeaders(text);
        } catch (Exception e) {
            ApiLogger.logError(e);
            headers = new ApiHeaders();
        }
        return headers;
    }

    public ApiHeaders() {
    }

    private ApiHeaders(String text) throws JSONException {
        super(text);
    }

    public ApiHeaders setToken(String value) {
        putValue("Token", value);
        return this;
    }

    public ApiHeaders setAppVersion(String value) {
        putValue("AppVersion", value);
        return this;
    }

    public ApiHeaders setMetaMarker(String markerCode) {
        // A null marker is stored as empty text, so getMetaMarker returns empty text whether the
        // marker is unset or null.
        putValue("MetaMarker", markerCode == null ? "" : markerCode);
        return this;
    }

    @Override
    public boolean isBlank() {
        // Blank depends on the token alone; headers with an app version or marker but an empty
        // token still count as blank.
        return StringUtils.isEmpty(getToken());
    }

    public String getToken() {
        return getString("Token");
    }

    public String getAppVersion() {
        return getString("AppVersion");
    }

    public boolean isAppVersionChanged(String value) {
        String curVersion = getAppVersion();
        // True when no version is stored yet or the stored one differs, ignoring case: stored
        // "2.1" against "2.1" gives false, stored "2.0" against "2.1" gives true.
        return StringUtils.isEmpty(curVersion) || !curVersion.equalsIgnoreCase(value);
    }

    public String getMetaMarker() {
        return getStringOr("MetaMarker", "");
    }

}
