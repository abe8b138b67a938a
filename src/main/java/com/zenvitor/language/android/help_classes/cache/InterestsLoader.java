/*
 * Loads the interest catalog on a background pool thread, choosing between cached content and
 * remote requests, then hands the list to a listener through getServer().post. A cache entry that
 * isFresh reports fresh within one day is parsed unless mode is FORCE_REMOTE. Otherwise up to two
 * requests run, and the cached content is the last fallback. Parsed items are sorted by sort key,
 * and keySuffix takes part in both the cache key name and each request.
 */
package com.zenvitor.language.android.help_classes.cache;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.cache.CacheItem;
import com.zenvitor.language.android.cache.ProfileKey;
import com.zenvitor.language.android.core.OfflineFacade;
import com.zenvitor.language.android.core.Task;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.rest.request.LanguageUrlRequest;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.web.catalog.LanguageTranslation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

class InterestsLoader extends RemoteListLoader<LanguageTranslation> {
    /**
     * Fixed at construction; it goes into the cache key name and into every LanguageUrlRequest.
     */
    private final String keySuffix;

    @Override
    protected LanguageTranslation parseItem(JSONObject itemObj) {
        return parseInterest(itemObj);
    }

    InterestsLoader(String keySuffix, DataScope scope) {
        super(ProfileKey.INTEREST, scope);
        this.keySuffix = keySuffix;
    }

    /**
     * Protected so a subclass can change how one JSON object becomes a LanguageTranslation;
     * parseItem routes through it.
     */
    protected LanguageTranslation parseInterest(JSONObject interestObj) {
        return new LanguageTranslation(interestObj);
    }

    public void load(final ResultListener listener, final LoadMode mode) {
        final Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                List<LanguageTranslation> result = new ArrayList<LanguageTranslation>();

                try {
                    // 86,400,000 ms, the age window handed to isFresh.
                    long ONE_DAY = 24 * 60 * 60 * 1000;
                    CacheItem cacheItem = getCached();
                    // FORCE_REMOTE skips even a fresh cache; any other mode uses it.
                    if (isFresh(cacheItem, ONE_DAY) && mode != LoadMode.FORCE_REMOTE) {
                        result = parseList(cacheItem.getContent());
                    } else {
                        // The flag is false only for FORCE_REMOTE. A null result triggers a second
                        // request whose flag is false only for FORCE_LOCAL, so in any other mode
                        // both calls pass true.
                        result = requestInterests(mode != LoadMode.FORCE_REMOTE);

                        if (result == null)
                            result = requestInterests(mode != LoadMode.FORCE_LOCAL);

                        if (result == null)
                            result = new ArrayList<LanguageTranslation>();

                        // An empty remote result falls back to stale cached content when any is
                        // stored.
                        if (result.isEmpty() && cacheItem != null) {
                            result = parseList(cacheItem.getContent());
                        }
                    }
                } catch (Exception ex) {
                    // On any exception the result keeps its last assigned value, initially an
                    // empty list, and is still delivered.
                    AppLogger.logThrowable(ex);
                }

                // The list reaches listener.onTertiary by way of a Task posted to getServer().
                getServer().post(new Task<List<LanguageTranslation>>(result) {
                    @Override
                    public void onValue(List<LanguageTranslation> response) {
                        listener.onTertiary(response);
                    }
                });
            }
        };
        BackgroundExecutors.pool.execute(loadTask);
    }

    private List<LanguageTranslation> requestInterests(boolean requestAlsoOnFailure) {
        // Each request goes through a RetryFetcher built with 3 and a new OfflineFacade; a null
        // return is what load treats as failure.
        RetryFetcher<List<LanguageTranslation>> fetcher = new RetryFetcher<>(3);
        return fetcher.fetch(new LanguageUrlRequest(new OfflineFacade(), buildInterestsUrl(requestAlsoOnFailure), keySuffix));
    }

    private String buildInterestsUrl(boolean requestAlsoOnFailure) {
        return getUrl("/v1/Interests", requestAlsoOnFailure);
    }

    @Override
    protected void onParsed(List<LanguageTranslation> items) {
        // Sorts in place in ascending getSortKey order, using the key's compareTo.
        Collections.sort(items, new Comparator<LanguageTranslation>() {
            @Override
            public int compare(LanguageTranslation Interest1, LanguageTranslation Interest2) {
                return Interest1.getSortKey().compareTo(Interest2.getSortKey());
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
