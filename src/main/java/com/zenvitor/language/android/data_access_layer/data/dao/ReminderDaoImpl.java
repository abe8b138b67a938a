/*
 * Implements ReminderDao on a Room database with hand-built SQL against the `reminder` table. The
 * constructor prepares three statement holders once: an insert adapter that skips conflicting
 * rows, an update adapter with a WHERE on chatId, and a shared delete statement. Each public
 * method then wraps its work in a transaction, and the read maps cursor rows back into
 * TLocalReminder objects by looking up column indexes by name.
 */
package com.zenvitor.language.android.data_access_layer.data.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.zenvitor.language.android.data_access_layer.data.models.TLocalReminder;

import java.util.ArrayList;
import java.util.List;

public class ReminderDaoImpl implements ReminderDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter __insertionAdapterOfTLocalReminder;
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTLocalReminder;
  private final SharedSQLiteStatement __preparedStmtOfDeleteReminder;
  public ReminderDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTLocalReminder = new EntityInsertionAdapter<TLocalReminder>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR IGNORE, a row that would break a key or other constraint is skipped, and
        // the rest of the batch still goes in.
        return "INSERT OR IGNORE INTO `reminder`(`chatId`,`state`,`userId`,`time`,`lang`,`msg_number`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TLocalReminder value) {
        // String fields are bound as SQL NULL when they are null; the int and long fields are
        // bound directly.
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
        stmt.bindLong(2, value.state);
        if (value.chatId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.chatId);
        }
        stmt.bindLong(4, value.time);
        if (value.lang == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.lang);
        }
        stmt.bindLong(6, value.msgNumber);
      }
    };
    this.__updateAdapterOfTLocalReminder = new EntityDeletionOrUpdateAdapter<TLocalReminder>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint violation fail the statement; the seventh placeholder
        // is the value for the WHERE clause.
        return "UPDATE OR ABORT `reminder` SET `chatId` = ?,`state` = ?,`userId` = ?,`time` = ?,`lang` = ?,`msg_number` = ? WHERE `chatId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TLocalReminder value) {
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
        stmt.bindLong(2, value.state);
        if (value.chatId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.chatId);
        }
        stmt.bindLong(4, value.time);
        if (value.lang == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.lang);
        }
        stmt.bindLong(6, value.msgNumber);
        // Parameter 7 fills the WHERE clause and is bound from the same field as parameter 1.
        if (value.userId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.userId);
        }
      }
    };
    this.__preparedStmtOfDeleteReminder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SharedSQLiteStatement compiles this once and lends it out through acquire and release,
        // so repeated deletes reuse one statement.
        final String _query = "DELETE FROM reminder WHERE chatId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertReminders(List<TLocalReminder> reminders) {
    // The transaction keeps the list all-or-nothing: if insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row of the batch.
    this.__db.beginTransaction();
    try {
      this.__insertionAdapterOfTLocalReminder.insert(reminders);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  // Updates the stored row that has the same chatId.
  @Override
  public void insertReminder(TLocalReminder reminder) {
    this.__db.beginTransaction();
    try {
      // handle runs the UPDATE for this one entity; if no stored row matches the WHERE value,
      // nothing changes, because this path never inserts.
      this.__updateAdapterOfTLocalReminder.handle(reminder);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void deleteReminder(String chatId) {
    // The compiled statement is borrowed from the shared holder and is handed back in finally,
    // after the transaction ends, so the next caller can reuse it.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteReminder.acquire();
    this.__db.beginTransaction();
    try {
      // A null chatId is bound as NULL, and in SQL `chatId = NULL` is never true, so such a call
      // deletes no rows.
      if (chatId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, chatId);
      }
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDeleteReminder.release(_stmt);
    }
  }

  @Override
  public List<TLocalReminder> getReminders(long dateTo, int state) {
    // Example: dateTo = 1000 and state = 2 return the rows whose time is at most 1000 and whose
    // state equals 2; when no row matches, an empty list comes back, never null.
    final String _sql = "SELECT * FROM reminder WHERE time <= ? AND state = ?";
    // RoomSQLiteQuery is pooled: acquire takes one with two argument slots, and release in the
    // inner finally returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, dateTo);
    _statement.bindLong(2, state);
    this.__db.beginTransaction();
    try {
      final Cursor _cursor = this.__db.query(_statement);
      try {
        // Column indexes are resolved once by name before the loop; getColumnIndexOrThrow throws
        // IllegalArgumentException if a column is missing.
        final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
        final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
        final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
        final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
        final int _cursorIndexOfLang = _cursor.getColumnIndexOrThrow("lang");
        final int _cursorIndexOfMsgNumber = _cursor.getColumnIndexOrThrow("msg_number");
        // getCount sizes the list up front, so adding every row needs no regrowth.
        final List<TLocalReminder> _result = new ArrayList<TLocalReminder>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final TLocalReminder _item;
          _item = new TLocalReminder();
          _item.userId = _cursor.getString(_cursorIndexOfChatId);
          _item.state = _cursor.getInt(_cursorIndexOfState);
          _item.chatId = _cursor.getString(_cursorIndexOfUserId);
          _item.time = _cursor.getLong(_cursorIndexOfTime);
          _item.lang = _cursor.getString(_cursorIndexOfLang);
          _item.msgNumber = _cursor.getInt(_cursorIndexOfMsgNumber);
          _result.add(_item);
        }
        // Only a read happened, so marking success just lets endTransaction commit instead of
        // rolling back; the cursor and statement are released before the transaction ends.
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
