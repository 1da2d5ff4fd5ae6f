/*
 * Opens, checks and empties the push message database, whose one table is push_table.
 * createOpenHelper gives Room a RoomOpenHelper whose delegate creates push_table on a new file,
 * drops it for destructive recreation and compares the file's columns with the expected 24.
 * createInvalidationTracker makes push_table observable, clearAllTables empties and compacts it,
 * and getPushDao hands out one lazily built PushDao. A column change means changing the CREATE
 * statement, the expected columns, both hashes and the version together.
 */
package cn.welverex.lzm.push;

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
 * Room database holding the push_table of PushMessage. Written by hand in the form room-compiler
 * 2.2.5 gives (the build does not run room-compiler; PushDao_Impl is the committed generated
 * part). The CREATE statement and the expected schema below follow PushMessage's 24 columns in
 * PushDao_Impl's order: Int/Long/Boolean columns are INTEGER NOT NULL, String? columns nullable
 * TEXT, objId the auto-generated key. The two hashes are MD5s of that CREATE statement, with the
 * table name as Room's `${TABLE_NAME}` placeholder (identity) and as written (legacy).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PushDatabase_Impl extends PushDatabase {
  // Volatile so that threads which skip the lock in getPushDao see a fully built DAO.
  private volatile PushDao _pushDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's 1 is written as SQLite's user_version and mirrors version = 1 on
    // PushDatabase; a file with another version goes through migrations rather than
    // createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // objId is the only key and uses AUTOINCREMENT, so row ids are never reused, while id, the
        // message's own TEXT id, may repeat or be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `push_table` (`objId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `receiverPhone` TEXT, `id` TEXT, `kinds` INTEGER NOT NULL, `type` INTEGER NOT NULL, `currentTime` INTEGER NOT NULL, `title` TEXT, `content` TEXT, `isRead` INTEGER NOT NULL, `message` TEXT, `targetVersion` TEXT, `isForce` INTEGER NOT NULL, `hash` TEXT, `url` TEXT, `orderId` INTEGER NOT NULL, `orderSn` TEXT, `companyId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `verifyStatus` INTEGER NOT NULL, `recordId` INTEGER NOT NULL, `jumpType` INTEGER NOT NULL, `jumpId` INTEGER NOT NULL, `imageUrl` TEXT, `infoUrl` TEXT)");
        // room_master_table holds Room's identity hash so that later opens can tell whether the
        // file was made for this schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 is the fixed slot Room reads; INSERT OR REPLACE overwrites any earlier hash
        // there.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '979d546c904c33256584ed53d7773a89')");
      }

      // Room calls this when it drops the schema for destructive recreation; listeners are told
      // only after push_table is gone.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `push_table`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file, so callbacks can rely on push_table existing.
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
        // The connection is stored and the invalidation tracker is set up on it before callbacks
        // run, so a callback that queries or observes already works.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Clears Room's FTS sync triggers before migrations; push_table is not an FTS table, so
      // normally none exist.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected push_table, reads the real one with TableInfo.read and compares the
      // two; an invalid result carries both descriptions, and Room then stops with an error
      // instead of using the database.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsPushTable = new HashMap<String, TableInfo.Column>(24);
        // Arguments are column name, SQL type, NOT NULL flag, position in the primary key (1 for
        // objId, 0 elsewhere), default value and origin.
        _columnsPushTable.put("objId", new TableInfo.Column("objId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // TEXT columns are nullable and INTEGER columns NOT NULL, as in the CREATE statement; a
        // single flag that differs from the file makes validation fail.
        _columnsPushTable.put("receiverPhone", new TableInfo.Column("receiverPhone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushTable.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushTable.put("kinds", new TableInfo.Column("kinds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushTable.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushTable.put("currentTime", new TableInfo.Column("currentTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushTable.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushTable.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushTable.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushTable.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushTable.put("targetVersion", new TableInfo.Column("targetVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushTable.put("isForce", new TableInfo.Column("isForce", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushTable.put("hash", new TableInfo.Column("hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushTable.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushTable.put("orderId", new TableInfo.Column("orderId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushTable.put("orderSn", new TableInfo.Column("orderSn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushTable.put("companyId", new TableInfo.Column("companyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushTable.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushTable.put("verifyStatus", new TableInfo.Column("verifyStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushTable.put("recordId", new TableInfo.Column("recordId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushTable.put("jumpType", new TableInfo.Column("jumpType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushTable.put("jumpId", new TableInfo.Column("jumpId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushTable.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushTable.put("infoUrl", new TableInfo.Column("infoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPushTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPushTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPushTable = new TableInfo("push_table", _columnsPushTable, _foreignKeysPushTable, _indicesPushTable);
        final TableInfo _existingPushTable = TableInfo.read(_db, "push_table");
        // For example, a file whose push_table lacks infoUrl reads 23 columns, so equals fails and
        // the message prints both the expected and the found columns.
        if (! _infoPushTable.equals(_existingPushTable)) {
          return new RoomOpenHelper.ValidationResult(false, "push_table(cn.welverex.lzm.connector.push.entity.PushMessage).\n"
                  + " Expected:\n" + _infoPushTable + "\n"
                  + " Found:\n" + _existingPushTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "979d546c904c33256584ed53d7773a89", "41da964bf5a66f6a009d1dbe09aea5db");
    // The file name comes from the configuration, so the name given to the builder, lzm_push.db
    // via getDefault, is used here.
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
    // Only push_table is registered, so writes such as readAllByKinds or clearByKinds notify its
    // observers; the empty maps mean no shadow tables and no views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "push_table");
  }

  @Override
  public void clearAllTables() {
    // getDefault enables main-thread queries, so for that instance this check lets the call
    // through on any thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `push_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full checkpoint runs after the transaction ends and moves the write-ahead log into the
      // database file, so that VACUUM can reclaim the freed pages.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so when this runs within an outer transaction
      // the file keeps its size.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PushDao getPushDao() {
    if (_pushDao != null) {
      return _pushDao;
    } else {
      // The second null check stops two threads that both missed the cache from each building a
      // DAO.
      synchronized(this) {
        if(_pushDao == null) {
          _pushDao = new PushDao_Impl(this);
        }
        return _pushDao;
      }
    }
  }
}
