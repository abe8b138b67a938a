/*
 * Database helper whose creation step does nothing, so the opened database gets no schema from
 * this class; ItemDatabaseManager uses it for its item.db files.
 */
package com.zenvitor.language.android.data_access_layer.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.common.database.DatabaseHelper;
import com.zenvitor.android.common.database.DatabaseLocation;

public class EmptyDatabaseHelper extends DatabaseHelper {
    private final Context context;

    public EmptyDatabaseHelper(Context context, DatabaseLocation connectionConfig, int versionCode) {
        super(context, connectionConfig, versionCode);
        this.context = context;
    }

    /**
     * Left empty so opening only creates the file and leaves tables to whoever writes to it.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
    }


}
