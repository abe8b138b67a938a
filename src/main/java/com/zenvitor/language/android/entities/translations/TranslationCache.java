/*
 * Lazily builds and holds two TranslationLoader instances for one profile session, one backed by a
 * MapTranslationStore and one by a ConcurrentTranslationStore. clearLoaders drops both, so the
 * next getter call builds a fresh loader with an empty store and an empty registration cache.
 */
package com.zenvitor.language.android.entities.translations;

import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public class TranslationCache extends ServiceBase {

	private TranslationLoader mapLoader;
	private TranslationLoader concurrentLoader;
	
	public TranslationCache(ProfileSession profile){
		super(profile);
	}
	
	public TranslationLoader getMapLoader() {
		if (mapLoader == null) {
			mapLoader = createMapLoader();
		}
		return mapLoader;
	}
	
	public TranslationLoader getConcurrentLoader() {
		if (concurrentLoader == null) {
			concurrentLoader = createConcurrentLoader();
		}
		return concurrentLoader;
	}
	
	private TranslationLoader createMapLoader(){
		return new TranslationLoader(getProfileSession(), new MapTranslationStore());
	}
	
	private TranslationLoader createConcurrentLoader() {
		return new TranslationLoader(getProfileSession(), new ConcurrentTranslationStore());
	}

	public void clearLoaders() {
		mapLoader = null;
		concurrentLoader = null;
	}
}
