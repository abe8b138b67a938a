/*
 * Turns two broadcast actions into listener calls: a cache invalidation carrying a profile id, and
 * a profile-image change tagged for the search view.
 */
package com.zenvitor.language.android.servers.central;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FindUserBroadcastReceiver extends BroadcastReceiver {
	private Listener listener;

	@Override
	public void onReceive(Context context, final Intent intent) {
		Bundle extras = intent.getExtras();
		// Broadcasts without extras, or ones arriving while no listener is set, are dropped.
		if (extras == null || listener == null)
			return;
		if ("InvalidateCache".equals(intent.getAction())) {
			// A missing Id extra reads as 0.
			int profileId = extras.getInt("Id");
			listener.onCacheInvalidated(profileId);
		} else if ("ActionProfileImage".equals(intent.getAction())) {
			if ("InvalidateViewSearch".equals(extras.getString("Tag")))
				listener.onProfileImageInvalidated();
		}
	}

	public interface Listener {
		public abstract void onCacheInvalidated(int profileId);

		void onProfileImageInvalidated();
	}
}
