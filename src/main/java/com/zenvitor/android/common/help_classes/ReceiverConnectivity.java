/*
 * Singleton broadcast receiver that tracks whether the active network is connected and notifies
 * registered listeners only when that state flips. The constructor reads the state once from the
 * app context, so AppUtils must be initialised before instance is first touched. Each later
 * broadcast rereads the state through the context it brings. Listener calls run while the list
 * lock is held.
 */
package com.zenvitor.android.common.help_classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvitor.android.common.logging.AppLog;

import java.util.ArrayList;
import java.util.List;

public class ReceiverConnectivity extends BroadcastReceiver {

	private final List<ConnectivityListener> listeners = new ArrayList<>();
	public static final ReceiverConnectivity instance = new ReceiverConnectivity();
	/**
	 * Null until the first successful read, so the first result always counts as a change.
	 */
	private Boolean connected;

	public interface ConnectivityListener {
		void onConnectivityChanged(boolean connected);
	}

	private ReceiverConnectivity() {
		updateState(AppUtils.getAppContext());
	}

	public ReceiverConnectivity addListener(ConnectivityListener listener) {
		synchronized (listeners) {
			// Duplicates are ignored; returning this lets calls chain.
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
		return this;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		updateState(context);
	}

	private void updateState(Context context){
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			dispatchState(netInfo != null && netInfo.isConnected());
		} catch (Exception e) {
			AppLog.logError(e);
		}
	}
	
	private void dispatchState(boolean connected){
		// Example: stored true and new false stores false and notifies; stored false and new false
		// does nothing.
		if (this.connected == null || this.connected != connected){
			this.connected = connected;
			
			synchronized (listeners) {
				// Walking backwards lets null entries be removed in place without skipping the
				// element after them.
				for (int i = listeners.size() - 1; i >= 0; --i) {
					ConnectivityListener listener = listeners.get(i);
					
					if (listener != null)
						listener.onConnectivityChanged(this.connected);
					else
						listeners.remove(i);
				}
			}
		}
	}
}
