package com.zenvitor.android.common.dao;

import android.database.Cursor;

import com.zenvitor.android.common.database.DatabaseLocation;

public interface RowMapper<T> {
	T fromCursor(Cursor cursor, DatabaseLocation dbLocation);
}
