/*
 * Builds the Room database behind the three tables t_guard_status, t_ll_door and t_banner_info.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates, drops and validates those tables,
 * and it passes create and open events on to any registered mCallbacks. createInvalidationTracker
 * registers the same three table names so that observers are told when rows change. clearAllTables
 * empties every table in one transaction and then compacts the file. entranceDao hands out one DAO
 * per database instance, created lazily the first time it is asked for.
 */
package cn.welverex.lzm.entrance.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class EntranceDb_Impl extends EntranceDb {
  /**
   * Declared volatile so that the unlocked first read in entranceDao sees a DAO that another
   * thread has fully built.
   */
  private volatile EntranceDao _entranceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 3. RoomOpenHelper calls createAllTables only for a new file and
    // onValidateSchema when an existing one is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each column type and NOT NULL flag here must match its TableInfo.Column in
        // onValidateSchema, otherwise opening an existing file fails validation; for example
        // status INTEGER NOT NULL pairs with Column("status", "INTEGER", true, 0, ...).
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_guard_status` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `status` INTEGER NOT NULL, `closeType` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_ll_door` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `initData` TEXT, `groupList` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_banner_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bannerDataList` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the same identity hash that is passed as the first string to
        // RoomOpenHelper below, so a schema change has to update both places together.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '17e3311b141e4f25d6d54a6e63925fa2')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped; room_master_table stays, and the
        // destructive-migration callbacks run after the drops.
        _db.execSQL("DROP TABLE IF EXISTS `t_guard_status`");
        _db.execSQL("DROP TABLE IF EXISTS `t_ll_door`");
        _db.execSQL("DROP TABLE IF EXISTS `t_banner_info`");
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
        // mDatabase is set before the invalidation tracker is initialised and before the callbacks
        // run, so both can already reach the open database.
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
        // Runs before any migration step; onPostMigrate has nothing to undo.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table is checked the same way: the expected TableInfo is compared with
        // TableInfo.read of the file, and the first mismatch returns a failure naming the entity
        // and both layouts, so later tables are not checked; the Column arguments are name, type,
        // notNull, primary-key position (1 for id, 0 otherwise) and no default.
        final HashMap<String, TableInfo.Column> _columnsGuardStatus = new HashMap<String, TableInfo.Column>(3);
        _columnsGuardStatus.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuardStatus.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuardStatus.put("closeType", new TableInfo.Column("closeType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGuardStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGuardStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGuardStatus = new TableInfo("t_guard_status", _columnsGuardStatus, _foreignKeysGuardStatus, _indicesGuardStatus);
        final TableInfo _existingGuardStatus = TableInfo.read(_db, "t_guard_status");
        if (! _infoGuardStatus.equals(_existingGuardStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "t_guard_status(cn.welverex.lzm.entrance.entity.GuardStatus).\n"
                  + " Expected:\n" + _infoGuardStatus + "\n"
                  + " Found:\n" + _existingGuardStatus);
        }
        final HashMap<String, TableInfo.Column> _columnsLLingDoor = new HashMap<String, TableInfo.Column>(3);
        _columnsLLingDoor.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // initData and groupList are nullable (notNull false), matching their plain TEXT columns,
        // because they hold JSON that may be absent.
        _columnsLLingDoor.put("initData", new TableInfo.Column("initData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLLingDoor.put("groupList", new TableInfo.Column("groupList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLLingDoor = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLLingDoor = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLLingDoor = new TableInfo("t_ll_door", _columnsLLingDoor, _foreignKeysLLingDoor, _indicesLLingDoor);
        final TableInfo _existingLLingDoor = TableInfo.read(_db, "t_ll_door");
        if (! _infoLLingDoor.equals(_existingLLingDoor)) {
          return new RoomOpenHelper.ValidationResult(false, "t_ll_door(cn.welverex.lzm.entrance.entity.LLingDoor).\n"
                  + " Expected:\n" + _infoLLingDoor + "\n"
                  + " Found:\n" + _existingLLingDoor);
        }
        final HashMap<String, TableInfo.Column> _columnsBannerInfoCache = new HashMap<String, TableInfo.Column>(2);
        _columnsBannerInfoCache.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBannerInfoCache.put("bannerDataList", new TableInfo.Column("bannerDataList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBannerInfoCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBannerInfoCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBannerInfoCache = new TableInfo("t_banner_info", _columnsBannerInfoCache, _foreignKeysBannerInfoCache, _indicesBannerInfoCache);
        final TableInfo _existingBannerInfoCache = TableInfo.read(_db, "t_banner_info");
        if (! _infoBannerInfoCache.equals(_existingBannerInfoCache)) {
          return new RoomOpenHelper.ValidationResult(false, "t_banner_info(cn.welverex.lzm.entrance.entity.BannerInfoCache).\n"
                  + " Expected:\n" + _infoBannerInfoCache + "\n"
                  + " Found:\n" + _existingBannerInfoCache);
        }
        // Reached only when all three tables match exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "17e3311b141e4f25d6d54a6e63925fa2", "c872e4d654b8d2c5b3ba2e10706474f4");
    // The file name comes from configuration.name, and the concrete helper is built by the factory
    // supplied in the configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // A write to a table missing from this list would not notify observers, so every entity table
    // must be named here.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "t_guard_status","t_ll_door","t_banner_info");
  }

  @Override
  public void clearAllTables() {
    // Room refuses to run this on the main thread because it does blocking writes.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes share one transaction, so either all tables are cleared or none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `t_guard_status`");
      _db.execSQL("DELETE FROM `t_ll_door`");
      _db.execSQL("DELETE FROM `t_banner_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // These steps sit in finally, so they run even if a delete throws; VACUUM is run only
      // outside a transaction, because SQLite does not allow it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public EntranceDao entranceDao() {
    if (_entranceDao != null) {
      return _entranceDao;
    } else {
      // Double-checked locking: the second null check under the lock stops two threads from each
      // creating a DAO.
      synchronized(this) {
        if(_entranceDao == null) {
          _entranceDao = new EntranceDao_Impl(this);
        }
        return _entranceDao;
      }
    }
  }
}
