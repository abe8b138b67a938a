/*
 * Keeps open database handles in a registry keyed by an int hash-code key. openDatabase opens the
 * default database through the given manager and registers it under that key. The other methods
 * look a handle up, close one, or close them all.
 */
package com.zenvitor.language.android.entities.profile;

import com.zenvitor.android.common.database.DatabaseHelper;
import com.zenvitor.android.common.database.DatabaseProvider;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseManager;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseRegistry;

public abstract class EntityCache {
    private DatabaseRegistry store = new DatabaseRegistry();

    public DatabaseProvider getDatabase(int hashCodeKey) {
        return store.get(hashCodeKey);
    }

    public DatabaseProvider openDatabase(int hashCodeKey, DatabaseManager db) {
        DatabaseHelper database = db.openDefault();
        store.put(hashCodeKey, database);
        return database;
    }

    public void closeDatabase(int hashCodeKey) {
        store.closeAndRemove(hashCodeKey);
    }

    /**
     * Protected, so a subclass can close and drop every registered database in one call rather
     * than closing each key.
     */
    protected void clearItems() {
        store.closeAll();
    }
}
