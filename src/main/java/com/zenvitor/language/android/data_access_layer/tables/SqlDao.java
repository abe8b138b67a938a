package com.zenvitor.language.android.data_access_layer.tables;

import com.zenvitor.language.android.data_access_layer.databases.DatabaseManager;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;
import com.zenvitor.language.android.data_access_layer.databases.LocalDatabaseManager;

/**
 * Base for the DAOs whose tables live in the profile's local database (local.db).
 */
public abstract class SqlDao extends BaseCursorDao {
    protected SqlDao(DatabaseProvider provider) {
        super(provider);
    }

    @Override
    protected DatabaseManager createDao(DatabaseProvider provider) {
        return new LocalDatabaseManager(provider);
    }

    @Override
    protected int getTableId() {
        // All SqlDao subclasses share this id, so they share one session on local.db.
        return -2;
    }
}
