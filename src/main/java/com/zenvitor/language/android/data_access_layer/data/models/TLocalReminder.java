package com.zenvitor.language.android.data_access_layer.data.models;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * A local lesson reminder, one row of the reminder table. The key column chatId holds the userId
 * field and the userId column holds the chatId field, as ReminderDaoImpl binds them.
 */
@Entity(tableName = "reminder")
public class TLocalReminder {
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "chatId")
    public String userId = "";

    @ColumnInfo(name = "state")
    public int state;

    @ColumnInfo(name = "userId")
    public String chatId;

    @ColumnInfo(name = "time")
    public long time;

    @ColumnInfo(name = "lang")
    public String lang;

    @ColumnInfo(name = "msg_number")
    public int msgNumber;

    public TLocalReminder() {
    }

    public TLocalReminder(String chatId, int state, String userId, long time, int msgNumber, String lang) {
        this.chatId = chatId;
        this.state = state;
        this.userId = userId;
        this.time = time;
        this.msgNumber = msgNumber;
        this.lang = lang;
    }
}
