/*
 * Database helper that creates the payload phrases schema. It then moves the recent phrases out of
 * the profile's phrase repository into the new database and drops the repository's table.
 */
package com.zenvitor.language.android.data_access_layer.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.common.database.DatabaseHelper;
import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.data_access_layer.phrases.PhraseRepository;
import com.zenvitor.language.android.entities.phrase.PhraseKey;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.List;

public class PayloadDatabaseHelper extends DatabaseHelper {
    private final ProfileSession profile;

    public PayloadDatabaseHelper(Context context, ProfileSession profile, DatabaseLocation connectionConfig, int versionCode) {
        super(context, connectionConfig, versionCode);
        this.profile = profile;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        try {
            executeResourceScript(database, R.raw.payload_phrases);
            PhraseRepository phrases = profile.getDataAccess().getPhraseRepository();
            // When the repository has no records, nothing is copied and its table is not dropped.
            if (phrases.hasRecords()) {
                List<PhraseKey> list = phrases.getRecentPhrases();
                // The save is given the database being created, and it runs before dropTable; if
                // the save throws, dropTable never runs and the source table keeps its rows.
                profile.getDataAccess().getRecentPhraseTable().saveAll(list, database);
                phrases.dropTable();
            }
        } catch (Exception e) {
            // Any failure is logged and rethrown, so the creation is rolled back and retried on the next open.
            AppLogger.logThrowable(e);
            throw new RuntimeException(e);
        }
    }
}
