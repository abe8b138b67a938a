/*
 * Picks the server region from login and premium state and maps each region to a display string.
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.android.common.help_classes.Options;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.servers.ServerRegistry;

public class ServerRegions {

    @Options(lowercase = false, required = true)
    public enum ServerRegion {
        OUTSIDE_CHINA(0),
        CHINA(1),
        ASIA_DEV(3);

        public final int code;

        ServerRegion(int code) {
            this.code = code;
        }
    }

    public static ServerRegion getServerRegion() {
        // Logged-in state wins over premium; if either check throws, the exception is logged and
        // OUTSIDE_CHINA is returned.
        ServerRegion serverRegion = ServerRegion.OUTSIDE_CHINA;
        try {
            if (ServerRegistry.isLoggedIn())
                serverRegion = ServerRegion.CHINA;
            else if (ServerRegistry.isPremium())
                serverRegion = ServerRegion.ASIA_DEV;
        } catch (Exception ignore) {
            AppLogger.logThrowable(ignore);
        }
        return serverRegion;
    }

    public static String getServerRegionName(ServerRegion serverRegion) {
        // Every region has a case, so the trailing empty string is reached only if a constant is
        // added without one.
        switch (serverRegion) {
            case OUTSIDE_CHINA:
                return ProgramAccess.getString(R.string.outside_china);
            case CHINA:
                return ProgramAccess.getString(R.string.china);
            case ASIA_DEV:
                return ProgramAccess.getString(R.string.asia_dev);
        }
        return "";
    }
}
