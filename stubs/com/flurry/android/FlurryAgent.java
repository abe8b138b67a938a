// Stand-in for com.flurry.android.FlurryAgent of the Flurry analytics SDK (with the obfuscated
// names the app calls). Nothing is sent anywhere: events go to logcat under the tag "FlurryAgent".
// a(context)/b(context) start and end a session, a() stops logging, a/logEvent(...) log an event,
// b(event) ends a timed event, b(age), c(userId) and setGender describe the user.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static boolean enabled = true;

	public static void a(Context context) {
		log("session started");
	}

	public static void b(Context context) {
		log("session ended");
	}

	public static void a() {
		log("logging stopped");
		enabled = false;
	}

	public static void a(String event) {
		log("event " + event);
	}

	public static void a(String event, Map<String, String> params) {
		log("event " + event + " " + params);
	}

	public static void logEvent(String event, Map<String, String> params) {
		a(event, params);
	}

	public static void logEvent(String event, boolean timed) {
		log((timed ? "timed event " : "event ") + event);
	}

	public static void logEvent(String event, Map<String, String> params, boolean timed) {
		log((timed ? "timed event " : "event ") + event + " " + params);
	}

	public static void b(String event) {
		log("timed event ended " + event);
	}

	public static void b(int age) {
		log("age " + age);
	}

	public static void c(String userId) {
		log("user " + userId);
	}

	public static void setGender(byte gender) {
		log("gender " + gender);
	}

	private static void log(String text) {
		if (enabled)
			Log.d(TAG, text);
	}

	/** a(true) = log to logcat, b(true) = report crashes; build(context, key) starts the agent. */
	public static class Builder {
		private boolean logEnabled;

		public Builder a(boolean logEnabled) {
			this.logEnabled = logEnabled;
			return this;
		}

		public Builder b(boolean captureUncaughtExceptions) {
			return this;
		}

		public void build(Context context, String apiKey) {
			enabled = logEnabled;
		}
	}
}
