package com.zenvitor.language.android.ui.view.invite;

public interface LevelListener {

	/**
	 * LevelPicker sends the 1-based level, which is seek bar progress plus one.
	 */
	public void onLevelChanged(int value);
}
