/*
 * Contract for the catalog store that DataCache fills: lookups by code, sorted lists, and loads
 * chosen by bit flags. Most default methods forward unchanged to one abstract method, so
 * languages, countries and interests each have several names. Every flag-based load ends in
 * load(int, ResultListener), where each flag bit starts its own list load. In DataCache, code
 * lookups read whatever is already cached; only getLanguageFor loads first.
 */
package com.zenvitor.language.android.help_classes.cache;

import com.zenvitor.language.android.servers.web.catalog.CountryInfo;
import com.zenvitor.language.android.servers.web.catalog.CountryTranslation;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.servers.web.catalog.LanguageTranslation;

import java.util.List;

public interface DataRepository {
	boolean isAllCacheEmpty();
	void loadProfile(ResultListener listener);

	/**
	 * DataCache loads flags 23 in the given scope with DEFAULT mode, which it then resolves from
	 * that scope.
	 */
	void loadAll(ResultGate listener, DataScope scope);

	LanguageInfo getLanguageByCode(String code);
	LanguageInfo getLanguageFor(DataScope scope, String code);
	CountryInfo getCountryByCode(String code);
	LanguageTranslation getCurrencyByCode(String code);

	void load(int flags, ResultListener listener, LoadMode mode);
	void load(int flags, ResultListener listener);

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
	 * In DataCache this blocks while languages and countries load.
	 */
	int countNonEmptyCaches();

	// Other names the callers use for the lookups above. The profile items ("currencies" above)
	// are the interests.
	default boolean isLoaded() {
		return !isAllCacheEmpty();
	}

	/**
	 * An interest by id (the "currencies" lookup holds the interests).
	 */
	default LanguageTranslation getLanguageTranslation(String id) {
		return getCurrencyByCode(id);
	}

	default CountryInfo findCountry(String code) {
		return getCountryByCode(code);
	}

	/**
	 * Countries are indexed by short name (CountryCache), so this is getCountryByCode.
	 */
	default CountryInfo findByShortName(String shortName) {
		return getCountryByCode(shortName);
	}

	default LanguageInfo findByCode(String code) {
		return getLanguageByCode(code);
	}

	default LanguageInfo getInfo(String code) {
		return getLanguageByCode(code);
	}

	default boolean isReady() {
		return isLoaded();
	}

	/**
	 * Uses the caller's flags rather than the gate's mask; mode is DEFAULT.
	 */
	default void reload(int flags, ResultGate listener) {
		load(flags, listener);
	}

	/**
	 * 2 when both languages and countries are cached.
	 */
	default int getAttemptCount() {
		return countNonEmptyCaches();
	}

	default LanguageInfo getLanguage(String code) {
		return getLanguageByCode(code);
	}

	default LanguageInfo getLanguageInfo(String code) {
		return getLanguageByCode(code);
	}

	default LanguageInfo find(String code) {
		return getLanguageByCode(code);
	}

	default LanguageInfo findLanguage(String code) {
		return getLanguageByCode(code);
	}

	default LanguageInfo findLanguage(DataScope scope, String code) {
		return getLanguageFor(scope, code);
	}

	default List<LanguageInfo> getAllLanguages() {
		return getLanguages();
	}

	/**
	 * Forwards to getLanguages, the short-title sort for the user's language.
	 */
	default List<LanguageInfo> getUsers() {
		return getLanguages();
	}

	/**
	 * Goes to the full-title sort (getLanguagesByLocale), unlike getLanguages(String), which uses
	 * the short-title one.
	 */
	default List<LanguageInfo> getLanguagesFor(String lang) {
		return getLanguagesByLocale(lang);
	}

	default CountryInfo getCountry(String code) {
		return getCountryByCode(code);
	}

	default CountryInfo getCountryByIso(String code) {
		return getCountryByCode(code);
	}

	default CountryInfo findFlagInfo(String code) {
		return getCountryByCode(code);
	}

	default List<CountryInfo> getCountries() {
		return getSortedCountries();
	}

	default List<CountryInfo> getCountries(String lang) {
		return getSortedCountriesFor(lang);
	}

	default LanguageTranslation getInterest(String code) {
		return getCurrencyByCode(code);
	}

	default LanguageTranslation findInterest(String code) {
		return getCurrencyByCode(code);
	}

	default LanguageTranslation getTranslation(String code) {
		return getCurrencyByCode(code);
	}

	default LanguageTranslation findTranslation(String code) {
		return getCurrencyByCode(code);
	}

	default List<LanguageTranslation> getInterests() {
		return getSortedCurrencies();
	}

	default List<LanguageTranslation> getInterests(String lang) {
		return getSortedCurrenciesFor(lang);
	}

	/**
	 * Loads the lists the gate requires.
	 */
	default void load(ResultGate listener) {
		// The gate's required mask picks the flags, and the gate itself is passed on as the
		// listener.
		load(listener.getRequiredMask(), listener);
	}

	/**
	 * Loads every list, with nobody waiting for the result.
	 */
	default void load() {
		load(ResultGate.NONE);
	}

	/**
	 * Loads every list (23 = 1 | 2 | 4 | 16); the listener gets each one as it arrives.
	 */
	default void load(ResultListener listener) {
		load(23, listener);
	}

	/**
	 * The languages sorted for the given interface language.
	 */
	default List<LanguageInfo> getLanguages(String lang) {
		return getLanguagesByName(lang);
	}

	default CountryInfo getCountryInfo(String code) {
		return getCountryByCode(code);
	}

	/**
	 * The ISO 3166 two-letter region of a country code, or null for an unknown country.
	 */
	default String findIso2(String code) {
		// DataCache returns null for a null or empty code, so such a code also gives null here.
		CountryInfo country = getCountryByCode(code);
		return country != null ? country.getData().getIso2() : null;
	}

	/**
	 * Keeps no reference to the gate; it starts the same load as load(ResultGate).
	 */
	default void addListener(ResultGate listener) {
		load(listener.getRequiredMask(), listener);
	}

	/**
	 * Same as reload: the flags come from the caller, not the gate.
	 */
	default void requestData(int flags, ResultGate listener) {
		load(flags, listener);
	}
}
