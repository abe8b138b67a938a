/*
 * When the push token is refreshed, runs the base handling first and then resets PushTokenManager;
 * an exception from the reset is logged, not thrown out of the callback.
 */
package com.zenvitor.language.android.servers.push;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.servers.session.PushTokenManager;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
	@Override
	public void onTokenRefresh() {
		super.onTokenRefresh();
		try {
			PushTokenManager.getInstance().reset();
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}
}
