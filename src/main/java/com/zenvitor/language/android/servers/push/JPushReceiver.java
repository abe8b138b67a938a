/*
 * Handles JPush broadcasts. Registration and reconnect events send the current registration id to
 * PushTokenManager. Custom messages are unwrapped and handed to PushReceiver with origin "J".
 * Other actions are only logged at debug level, and any exception is logged so the broadcast never
 * fails outward.
 */
package com.zenvitor.language.android.servers.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.session.PushTokenManager;

import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// An intent with no extras is dropped before its action is checked, and that includes
		// connection changes.
		if (bundle == null)
			return;
		try {
			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) { // 接收Registration Id
				String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
				onBind(regId);
			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) { // 自定义消息不会展示在通知栏，完全要开发者写代码去处理
				processCustomMessage(context, bundle);
			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) { // 在这里可以做些统计，或者做些其他工作
				bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())
					|| JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) { // 在这里可以自己写代码去定义用户点击后的行为
			} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) { // 接收网络变化 连接，断开 接收不到失败
				boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
				// Each time the connection comes up, the registration id is fetched again and sent
				// through onBind, so the token is updated on every reconnect.
				if (connected) {
					String regId = JPushInterface.getRegistrationID(ProgramAccess.getContext());
					onBind(regId);
				}
			}else {
				Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	private void onBind(String regId) {
		try {
			PushTokenManager.updateToken(regId);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}
	/**
	 * The message body must be a JSON object. Only its "alert" field is forwarded, as "" when
	 * missing, and PushReceiver ignores an empty string. A parse error is logged.
	 */
	private void processCustomMessage(Context context, Bundle bundle) {
		String extra = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		try {
			if (!TextUtils.isEmpty(extra)) {
				JSONObject json = new JSONObject(extra);
				new PushReceiver().receive(json.optString("alert"), "J");
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}
}
