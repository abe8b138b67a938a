/*
 * Declares the reminder table operations: a query by time limit and state, a bulk write, a
 * single-row write and deletion by chat id.
 */
package com.zenvitor.language.android.data_access_layer.data.dao;

import com.zenvitor.language.android.data_access_layer.data.models.TLocalReminder;

import java.util.List;

public interface ReminderDao {
    List<TLocalReminder> getReminders(long dateTo, int state);

    void insertReminders(List<TLocalReminder> reminders);

    void insertReminder(TLocalReminder reminder);

    void deleteReminder(String chatId);
}
