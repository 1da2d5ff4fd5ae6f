/*
 * Builds the SQLite open helper for the user database and supplies what Room's base class needs:
 * an open callback that creates, validates and migrates tables, the invalidation tracker, table
 * clearing and the DAO. On open, RoomOpenHelper compares the stored identity hash with the ones
 * passed here. If the version changed, it runs the configured migrations, or where allowed
 * dropAllTables and then createAllTables, before onValidateSchema checks the result. userDao
 * lazily creates one UserDao_Impl per database instance.
 */
package cn.welverex.lzm.user.dao;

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
 * Room database "lzm_user.db" (version 2) with the tables ItemCompany and LoginedUser. Written by
 * hand in the form room-compiler 2.2.5 gives (the build does not run room-compiler). The
 * LoginedUser statement is the one UserDb.MIGRATION_1_2 creates; the two hashes are MD5s of the
 * CREATE statements with the table names as Room's `${TABLE_NAME}` placeholder (identity) and as
 * written (legacy).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDb_Impl extends UserDb {
  // volatile, so the unlocked first check in userDao sees a fully built instance even when another
  // thread created it.
  private volatile UserDao _userDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(2) carries the schema version. A file at a lower version is upgraded through the
    // migrations in the configuration before validation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ItemCompany` (`companyId` INTEGER NOT NULL, `companyName` TEXT NOT NULL, `isDefault` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`companyId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LoginedUser` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `phone` TEXT NOT NULL, `password` TEXT NOT NULL, `time` INTEGER NOT NULL)");
        // The master table row holds the identity hash that RoomOpenHelper reads back on later
        // opens to detect a schema change.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '05827902e4ecf07443124caff74874f3')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ItemCompany`");
        _db.execSQL("DROP TABLE IF EXISTS `LoginedUser`");
        // Callbacks registered on the builder hear about the destructive migration only after both
        // tables are dropped. mCallbacks may be null when none were added.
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
        // mDatabase is stored and the invalidation tracker is set up on this connection before any
        // user callback runs.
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
        // Removes Room's FTS sync triggers before migrating. The schema created above has no FTS
        // tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The fourth Column argument is the primary-key position: 1 for companyId and 0 for the
        // others. Every column is NOT NULL. A mismatch with what TableInfo.read finds returns an
        // invalid result, and Room then throws with the expected and found tables in the message.
        final HashMap<String, TableInfo.Column> _columnsItemCompany = new HashMap<String, TableInfo.Column>(4);
        _columnsItemCompany.put("companyId", new TableInfo.Column("companyId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemCompany.put("companyName", new TableInfo.Column("companyName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemCompany.put("isDefault", new TableInfo.Column("isDefault", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemCompany.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemCompany = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItemCompany = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItemCompany = new TableInfo("ItemCompany", _columnsItemCompany, _foreignKeysItemCompany, _indicesItemCompany);
        final TableInfo _existingItemCompany = TableInfo.read(_db, "ItemCompany");
        if (! _infoItemCompany.equals(_existingItemCompany)) {
          return new RoomOpenHelper.ValidationResult(false, "ItemCompany(cn.welverex.lzm.connector.user.ItemCompany).\n"
                  + " Expected:\n" + _infoItemCompany + "\n"
                  + " Found:\n" + _existingItemCompany);
        }
        // LoginedUser must have id as its only primary key and all four columns NOT NULL. A table
        // left by a migration in any other shape fails here.
        final HashMap<String, TableInfo.Column> _columnsLoginedUser = new HashMap<String, TableInfo.Column>(4);
        _columnsLoginedUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoginedUser.put("phone", new TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoginedUser.put("password", new TableInfo.Column("password", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLoginedUser.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLoginedUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLoginedUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLoginedUser = new TableInfo("LoginedUser", _columnsLoginedUser, _foreignKeysLoginedUser, _indicesLoginedUser);
        final TableInfo _existingLoginedUser = TableInfo.read(_db, "LoginedUser");
        if (! _infoLoginedUser.equals(_existingLoginedUser)) {
          return new RoomOpenHelper.ValidationResult(false, "LoginedUser(cn.welverex.lzm.user.data.bean.LoginedUser).\n"
                  + " Expected:\n" + _infoLoginedUser + "\n"
                  + " Found:\n" + _existingLoginedUser);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "05827902e4ecf07443124caff74874f3", "63916ec93ecce9479287b7cb39a99f95");
    // The helper takes its file name and its open-helper factory from the Room configuration, so
    // builder settings decide where and how the file is opened.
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
    // The tracker watches both tables, so observers of either one are notified after writes. There
    // are no shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ItemCompany","LoginedUser");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed, since clearing and
    // vacuuming block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ItemCompany`");
      _db.execSQL("DELETE FROM `LoginedUser`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the deletes into the main file,
      // and VACUUM then shrinks it. VACUUM is skipped while an outer transaction is still open,
      // because SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UserDao userDao() {
    // Double-checked locking: once the DAO exists, the fast path skips the lock, and the check
    // inside synchronized stops two threads from each building one.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }
}
