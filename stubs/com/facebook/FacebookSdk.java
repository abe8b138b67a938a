// Stand-in for com.facebook.FacebookSdk of the Facebook SDK (the real SDK is not usable here):
// sdkInitialize(context) initialises it, isInitialized() says whether that happened. No network.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
	private static Context applicationContext;

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized boolean isInitialized() {
		return applicationContext != null;
	}
}
