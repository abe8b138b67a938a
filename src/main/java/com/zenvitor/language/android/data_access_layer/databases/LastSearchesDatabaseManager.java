/*
 * Supplies the last-searches database's file name and helper. Folders, location and version come
 * from DatabaseManager's defaults: the provider's root folder, an empty subfolder and version 1.
 */
package com.zenvitor.language.android.data_access_layer.databases;

import com.zenvitor.android.common.database.DatabaseHelper;
import com.zenvitor.android.common.database.DatabaseLocation;

public class LastSearchesDatabaseManager extends DatabaseManager {
    public LastSearchesDatabaseManager(DatabaseProvider dbProvider) {
        super(dbProvider);
    }

    @Override
    protected DatabaseHelper createHelper(NestedPathContext pathContext, DatabaseLocation connectionConfig, int versionCode) {
        return new LastSearchesDatabaseHelper(pathContext, connectionConfig, versionCode);
    }

    @Override
    protected String getDatabaseName() {
        return "last_searches.db";
    }
}
