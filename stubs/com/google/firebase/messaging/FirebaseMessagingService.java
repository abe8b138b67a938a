// Stand-in for com.google.firebase.messaging.FirebaseMessagingService of Firebase: the service
// that receives push messages (onMessageReceived). Without Google Play services no message
// arrives from Firebase; a test can hand one in by calling onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
	public void onMessageReceived(RemoteMessage message) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
