/*
 * Declares a reporter that takes identifiers and a current screen, then sends pending data or
 * flushes it.
 */
package com.zenvitor.language.android.analytics;

public interface AnalyticsReporter {
    public void setInfo(AnalyticsInfo info);
    public void setScreen(final String screen);
    public void sendPending();
    public void flush();
}
