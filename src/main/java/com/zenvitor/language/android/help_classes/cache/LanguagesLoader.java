/*
 * Loads the language catalog from a fresh cache entry, from up to two remote requests, or from
 * stale cache as a last fallback. fetchLanguages does the work on the calling thread, and load
 * runs it on a background pool thread and passes the list to listener.onPrimary through
 * getServer().post. Items are sorted ascending by integer sort key, and keySuffix takes part in
 * both the cache key name and each request.
 */
package com.zenvitor.language.android.help_classes.cache;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.cache.CacheItem;
import com.zenvitor.language.android.cache.ProfileKey;
import com.zenvitor.language.android.core.OfflineFacade;
import com.zenvitor.language.android.core.Task;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.rest.request.LanguageDataRequest;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

class LanguagesLoader extends RemoteListLoader<LanguageInfo> {
    /**
     * Fixed at construction; it goes into the cache key name and into every LanguageDataRequest.
     */
    private final String keySuffix;

    @Override
    protected LanguageInfo parseItem(JSONObject itemObj) {
        return parseLanguage(itemObj);
    }

    LanguagesLoader(String keySuffix, DataScope scope) {
        super(ProfileKey.LANGUAGE, scope);
        this.keySuffix = keySuffix;
    }

    /**
     * Protected so a subclass can change how one JSON object becomes a LanguageInfo; parseItem
     * routes through it.
     */
    protected LanguageInfo parseLanguage(JSONObject jobj) {
        return new LanguageInfo(jobj);
    }

    /**
     * This runs synchronously and may block on the network. If both requests return null, the
     * cached content is used when there is any, else an empty list.
     */
    public List<LanguageInfo> fetchLanguages(LoadMode mode) {
        List<LanguageInfo> result = new ArrayList<>();

        try {
            // 86,400,000 ms, the age window handed to isFresh.
            long ONE_DAY = 24 * 60 * 60 * 1000;
            CacheItem cacheItem = getCached();
            // FORCE_REMOTE skips even a fresh cache; any other mode uses it.
            if (isFresh(cacheItem, ONE_DAY) && mode != LoadMode.FORCE_REMOTE) {
                result = parseList(cacheItem.getContent());
            } else {
                // The flag is false only for FORCE_REMOTE, while the retry below passes false only
                // for FORCE_LOCAL, so in any other mode both requests pass true.
                result = requestLanguages(mode != LoadMode.FORCE_REMOTE);

                if (result == null)
                    result = requestLanguages(mode != LoadMode.FORCE_LOCAL);

                if (result == null)
                    result = new ArrayList<>();

                // An empty remote result falls back to stale cached content when any is stored.
                if (result.isEmpty() && cacheItem != null) {
                    result = parseList(cacheItem.getContent());
                }
            }
        } catch (Exception ex) {
            // After an exception the method still returns normally, with the last value assigned
            // to result.
            AppLogger.logThrowable(ex);
        }

        return result;
    }

    void load(final ResultListener listener, final LoadMode mode) {
        final Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread, so fetchLanguages may block here without holding up the
                // caller of load.
                final List<LanguageInfo> result = fetchLanguages(mode);
                getServer().post(new Task<List<LanguageInfo>>(result) {
                    @Override
                    public void onValue(List<LanguageInfo> response) {
                        listener.onPrimary(response);
                    }
                });
            }
        };
        BackgroundExecutors.pool.execute(loadTask);
    }

    private List<LanguageInfo> requestLanguages(boolean requestAlsoOnFailure) {
        RetryFetcher<List<LanguageInfo>> fetcher = new RetryFetcher<>(3);
        // Each request goes through a RetryFetcher built with 3 and a new OfflineFacade; a null
        // return counts as failure in fetchLanguages.
        return fetcher.fetch(new LanguageDataRequest(new OfflineFacade(), buildLanguagesUrl(requestAlsoOnFailure), keySuffix));
    }

    private String buildLanguagesUrl(boolean requestAlsoOnFailure) {
        return getUrl("/v1/LocLanguages", requestAlsoOnFailure);
    }

    @Override
    protected void onParsed(List<LanguageInfo> items) {
        Collections.sort(items, new Comparator<LanguageInfo>() {
            @Override
            public int compare(LanguageInfo language1, LanguageInfo language2) {
                // Subtraction gives ascending order: for keys 5 and 2 it returns 3, so the
                // language with key 2 sorts first.
                return language1.getSortKey() - language2.getSortKey();
            }
        });
    }

    @Override
    protected String getKeyName() {
        // The name combines the base cache key with keySuffix, so loaders built with different
        // suffixes get differently built names.
        return buildKey(getCacheKey(), keySuffix);
    }
}
