package com.zenvitor.language.android.ui.view.invite;

public interface ModeListener {
	/**
	 * ModePicker sends 1 for learn together and 2 for learn as student.
	 */
	public void onModeSelected(int mode);
}
