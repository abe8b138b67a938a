// Stand-in for the obfuscated Facebook SDK entry class com.facebook.g (FacebookSdk style; the real
// SDK is not usable here): a(context) initialises it, b() says whether that happened. No network.
package com.facebook;

import android.content.Context;

public class g {
	private static Context applicationContext;

	public static synchronized void a(Context context) {
		applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized boolean b() {
		return applicationContext != null;
	}
}
