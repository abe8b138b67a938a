// Stand-in for com.tencent.tauth.Tencent of the QQ (Tencent) SDK. There is no QQ app or server
// here: login(activity, scope, listener) answers on the main thread with a cancelled login, or with
// the JSON a test set through setNextLoginResult (e.g. access_token and openid).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Tencent {
	private static JSONObject nextLoginResult;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** For tests: the next login completes with this response (null: it is cancelled). */
	public static synchronized void setNextLoginResult(JSONObject result) {
		nextLoginResult = result;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject result;
		synchronized (Tencent.class) {
			result = nextLoginResult;
			nextLoginResult = null;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (result != null)
					listener.onComplete(result);
				else
					listener.onCancel();
			}
		});
		return 0;
	}

	/** The stand-in login starts no QQ activity, so no result is its own. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
