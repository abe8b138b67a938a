// Stand-in for com.flurry.android.FlurryAgent of the Flurry analytics SDK. Nothing is sent anywhere:
// events go to logcat under the tag "FlurryAgent". onStartSession/onEndSession start and end a session,
// a() stops logging, logEvent logs an event (timed or not), endTimedEvent ends a timed event, and
// setAge, setGender and setUserId describe the user.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static boolean enabled = true;

	public static void onStartSession(Context context) {
		log("session started");
	}

	public static void onEndSession(Context context) {
		log("session ended");
	}

	public static void a() {
		log("logging stopped");
		enabled = false;
	}

	public static void logEvent(String event) {
		log("event " + event);
	}

	public static void logEvent(String event, Map<String, String> params) {
		log("event " + event + " " + params);
	}

	public static void logEvent(String event, boolean timed) {
		log((timed ? "timed event " : "event ") + event);
	}

	public static void logEvent(String event, Map<String, String> params, boolean timed) {
		log((timed ? "timed event " : "event ") + event + " " + params);
	}

	public static void endTimedEvent(String event) {
		log("timed event ended " + event);
	}

	public static void setAge(int age) {
		log("age " + age);
	}

	public static void setUserId(String userId) {
		log("user " + userId);
	}

	public static void setGender(byte gender) {
		log("gender " + gender);
	}

	private static void log(String text) {
		if (enabled)
			Log.d(TAG, text);
	}

	/** withLogEnabled(true) = log to logcat, withCaptureUncaughtExceptions(true) = report crashes; build(context, key) starts the agent. */
	public static class Builder {
		private boolean logEnabled;

		public Builder withLogEnabled(boolean logEnabled) {
			this.logEnabled = logEnabled;
			return this;
		}

		public Builder withCaptureUncaughtExceptions(boolean captureUncaughtExceptions) {
			return this;
		}

		public void build(Context context, String apiKey) {
			enabled = logEnabled;
		}
	}
}
