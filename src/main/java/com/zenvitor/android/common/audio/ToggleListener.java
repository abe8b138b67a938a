/*
 * Receives a toggle with its long-press flag, and an on or off switch state.
 */
package com.zenvitor.android.common.audio;

public interface ToggleListener {
	void onToggled(boolean isLongPress);
	void onSwitched(boolean isOn);
}
