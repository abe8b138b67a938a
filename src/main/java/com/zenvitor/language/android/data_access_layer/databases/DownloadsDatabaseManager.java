/*
 * Supplies the downloads database's file name and helper. Folders, location and version come from
 * DatabaseManager's defaults: the provider's root folder, an empty subfolder and version 1.
 */
package com.zenvitor.language.android.data_access_layer.databases;

import com.zenvitor.android.common.database.DatabaseHelper;
import com.zenvitor.android.common.database.DatabaseLocation;

public class DownloadsDatabaseManager extends DatabaseManager {
    public DownloadsDatabaseManager(DatabaseProvider dbProvider) {
        super(dbProvider);
    }

    @Override
    protected DatabaseHelper createHelper(NestedPathContext pathContext, DatabaseLocation connectionConfig, int versionCode) {
        return new DownloadsDatabaseHelper(pathContext, connectionConfig, versionCode);
    }

    @Override
    protected String getDatabaseName() {
        return "downloads.db";
    }
}
