/*
 * Wraps SQLite calls on a DatabaseProvider so that any exception surfaces as DBaseException. Batch
 * methods compile the binder's SQL once, then bind and execute it for each item and report each
 * result back to the binder. They mark the transaction successful only after the whole loop
 * finishes, so any failure rolls every row back.
 */
package com.zenvitor.android.common.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.exceptions.DBaseException;

import java.util.Collection;

/** 帮助SQL操作 */
public class SqlUtils {
	public static Cursor rawQuery(String sql, String[] selectionArgs, DatabaseProvider db) throws DBaseException {
		Cursor c = null;
		try {
			// The returned cursor belongs to the caller, who must close it.
			c = db.getDatabase().rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			throw new DBaseException(e);
		}
		return c;
	}
	
	public static void execSql(String sql, DatabaseProvider db) throws DBaseException {
		try {
			db.getDatabase().execSQL(sql);
		} catch (Exception e) {
			throw new DBaseException(e);
		}
	}
	
	public static void execSqlWithArgs(String sql, String[] args, DatabaseProvider db) throws DBaseException {
		try {
			db.getDatabase().execSQL(sql, args);
		} catch (Exception e) {
			throw new DBaseException(e);
		}
	}
	
	public static <T> void insertAll(Iterable<T> items, StatementBinder<T> binder, SQLiteDatabase db) throws DBaseException {
		db.beginTransaction();
		SQLiteStatement statement = null;
		try {
			statement = db.compileStatement(binder.getInsertSql());
			// This return skips setTransactionSuccessful, so the finally block ends an empty
			// transaction that is rolled back.
			if (statement == null)
				return;
			for (T item : items) {
				binder.bindStatement(item, statement);
				// executeInsert returns the new row id, or -1 on failure, and the value is cast to
				// int, so a row id above Integer.MAX_VALUE would wrap.
				binder.onRowInserted(item, (int)statement.executeInsert()); 
			}
			statement.close();
			db.setTransactionSuccessful();									
		} catch (Exception e) {
			if (statement != null)
				statement.close();
			throw new DBaseException(e);
		} finally {
			// Runs on success, early return and error alike, so the transaction begun above is
			// always ended.
			db.endTransaction();
		}
	}
	
	public static <T> void insertAll(Iterable<T> items, StatementBinder<T> binder, DatabaseProvider db) throws DBaseException {
		insertAll(items, binder, db.getDatabase());
	}
	
	public static <T> void insertIfAll(Iterable<T> items, ConditionalStatementBinder<T> binder, DatabaseProvider db) throws DBaseException {
		SQLiteDatabase database = db.getDatabase();
		database.beginTransaction();
		SQLiteStatement statement = null;
		try {
			statement = database.compileStatement(binder.getInsertSql());
			if (statement == null)
				return;
			for (T item : items) {
				// Rejected items are not executed and get no onRowInserted call.
				if (binder.bindIfValid(item, statement))
					binder.onRowInserted(item, (int)statement.executeInsert());
			}
			statement.close();
			database.setTransactionSuccessful();
		} catch (Exception e) {
			if (statement != null)
				statement.close();
			throw new DBaseException(e);
		} finally {
			database.endTransaction();
		}
	}
	
	public static <T> void updateAll(Collection<T> items, StatementBinder<T> binder, DatabaseProvider db) throws DBaseException {
		SQLiteDatabase database = db.getDatabase();
		database.beginTransaction();
		SQLiteStatement statement = null;
		try {
			// The binder's getInsertSql supplies the statement text here, so for updateAll it must
			// return an UPDATE or DELETE statement.
			statement = database.compileStatement(binder.getInsertSql());
			if (statement == null)
				return;
			for (T item : items) {
				binder.bindStatement(item, statement);		
				// executeUpdateDelete returns the number of affected rows rather than a row id,
				// and that count is what onRowInserted receives.
				binder.onRowInserted(item, statement.executeUpdateDelete()); 
			}
			statement.close();
			database.setTransactionSuccessful();									
		} catch (Exception e) {
			if (statement != null)
				statement.close();
			throw new DBaseException(e);
		} finally {
			database.endTransaction();
		}		
	}	
}
