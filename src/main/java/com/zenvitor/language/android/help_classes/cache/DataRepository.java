package com.zenvitor.language.android.help_classes.cache;

import com.zenvitor.language.android.servers.web.catalog.CountryInfo;
import com.zenvitor.language.android.servers.web.catalog.CountryTranslation;
import com.zenvitor.language.android.servers.web.model.LanguageInfo;
import com.zenvitor.language.android.servers.web.catalog.LanguageTranslation;

import java.util.List;

/**
 * Access to cached reference lists, both sorted and indexed by code.
 */
public interface DataRepository {
	boolean isAllCacheEmpty();
	void loadProfile(ResultListener listener);

	void loadAll(ResultGate listener, DataScope scope);

	LanguageInfo getLanguageByCode(String code);
	LanguageInfo getLanguageFor(DataScope scope, String code);
	CountryInfo getCountryByCode(String code);
	LanguageTranslation getCurrencyByCode(String code);

	/**
	 * Flags form a bit set: 1 languages, 2 countries, 4 profile items, 16 currencies. Results
	 * arrive through the listener's callbacks.
	 */
	void load(int flags, ResultGate listener, LoadMode mode);
	void load(int flags, ResultGate listener);

	List<LanguageInfo> getLanguages();
	List<LanguageInfo> getUserLanguages();
	List<LanguageInfo> getLanguagesByName(String lang);
	List<LanguageInfo> getLanguagesByLocale(String lang);
	List<CountryInfo> getSortedCountries();
	List<CountryInfo> getSortedCountriesFor(String lang);
	List<LanguageTranslation> getSortedCurrencies();
	List<LanguageTranslation> getSortedCurrenciesFor(String lang);
	List<CountryTranslation> getCurrencies();

	boolean hasProfileCache();
	/**
	 * Returns 0 to 2, one for each non-empty list among languages and countries.
	 */
	int countNonEmptyCaches();
}
