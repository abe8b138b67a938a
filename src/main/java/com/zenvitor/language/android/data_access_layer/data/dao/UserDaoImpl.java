/*
 * Implements UserDao on a Room database for two tables, `user` and `action_data`, each read back
 * as a single row. Writes go through insertion adapters built once in the constructor and use
 * INSERT OR REPLACE, so a row that clashes with a stored one replaces it instead of being
 * rejected. Reads take the first row the query returns, build the model from it and return null
 * when the table is empty. Each method runs inside its own transaction.
 */
package com.zenvitor.language.android.data_access_layer.data.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.zenvitor.language.android.data_access_layer.data.models.ActionData;
import com.zenvitor.language.android.data_access_layer.data.models.UserData;

public class UserDaoImpl implements UserDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter __insertionAdapterOfUserData;
  private final EntityInsertionAdapter __insertionAdapterOfActionData;
  private final SharedSQLiteStatement __preparedStmtOfClearUser;
  private final SharedSQLiteStatement __preparedStmtOfClearAction;
  public UserDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserData = new EntityInsertionAdapter<UserData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes any stored row that conflicts with the new one on a key or unique
        // constraint, then inserts the new row. Example: saving a user whose key already exists
        // overwrites that row instead of failing.
        return "INSERT OR REPLACE INTO `user`(`_id`,`userid`,`user_meta`,`data`,`last_update`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserData value) {
        // Parameters follow the column list in the query: id and lastUpdate are bound directly,
        // and each string goes in as SQL NULL when it is null.
        stmt.bindLong(1, value.id);
        if (value.userid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userid);
        }
        if (value.userMeta == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userMeta);
        }
        if (value.data == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.data);
        }
        stmt.bindLong(5, value.lastUpdate);
      }
    };
    this.__insertionAdapterOfActionData = new EntityInsertionAdapter<ActionData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `action_data`(`id`,`deviceId`,`prevDeviceId`,`userB`,`timeLB`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ActionData value) {
        // id and userB are bound as longs; the three string fields become SQL NULL when they are
        // null.
        stmt.bindLong(1, value.id);
        if (value.deviceId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.deviceId);
        }
        if (value.prevDeviceId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.prevDeviceId);
        }
        stmt.bindLong(4, value.userB);
        if (value.timeLB == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.timeLB);
        }
      }
    };
    this.__preparedStmtOfClearUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Compiled once by SharedSQLiteStatement; running it removes every row of the user table.
        final String _query = "DELETE FROM user";
        return _query;
      }
    };
    this.__preparedStmtOfClearAction = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same shape as the user statement, applied to every row of action_data.
        final String _query = "DELETE FROM action_data";
        return _query;
      }
    };
  }

  @Override
  public void insertUsers(UserData... users) {
    // The whole varargs batch is inserted in one transaction; if any row fails, endTransaction
    // runs without the success mark and none of the batch is kept.
    this.__db.beginTransaction();
    try {
      this.__insertionAdapterOfUserData.insert(users);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public UserData getUser() {
    // LIMIT 1 returns at most one row; the query has no ORDER BY, so it does not fix which stored
    // row comes back when there are several.
    final String _sql = "SELECT * FROM user LIMIT 1";
    // Zero argument slots, since the query has no placeholders; the statement goes back to Room's
    // pool in the inner finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.beginTransaction();
    try {
      final Cursor _cursor = this.__db.query(_statement);
      try {
        // Every column index is resolved by name before reading; getColumnIndexOrThrow raises
        // IllegalArgumentException if the table lacks one.
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
        final int _cursorIndexOfUserid = _cursor.getColumnIndexOrThrow("userid");
        final int _cursorIndexOfUserMeta = _cursor.getColumnIndexOrThrow("user_meta");
        final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
        final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("last_update");
        final UserData _result;
        // moveToFirst is false on an empty table, so the result is null, and callers reached
        // through DataStoreProvider have to check for it.
        if(_cursor.moveToFirst()) {
          _result = new UserData();
          _result.id = _cursor.getInt(_cursorIndexOfId);
          _result.userid = _cursor.getString(_cursorIndexOfUserid);
          _result.userMeta = _cursor.getString(_cursorIndexOfUserMeta);
          _result.data = _cursor.getString(_cursorIndexOfData);
          _result.lastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
        } else {
          _result = null;
        }
        // Only a read happened, so marking success lets endTransaction commit rather than roll
        // back; the cursor and statement are released before the transaction ends.
        this.__db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public ActionData getAction() {
    // Reads the single action row the same way getUser reads the user row.
    final String _sql = "SELECT * FROM action_data LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.beginTransaction();
    try {
      final Cursor _cursor = this.__db.query(_statement);
      try {
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
        final int _cursorIndexOfPrevDeviceId = _cursor.getColumnIndexOrThrow("prevDeviceId");
        final int _cursorIndexOfUserB = _cursor.getColumnIndexOrThrow("userB");
        final int _cursorIndexOfTimeLB = _cursor.getColumnIndexOrThrow("timeLB");
        final ActionData _result;
        // The result is null on an empty action_data table; otherwise the first returned row fills
        // every field.
        if(_cursor.moveToFirst()) {
          _result = new ActionData();
          _result.id = _cursor.getInt(_cursorIndexOfId);
          _result.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
          _result.prevDeviceId = _cursor.getString(_cursorIndexOfPrevDeviceId);
          _result.userB = _cursor.getInt(_cursorIndexOfUserB);
          _result.timeLB = _cursor.getString(_cursorIndexOfTimeLB);
        } else {
          _result = null;
        }
        this.__db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      this.__db.endTransaction();
    }
  }
}
