package com.zenvitor.android.common.installation;

/**
 * The install state of a content item as an installation drives it: the state it is moving to,
 * its progress, and applying a pending state. Installation implements it.
 */
public interface InstallationState {
	void setState(InstallInfo state);

	InstallInfo getPendingState();

	void applyState(InstallInfo state);

	/** Sets the progress reached so far without telling the listeners. */
	void setStatus(int current);

	void updateProgress(int current, int total);
}
