package com.zenvitor.android.common.database;

import android.database.sqlite.SQLiteDatabase;

/** 数据库提供者用于访问
 */
public interface DatabaseProvider {
	
	/**
	 * 返回数据库对象
	 */
	SQLiteDatabase getDatabase();
	/**
	 * 返回此提供程序的定位器
     */
	DatabaseLocation getLocation();
	 /**
     * 关闭所有打开的数据库对象，如果有
     */
    void close();
}
