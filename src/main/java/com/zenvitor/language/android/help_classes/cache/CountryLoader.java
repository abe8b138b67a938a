/*
 * Loads the country list for one language, either from a cached copy or from the Country endpoint.
 * load runs loadCountries on the shared background pool, then posts the list through
 * getServer().post as a Task whose onValue hands it to the listener's onSecondary. loadCountries
 * can also be called directly, and then it blocks. The class fills in the parent's parseItem,
 * onParsed and getKeyName hooks.
 */
package com.zenvitor.language.android.help_classes.cache;

import android.text.format.DateUtils;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.cache.ProfileKey;
import com.zenvitor.language.android.cache.CacheItem;
import com.zenvitor.language.android.core.OfflineFacade;
import com.zenvitor.language.android.core.Task;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.rest.request.LanguageRevisionRequest;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.web.catalog.CountryInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

class CountryLoader extends RemoteListLoader<CountryInfo> {
    private final String languageCode;

    CountryLoader(String languageCode, DataScope scope) {
        super(ProfileKey.COUNTRY, scope);
        this.languageCode = languageCode;
    }

    @Override
    protected CountryInfo parseItem(JSONObject json) {
        return parseCountry(json);
    }

    protected CountryInfo parseCountry(JSONObject json) {
        return new CountryInfo(json);
    }

    /**
     * Returns at once; the listener is called later, after the background load and the posted
     * Task.
     */
    public void load(final ResultListener listener, final LoadMode mode) {
        Runnable work = new Runnable() {
            @Override
            public void run() {
                List<CountryInfo> infos = loadCountries(mode);
                getServer().post(new Task<List<CountryInfo>>(infos) {
                    @Override
                    public void onValue(List<CountryInfo> countries) {
                        listener.onSecondary(countries);
                    }
                });
            }
        };
        BackgroundExecutors.pool.execute(work);
    }

    /**
     * The two fetch attempts differ only in the flag passed to getUrl: the first is true unless
     * mode is FORCE_REMOTE, the second true unless FORCE_LOCAL. So FORCE_LOCAL tries true then
     * false, FORCE_REMOTE false then true, and DEFAULT true twice. A null return counts as a
     * failed attempt. An empty final result falls back to the cached copy however old it is.
     */
    public List<CountryInfo> loadCountries(LoadMode mode) {
        List<CountryInfo> result = new ArrayList<>();
        try {
            CacheItem ci = getCached();
            // A cached copy younger than a day is used unless a remote load is forced
            if (isFresh(ci, DateUtils.DAY_IN_MILLIS) && mode != LoadMode.FORCE_REMOTE) {
                result = parseList(ci.getContent());
            } else {
                result = fetchCountries(mode != LoadMode.FORCE_REMOTE);
                if (result == null)
                    result = fetchCountries(mode != LoadMode.FORCE_LOCAL);
                if (result == null)
                    result = new ArrayList<>();

                if (result.isEmpty() && ci != null)
                    result = parseList(ci.getContent());
            }
        } catch (Exception e) {
            // Any exception is logged, and the list as it stood at that point is returned.
            AppLogger.logThrowable(e);
        }
        return result;
    }

    /**
     * Builds a LanguageRevisionRequest for the Country endpoint and this language and runs it
     * through a RetryFetcher constructed with 3.
     */
    private List<CountryInfo> fetchCountries(boolean isRemote) {
        LanguageRevisionRequest request = new LanguageRevisionRequest(new OfflineFacade(), buildCountryUrl(isRemote), languageCode);
        return new RetryFetcher<List<CountryInfo>>(3).fetch(request);
    }

    /**
     * Sorts in place by ascending sort key; keys 3 and 10 give 3 - 10 = -7, so 3 comes first.
     */
    @Override
    protected void onParsed(List<CountryInfo> result) {
        Collections.sort(result, new Comparator<CountryInfo>() {
            @Override
            public int compare(CountryInfo lhs, CountryInfo rhs) {
                return compareCountries(lhs, rhs);
            }

            public int compareCountries(CountryInfo lhs, CountryInfo rhs) {
                return lhs.getSortKey() - rhs.getSortKey();
            }
        });
    }

    private String buildCountryUrl(boolean isRemote) {
        return getUrl("/v1/Country", isRemote);
    }

    /**
     * Passes the language code to buildKey together with the profile key's cache key.
     */
    @Override
    protected String getKeyName() {
        return buildKey(getCacheKey(), languageCode);
    }
}
