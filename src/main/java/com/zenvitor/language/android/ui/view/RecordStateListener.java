/*
 * Notified by a record view when recording starts, stops or resets.
 */
package com.zenvitor.language.android.ui.view;

public interface RecordStateListener {
	void onRecordStopped ();

    void onRecordStarted();

    void onRecordReset();
}
