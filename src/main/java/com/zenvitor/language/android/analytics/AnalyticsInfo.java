/*
 * Declares the three identifiers, for the user, the device and the app, that analytics code reads.
 */
package com.zenvitor.language.android.analytics;

public interface AnalyticsInfo {
    public String getUserId();
    public String getDeviceId();
    public String getAppId();
}
