package com.zenvitor.language.android.data_access_layer.data.models;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One row of the user table: the signed-in user, the user signed in before, and when it was saved.
 */
@Entity(tableName = "user")
public class UserData {
    @PrimaryKey
    @ColumnInfo(name = "_id")
    public int id;

    @ColumnInfo(name = "userid")
    public String userid;

    @ColumnInfo(name = "user_meta")
    public String userMeta;

    @ColumnInfo(name = "data")
    public String data;

    @ColumnInfo(name = "last_update")
    public long lastUpdate;

    public UserData() {
    }

    public UserData(String userid, String userMeta, long lastUpdate) {
        this.userid = userid;
        this.userMeta = userMeta;
        this.lastUpdate = lastUpdate;
    }
}
