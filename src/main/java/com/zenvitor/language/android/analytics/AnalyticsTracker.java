/*
 * Declares event logging by category, action, label, value and HTTP return code, plus starting and
 * ending a session and an enabled check.
 */
package com.zenvitor.language.android.analytics;

public interface AnalyticsTracker {
    public void logEvent(String category, String action, String label, String value, int httpReturnCode);
    public void startSession();
    public void endSession();
    public boolean isEnabled();
}
