/*
 * Keeps translations in a map that is created on the first add. On lookup it falls back to the
 * translations saved in the current profile when the map has no non-empty entry for the path.
 */
package com.zenvitor.language.android.entities.translations;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.util.concurrent.ConcurrentHashMap;

class ConcurrentTranslationStore implements TranslationStore {

	private ConcurrentHashMap<String, String> translations = null;

	@Override
	public void addTranslation(String path, String translation) {
		if (translations == null) {
			translations = new ConcurrentHashMap<String, String>();
		}
		// ConcurrentHashMap rejects null keys and values, so a null path or translation here
		// throws NullPointerException.
		translations.put(path, translation);
	}

	@Override
	public String getTranslation(String path, ProfileSession profileSession) {
		// Before the first add, only the profile copy is consulted.
		String translation = null;
		if (translations != null) {
			translation = translations.get(path);
		}
		// An empty string counts as missing, so it falls through to the profile lookup.
		if (!StringUtils.isEmpty((CharSequence) translation)) {
			return translation;
		}
		// Fall back to the translations saved in the profile
		try {
			ProfileInfo profileInfo = profileSession.getProfileInfo();
			if (profileInfo != null)
				return profileInfo.getTranslations().get(path);
		} catch (Exception e) {
			AppLog.logError(e);
		}
		return null;
	}

	@Override
	public ConcurrentHashMap getTranslations() {
		// Returns null until the first addTranslation call.
		return translations;
	}
}
