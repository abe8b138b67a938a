package com.zenvitor.language.android.data_access_layer.databases;

import android.content.Context;

import com.zenvitor.android.common.database.DatabaseHelper;
import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.database.DefaultDatabaseConfig;
import com.zenvitor.android.common.help_classes.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class for database openers.
 * Resolves the nested folder of a database and delegates helper creation to concrete subclasses.
 */
abstract public class DatabaseManager {
    private final DatabaseProvider provider;

    public DatabaseManager(DatabaseProvider dbProvider) {
        provider = dbProvider;
    }

    protected DatabaseProvider getProvider() {
        return provider;
    }

    /**
     * Opens the database using the manager's own default paths.
     */
    public DatabaseHelper openDefault() {
        return openWithPaths(getPathSegments());
    }

    /**
     * Opens a database from a specific folder, overriding the default path segments.
     */
    public DatabaseHelper openNamed(String folder) {
        // A null or empty folder gives no segments, so the platform's default database directory
        // is used.
        return openWithPaths(toPathList(folder));
    }

    private DatabaseHelper openWithPaths(List<String> pathSegments) {
        // Every call builds a new context and a new helper. Nothing is cached here, so callers
        // must hold on to the result.
        NestedPathContext appContext = new NestedPathContext(getContext(), pathSegments);
        // Name and subfolder come from subclass hooks, and the version comes from getVersion.
        DatabaseLocation config = createConnectionConfig(getDatabaseName(), getSubFolder());
        return createHelper(appContext, config, getVersion());
    }

    protected abstract DatabaseHelper createHelper(NestedPathContext pathContext, DatabaseLocation connectionConfig, int versionCode);

    protected abstract String getDatabaseName();

    /**
     * Creates a DatabaseLocation with the given name and subfolder.
     */
    protected DatabaseLocation createConnectionConfig(String databaseName, String subFolder) {
        return new DefaultDatabaseConfig(databaseName, subFolder);
    }

    protected Context getContext() {
        return AppUtils.getAppContext();
    }

    /**
     * Returns the nested path segments that locate the database under the app's databases dir.
     * Default: the provider's root folder.
     */
    protected List<String> getPathSegments() {
        return toPathList(getProvider().getRootFolder());
    }

    /**
     * Converts a nullable string to a path segment list.
     * Returns an empty list for null or empty strings.
     */
    protected List<String> toPathList(String str) {
        // For example, null and "" both give [], and "a" gives ["a"].
        if (str == null || str.isEmpty())
            return new ArrayList<>();
        List<String> list = new ArrayList<>();
        list.add(str);
        return list;
    }

    /**
     * Returns the sub-folder that holds the .db file.
     * Default: "".
     */
    protected String getSubFolder() {
        return "";
    }

    protected int getVersion() {
        // Default version 1. None of the shown subclasses override it.
        return 1;
    }
}
