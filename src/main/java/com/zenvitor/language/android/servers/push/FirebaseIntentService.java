/*
 * Receives Firebase data messages and splits them two ways. Those carrying the "ll" key go to the
 * base service's own handling. All others have their "alert" value passed, as JSON text, to
 * PushReceiver with origin "G". A message without data is dropped.
 */
package com.zenvitor.language.android.servers.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.Map;

public class FirebaseIntentService extends FirebaseMessagingService {
	public static final String LOCALYTICS_IDENTIFIER_KEY = "ll";
	public static final String HP_IDENTIFIER_KEY = "alert";

	@Override
	public void onMessageReceived(RemoteMessage msg) {
		Map<String, String> data = msg.getData();
		if (data == null) {
			return;
		}
		if (data.containsKey(LOCALYTICS_IDENTIFIER_KEY)){
			try {
				super.onMessageReceived(msg);
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}else {
			sendNotification(data);
		}
	}

	private void sendNotification(Map<String, String> msg) {
		try {
			String message = msg.get(HP_IDENTIFIER_KEY);
			// PushReceiver and the code it calls read the app context through ProgramAccess, so
			// this service's context is set there when it is absent.
			if(ProgramAccess.getContext() == null){
				ProgramAccess.setContext(getApplicationContext());
				AppLogger.logInfoMessage("NEED CONTEXT");
			}
			if (!StringUtils.isEmpty(message))
				new PushReceiver().receive(message, "G");
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}
}
