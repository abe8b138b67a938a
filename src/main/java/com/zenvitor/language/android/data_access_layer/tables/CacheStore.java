package com.zenvitor.language.android.data_access_layer.tables;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.language.android.cache.CacheItem;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseManager;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;
import com.zenvitor.language.android.data_access_layer.databases.SharedCacheDatabaseManager;

/**
 * The TWeb cache of WebDao kept in the cache database under the provider's user folder, so every
 * profile (and the live profile) reads the same cached lists.
 */
public class CacheStore extends WebDao {
    public CacheStore(DatabaseProvider provider) {
        super(provider);
    }

    @Override
    protected DatabaseManager createDao(DatabaseProvider provider) {
        return new SharedCacheDatabaseManager(provider);
    }

    /**
     * The stored item whose key (type column) is the given name, or null.
     */
    public CacheItem get(String key) {
        return getByType(key);
    }

    public void put(CacheItem item) throws DBaseException {
        save(item);
    }
}
