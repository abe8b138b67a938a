// Stand-in for cn.jpush.android.api.JPushInterface of the JPush SDK (native, not usable on the
// JVM). There is no JPush server here: push can be stopped and resumed, but no registration id is
// ever given (getRegistrationID is ""), so no JPush broadcast comes. The action and extra names
// are the ones JPush's broadcasts use.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static boolean stopped;

	public static void init(Context context) {
	}

	public static synchronized boolean isPushStopped(Context context) {
		return stopped;
	}

	public static synchronized void stopPush(Context context) {
		stopped = true;
	}

	public static synchronized void resumePush(Context context) {
		stopped = false;
	}

	public static String getRegistrationID(Context context) {
		return "";
	}
}
