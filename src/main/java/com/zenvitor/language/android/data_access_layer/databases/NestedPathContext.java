/*
 * Context wrapper that moves database files into a nested folder under the app's databases
 * directory. Path lookups, opening and deleting by name all go through getDatabasePath, which
 * resolves and caches the folder on first use.
 */
package com.zenvitor.language.android.data_access_layer.databases;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.List;

public class NestedPathContext extends ContextWrapper {
    private final List<String> pathSegments;
    private volatile File resolvedDirectory;

    public NestedPathContext(Context base, List<String> pathSegments) {
        super(base);
        this.pathSegments = pathSegments;
    }

    @Override
    public File getDatabasePath(String name) {
        // With no segments, names resolve exactly as in the wrapped context.
        if (pathSegments == null || pathSegments.isEmpty())
            return super.getDatabasePath(name);

        // Double-checked locking on the volatile field builds and creates the folder once per
        // instance. For segments r and f and name item.db, the result is databases/r/f/item.db,
        // and later changes to the segment list are not seen.
        if (resolvedDirectory == null) {
            synchronized (this) {
                if (resolvedDirectory == null) {
                    File file = super.getDatabasePath(pathSegments.get(0));
                    for (int i = 1; i < pathSegments.size(); i++) {
                        file = new File(file, pathSegments.get(i));
                    }
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    resolvedDirectory = file;
                }
            }
        }
        return new File(resolvedDirectory, name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return openOrCreateDatabase(name, mode, factory, new DefaultDatabaseErrorHandler());
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        // Opens through SQLiteDatabase by absolute path, so the file lands in the nested folder;
        // the mode argument is not passed on.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), factory, errorHandler);
    }

    @Override
    public boolean deleteDatabase(String name) {
        return super.deleteDatabase(getDatabasePath(name).getAbsolutePath());
    }
}
