/*
 * Supplies the database session for DAOs built on a ProfileSession. A database already open under
 * table id -8 is reused; otherwise one is opened with a PayloadDatabaseManager. When payload 1 has
 * a pending update and is not marked remote-newer, the open runs on a background pool after the
 * payload file is fetched and its remote version checked for migration. A static lock puts these
 * opens in sequence across instances.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.language.android.data_access_layer.databases.DatabaseManager;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;
import com.zenvitor.language.android.data_access_layer.databases.PayloadDatabaseManager;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.payload.Payload;
import com.zenvitor.language.android.servers.BackgroundExecutors;

import java.util.concurrent.Callable;

public abstract class ProfileDaoBase extends BaseCursorDao {
    private final ProfileSession profile;
    private static final Object lock = new Object();

    @Override
    protected int getTableId() {
        return -8;
    }

    private ProfileSession getProfile() {
        return profile;
    }

    public ProfileDaoBase(ProfileSession profile) {
        super(profile.getDatabaseProvider());
        this.profile = profile;
    }

    @Override
    protected DatabaseManager createDao(DatabaseProvider provider) {
        return new PayloadDatabaseManager(getProfile());
    }

    @Override
    protected com.zenvitor.android.common.database.DatabaseProvider getSession() {
        int tableId = getTableId();
        com.zenvitor.android.common.database.DatabaseProvider db = getProvider().getDatabase(tableId);
        if (db != null)
            return db;
        // The lock is static, so opens from any instance of any subclass wait on each other.
        synchronized (lock) {
            return loadWithLock(tableId, getProvider());
        }
    }

    private com.zenvitor.android.common.database.DatabaseProvider loadWithLock(final int tableId, final DatabaseProvider provider) {
        final Payload payload = (Payload)getProfile().getPayloadManager().getPayload(1);
        // In either case, the database opens directly on the calling thread without reading the
        // payload file.
        if(payload.isRemoteNewer() || !payload.hasPendingUpdate())
            return provider.openDatabase(tableId, createDao(provider));
        try {
            // get() blocks the calling thread, which still holds the lock, until the pool task
            // finishes.
            return (com.zenvitor.android.common.database.DatabaseProvider) BackgroundExecutors.pool.submit(new Callable() {
                @Override
                public Object call() throws Exception {
                    return loadAndMigrate();
                }

                public com.zenvitor.android.common.database.DatabaseProvider loadAndMigrate() throws Exception {
                    // Called for its effect; the returned value is not used.
                    payload.getFile();
                    int version = payload.getRemoteVersion();

                    com.zenvitor.android.common.database.DatabaseProvider db = provider.openDatabase(tableId, createDao(provider));
                    // Only versions that are non-zero and below 2 migrate: version 1 does, while 0
                    // and 2 do not.
                    if (version != 0 && version < 2) {
                        migrate(version, db.getDatabase());
                    }
                    return db;
                }
            }).get();
        } catch (Exception e) {
            // After logging, control falls through to a plain open, so a failed background load
            // still returns a database.
            AppLogger.logThrowable(e);
        }
        return provider.openDatabase(tableId, createDao(provider));
    }

    private void migrate(int version, SQLiteDatabase db) {
        // No upgrade steps are defined for these versions.
        for (int i = version; i < 2; i++) {
        }
    }
}
