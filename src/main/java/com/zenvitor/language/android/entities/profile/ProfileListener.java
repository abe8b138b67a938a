/*
 * Base for change listeners. Each instance gets a random UUID string, which ProfileSync uses as
 * its registration key.
 */
package com.zenvitor.language.android.entities.profile;

import java.util.UUID;

public abstract class ProfileListener {
	protected ProfileListener() {}

	private final String uuid = UUID.randomUUID().toString();
	public String getUuid() {
		return uuid;
	}

	public abstract void notifyChanged(String key, int version);
}
