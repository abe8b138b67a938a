/*
 * Fixed set of profile keys, each carrying a lowercase string; toString returns that string, so
 * the constant can stand in for its text key.
 */
package com.zenvitor.language.android.cache;

public enum ProfileKey {
	NONE("none"),
	LANGUAGE("language"),
	/**
	 * The string is "last_seen", so name() and getKey() differ here.
	 */
	LAST_SEEN_GROUP("last_seen"),
	AGE_GROUP("age_group"),
	NEWS("news"),
	COUNTRY("country"),
	TUTORIALS("tutorials"),
	TUTORIALS_LANG("tutorials_lang"),
	INTEREST("interest"),
	PROFILE_PROXIES("profile_proxies"),
	CURRENCIES("currencies");

	private final String key;

	ProfileKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String toString() {
		return getKey();
	}
}
