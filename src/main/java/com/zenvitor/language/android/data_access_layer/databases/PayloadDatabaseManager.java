/*
 * Supplies payload_phrases.db and its helper for one profile. The profile supplies the database
 * provider used for the default folders and is also handed to the helper, which reads its phrase
 * data during creation.
 */
package com.zenvitor.language.android.data_access_layer.databases;

import com.zenvitor.android.common.database.DatabaseHelper;
import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public class PayloadDatabaseManager extends DatabaseManager {
    private final ProfileSession profile;

    public PayloadDatabaseManager(ProfileSession profile) {
        super(profile.getDatabaseProvider());
        this.profile = profile;
    }

    @Override
    protected DatabaseHelper createHelper(NestedPathContext pathContext, DatabaseLocation connectionConfig, int versionCode) {
        return new PayloadDatabaseHelper(pathContext, profile, connectionConfig, versionCode);
    }

    @Override
    protected String getDatabaseName() {
        return "payload_phrases.db";
    }
}
