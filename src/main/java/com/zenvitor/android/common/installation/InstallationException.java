package com.zenvitor.android.common.installation;

import java.io.IOException;

/**
 * An installation failure with its InstallationError. It is an IOException, so it can leave the
 * stream callbacks of a download.
 */
public class InstallationException extends IOException {
	private final InstallationError error;

	public InstallationException(InstallationError error) {
		super(error.name());
		this.error = error;
	}

	public InstallationError getError() {
		return error;
	}
}
