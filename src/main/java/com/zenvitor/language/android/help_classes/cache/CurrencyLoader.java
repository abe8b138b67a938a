/*
 * Loads the currency list for one language. It uses a cached copy under a day old, and otherwise
 * fetches from /social/v4/currencies, falling back to the stored copy. load runs loadCurrencies on
 * the background pool and delivers the list to the listener's onExtra through getServer().post.
 */
package com.zenvitor.language.android.help_classes.cache;

import android.text.format.DateUtils;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.cache.ProfileKey;
import com.zenvitor.language.android.cache.CacheItem;
import com.zenvitor.language.android.core.OfflineFacade;
import com.zenvitor.language.android.core.Task;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.rest.request.LanguageStatusRequest;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.web.catalog.CountryTranslation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class CurrencyLoader extends RemoteListLoader<CountryTranslation> {
    private final String languageCode;

    CurrencyLoader(String languageCode, DataScope scope) {
        super(ProfileKey.CURRENCIES, scope);
        this.languageCode = languageCode;
    }

    @Override
    protected CountryTranslation parseItem(JSONObject json) {
        return parseCurrency(json);
    }

    protected CountryTranslation parseCurrency(JSONObject json) {
        return new CountryTranslation(json);
    }

    /**
     * Builds a LanguageStatusRequest for the currencies endpoint and this language and runs it
     * through a RetryFetcher constructed with 3; null means the attempt failed.
     */
    protected List<CountryTranslation> fetchCurrencies(boolean isRemote) {
        LanguageStatusRequest request = new LanguageStatusRequest(new OfflineFacade(), buildCurrencyUrl(isRemote), languageCode);
        return new RetryFetcher<List<CountryTranslation>>(3).fetch(request);
    }

    private String buildCurrencyUrl(boolean isRemote) {
        return getUrl("/social/v4/currencies", isRemote);
    }

    /**
     * Returns immediately; loadCurrenciesAsync runs on BackgroundExecutors.pool.
     */
    public void load(final ResultListener listener, final LoadMode mode) {
        Runnable work = () -> loadCurrenciesAsync(mode, listener);
        BackgroundExecutors.pool.execute(work);
    }

    private void loadCurrenciesAsync(final LoadMode mode, final ResultListener listener) {
        List<CountryTranslation> translations = loadCurrencies(mode);
        getServer().post(new Task<List<CountryTranslation>>(translations) {
            @Override
            public void onValue(List<CountryTranslation> currencies) {
                listener.onExtra(currencies);
            }
        });
    }

    /**
     * Example with FORCE_LOCAL: it tries fetchCurrencies(true), then fetchCurrencies(false). If
     * both return null or the result is empty and a cached item exists, that item's content is
     * parsed even when stale. Only after that fallback is a null replaced by an empty list.
     */
    public List<CountryTranslation> loadCurrencies(LoadMode mode) {
        List<CountryTranslation> result = new ArrayList<>();
        try {
            CacheItem ci = getCached();
            // A cached copy younger than a day is used unless a remote load is forced
            if (isFresh(ci, DateUtils.DAY_IN_MILLIS) && mode != LoadMode.FORCE_REMOTE) {
                result = parseList(ci.getContent());
            } else {
                result = fetchCurrencies(mode != LoadMode.FORCE_REMOTE);
                if (result == null)
                    result = fetchCurrencies(mode != LoadMode.FORCE_LOCAL);

                if ((result == null || result.isEmpty()) && ci != null)
                    result = parseList(ci.getContent());
                if (result == null)
                    result = new ArrayList<>();
            }
        } catch (Exception e) {
            // Failures are logged, and whatever result held at that point is returned.
            AppLogger.logThrowable(e);
        }
        return result;
    }

    /**
     * Sorts the parsed list in place, ending in case-sensitive order of getText.
     */
    @Override
    protected void onParsed(List<CountryTranslation> result) {
        Collections.sort(result, (lhs, rhs) -> compareCurrencies(lhs, rhs));
    }

    private static int compareCurrencies(CountryTranslation lhs, CountryTranslation rhs) {
        int c = 0;
        if (lhs.getSortKey() != null && rhs.getSortKey() != null)
            c = lhs.getText().compareTo(rhs.getText());
        if (c == 0)
            c = lhs.getText().compareTo(rhs.getText());
        return c;
    }
}
