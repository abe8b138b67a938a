/*
 * When AppInfo.Version.canPromptRate accepts the started activity, the stored rate
 * don't-show-again flag in AppConfig is switched on.
 */
package com.zenvitor.language.android.help_classes;

import android.app.Activity;

import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

public class ActivityVisibilityHelper {

	public static void onActivityStarted(Activity activity) {
		if (AppInfo.Version.canPromptRate(activity))
			AppConfig.getInstance().setRateDontShowAgain(true);
	}
}
