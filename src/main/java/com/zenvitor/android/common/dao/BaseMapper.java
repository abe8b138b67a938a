package com.zenvitor.android.common.dao;

import android.database.Cursor;

public abstract class BaseMapper<T> implements RowMapper<T> {

    protected static String readString(Cursor cursor, Column column) {
        return cursor.getString(column.index);
    }

    protected static int readInt(Cursor cursor, Column column) {
        return cursor.getInt(column.index);
    }

    protected static long readLong(Cursor cursor, Column column) {
        return cursor.getLong(column.index);
    }

}
