/*
 * Singleton PreferenceStore over the preferences file "Log.config", exposing an enabled flag.
 */
package com.zenvitor.android.common.help_classes.config;

import com.zenvitor.android.common.help_classes.AppUtils;

public class LogConfig extends PreferenceStore {
    /**
     * Built when the class loads, so AppUtils.getAppContext must already return a context when
     * LogConfig is first used.
     */
    public static final LogConfig instance = new LogConfig("Log.config");

    private LogConfig(String name) {
        super(AppUtils.getAppContext(), name);
    }

    private boolean enabled;


    public boolean isEnabled() {
        return enabled;
    }
}
