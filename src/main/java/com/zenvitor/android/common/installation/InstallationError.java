package com.zenvitor.android.common.installation;

/**
 * Why an installation stopped.
 */
public enum InstallationError {
	NETWORK_ERROR,
	PAUSE,
	CANCELLED,
	FILE_NOT_FOUND,
	NOT_ENOUGH_SPACE,
	BAD_FILE_FORMAT,
	BAD_DATABASE
}
