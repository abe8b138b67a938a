/*
 * Holds the process-wide pair of DAOs, user and reminder, and exposes package-private pass-through
 * methods that DataStore calls on its disk thread. getInstance builds the single instance lazily
 * from the MetaDB and ReminderDB instances for the given context. Every later call returns that
 * same object, whatever context it passes.
 */
package com.zenvitor.language.android.data_access_layer.data.repository;

import android.content.Context;

import com.zenvitor.language.android.data_access_layer.data.dao.ReminderDao;
import com.zenvitor.language.android.data_access_layer.data.dao.UserDao;
import com.zenvitor.language.android.data_access_layer.data.db.MetaDB;
import com.zenvitor.language.android.data_access_layer.data.db.ReminderDB;
import com.zenvitor.language.android.data_access_layer.data.models.ActionData;
import com.zenvitor.language.android.data_access_layer.data.models.TLocalReminder;
import com.zenvitor.language.android.data_access_layer.data.models.UserData;

import java.util.List;

public class DataStoreProvider {
    /**
     * volatile is needed for the double-checked locking in getInstance, so that another thread
     * never sees a reference to a partly built provider.
     */
    private static volatile DataStoreProvider instance;
    private UserDao userDao;
    private ReminderDao reminderDao;

    private DataStoreProvider(UserDao userDao, ReminderDao reminderDao) {
        this.userDao = userDao;
        this.reminderDao = reminderDao;
    }

    public static DataStoreProvider getInstance(Context context) {
        // The unsynchronized check keeps later calls lock-free; the second check inside the lock
        // stops two threads that both saw null from building two providers.
        if (instance == null) {
            synchronized (DataStoreProvider.class) {
                if (instance == null) {
                    MetaDB metaDB = MetaDB.getInstance(context);
                    ReminderDB reminderDB = ReminderDB.getInstance(context);
                    instance = new DataStoreProvider(metaDB.getUserDao(),
                            reminderDB.getReminderDao());
                }
            }
        }

        return instance;
    }

    /**
     * These methods add no threading and block on the database; in the shown code, DataStore calls
     * them only from its disk executor.
     */
    UserData getUser() {
        return userDao.getUser();
    }

    ActionData getAction(){
        return userDao.getAction();
    }

    List<TLocalReminder> getReminders(long dateTo, int state){
        return reminderDao.getReminders(dateTo, state);
    }

    void saveUsers(UserData... users){
        userDao.insertUsers(users);
    }

    void saveReminders(List<TLocalReminder> reminders) {
        reminderDao.insertReminders(reminders);
    }

    void saveReminder(TLocalReminder reminder) {
        reminderDao.insertReminder(reminder);
    }

    void deleteReminder(String chatId) {
        reminderDao.deleteReminder(chatId);
    }
}
