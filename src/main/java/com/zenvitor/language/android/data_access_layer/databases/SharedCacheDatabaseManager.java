package com.zenvitor.language.android.data_access_layer.databases;

import java.util.List;

/**
 * Variant of CacheDatabaseManager that places the database under the provider's
 * user folder instead of its root folder.
 */
public class SharedCacheDatabaseManager extends CacheDatabaseManager {
    public SharedCacheDatabaseManager(DatabaseProvider dbProvider) {
        super(dbProvider);
    }

    @Override
    protected List<String> getPathSegments() {
        // A null or empty user folder gives no segments, so the platform's default database
        // directory is used.
        return toPathList(getProvider().getUserFolder());
    }
}
