/*
 * Used by SqlUtils.insertIfAll: items whose bindIfValid returns false are skipped, and the rest
 * are inserted and reported.
 */
package com.zenvitor.android.common.database;

import android.database.sqlite.SQLiteStatement;

/** 此类的目的是映射内存中数据结构到数据库行; 它设计用于批量添加行和多个数据需要规划一个交易 */
public abstract class ConditionalStatementBinder<T> {

	/** 得到插入SQL语句
	 */
	public abstract String getInsertSql();

	/** 绑定参数
	 * 
	 * @return 返回真为绑定的参数是正确的，否则返回假，在这种情况下将语句执行操作将被拒绝，线程将继续
	 */
	public abstract boolean bindIfValid(T item, SQLiteStatement statement);
	public void onRowInserted(T item, int rowId) {
	}
}
