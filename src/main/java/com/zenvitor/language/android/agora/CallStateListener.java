/*
 * Callback contract through which a panel learns the call moved to a new state.
 */
package com.zenvitor.language.android.agora;

public interface CallStateListener {
	public enum CallState {
		Initializing,
		Ringing
	}
	void onStateChanged(CallState state);
}
