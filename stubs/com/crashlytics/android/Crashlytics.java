// Stand-in for com.crashlytics.android.Crashlytics of the Crashlytics (Fabric) SDK. Crashes are
// reported nowhere; uncaught exceptions keep the platform's handling.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Fabric;

public class Crashlytics extends Fabric.Kit {
	@Override
	protected void start(Context context) {
		Log.i("Crashlytics", "crash reporting is off in this build");
	}
}
