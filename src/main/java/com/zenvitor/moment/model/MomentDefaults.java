/*
 * Builds the default client fields for a request: app version "v", "ostp" set to 2, device flags
 * "dtp" and "app" set to 0.
 */
package com.zenvitor.moment.model;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.json.JsonWrapper;

public class MomentDefaults extends JsonWrapper {
	private static final int PHONE = 2;
	private static final int TABLET = 1;
	private static final int HD = 4;

	MomentDefaults() {
		putValue("v", AppInfo.ActivityHelper.getVersion());
		putInt("ostp", 2);
		putInt("dtp", computeFlags());
		putInt("app", 0);
	}

	private int computeFlags() {
		// Bits combine. A tablet for which isHdDevice is true gives TABLET | HD = 1 | 4 = 5, and a
		// phone for which it is false gives 2.
		int flags = 0;
		AppInfo.ScreenType screen = AppInfo.DeviceInfo.getScreenType();
		if (screen == AppInfo.ScreenType.TABLET || screen == AppInfo.ScreenType.TABLET_HD)
			flags = TABLET;
		if (screen == AppInfo.ScreenType.PHONE || screen == AppInfo.ScreenType.PHONE_HD)
			flags |= PHONE;
		if (AppInfo.DeviceInfo.isHdDevice())
			flags |= HD;
		return flags;
	}
}
