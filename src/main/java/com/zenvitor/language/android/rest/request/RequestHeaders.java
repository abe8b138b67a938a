/*
 * Static helpers that append named string pairs to header or parameter lists. CommonHeaders knows
 * the fixed header names and where each value comes from: app info, the device UUID, app config or
 * a caller argument. Every value goes through addParameter or addIntParameter, and these silently
 * skip nulls. Request classes can therefore call any adder without first checking whether its
 * value exists.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.http.BasicNameValue;
import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.help_classes.DeviceUuid;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class RequestHeaders {

    public static class CommonHeaders {

        public static void addBundleId(Collection<NameValue> headers) {
            addParameter(headers, "BundleID", AppInfo.getBundleId());
        }

        public static void addDeviceId(Collection<NameValue> headers) {
            addParameter(headers, "HPDeviceID", DeviceUuid.getUuid());
        }

        public static void addDevice(Collection<NameValue> headers) {
            // Always sends the constant 1.
            addIntParameter(headers, "Device", 1);
        }

        public static void addAuthorization(Collection<NameValue> headers, String token) {
            addParameter(headers, "Authorization", token);
        }

        public static void addAppVersion(Collection<NameValue> headers) {
            addParameter(headers, "AppVersion", AppInfo.getAppVersion());
        }

        public static void addUserId(Collection<NameValue> headers, String userId) {
            addParameter(headers, "UserId", userId);
        }

        public static void addHPConnection(Collection<NameValue> headers) {
            // Added only when the app config's network settings enable it; otherwise the header is
            // absent rather than 0.
            if(AppConfig.getInstance().getNetworkSettings().isHPConnectionEnabled()) {
                addIntParameter(headers, "HPConnection", 1);
            }
        }

        public static void addContentType(Collection<NameValue> headers, String contentType) {
            addParameter(headers, "Content-Type", contentType);
        }

        /**
         * A null flag leaves the header out; UrlGetRequest always passes 1 or 0.
         */
        public static void addAdvancedConnection(List<NameValue> headers, Integer flag) {
            addIntParameter(headers, "AdvancedConnection", flag);
        }

        public static void addEndpoint(List<NameValue> headers, int curEndpointID) {
            addIntParameter(headers, "EndpointID", curEndpointID);
        }

        public static void addSessionToken(List<NameValue> headers, String sessionToken) {
            addParameter(headers, "SessionToken", sessionToken);
        }
    }

    public static void addIntParameter(Collection<NameValue> parameters, String name, Integer value) {
        if (value != null) {
            // %s with Locale.US renders the Integer through toString, so 180 becomes "180"; a null
            // value adds nothing.
            addParameter(parameters, name, String.format(Locale.US, "%s", value));
        }
    }

    public static void addParameter(Collection<NameValue> parameters, String name, String value) {
        // A null value is dropped rather than sent as an empty header; an empty string is still
        // added.
        if (value == null)
            return;

        NameValue headerToAdd = new BasicNameValue(name, value);
        // Duplicates are not checked, so with the List callers here, calling an adder twice gives
        // two entries.
        parameters.add(headerToAdd);
    }

}
