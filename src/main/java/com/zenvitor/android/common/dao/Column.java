package com.zenvitor.android.common.dao;

import android.database.sqlite.SQLiteStatement;

public class Column {
	public int index;
	public String name;
	public String qualifiedName;

	public Column(String name, int index) {
		this.name = name;
		this.index = index;
	}

	public String toString() {
		return name;
	}

	public String toWhereClause() {
		return name + "=?";
	}

    public void bind(SQLiteStatement stmt, String value) {
        bindStringAt(stmt, index, value);
    }

    public void bindBlob(SQLiteStatement stmt, byte[] bytes) {
        bindBlobAt(stmt, index, bytes);
    }

    public void bindInt(SQLiteStatement stmt, int value) {
        bindIntAt(stmt, index, value);
    }

    public void bindLong(SQLiteStatement stmt, long value) {
        bindLongAt(stmt, index, value);
    }

    public void bindLongAt(SQLiteStatement stmt, int index, long value) {
        stmt.bindLong(index, value);
    }

    public void bindStringAt(SQLiteStatement stmt, int index, String value) {
        stmt.bindString(index, value);
    }

    public void bindBlobAt(SQLiteStatement stmt, int index, byte[] value) {
        stmt.bindBlob(index, value);
    }

    public void bindIntAt(SQLiteStatement stmt, int index, int value) {
        stmt.bindLong(index, value);
    }
}
