package com.zenvitor.language.android.listeners;

/**
 * Told when the dynamic data (the free-form user data string of the profile store) of a user
 * changes.
 */
public interface DynamicDataListener {
	void onDynamicDataChanged(String userId, String data);
}
