/*
 * Database helper whose creation step runs the vocab SQL resource script against the new database.
 */
package com.zenvitor.language.android.data_access_layer.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.common.database.DatabaseHelper;
import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.AppLogger;

public class VocabDatabaseHelper extends DatabaseHelper {
    public VocabDatabaseHelper(Context context, DatabaseLocation connectionConfig, int versionCode) {
        super(context, connectionConfig, versionCode);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        try {
            // A failing script is logged and rethrown, so the database is not marked created.
            executeResourceScript(database, R.raw.vocab);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            // Any exception, checked or unchecked, is wrapped in a RuntimeException so it can
            // leave the onCreate override.
            throw new RuntimeException(e);
        }
    }

}
