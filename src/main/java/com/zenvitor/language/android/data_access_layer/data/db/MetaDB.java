package com.zenvitor.language.android.data_access_layer.data.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.zenvitor.language.android.data_access_layer.data.dao.UserDao;
import com.zenvitor.language.android.data_access_layer.data.models.ActionData;
import com.zenvitor.language.android.data_access_layer.data.models.UserData;

/**
 * Room database of the user and action_data tables, one per process.
 */
@Database(entities = {UserData.class, ActionData.class}, version = 1, exportSchema = false)
public abstract class MetaDB extends RoomDatabase {
    private static final String DB_NAME = "meta.db";
    private static volatile MetaDB instance;

    public abstract UserDao getUserDao();

    public static MetaDB getInstance(Context context) {
        if (instance == null) {
            synchronized (MetaDB.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), MetaDB.class, DB_NAME).build();
                }
            }
        }
        return instance;
    }
}
