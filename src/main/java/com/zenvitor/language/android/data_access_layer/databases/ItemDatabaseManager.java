/*
 * Opens an item.db file kept in its own folder, named by the string given to the constructor. That
 * string is a folder name, not a file name.
 */
package com.zenvitor.language.android.data_access_layer.databases;

import com.zenvitor.android.common.database.DatabaseHelper;
import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.exceptions.DBaseConfigException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ItemDatabaseManager extends DatabaseManager {
    private final String folder;

    public ItemDatabaseManager(DatabaseProvider dbProvider, String databaseName) {
        super(dbProvider);
        folder = databaseName;
    }

    @Override
    protected DatabaseHelper createHelper(NestedPathContext pathContext, DatabaseLocation connectionConfig, int versionCode) {
        return new EmptyDatabaseHelper(pathContext, connectionConfig, versionCode);
    }

    @Override
    protected List<String> getPathSegments() {
        // The path is the provider's root folder followed by the item folder: root r and folder f
        // resolve through NestedPathContext to the databases directory, then r, then f.
        List<String> paths = new ArrayList<>(2);
        paths.add(getProvider().getRootFolder());
        paths.add(folder);
        return paths;
    }

    @Override
    protected String getSubFolder() {
        // The location's subfolder is the absolute path of the item folder inside the provider's
        // cache folder; any failure, including one from getCacheFolder, becomes a
        // DBaseConfigException.
        try {
            return new File(getProvider().getCacheFolder(), folder).getAbsolutePath();
        } catch (Exception e) {
            throw new DBaseConfigException(e);
        }
    }

    @Override
    protected String getDatabaseName() {
        return "item.db";
    }
}
