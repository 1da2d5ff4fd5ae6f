/*
 * Lets Room open, check and empty the car plate database, whose one table app_car_plate_number
 * holds the plates. createOpenHelper puts a RoomOpenHelper delegate, which creates, validates and
 * drops that table, inside an open helper from the configured factory. createInvalidationTracker
 * registers the same table so observers hear about writes. clearAllTables deletes every row in a
 * transaction and then compacts the file, and carPlateNumberDao gives every caller one lazily
 * built DAO.
 */
package cn.welverex.lzm.parking.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database "lzm_parking.db" (version 1) with the table app_car_plate_number. Written by hand
 * in the form room-compiler 2.2.5 gives (the build does not run room-compiler). The two hashes are
 * MD5s of the CREATE statement with the table name as Room's `${TABLE_NAME}` placeholder (identity)
 * and as written (legacy).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CarPlateNumberDb_Impl extends CarPlateNumberDb {
  // Volatile so that a DAO published inside the synchronized block in carPlateNumberDao is seen
  // fully built by threads that read it without the lock.
  private volatile CarPlateNumberDao _carPlateNumberDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's 1 is the schema version kept as SQLite's user_version; a file carrying
    // another number goes through Room's migration path instead of createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs for a new or just-dropped schema; the column types and NOT NULL flags here must
        // agree with the expected columns built in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_car_plate_number` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `province` TEXT, `abbreviation` TEXT, `number` TEXT, `selected` INTEGER NOT NULL, `last_use_time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room keeps its identity hash in the row with id 42; OR REPLACE overwrites that row, and
        // later opens compare it with the hashes passed to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b3f690a1bdb4fb2f883b19d2bf764b32')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Called when Room recreates the schema destructively; the table is dropped first, then
        // each registered callback is told.
        _db.execSQL("DROP TABLE IF EXISTS `app_car_plate_number`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes Room's FTS content sync triggers before migrating; this schema has no FTS table,
      // so normally there are none.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected shape of app_car_plate_number, reads the real one from the file and
      // compares them; on a mismatch the invalid result lists both, and Room refuses the database.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsAppCarPlateNumber = new HashMap<String, TableInfo.Column>(6);
        // Arguments are name, type, NOT NULL, position in the primary key (1 for id, 0 elsewhere),
        // default value and origin.
        _columnsAppCarPlateNumber.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppCarPlateNumber.put("province", new TableInfo.Column("province", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppCarPlateNumber.put("abbreviation", new TableInfo.Column("abbreviation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppCarPlateNumber.put("number", new TableInfo.Column("number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppCarPlateNumber.put("selected", new TableInfo.Column("selected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppCarPlateNumber.put("last_use_time", new TableInfo.Column("last_use_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppCarPlateNumber = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppCarPlateNumber = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppCarPlateNumber = new TableInfo("app_car_plate_number", _columnsAppCarPlateNumber, _foreignKeysAppCarPlateNumber, _indicesAppCarPlateNumber);
        final TableInfo _existingAppCarPlateNumber = TableInfo.read(_db, "app_car_plate_number");
        if (! _infoAppCarPlateNumber.equals(_existingAppCarPlateNumber)) {
          return new RoomOpenHelper.ValidationResult(false, "app_car_plate_number(cn.welverex.lzm.parking.bean.CarPlateNumber).\n"
                  + " Expected:\n" + _infoAppCarPlateNumber + "\n"
                  + " Found:\n" + _existingAppCarPlateNumber);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b3f690a1bdb4fb2f883b19d2bf764b32", "2d68307bad42a0fba5381550c3014205");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only app_car_plate_number is observed; the empty maps mean no FTS shadow tables and no views
    // map to it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "app_car_plate_number");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `app_car_plate_number`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full checkpoint copies the write-ahead log into the main file
      // so that the VACUUM below can shrink it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when this runs within an
      // outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked locking: the unlocked read serves the common case, and the second check under
  // the lock stops two threads from each building a DAO.
  @Override
  public CarPlateNumberDao carPlateNumberDao() {
    if (_carPlateNumberDao != null) {
      return _carPlateNumberDao;
    } else {
      synchronized(this) {
        if(_carPlateNumberDao == null) {
          _carPlateNumberDao = new CarPlateNumberDao_Impl(this);
        }
        return _carPlateNumberDao;
      }
    }
  }
}
