/*
 * Keeps the in-memory catalog lists (languages, countries, profile items and currencies) and
 * serves lookups by code and locale-sorted views of them. Each list lives in an IndexedList
 * subclass that is replaced, never edited, when a loader returns. The async paths start a loader
 * and answer through one ResultListener callback per list. countNonEmptyCaches, getCurrencies and
 * getLanguageFor instead run loaders on the calling thread. Sorted views are kept per list type
 * together with the locale they were sorted for, and rebuilt when that locale changes.
 */
package com.zenvitor.language.android.help_classes.cache;

import android.content.Context;
import android.text.TextUtils;

import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.servers.ServerHub;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.servers.web.catalog.CountryInfo;
import com.zenvitor.language.android.servers.web.catalog.CountryTranslation;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.servers.web.catalog.LanguageTranslation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DataCache implements DataRepository {
	/**
	 * Sorted language lists: key 1 is sorted with short titles, key 0 without. statesByType uses
	 * these keys plus 2 for countries and 3 for the profile list. Lists are handed to callers as
	 * they are, not copied.
	 */
	private Map<Integer, List<LanguageInfo>> entriesByType = new HashMap<>();
	// Locale each sorted list was built for, keyed by list type
	private Map<Integer, LanguageHelper.LanguageInfo> statesByType = new HashMap<>();
	private Context context;
	private LanguageList languageCache;
	private CountryCache countryCache;
	private InterestList profileCache;
	/**
	 * Stays null until a non-empty country list has been sorted.
	 */
	private List<CountryInfo> sortedCountries;
	/**
	 * Sorted view of profileCache items, checked against statesByType key 3.
	 */
	private List<LanguageTranslation> sortedCurrencies;
	private CurrencyCache currencyCache;
	private ServerHub serverSource;

	public DataCache(Context context, ServerHub serverSource) {
		this.context = context;
		this.serverSource = serverSource;
		languageCache = new LanguageList();
		countryCache = new CountryCache();
		profileCache = new InterestList();
		currencyCache = new CurrencyCache();
	}

	/**
	 * Loads languages and countries in the application scope on a two-thread pool and counts the
	 * non-empty results, giving 0, 1 or 2. It blocks on each future, and a failed task is logged
	 * and counts 0. Both caches are replaced by the new lists even when those are empty.
	 */
	@Override
	public int countNonEmptyCaches() {
		final DataScope scope = scopeFor(OwnerType.APPLICATION);
		ExecutorService pool = Executors.newFixedThreadPool(2);
		ExecutorCompletionService<Integer> completionService = new ExecutorCompletionService<Integer>(pool);
		List<Future<Integer>> futures = new ArrayList<>();
		futures.add(completionService.submit(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				return loadLanguages(scope).size() > 0 ? 1 : 0;
			}
		}));

		futures.add(completionService.submit(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				return loadCountries(scope).size() > 0 ? 1 : 0;
			}
		}));
		// shutdown refuses new tasks but lets the two submitted ones finish, so the get calls
		// below still return.
		pool.shutdown();
		int total = 0;
		for (Future<Integer> future : futures)
			try{
				total += future.get();
			}catch (Exception e){
				AppLogger.logErrorOf(e);
			}
		return total;
	}

	@Override
	public List<CountryTranslation> getCurrencies() {
		DataScope scope = scopeFor(OwnerType.USER);
		return loadCurrencies(resolveMode(scope), scope.getLanguage(), scope);
	}

	/**
	 * The cache is reused only for DEFAULT with a non-empty cache. getCurrencies always passes a
	 * forced mode, so it always runs CurrencyLoader on the caller's thread. An empty result keeps
	 * a non-empty old cache and returns a copy of it; otherwise the cache is rebuilt from a copy
	 * and the loader's list is returned.
	 */
	private List<CountryTranslation> loadCurrencies(LoadMode mode, String language, DataScope scope) {
		List<CountryTranslation> result;
		if (mode == LoadMode.DEFAULT && !currencyCache.isEmpty()) {
			result = currencyCache.copyItems();
		}else{
			CurrencyLoader loader = new CurrencyLoader(language, scope);
			result = loader.loadCurrencies(mode);
			if (currencyCache.size() > 0 && result.size() == 0)
				result = currencyCache.copyItems();
			else
				currencyCache = new CurrencyCache(new ArrayList<>(result));
		}
		return result;
	}
	private List<LanguageInfo> loadLanguages(DataScope scope) {
		LanguagesLoader loader = new LanguagesLoader(scope.getLanguage(), scope);
		List<LanguageInfo> result = loader.fetchLanguages(LoadMode.DEFAULT);
		languageCache = new LanguageList(new ArrayList<>(result));
		return result;
	}
	private List<CountryInfo> loadCountries(DataScope scope) {
		CountryLoader loader = new CountryLoader(scope.getLanguage(), scope);
		List<CountryInfo> result = loader.loadCountries(LoadMode.DEFAULT);
		countryCache = new CountryCache(new ArrayList<>(result));
		return result;
	}

	/**
	 * Only languages and countries count; profile items and currencies are ignored.
	 */
	@Override
	public boolean isAllCacheEmpty(){
		return languageCache.isEmpty() && countryCache.isEmpty();
	}

	@Override
	public List<LanguageInfo> getLanguages() {
		return getLanguagesByName(scopeFor(OwnerType.USER).getLanguage());
	}

	@Override
	public List<LanguageInfo> getUserLanguages() {
		return getLanguagesByLocale(scopeFor(OwnerType.USER).getLanguage());
	}

	@Override
	public List<LanguageInfo> getLanguagesByName(String lang) {
		return getLanguagesCached(lang, 1);
	}

	@Override
	public List<LanguageInfo> getLanguagesByLocale(String lang) {
		return getLanguagesCached(lang, 0);
	}

	/**
	 * Type 1 sorts with short titles, type 0 without. A list is built once per type from the
	 * current languageCache and then served from entriesByType until isSameCode fails for a new
	 * locale. For example, getLanguagesByName("de") and then getLanguagesByName("fr") drops the
	 * key-1 list and sorts again.
	 */
	private List<LanguageInfo> getLanguagesCached(String lang, int type) {
		LanguageHelper.LanguageInfo lcalLang = LanguageHelper.getLanguageInfo(lang);

		// A sorted list built for another locale is dropped and rebuilt
		if (statesByType.containsKey(type) && !statesByType.get(type).isSameCode(lcalLang))
			entriesByType.remove(type);
		List<LanguageInfo> result = entriesByType.get(type);
		if (result == null) {
			result = new ArrayList<>();
			for (LanguageInfo lang1 : languageCache)
				result.add(lang1);
			sortLanguages(lang, type == 1, result);
			statesByType.put(type, lcalLang);
			entriesByType.put(type, result);
		}
		return result;
	}

	/**
	 * Orders in place: sort keys below 1000 come first by ascending key, and keys of 1000 or more
	 * follow, compared by title ignoring case. Example: keys 5, 1200 and 2 end as 2, 5, 1200. The
	 * mixed pair 5 and 1200 gets -1 from the last line.
	 */
	public static void sortLanguages(final String locale, final boolean short_title,
                                     List<LanguageInfo> languageInfos) {

		Collections.sort(languageInfos, new Comparator() {

            Boolean hasTitle;

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareEntries((LanguageInfo) lhs, (LanguageInfo) rhs);
            }

            public int compareEntries(LanguageInfo lhs, LanguageInfo rhs) {
                // This is decided once per sort, from the first left-hand element. If it has a
                // title for the locale, every high-key pair compares the translations' ordering
                // names, and a missing one counts as "". Otherwise every such pair compares
                // formatted titles.
                if (hasTitle == null)
                    hasTitle = !TextUtils.isEmpty(titleOf(lhs, locale));

                if (lhs.getSortKey() >= 1000 && rhs.getSortKey() >= 1000) {
                    if (hasTitle)
                        return titleOf(lhs, locale).compareToIgnoreCase(titleOf(rhs, locale));
                    else
                        return LanguageHelper.formatTitle(lhs, locale, short_title).compareToIgnoreCase(LanguageHelper.formatTitle(rhs, locale, short_title));
                }

                if (lhs.getSortKey() < 1000 && rhs.getSortKey() < 1000)
                    return lhs.getSortKey() - rhs.getSortKey();

                return (lhs.getSortKey() < rhs.getSortKey()) ? -1 : 1;
            }

            // Empty string when the language has no translation for this locale.
            private String titleOf(LanguageInfo languageInfo, String locale) {
                Map<String, com.zenvitor.android.common.servers.language.Language> map = languageInfo.getTranslations();
                return map.containsKey(locale) ? map.get(locale).getOrdering().getOrderName() : "";
            }
        });
	}

	@Override
	public List<CountryInfo> getSortedCountries() {
		return getSortedCountriesFor(scopeFor(OwnerType.USER).getLanguage());
	}

	/**
	 * This uses the same per-locale check as the language lists, under key 2. The sorted list is
	 * stored only when countryCache has items, so before any countries are loaded this returns
	 * null rather than an empty list.
	 */
	@Override
	public List<CountryInfo> getSortedCountriesFor(String lang) {
		LanguageHelper.LanguageInfo lcalLang = LanguageHelper.getLanguageInfo(lang);

		if (statesByType.containsKey(2) && !statesByType.get(2).isSameCode(lcalLang))
			sortedCountries = null;
		if (sortedCountries == null) {
			List<CountryInfo> result = new ArrayList<>();
			for (CountryInfo country : countryCache)
				result.add(country);
			if (result.size() > 0) {
				sortCountries(result);
				statesByType.put(2, lcalLang);
				sortedCountries = result;
			}
		}
		return sortedCountries;
	}

	/**
	 * Same ordering rule as sortLanguages. The high-key group compares translated ordering names
	 * if the first left-hand country has one, and getName otherwise.
	 */
	private static void sortCountries(List<CountryInfo> countries) {
		Collections.sort(countries, new Comparator() {

            Boolean hasName;

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareCountries((CountryInfo) lhs, (CountryInfo) rhs);
            }

            public int compareCountries(CountryInfo lhs, CountryInfo rhs) {
                if (hasName == null)
                    hasName = !TextUtils.isEmpty(nameOf(lhs));

                if (lhs.getSortKey() >= 1000 && rhs.getSortKey() >= 1000) {
                    if (hasName)
                        return nameOf(lhs).compareToIgnoreCase(nameOf(rhs));
                    else
                        return lhs.getName().compareToIgnoreCase(rhs.getName());
                }

                if (lhs.getSortKey() < 1000 && rhs.getSortKey() < 1000)
                    return lhs.getSortKey() - rhs.getSortKey();

                return (lhs.getSortKey() < rhs.getSortKey()) ? -1 : 1;
            }

            private String nameOf(CountryInfo country) {
                return country.getTranslation().getOrdering().getOrderName();
            }
        });
	}

	@Override
	public List<LanguageTranslation> getSortedCurrencies() {
		return getSortedCurrenciesFor(scopeFor(OwnerType.USER).getLanguage());
	}

	/**
	 * Builds from profileCache, not currencyCache, and stores the list even when it is empty, so
	 * this never returns null.
	 */
	@Override
	synchronized public List<LanguageTranslation> getSortedCurrenciesFor(String lang) {
		LanguageHelper.LanguageInfo lcalLang = LanguageHelper.getLanguageInfo(lang);

		if (statesByType.containsKey(3) && !statesByType.get(3).isSameCode(lcalLang))
			sortedCurrencies = null;
		if (sortedCurrencies == null) {
			sortedCurrencies = new ArrayList<>();
			for (LanguageTranslation lang1 : profileCache)
				sortedCurrencies.add(lang1);
			sortCurrencies(sortedCurrencies);
			statesByType.put(3, lcalLang);
		}
		return sortedCurrencies;
	}

	/**
	 * Enabled items come first, then each group is ordered by sort key ignoring case; a disabled
	 * "a" falls after an enabled "z".
	 */
	private static void sortCurrencies(List<LanguageTranslation> currencies) {

		Collections.sort(currencies, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareTranslations((LanguageTranslation) lhs, (LanguageTranslation) rhs);
			}

			public int compareTranslations(LanguageTranslation lhs, LanguageTranslation rhs) {
				if (lhs.isEnabled() == rhs.isEnabled())
					return lhs.getSortKey().compareToIgnoreCase(rhs.getSortKey());
				return (lhs.isEnabled()) ? -1 : 1;
			}
		});
	}


	/**
	 * load always passes a forced mode, so from there this always starts LanguagesLoader and
	 * answers later. An empty result keeps a non-empty cache and hands the caller a copy of it.
	 * Otherwise the cache becomes a copy of the new list and the caller gets the loader's list.
	 */
	private void loadLanguagesAsync(final ResultListener listener, final LoadMode mode, String language, DataScope scope){
		if (mode == LoadMode.DEFAULT && !languageCache.isEmpty()) {
			listener.onPrimary(languageCache.copyItems());
		}else {
			LanguagesLoader loader = new LanguagesLoader(language, scope);
			loader.load(new ResultListener() {
				@Override
				public void onPrimary(List<LanguageInfo> languageInfos) {
					super.onPrimary(languageInfos);
					if (languageCache.size() > 0 && languageInfos.size() == 0)
						listener.onPrimary(languageCache.copyItems());
					else{
						languageCache = new LanguageList(new ArrayList<>(languageInfos));
						listener.onPrimary(languageInfos);
					}
				}
			}, mode);
		}
	}

	/**
	 * Same pattern as loadLanguagesAsync, for countries through onSecondary.
	 */
	private void loadCountriesAsync(final ResultListener listener, final LoadMode mode, String language, DataScope scope){
		if (mode == LoadMode.DEFAULT && !countryCache.isEmpty()){
			listener.onSecondary(countryCache.copyItems());
		}else{
			CountryLoader loader = new CountryLoader(language, scope);
			loader.load(new ResultListener() {
				@Override
				public void onSecondary(List<CountryInfo> countryInfos) {
					super.onSecondary(countryInfos);
					if (countryCache.size() > 0 && countryInfos.size() == 0)
						listener.onSecondary(countryCache.copyItems());
					else{
						countryCache = new CountryCache(new ArrayList<>(countryInfos));
						listener.onSecondary(countryInfos);
					}
				}
			}, mode);
		}
	}

	@Override
	public void loadProfile(ResultListener listener) {
		DataScope scope = scopeFor(OwnerType.USER);
		loadProfileAsync(listener, resolveMode(scope), scope.getLanguage(), scope);
	}

	/**
	 * Same pattern as loadLanguagesAsync, for profile items through onTertiary; loadProfile also
	 * passes a forced mode.
	 */
	private void loadProfileAsync(final ResultListener listener, final LoadMode mode, String language, DataScope scope){
		if (mode == LoadMode.DEFAULT && !profileCache.isEmpty()) {
			listener.onTertiary(profileCache.copyItems());
		}else {
			InterestsLoader loader = new InterestsLoader(language, scope);
			loader.load(new ResultListener() {
				@Override
				public void onTertiary(List<LanguageTranslation> languageTranslations) {
					super.onTertiary(languageTranslations);
					if (profileCache.size() > 0 && languageTranslations.size() == 0)
						listener.onTertiary(profileCache.copyItems());
					else{
						profileCache = new InterestList(new ArrayList<>(languageTranslations));
						listener.onTertiary(languageTranslations);
					}
				}
			}, mode);
		}
	}

	@Override
	public void loadAll(ResultGate listener, DataScope scope) {
		load(23, listener, LoadMode.DEFAULT, scope);
	}

	/**
	 * Never returns DEFAULT.
	 */
	private LoadMode resolveMode(DataScope scope) {
		return scope.isLocal() ? LoadMode.FORCE_LOCAL : LoadMode.FORCE_REMOTE;
	}

	@Override
	public void load(int flags, ResultListener listener) {
		load(flags, listener, LoadMode.DEFAULT);
	}

	@Override
	public void load(int flags, ResultListener listener, LoadMode mode) {
		load(flags, listener, mode, scopeFor(OwnerType.USER));
	}

	/**
	 * Each set bit starts its own load, so the listener gets one callback per requested list, in
	 * no fixed order. Flags 3 (1|2), for example, produce onPrimary and onSecondary.
	 */
	public void load(int flags, ResultListener listener, LoadMode mode, DataScope scope) {
		// After this DEFAULT is gone, so every helper below calls its loader instead of reusing
		// the in-memory list.
		if (mode == LoadMode.DEFAULT)
			mode = resolveMode(scope);
		String languageCode = scope.getLanguage();
		// Bit flags: 1 languages, 2 countries, 4 profile data, 16 currencies
		if ((flags & 1) == 1)
			loadLanguagesAsync(listener, mode, languageCode, scope);
		if ((flags & 2) == 2)
			loadCountriesAsync(listener, mode, languageCode, scope);
		if ((flags & 4) == 4)
			loadProfileAsync(listener, mode, languageCode, scope);
		if ((flags & 16) == 16)
			loadCurrenciesAsync(listener, mode, languageCode, scope);

	}

	@Override
	public LanguageInfo getLanguageByCode(String code) {
		return languageCache.getByKey(code);
	}

	/**
	 * Fills the language cache on the calling thread the first time, then looks the code up.
	 */
	@Override
	public LanguageInfo getLanguageFor(DataScope scope, String code) {
		if (languageCache.isEmpty())
			loadLanguages(scope);
		return languageCache.getByKey(code);
	}

	@Override
	public CountryInfo getCountryByCode(String code) {
		// A null or empty code returns null without touching the cache.
		if (TextUtils.isEmpty(code))
			return null;
		return countryCache.getByKey(code);
	}

	/**
	 * Looks up the profile list, not currencyCache.
	 */
	@Override
	public LanguageTranslation getCurrencyByCode(String code) {
		return profileCache.getByKey(code);
	}

	@Override
	public boolean hasProfileCache() {
		return !profileCache.isEmpty();
	}

	/**
	 * Same pattern as loadLanguagesAsync, for currencies through onExtra.
	 */
	private void loadCurrenciesAsync(final ResultListener listener, final LoadMode mode, String language, DataScope scope) {
		if (mode == LoadMode.DEFAULT && !currencyCache.isEmpty()) {
			listener.onExtra(currencyCache.copyItems());
		}else {
			CurrencyLoader loader = new CurrencyLoader(language, scope);
			loader.load(new ResultListener() {
				@Override
				public void onExtra(List<CountryTranslation> languageTranslations) {
					super.onExtra(languageTranslations);
					if (currencyCache.size() > 0 && languageTranslations.size() == 0)
						listener.onExtra(currencyCache.copyItems());
					else{
						currencyCache = new CurrencyCache(new ArrayList<>(languageTranslations));
						listener.onExtra(languageTranslations);
					}
				}
			}, mode);
		}
	}

	/**
	 * APPLICATION reads ServerRegistry's cache scope; any other owner gets the profile settings
	 * from SessionManager.
	 */
	private DataScope scopeFor(OwnerType ownerType){
		if (ownerType == OwnerType.APPLICATION)
			return ServerRegistry.getCache();
		return SessionManager.getProfileSettings();
	}
}
