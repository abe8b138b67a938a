/*
 * Picks which language code to use for a product and which translation entry to show a profile.
 * resolveLanguage tries the requested code, then the profile's main language, then "en". It tests
 * each candidate with isLanguageAvailable against the product's main locale and its
 * available-language list, as mapped through the session's language registry. selectLanguageEntry
 * keeps one translation summary per source main locale and matches the result against the
 * profile's locales, top priority first.
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.android.common.list.ProductInfo;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.entities.phrase.TranslationSummary;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageResolver {

	public static String resolveLanguage(ProfileSession session, String language, ProductInfo product){
		String mainLanguage = LanguageHelper.resolveLanguage((ProfileContext) session);
		if (isLanguageAvailable(session, language, product))
			return language;
		// The main language must also have a registry entry that is both available and enabled;
		// when both tests fail, "en" is returned without any availability check.
		if (isLanguageAvailable(session, mainLanguage, product)){
			LanguageInfo langInfo = session.getLanguageRegistry().getLanguage(mainLanguage);
			boolean ready = langInfo != null && langInfo.getData().isAvailable() && langInfo.getData().isEnabled();
			if (ready)
				return mainLanguage;
		}
		return "en";
	}
		
	public static boolean isLanguageAvailable(ProfileSession session, String language, ProductInfo product){
		if (StringUtils.isEmpty(language))
			return false;
		// An exact match on the product's main locale wins before the registry is consulted at
		// all.
		if (product.getMainLocale().compareTo(language) == 0)
			return true;
		
		for (String lng : product.getAvailableLanguages()){
			LanguageInfo langInfo = session.getLanguageRegistry().getLanguage(lng);
			// Codes the registry doesn't know are compared as raw strings, while known ones are
			// compared by short name. So a listed "pt-BR" whose short name is "pt" matches a
			// request for "pt" but not one for "pt-BR".
			if (langInfo == null){
				if (lng.compareTo(language) == 0)
					return true;
				else
					continue;
			}
			if (langInfo.getShortName().compareTo(language) == 0)
				return true;
		}
		return false;
	}
	
	/**
	 * Keeps the first entry per source main locale. Picks the top-priority locale record, then the first
	 * record in list order that has an entry, then "en". Returns null if none of these exist.
	 */
	public static TranslationSummary selectLanguageEntry(ProfileSession session, Collection<TranslationSummary> list){
		// The first summary per source main locale wins, so for main locales "de", "fr", "de" the
		// second "de" summary is dropped.
		Map<String, TranslationSummary> dict = new HashMap<String, TranslationSummary>();
		for (TranslationSummary lng : list){
			if (!dict.containsKey(lng.getSource().getMainLocale()))
				dict.put(lng.getSource().getMainLocale(), lng);
		}
		
		TranslationSummary langPair = null;
		
		ProfileInfo userInfo = session.getProfileInfo();		
		if (userInfo != null){
			List<LocaleRecord> userLangPairs = ProfileHelper.sortByPriority(userInfo.getLocales());
			LocaleRecord selectedLangPair = null;
			if (userLangPairs != null && !userLangPairs.isEmpty())
				selectedLangPair = userLangPairs.get(0);
			
			if (selectedLangPair != null){
				langPair = dict.get(selectedLangPair.getLocale());
			}
			
			// This fallback walks the locales in their stored order, not the sorted one. If the
			// top-priority "es" has no entry but "fr" does, the "fr" summary is returned.
			if (langPair == null){
				for (LocaleRecord sLangPair : userInfo.getLocales()){
					langPair = dict.get(sLangPair.getLocale());
					if (langPair != null)
						break;
				}
			}
		}
		// Without profile info, or when no profile locale has an entry, only the "en" entry is
		// looked up.
		langPair = langPair == null ? dict.get("en") : langPair;		
		return langPair;
	}	
}
