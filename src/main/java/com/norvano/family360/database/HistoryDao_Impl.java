/*
 * Implements the location-history DAO over Room. Inserts go through a prepared INSERT OR REPLACE
 * statement, bound field by field inside one transaction. Reads run a SELECT whose rows readRows
 * turns back into LocationHistory objects. getHistory reads at once on the calling thread, while
 * getHistories returns LiveData that reruns the same query whenever the table changes. The
 * insert's column order, the bind indexes and the constructor arguments in readRows must stay
 * aligned with the table schema.
 */
package com.norvano.family360.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for LocationHistory rows. The timeStamp map is stored as text through MapTypeConverter.
 * Reads come back ordered by the timeStamp column.
 */
public final class HistoryDao_Impl implements HistoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LocationHistory> __insertionAdapterOfLocationHistory;

  public HistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Reusable insert statement; a row with an existing historyItemId replaces the old one instead
    // of failing.
    this.__insertionAdapterOfLocationHistory = new EntityInsertionAdapter<LocationHistory>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `LocationHistory` (`historyItemId`,`userDateId`,`currentAddress`,`timeStamp`,`accuracy`,`longitude`,`latitude`,`speed`,`tillTimeStamp`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationHistory value) {
        // historyItemId is the NOT NULL primary key, so it is bound without the null check the
        // other text columns get.
        stmt.bindString(1, value.getHistoryItemId());
        bindNullable(stmt, 2, value.getUserDateId());
        bindNullable(stmt, 3, value.getCurrentAddress());
        // The timeStamp map is stored as its converted text, or as NULL when the conversion gives
        // null.
        bindNullable(stmt, 4, MapTypeConverter.hashMapToString(value.getTimeStamp()));
        bindNullable(stmt, 5, value.getAccuracy());
        bindNullable(stmt, 6, value.getLongitude());
        bindNullable(stmt, 7, value.getLatitude());
        stmt.bindDouble(8, value.getSpeed());
        stmt.bindLong(9, value.getTillTimeStamp());
      }
    };
  }

  /**
   * bindString does not take null, so a null value becomes an explicit SQL NULL.
   */
  private static void bindNullable(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public LiveData<List<LocationHistory>> getHistories(final List<String> historyIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from LocationHistory where userDateId IN (");
    final int _inputSize = historyIds.size();
    // One placeholder per id: three ids give "IN (?,?,?)", bound at indexes 1 to 3, and an empty
    // list gives "IN ()", which SQLite accepts and which matches nothing.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY timeStamp ASC");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize);
    int _argIndex = 1;
    for (String _item : historyIds) {
      bindNullable(_statement, _argIndex, _item);
      _argIndex++;
    }
    // The LiveData reruns the query each time Room reports a change to the LocationHistory table,
    // and false runs it outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"LocationHistory"}, false, new Callable<List<LocationHistory>>() {
      @Override
      public List<LocationHistory> call() throws Exception {
        return readRows(_statement);
      }

      @Override
      protected void finalize() {
        // The bound statement is shared by every rerun, so it is released only when the callable
        // itself is collected.
        _statement.release();
      }
    });
  }

  @Override
  public List<LocationHistory> getHistory(final String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from LocationHistory where userDateId = ? ORDER BY timeStamp ASC", 1);
    bindNullable(_statement, 1, id);
    // Room rejects this call inside a suspending transaction; the query runs synchronously, and
    // the statement is released even if reading throws.
    __db.assertNotSuspendingTransaction();
    try {
      return readRows(_statement);
    } finally {
      _statement.release();
    }
  }

  private List<LocationHistory> readRows(RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once per query, and a missing column throws instead of
      // reading the wrong one.
      final int _cursorIndexOfHistoryItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "historyItemId");
      final int _cursorIndexOfUserDateId = CursorUtil.getColumnIndexOrThrow(_cursor, "userDateId");
      final int _cursorIndexOfCurrentAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "currentAddress");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfTillTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "tillTimeStamp");
      final List<LocationHistory> _result = new ArrayList<LocationHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // A NULL map column reads back as "", which the converter turns into null.
        final String _tmpMap = _cursor.isNull(_cursorIndexOfTimeStamp) ? "" : _cursor.getString(_cursorIndexOfTimeStamp);
        final HashMap<String, Long> _tmpTimeStamp = MapTypeConverter.stringToHashMap(_tmpMap);
        // Text columns read as null where the row holds NULL; speed and tillTimeStamp are NOT
        // NULL, so getDouble and getLong see stored values.
        _result.add(new LocationHistory(_cursor.getString(_cursorIndexOfHistoryItemId),
            _cursor.getString(_cursorIndexOfUserDateId), _cursor.getString(_cursorIndexOfCurrentAddress),
            _tmpTimeStamp, _cursor.getString(_cursorIndexOfAccuracy), _cursor.getString(_cursorIndexOfLongitude),
            _cursor.getString(_cursorIndexOfLatitude), _cursor.getDouble(_cursorIndexOfSpeed),
            _cursor.getLong(_cursorIndexOfTillTimeStamp)));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public void insertAll(final LocationHistory... locationHistory) {
    // All rows share one transaction: if binding any row throws, such as for a null historyItemId,
    // endTransaction rolls every row back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocationHistory.insert(locationHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * MapTypeConverter is called statically, so Room needs no converter instance for this DAO.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
