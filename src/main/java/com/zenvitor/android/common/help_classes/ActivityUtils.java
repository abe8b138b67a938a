package com.zenvitor.android.common.help_classes;

import android.content.Context;
import android.content.Intent;

/**
 * Checks whether some installed activity can take an intent before it is started.
 */
public class ActivityUtils {

	/** False for a null context or intent, and when no activity resolves the intent. */
	public static boolean isIntentResolvable(Context context, Intent intent) {
		if (context == null || intent == null)
			return false;
		return intent.resolveActivity(context.getPackageManager()) != null;
	}

	public static boolean canResolve(Context context, Intent intent) {
		return isIntentResolvable(context, intent);
	}

	public static boolean canResolveIntent(Context context, Intent intent) {
		return isIntentResolvable(context, intent);
	}

	public static boolean canHandleIntent(Context context, Intent intent) {
		return isIntentResolvable(context, intent);
	}

	public static boolean isLaunchable(Context context, Intent intent) {
		return isIntentResolvable(context, intent);
	}
}
