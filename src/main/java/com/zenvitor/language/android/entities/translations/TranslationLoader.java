/*
 * Resolves display titles for VocabSource objects from stored translations and keeps a registry of
 * sources per audio path. register and loadIfAbsent first reuse the title of a matching live
 * source already registered under that path; only when none matches do they resolve the title
 * through the store, the vocab DAO and a parsed TranslationList. storeAndRefresh writes a
 * translation into the store, then unregisters and reloads the sources under that path. The
 * methods that touch the cache are synchronized on the loader.
 */
package com.zenvitor.language.android.entities.translations;

import android.text.TextUtils;

import com.zenvitor.android.common.content.vocab.VocabItem;
import com.zenvitor.android.common.content.vocab.VocabSource;
import com.zenvitor.android.common.text.translation.TranslationEntry;
import com.zenvitor.android.common.text.translation.TranslationList;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TranslationLoader extends ServiceBase {

	private final TranslationStore store;
	/**
	 * Maps an audio path to soft references to the sources registered under it; a reference whose
	 * source has been collected returns null and is skipped.
	 */
	private Map<String, List<SoftReference<VocabSource>>> cache = new HashMap<String, List<SoftReference<VocabSource>>>();

    TranslationLoader(ProfileSession profile, TranslationStore store){
    	super(profile);
    	this.store = store;
    }
    
    public boolean hasTranslations(){
    	// False for a MapTranslationStore, whose map is always new and empty, and for a
    	// ConcurrentTranslationStore before its first add, when the map is null.
    	return store != null && store.getTranslations() != null && store.getTranslations().size() > 0;
    }
    
    public void applyTo(ProfileUpdate profileUpdate){
    	try {
	    	if (profileUpdate == null || store == null) {
	    		return;
	    	}
			// Store entries are put after the profile's own, so on a shared key the store's
			// translation wins. A null map on either side throws inside the try, is logged, and
			// leaves profileUpdate unchanged.
			Map<String, String> profileTranslations = new HashMap<String, String>(profileUpdate.getTranslations());
			profileTranslations.putAll(store.getTranslations());
			profileUpdate.setTranslations(profileTranslations);
    	} catch (Exception e) {
    		AppLogger.logThrowable(e);
    	}
    }
    
    public synchronized void storeAndRefresh(VocabSource vocabSource, VocabItem vocabItem) {
    	store.addTranslation(vocabSource.getAudioPath(), vocabItem.getMeaning());
			List<SoftReference<VocabSource>> vocabSources = cache.get(vocabSource.getAudioPath());
			if (vocabSources != null) {
				// The live list is cleared before the copy is walked. If reload leads to register
				// on this thread (the lock is reentrant), the new entry lands in the emptied list
				// instead of the one being iterated. A source must register again to be refreshed
				// the next time.
				List<SoftReference<VocabSource>> listCopy = new ArrayList<SoftReference<VocabSource>>(vocabSources);
				vocabSources.clear();
				for (SoftReference<VocabSource> vocabRef : listCopy) {
					VocabSource vocab = vocabRef.get();
					if (vocab != null) {
						vocab.reload();
					}
				}
			}
    }
    
    public synchronized void register(VocabSource vocabSource, String defaultTitle) {
    	List<SoftReference<VocabSource>> vocabSources = cache.get(vocabSource.getAudioPath());
		boolean alreadyLoaded = false;
		if (vocabSources != null) {
			for (SoftReference<VocabSource> vocabRef : vocabSources) {
				VocabSource vocab = vocabRef.get();
				// A match needs the same category and an image path equal ignoring case, so "EN"
				// matches "en". The matched source's description becomes the new title without
				// consulting the store.
				if (vocab != null && vocab.getCategory() == vocabSource.getCategory() && vocab.getImagePath().equalsIgnoreCase(vocabSource.getImagePath())) {
					vocabSource.setTitle(vocab.getDescription());
					alreadyLoaded = true;
					break;
				}
			}
		}
		if (!alreadyLoaded) {
			resolveTranslation(vocabSource, defaultTitle);
		}
		if (vocabSources == null) {
			vocabSources = new ArrayList<SoftReference<VocabSource>>();
			cache.put(vocabSource.getAudioPath(), vocabSources);
		}
		// The source is added even when a match was found, so one path can hold several references
		// to sources with the same category and image path.
		vocabSources.add(new SoftReference<VocabSource>(vocabSource));
    }
	
    /**
     * Does the same lookup as register but does not add the source to the cache, so
     * storeAndRefresh will not reload it.
     */
    public synchronized void loadIfAbsent(VocabSource vocabSource, String defaultTitle) {
		List<SoftReference<VocabSource>> vocabSources = cache.get(vocabSource.getAudioPath());
		boolean alreadyLoaded = false;
		if (vocabSources != null) {
			for (SoftReference<VocabSource> vocabRef : vocabSources) {
				VocabSource vocab = vocabRef.get();
				if (vocab != null && vocab.getCategory() == vocabSource.getCategory() && vocab.getImagePath().equalsIgnoreCase(vocabSource.getImagePath())) {
					vocabSource.setTitle(vocab.getDescription());
					alreadyLoaded = true;
					break;
				}
			}
		}
		if (!alreadyLoaded) {
			resolveTranslation(vocabSource, defaultTitle);
		}
	}
    
	private void resolveTranslation(VocabSource vocabSource, String defaultTitle) {
		String translation = store.getTranslation(vocabSource.getAudioPath(), getProfileSession());
		// With no stored translation the title is left as it was. Otherwise the current title is
		// passed to the DAO as the parent, so it must be read before any setTitle below.
		if (translation != null) {
			VocabItem data = getProfileSession().getDataAccess().getVocabDao().findByParentAndMeaning(vocabSource.getTitle(), translation);			
			try {
				if (data.isPlaceholder()) {
					vocabSource.setTitle(defaultTitle);
				} else {
					TranslationList transData = new TranslationList(data.getData());
					// The image path serves as the language key of the entries map and is passed
					// on as the language to selectText.
					TranslationEntry entry = transData.getEntries().get(vocabSource.getImagePath());
					if (entry != null) {
						vocabSource.setTitle(selectText(vocabSource, entry, vocabSource.getImagePath()));
					} else {
						// Fall back to English, then to the first available language
						String defLang = "en";
						Map<String, TranslationEntry> transDataMap = transData.getEntries();
						TranslationEntry dEntry = transDataMap.get(defLang);
						if (dEntry == null) {
							// Without an "en" entry, the first entry in the map's iteration order
							// is used; with no entries at all the title stays as it was.
							Iterator<Map.Entry<String, TranslationEntry>> entries = transDataMap.entrySet().iterator();
							if (entries.hasNext()) {
								Map.Entry<String, TranslationEntry> dListEntry = entries.next();
								dEntry = dListEntry.getValue();
								defLang = dListEntry.getKey();
							}
						}

						if (dEntry != null) {
							vocabSource.setTitle(selectText(vocabSource, dEntry, defLang));
						}
					}
				}
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}
	}
	
	private String selectText(VocabSource vocabSource, TranslationEntry transDataMap, String selectLang){
		String text = "";
	    switch(vocabSource.getCategory()) {
	    	case TRANSLATION:
	    	case TEXT:
	    		text = transDataMap.getTitle();
	    		break;
	    	case COMMENTS:
	    		String selectedText = transDataMap.getComment(selectLang);
	    		text = TextUtils.isEmpty(selectedText) ? transDataMap.getTitle() : selectedText;
	    		break;
	    	case TRANSCRIPTION:
	    		text = transDataMap.getTranscription();
	    		break;
	    }
	    return text;
	}
}
