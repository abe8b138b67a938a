package com.zenvitor.android.common.installation;

/**
 * Install state of a downloadable content pack.
 */
public enum InstallInfo {
	NONE,
	WAIT,
	INSTALLATION,
	PAUSE,
	UNINSTALLING,
	INSTALLED
}
