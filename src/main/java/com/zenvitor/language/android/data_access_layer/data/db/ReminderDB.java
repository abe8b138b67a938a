package com.zenvitor.language.android.data_access_layer.data.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.zenvitor.language.android.data_access_layer.data.dao.ReminderDao;
import com.zenvitor.language.android.data_access_layer.data.models.TLocalReminder;

/**
 * Room database of the reminder table, one per process.
 */
@Database(entities = {TLocalReminder.class}, version = 1, exportSchema = false)
public abstract class ReminderDB extends RoomDatabase {
    private static final String DB_NAME = "reminder.db";
    private static volatile ReminderDB instance;

    public abstract ReminderDao getReminderDao();

    public static ReminderDB getInstance(Context context) {
        if (instance == null) {
            synchronized (ReminderDB.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), ReminderDB.class, DB_NAME).build();
                }
            }
        }
        return instance;
    }
}
