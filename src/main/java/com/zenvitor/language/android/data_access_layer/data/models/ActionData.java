package com.zenvitor.language.android.data_access_layer.data.models;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One row of the action_data table: the device ids and the last user action stamp.
 */
@Entity(tableName = "action_data")
public class ActionData {
    @PrimaryKey
    public int id;

    public String deviceId;

    public String prevDeviceId;

    public int userB;

    public String timeLB;
}
