/*
 * Forwards a table name and an optional alias to Table; this package's tables extend it.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import com.zenvitor.android.common.dao.Table;

public class TableBase extends Table {
    protected TableBase(String name) {
        super(name);
    }

    protected TableBase(String name, String alias) {
        super(name, alias);
    }
}
