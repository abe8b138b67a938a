package com.zenvitor.android.common.migration;

import android.database.sqlite.SQLiteDatabase;

public abstract class DbMigration {
	public void migrate(SQLiteDatabase db) {
	}
}
