/*
 * Gathers the device-session, testing, logout and relations endpoints for one base URL. Each
 * endpoint is a @UrlPart field carrying its suffix, and each has a plain getter. Nothing else in
 * this class writes those fields; they are handed to applyBase with the base URL in the
 * constructor.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import com.zenvitor.android.common.help_classes.config.UrlPart;
import com.zenvitor.android.common.help_classes.config.UrlTemplate;

public class DeviceEndpoints extends UrlTemplate {

    @UrlPart(suffix = "/api/Device/v1/EndSession")
    private String endSessionPath;
    @UrlPart(suffix = "/api/Device/v1/StartSession")
    private String startSessionPath;
    @UrlPart(suffix = "/api/Device/v1/UpdateSession")
    private String updateSessionPath;
    @UrlPart(suffix = "/api/Testing/v1/TestLatency")
    private String testLatencyPath;
    @UrlPart(suffix = "/api/Testing/v1/TestSpeed")
    private String testSpeedPath;
    @UrlPart(suffix = "/api/Device/v1/Logout")
    private String logoutPath;
    @UrlPart(suffix = "/api/Device/v1/PutRelations")
    private String putRelationsPath;
    @UrlPart(suffix = "/api/Device/v1/GetRelations")
    private String getRelationsPath;
    /**
     * Kept so that getBaseUrl returns exactly the string given to the constructor.
     */
    private final String baseUrl;

    /**
     * Package-private, so only classes in this package can create one. The base is stored before
     * applyBase is called with it.
     */
    DeviceEndpoints(String baseUrl) {
        this.baseUrl = baseUrl;
        applyBase(this, this.baseUrl);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getEndSessionPath() {
        return endSessionPath;
    }

    public String getStartSessionPath() {
        return startSessionPath;
    }

    public String getUpdateSessionPath() {
        return updateSessionPath;
    }

    public String getTestLatencyPath() {
        return testLatencyPath;
    }

    public String getTestSpeedPath() {
        return testSpeedPath;
    }

    public String getLogoutPath() {
        return logoutPath;
    }

    public String getPutRelationsPath() {
        return putRelationsPath;
    }

    public String getGetRelationsPath() {
        return getRelationsPath;
    }
}
