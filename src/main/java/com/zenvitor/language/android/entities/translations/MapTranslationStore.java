/*
 * Keeps translations in a plain HashMap with no profile fallback; lookups read only what was added
 * here.
 */
package com.zenvitor.language.android.entities.translations;

import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MapTranslationStore implements TranslationStore {

	private final Map<String, String> translations = new HashMap<String, String>();

	@Override
	public void addTranslation(String path, String translation) {
		translations.put(path, translation);
	}

	@Override
	public String getTranslation(String path, ProfileSession profileSession) {
		return translations.get(path);
	}

	@Override
	public ConcurrentHashMap getTranslations() {
		// Returns a new empty map on every call, so TranslationLoader.hasTranslations is false and
		// applyTo merges nothing from this store.
		return new ConcurrentHashMap<String, String>();
	}
}
