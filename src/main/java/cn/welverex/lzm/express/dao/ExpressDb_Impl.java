/*
 * Builds the Room open helper and the invalidation tracker for ExpressDb, and hands out one shared
 * ExpressDao_Impl. createOpenHelper wraps a RoomOpenHelper delegate that creates, drops, opens and
 * validates the ExpressRecipientBean table, then passes it as the callback to the configured
 * SQLite open helper factory. RoomOpenHelper compares the identity hash kept in room_master_table
 * with the one passed here to decide whether to create, migrate or just open. onOpen stores the
 * database in mDatabase and starts invalidation tracking, which covers this one table;
 * clearAllTables and expressDao both work through this instance.
 */
package cn.welverex.lzm.express.dao;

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
 * Room database "lzm_express.db" (version 1) with the table ExpressRecipientBean. Written by hand
 * in the form room-compiler 2.2.5 gives (the build does not run room-compiler). The two hashes are
 * MD5s of the CREATE statement with the table name as Room's `${TABLE_NAME}` placeholder (identity)
 * and as written (legacy).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ExpressDb_Impl extends ExpressDb {
  // Created lazily by expressDao; volatile so a thread that reads it outside the lock sees a fully
  // built instance.
  private volatile ExpressDao _expressDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 given to Delegate is the schema version RoomOpenHelper uses to choose migrations; the
    // first hash after the delegate must equal the one written in createAllTables, or opening the
    // file fails.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These columns must agree with the TableInfo built in onValidateSchema: id and timeStamp
        // NOT NULL, the rest nullable TEXT; changing one side only makes validation fail on the
        // next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ExpressRecipientBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `phone` TEXT, `area` TEXT, `receiverProvince` TEXT, `receiverCity` TEXT, `receiverArea` TEXT, `addressDetail` TEXT, `timeStamp` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash sits under one fixed row id, and INSERT OR REPLACE keeps it a single row when
        // the tables are created again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a7b75dd17cb388179e7db4d2464c304d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ExpressRecipientBean`");
        // Callbacks hear onDestructiveMigration only after the table is dropped; a null mCallbacks
        // list is skipped.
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
        // mDatabase is set before tracking starts and before the user callbacks run, so each
        // callback already sees an open, tracked database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops any full-text-search sync triggers before migrations run; onPostMigrate has
        // nothing to restore, since this schema declares no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Rebuilds the expected shape of the table to compare with what TableInfo.read finds in
        // the file. Each Column gives name, affinity, NOT NULL flag and primary-key position: only
        // id has position 1, and id and timeStamp are the two NOT NULL columns.
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(9);
        _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("area", new TableInfo.Column("area", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("receiverProvince", new TableInfo.Column("receiverProvince", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("receiverCity", new TableInfo.Column("receiverCity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("receiverArea", new TableInfo.Column("receiverArea", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("addressDetail", new TableInfo.Column("addressDetail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indices = new HashSet<TableInfo.Index>(0);
        final TableInfo _info = new TableInfo("ExpressRecipientBean", _columns, _foreignKeys, _indices);
        final TableInfo _existing = TableInfo.read(_db, "ExpressRecipientBean");
        // Any difference, such as an extra column, another type or changed nullability, returns
        // invalid with both descriptions, and RoomOpenHelper turns that into an error on open.
        if (! _info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "ExpressRecipientBean(cn.welverex.lzm.connector.express.bean.ExpressRecipientBean).\n"
                  + " Expected:\n" + _info + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a7b75dd17cb388179e7db4d2464c304d", "0b6df425df77ea13cf9fc1b1df065a72");
    // configuration.name picks the database file, and the callback is the RoomOpenHelper above, so
    // creating, opening and migrating all go through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only ExpressRecipientBean is tracked: there are no FTS shadow tables and no views to map
    // onto it.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ExpressRecipientBean");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the Room builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a Room transaction so invalidation observers learn of it when it ends;
      // without setTransactionSuccessful, endTransaction would roll it back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ExpressRecipientBean`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the WAL checkpoint writes the deletion into the main file and
      // VACUUM shrinks it. VACUUM cannot run inside a transaction, so it is skipped when the
      // caller still holds an outer one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ExpressDao expressDao() {
    // Double-checked locking: the unlocked read serves later calls, and the second null check
    // under the lock stops two threads from each creating a DAO.
    if (_expressDao != null) {
      return _expressDao;
    } else {
      synchronized(this) {
        if(_expressDao == null) {
          _expressDao = new ExpressDao_Impl(this);
        }
        return _expressDao;
      }
    }
  }
}
