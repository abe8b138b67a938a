/*
 * Fetches a JSON array of items from a server, turns each object into a V through the subclass's
 * parseItem(), and keeps the raw response in a CacheStore under the cache key's name. RetryFetcher
 * drives a request: it runs the GetRequest up to a set number of times and parses each successful
 * body with parseList(). It stores the first non-empty result with the current time and returns
 * it. getCached() and isFresh() read the same store, so callers can check whether a stored
 * response is recent enough to reuse. URLs come from the DataScope given to the constructor.
 */
package com.zenvitor.language.android.help_classes.cache;

import android.text.TextUtils;

import com.zenvitor.android.common.http.response.HttpResponse;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.language.android.cache.CacheItem;
import com.zenvitor.language.android.cache.ProfileKey;
import com.zenvitor.language.android.core.ContextBase;
import com.zenvitor.language.android.core.TaskScheduler;
import com.zenvitor.language.android.data_access_layer.tables.CacheStore;
import com.zenvitor.language.android.entities.profile.LiveProfile;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.rest.request.GetRequest;
import com.zenvitor.language.android.servers.ServerRegistry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class RemoteListLoader<V extends JsonWrapper> {
    private final ProfileKey cacheKey;
    private DataScope urlSource;
    /**
     * One store per loader, shared by getCached() and every RetryFetcher of this loader.
     */
    private final CacheStore store = new CacheStore(new LiveProfile());

    RemoteListLoader(ProfileKey cacheKey, DataScope urlSource) {
        this.cacheKey = cacheKey;
        this.urlSource = urlSource;
    }

    private DataScope getUrlSource() {
        return urlSource;
    }

    protected TaskScheduler getServer() {
        return ServerRegistry.getInstance().getStorage();
    }

    protected CacheItem getCached() {
        return store.get(getKeyName());
    }

    ProfileKey getCacheKey() {
        return cacheKey;
    }

    protected String getKeyName() {
        return getCacheKey().getKey();
    }


    /**
     * Timestamps come from System.currentTimeMillis(); a stamp later than now counts as stale.
     * Example: an item 2000 ms old is fresh when maxAgeMillis is 5000.
     */
    protected boolean isFresh(CacheItem item, long maxAgeMillis) {
        return item != null && !TextUtils.isEmpty(item.getContent())
                && item.getTimestamp() <= System.currentTimeMillis()
                && System.currentTimeMillis() - item.getTimestamp() < maxAgeMillis;
    }

    protected List<V> parseList(String content) {
        try {
            // Elements that are not JSON objects make optJSONObject return null and are skipped,
            // so [{…}, 5, {…}] yields two items. Text that is not a JSON array is logged, and the
            // result is an empty list that never reaches onParsed().
            JSONArray array = new JSONArray(content);
            int len = array.length();
            List<V> list = new ArrayList<V>(len);
            for (int i = 0; i < len; ++i) {
                JSONObject node = array.optJSONObject(i);
                if (node != null) {
                    list.add(parseItem(node));
                }
            }
            onParsed(list);
            return list;
        } catch (JSONException e) {
            AppLog.logError(e);
            return new ArrayList<V>();
        }
    }

    protected abstract V parseItem(JSONObject node);

    protected void onParsed(List<V> items) {
    }

    protected static String buildKey(ProfileKey base, String suffix) {
        return joinKey(base.getKey(), suffix);
    }

    protected static String joinKey(String base, String withSuffix) {
        // Example: base "list" with suffix "en" gives "list_en", while a null or empty suffix
        // gives "list" unchanged.
        return !TextUtils.isEmpty(withSuffix) ? base + "_" + withSuffix : base;
    }

    String getUrl(String path, boolean pickQuick) {
        return getUrlSource().getUrlByFlag(path, pickQuick);
    }


    /**
     * An inner class, so it parses, stores and names its cache entry through the enclosing loader.
     */
    class RetryFetcher<T extends List<V>> {
        private final int retries;

        RetryFetcher(int retries) {
            this.retries = retries;
        }

        @SuppressWarnings("unchecked")
        protected T fetch(GetRequest req) {
            List<V> result = new ArrayList<>();
            // With retries of zero or less no request is made and an empty list comes back.
            // Example with 3: attempt one parses to an empty list, attempt two throws, attempt
            // three parses two items; those two are stored and returned.
            for (int i = retries; i > 0; --i) {
                try {
                    HttpResponse resp = (HttpResponse) req.execute();
                    if (resp != null && resp.isSuccessful()) {
                        String rawResponse = resp.bodyAsString();
                        // The raw body is logged under the current local language setting before
                        // parsing.
                        AppLog.logEntry(AppConfig.getInstance().getLocalSettings().getLanguage(), rawResponse);

                        List<V> parsed = parseList(rawResponse);
                        if (parsed != null) {
                            try {
                                if (!parsed.isEmpty()) {
                                    // Stored under the key name with a wall-clock stamp, which is
                                    // what isFresh() compares against.
                                    CacheItem item = new CacheItem(-1, 0, getKeyName(), rawResponse, System.currentTimeMillis());
                                    // If put() throws, the error is logged and the loop goes on to
                                    // the next attempt, keeping this list as the fallback result.
                                    store.put(item);
                                    return (T) parsed;
                                }
                            } catch (Exception e) {
                                AppLog.logError(e);
                            }
                        }
                        // the last parsed list is returned if no later attempt succeeds
                        result = parsed;
                    }

                } catch (Exception e) {
                    AppLog.logError(e);
                }
            }
            return (T) result;
        }
    }
}
