// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService of Firebase: the service told
// when the push token changes (onTokenRefresh). Nothing starts it here, as no token ever comes.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
	public void onTokenRefresh() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
