/*
 * Contract for translation storage keyed by path; lookups receive a profile session for any
 * fallback.
 */
package com.zenvitor.language.android.entities.translations;

import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.util.concurrent.ConcurrentHashMap;

public interface TranslationStore {
	void addTranslation(String path, String translation);

	String getTranslation(String path, ProfileSession profileSession);

	ConcurrentHashMap getTranslations();
}
