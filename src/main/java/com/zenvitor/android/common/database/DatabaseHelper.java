/*
 * Opens a SQLite database by the name taken from a DatabaseLocation and upgrades it by running
 * migrations supplied by subclasses. getDatabase returns the writable database, so opening,
 * creating and upgrading all happen on first access. Subclasses can also run a raw resource script
 * line by line.
 */
package com.zenvitor.android.common.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvitor.android.common.migration.DbMigration;
import com.zenvitor.android.common.logging.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper implements DatabaseProvider {
	public DatabaseHelper(Context context, DatabaseLocation pathInfo, int dbVersion) {
		super(context, pathInfo.getDatabaseName(), null, dbVersion, new DatabaseErrorHandler() {
			public void onCorruption(SQLiteDatabase dbObj) {
				// Only the corrupt database's path is logged; nothing else is done here.
				AppLog.logDebug(dbObj.getPath());
			}
		});
		this.pathInfo = pathInfo;
        this.context = context;
	}

	@Override
	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}

	@Override
	public DatabaseLocation getLocation() {
		return pathInfo;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		List<DbMigration> migrations = getMigrations();
		// Runs from index oldVersion-1 to the end of the list and ignores newVersion. From version
		// 2 with three migrations, it runs indices 1 and 2; with an empty list, it runs nothing.
		for (int i = oldVersion - 1; i < migrations.size(); i++) {
			DbMigration migration = migrations.get(i);
			migration.migrate(db);
		}
	}
	
	 /**
	  * Executes one statement per line, so a statement cannot span lines. The first failing line
	  * stops the script; the error is logged and rethrown.
	  */
	 protected synchronized void executeResourceScript(SQLiteDatabase db, int resId) {
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resId)));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				db.execSQL(line);
			}
		} catch (Exception e) {
			AppLog.logError(e);
			throw new RuntimeException(e);
		} finally {
			if (bufferedReader != null)
				try {
					// A close failure is swallowed so it cannot hide an earlier exception.
					bufferedReader.close();
				} catch (IOException e) {}
		}
	 }

	/**
	 * The default is an empty list, so onUpgrade does nothing until a subclass supplies
	 * migrations.
	 */
	protected List<DbMigration> getMigrations() {
		return new ArrayList<DbMigration>();
	}
	
	@Override
    public synchronized void close() {
		super.close();
    }

    public boolean deleteDatabaseFile() {
        // Closes first so no open handle remains when Context.deleteDatabase removes the file; the
        // method returns that call's success flag.
        close();
        return context.deleteDatabase(getDatabaseName());
    }


	private Context context;
	private final DatabaseLocation pathInfo;
}
