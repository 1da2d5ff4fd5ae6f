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

/**
 * Room database for the three entities. The SQL and expected schemas below must stay in step with
 * the entity classes, or validation fails when the database is opened.
 */
public final class EntranceDb_Impl extends EntranceDb {
  /**
   * Volatile so the double-checked lazy init in entranceDao hands other threads a fully built DAO.
   */
  private volatile EntranceDao _entranceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. RoomOpenHelper calls createAllTables only for a new file and
    // onValidateSchema when an existing one is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GuardStatus` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `status` INTEGER NOT NULL, `closeType` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LLingDoor` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `initData` TEXT, `groupList` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BannerInfoCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bannerDataList` TEXT)");
        // Room keeps the schema identity hash in this table under row id 42.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash passed to RoomOpenHelper below. Room compares them
        // on open and refuses the file if they differ.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c8ad65e006bf4147b0eccb0464640fc5')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `GuardStatus`");
        _db.execSQL("DROP TABLE IF EXISTS `LLingDoor`");
        _db.execSQL("DROP TABLE IF EXISTS `BannerInfoCache`");
        // mCallbacks is null when no callbacks were registered on the builder, so every hook
        // checks it first.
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
        // mDatabase is set and the invalidation tracker is initialised before user onOpen
        // callbacks run, so those callbacks can already query.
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column args are name, type, notNull and primary-key position. Position 1 makes id the
        // only key column, and 0 means the column is not in the key. INTEGER columns are notNull
        // and TEXT columns are nullable, matching the CREATE statements.
        final HashMap<String, TableInfo.Column> _columnsGuardStatus = new HashMap<String, TableInfo.Column>(3);
        _columnsGuardStatus.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuardStatus.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuardStatus.put("closeType", new TableInfo.Column("closeType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGuardStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGuardStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGuardStatus = new TableInfo("GuardStatus", _columnsGuardStatus, _foreignKeysGuardStatus, _indicesGuardStatus);
        final TableInfo _existingGuardStatus = TableInfo.read(_db, "GuardStatus");
        // Returns on the first table that differs, so later tables go unchecked. The message names
        // the entity class and shows the expected and found schemas.
        if (! _infoGuardStatus.equals(_existingGuardStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "GuardStatus(cn.welverex.lzm.entrance.entity.GuardStatus).\n"
                  + " Expected:\n" + _infoGuardStatus + "\n"
                  + " Found:\n" + _existingGuardStatus);
        }
        final HashMap<String, TableInfo.Column> _columnsLLingDoor = new HashMap<String, TableInfo.Column>(3);
        _columnsLLingDoor.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLLingDoor.put("initData", new TableInfo.Column("initData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLLingDoor.put("groupList", new TableInfo.Column("groupList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLLingDoor = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLLingDoor = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLLingDoor = new TableInfo("LLingDoor", _columnsLLingDoor, _foreignKeysLLingDoor, _indicesLLingDoor);
        final TableInfo _existingLLingDoor = TableInfo.read(_db, "LLingDoor");
        if (! _infoLLingDoor.equals(_existingLLingDoor)) {
          return new RoomOpenHelper.ValidationResult(false, "LLingDoor(cn.welverex.lzm.entrance.entity.LLingDoor).\n"
                  + " Expected:\n" + _infoLLingDoor + "\n"
                  + " Found:\n" + _existingLLingDoor);
        }
        final HashMap<String, TableInfo.Column> _columnsBannerInfoCache = new HashMap<String, TableInfo.Column>(2);
        _columnsBannerInfoCache.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBannerInfoCache.put("bannerDataList", new TableInfo.Column("bannerDataList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBannerInfoCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBannerInfoCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBannerInfoCache = new TableInfo("BannerInfoCache", _columnsBannerInfoCache, _foreignKeysBannerInfoCache, _indicesBannerInfoCache);
        final TableInfo _existingBannerInfoCache = TableInfo.read(_db, "BannerInfoCache");
        if (! _infoBannerInfoCache.equals(_existingBannerInfoCache)) {
          return new RoomOpenHelper.ValidationResult(false, "BannerInfoCache(cn.welverex.lzm.entrance.entity.BannerInfoCache).\n"
                  + " Expected:\n" + _infoBannerInfoCache + "\n"
                  + " Found:\n" + _existingBannerInfoCache);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c8ad65e006bf4147b0eccb0464640fc5", "7f8169992c8a460ffc3446cc3b2a0189");
    // Opens the file named by configuration.name through the configured factory. A null name gives
    // an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps stay empty. Only the three table
    // names are tracked for change notifications.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "GuardStatus","LLingDoor","BannerInfoCache");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes share one transaction, so either every table is emptied or none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `GuardStatus`");
      _db.execSQL("DELETE FROM `LLingDoor`");
      _db.execSQL("DELETE FROM `BannerInfoCache`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the WAL is checkpointed and the file vacuumed to give back
      // space. VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
      // is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public EntranceDao entranceDao() {
    // Fast path without locking once the DAO exists. The synchronized re-check makes sure only one
    // instance is ever created.
    if (_entranceDao != null) {
      return _entranceDao;
    } else {
      synchronized(this) {
        if(_entranceDao == null) {
          _entranceDao = new EntranceDao_Impl(this);
        }
        return _entranceDao;
      }
    }
  }
}
