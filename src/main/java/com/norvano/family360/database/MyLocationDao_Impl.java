/*
 * Stores and reads MyLocation rows through Room. The constructor builds one insertion adapter
 * whose INSERT OR REPLACE statement maps each MyLocation property to a numbered placeholder, and
 * insert runs that adapter inside a transaction. getDBLocation binds the uid into a pooled query
 * and hands a Callable to Room's invalidation tracker. The tracker reruns the Callable whenever
 * the MyLocation table changes and gives LiveData observers the mapped row, or null when no row
 * matches.
 */
package com.norvano.family360.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class MyLocationDao_Impl implements MyLocationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MyLocation> __insertionAdapterOfMyLocation;

  public MyLocationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter is built once and reused for every insert; OR REPLACE makes a row that clashes
    // on a unique or primary key replace the old one instead of failing.
    this.__insertionAdapterOfMyLocation = new EntityInsertionAdapter<MyLocation>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `MyLocation` (`uid`,`longitude`,`latitude`,`address`,`timeStamp`,`speed`,`accuracy`,`standbyMode`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyLocation value) {
        // Nullable strings go through bindNull because bindString expects a non-null value;
        // address at index 4 follows the same rule.
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
        stmt.bindDouble(2, value.getLongitude());
        stmt.bindDouble(3, value.getLatitude());
        if (value.getAddress() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAddress());
        }
        stmt.bindLong(5, value.getTimeStamp());
        stmt.bindDouble(6, value.getSpeed());
        stmt.bindDouble(7, value.getAccuracy());
        final int _tmp;
        // SQLite has no boolean column type, so standbyMode is stored as 1 for true and 0 for
        // false; the read path treats any nonzero value as true.
        _tmp = value.getStandbyMode() ? 1 : 0;
        stmt.bindLong(8, _tmp);
      }
    };
  }

  @Override
  public void insert(final MyLocation currentLocation) {
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful is reached only if the adapter's insert does not throw.
    // endTransaction in finally then commits, or rolls back when the flag was never set.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMyLocation.insert(currentLocation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<MyLocation> getDBLocation(final String uid) {
    final String _sql = "select * from MyLocation where uid = ?";
    // Takes a statement from Room's shared pool sized for one argument; it stays bound for the
    // whole life of the returned LiveData, because the Callable reruns it on every invalidation.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    // Listing MyLocation makes any write to that table trigger a fresh query; false means the
    // query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"MyLocation"}, false, new Callable<MyLocation>() {
      @Override
      public MyLocation call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices are looked up by name on each run, so the mapping does not depend on the
          // column order of select *; a missing column throws.
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
          final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
          final int _cursorIndexOfStandbyMode = CursorUtil.getColumnIndexOrThrow(_cursor, "standbyMode");
          final MyLocation _result;
          // Only the first row is mapped; when no row has this uid the result is null, and
          // observers receive null.
          if(_cursor.moveToFirst()) {
            final String _tmpUid;
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            final double _tmpSpeed;
            _tmpSpeed = _cursor.getDouble(_cursorIndexOfSpeed);
            final float _tmpAccuracy;
            // Accuracy is bound with bindDouble but read back as a float, so it returns with only
            // float precision.
            _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
            final boolean _tmpStandbyMode;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfStandbyMode);
            _tmpStandbyMode = _tmp != 0;
            _result = new MyLocation(_tmpUid,_tmpLongitude,_tmpLatitude,_tmpAddress,_tmpTimeStamp,_tmpSpeed,_tmpAccuracy,_tmpStandbyMode);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when mapping throws; the statement itself is
          // kept for later reruns.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement goes back to the pool only when this Callable is garbage-collected, that
        // is, once nothing holds the LiveData any more.
        _statement.release();
      }
    });
  }
}
