/*
 * Binds its subclasses to one fixed database: getSession looks it up under table id -1 and, when
 * the provider has none open, opens it with a new MasterDatabaseManager.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import com.zenvitor.language.android.data_access_layer.databases.DatabaseManager;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;
import com.zenvitor.language.android.data_access_layer.databases.MasterDatabaseManager;

abstract class SimpleDao extends BaseCursorDao {
    protected SimpleDao(DatabaseProvider provider) {
        super(provider);
    }

    @Override
    protected DatabaseManager createDao(DatabaseProvider provider) {
        return new MasterDatabaseManager(provider);
    }

    @Override
    protected int getTableId() {
        return -1;
    }
}
