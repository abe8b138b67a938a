/*
 * Maps one in-memory item onto a compiled statement per row; onRowInserted is an optional hook
 * that receives each execution result.
 */
package com.zenvitor.android.common.database;

import android.database.sqlite.SQLiteStatement;

/** 此类的目的是映射内存中数据结构到数据库行; 它设计用于批处理的
*当添加的行和多个数据需要规划一个事务 */
public abstract class StatementBinder<T> {

   public abstract String getInsertSql();
   public abstract void bindStatement(T item, SQLiteStatement statement);
   
   public void onRowInserted(T item, int rowId) {
   }
}
