/*
 * Builds the SQLite open helper for schema version 3 and its two tables, tracks changes to both
 * tables for observers, and hands out the DAOs. createAllTables builds the tables on a fresh file,
 * and onValidateSchema compares the tables found with the expected columns. onOpen starts change
 * tracking so that observed queries refresh. The table text in createAllTables, the column maps in
 * onValidateSchema and the entity classes must agree. A change to any of them needs a new version
 * number and a migration.
 */
package com.norvano.family360.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database for version 3: the LocationHistory and MyLocation tables. Opening checks each table
 * against the entity columns, and the DAOs are created once on first use.
 */
public final class LocationHistoryDatabase_Impl extends LocationHistoryDatabase {
  /**
   * Volatile so a DAO published by one thread is fully visible to others that read it without the
   * lock.
   */
  private volatile HistoryDao _historyDao;

  private volatile MyLocationDao _myLocationDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
    // The delegate's 3 is the schema version, which Room compares with the file's version to
    // decide whether migrations run.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `LocationHistory` (`historyItemId` TEXT NOT NULL, `userDateId` TEXT, `currentAddress` TEXT, `timeStamp` TEXT, `accuracy` TEXT, `longitude` TEXT, `latitude` TEXT, `speed` REAL NOT NULL, `tillTimeStamp` INTEGER NOT NULL, PRIMARY KEY(`historyItemId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `MyLocation` (`uid` TEXT NOT NULL, `longitude` REAL NOT NULL, `latitude` REAL NOT NULL, `address` TEXT, `timeStamp` INTEGER NOT NULL, `speed` REAL NOT NULL, `accuracy` REAL NOT NULL, `standbyMode` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        // room_master_table stores the identity hash, which Room checks when the database opens to
        // catch a schema that changed without a version bump.
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
        // Every table must be listed here: Room calls this when it rebuilds the database
        // destructively, and an unlisted table would survive.
        db.execSQL("DROP TABLE IF EXISTS `LocationHistory`");
        db.execSQL("DROP TABLE IF EXISTS `MyLocation`");
      }

      @Override
      public void onCreate(@NonNull SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase db) {
        // The open database is stored before tracking starts, and the tracker must be initialised
        // here or observed queries such as getHistories never refresh.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(@NonNull SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsLocationHistory = new HashMap<String, TableInfo.Column>(9);
        // Column arguments are name, type, NOT NULL, primary key position, default and origin, so
        // historyItemId is TEXT, NOT NULL, the first key column, with no default.
        _columnsLocationHistory.put("historyItemId", new TableInfo.Column("historyItemId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationHistory.put("userDateId", new TableInfo.Column("userDateId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationHistory.put("currentAddress", new TableInfo.Column("currentAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationHistory.put("timeStamp", new TableInfo.Column("timeStamp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationHistory.put("accuracy", new TableInfo.Column("accuracy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationHistory.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationHistory.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationHistory.put("speed", new TableInfo.Column("speed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationHistory.put("tillTimeStamp", new TableInfo.Column("tillTimeStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoLocationHistory = new TableInfo("LocationHistory", _columnsLocationHistory, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingLocationHistory = TableInfo.read(db, "LocationHistory");
        // TableInfo equality compares columns, foreign keys and indexes, so any difference, such
        // as a column turned from TEXT to REAL, fails validation.
        if (!_infoLocationHistory.equals(_existingLocationHistory)) {
          // A failed result stops the open with this expected-versus-found text, and MyLocation is
          // not checked once LocationHistory fails.
          return new RoomOpenHelper.ValidationResult(false, "LocationHistory(com.norvano.family360.database.LocationHistory).\n"
                  + " Expected:\n" + _infoLocationHistory + "\n"
                  + " Found:\n" + _existingLocationHistory);
        }
        final HashMap<String, TableInfo.Column> _columnsMyLocation = new HashMap<String, TableInfo.Column>(8);
        _columnsMyLocation.put("uid", new TableInfo.Column("uid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyLocation.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyLocation.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyLocation.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyLocation.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyLocation.put("speed", new TableInfo.Column("speed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyLocation.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyLocation.put("standbyMode", new TableInfo.Column("standbyMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoMyLocation = new TableInfo("MyLocation", _columnsMyLocation, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingMyLocation = TableInfo.read(db, "MyLocation");
        if (!_infoMyLocation.equals(_existingMyLocation)) {
          return new RoomOpenHelper.ValidationResult(false, "MyLocation(com.norvano.family360.database.MyLocation).\n"
                  + " Expected:\n" + _infoMyLocation + "\n"
                  + " Found:\n" + _existingMyLocation);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, "5f0c2d9b8e4a7c1f3b6d0e2a9c8b7f41");
    // The configured factory builds the actual SQLite helper with the database name and the
    // callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  private static final String IDENTITY_HASH = "5f0c2d9b8e4a7c1f3b6d0e2a9c8b7f41";

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views are tracked, only the two real tables named below.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "LocationHistory", "MyLocation");
  }

  @Override
  public void clearAllTables() {
    // Clearing runs only off the main thread; a call from the main thread is rejected.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      _db.execSQL("DELETE FROM `LocationHistory`");
      _db.execSQL("DELETE FROM `MyLocation`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // These run in finally, even after a failed delete. A full WAL checkpoint moves the log into
      // the file. VACUUM, which SQLite refuses inside a transaction, runs only when no outer
      // transaction is open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Neither DAO needs an injected type converter, so both lists are empty.
    _typeConvertersMap.put(HistoryDao.class, HistoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MyLocationDao.class, new ArrayList<Class<?>>());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so none are built.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public HistoryDao getHistoryDao() {
    // Fast path without the lock once the DAO exists.
    if (_historyDao != null) {
      return _historyDao;
    }
    synchronized(this) {
      // Checked again under the lock, so two threads that both saw null create only one DAO.
      if (_historyDao == null) {
        _historyDao = new HistoryDao_Impl(this);
      }
      return _historyDao;
    }
  }

  @Override
  public MyLocationDao getLocationDao() {
    if (_myLocationDao != null) {
      return _myLocationDao;
    }
    synchronized(this) {
      if (_myLocationDao == null) {
        // Same double-checked creation as getHistoryDao, guarded by the same monitor.
        _myLocationDao = new MyLocationDao_Impl(this);
      }
      return _myLocationDao;
    }
  }
}
