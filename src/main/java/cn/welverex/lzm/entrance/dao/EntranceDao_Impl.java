/*
 * Persists three kinds of cached records in a Room database: guard statuses in t_guard_status,
 * door data in t_ll_door and banner lists in t_banner_info. The constructor builds, per table, one
 * insert-or-replace adapter, one delete-by-id adapter and one delete-all statement, all bound to
 * the same RoomDatabase. Each public write method runs one of these inside its own transaction.
 * Object-valued columns are stored as strings made by converter instances held in fields, which
 * writes use to serialize and reads use to rebuild the objects; each read returns every row of its
 * table as a new list.
 */
package cn.welverex.lzm.entrance.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.welverex.lzm.entrance.entity.BannerInfoCache;
import cn.welverex.lzm.entrance.entity.GuardStatus;
import cn.welverex.lzm.entrance.entity.LLingDoor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class EntranceDao_Impl implements EntranceDao {
  /**
   * Database that every adapter and statement below is bound to, and on which each write method
   * begins and ends its transaction.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GuardStatus> __insertionAdapterOfGuardStatus;

  /**
   * Each converter is created once per DAO and shared by the insert and the read of its column, so
   * both sides use the same string form.
   */
  private final LLingDoor.FloorInfoTypeConverter __floorInfoTypeConverter = new LLingDoor.FloorInfoTypeConverter();

  private final LLingDoor.InitDataBeanTypeConverter __initDataBeanTypeConverter = new LLingDoor.InitDataBeanTypeConverter();

  private final EntityInsertionAdapter<LLingDoor> __insertionAdapterOfLLingDoor;

  private final BannerInfoCache.BannerInfoEntityConverter __bannerInfoEntityConverter = new BannerInfoCache.BannerInfoEntityConverter();

  private final EntityInsertionAdapter<BannerInfoCache> __insertionAdapterOfBannerInfoCache;

  /**
   * Delete adapters match rows by id only, so the other fields of the passed entity do not affect
   * which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<GuardStatus> __deletionAdapterOfGuardStatus;

  private final EntityDeletionOrUpdateAdapter<LLingDoor> __deletionAdapterOfLLingDoor;

  private final EntityDeletionOrUpdateAdapter<BannerInfoCache> __deletionAdapterOfBannerInfoCache;

  /**
   * Delete-all statements are obtained with acquire and handed back with release, so they can be
   * reused between calls instead of being prepared each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllGuardStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllLLingDoor;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllBanner;

  public EntranceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGuardStatus = new EntityInsertionAdapter<GuardStatus>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new row id. Any other id is
        // inserted as given, and OR REPLACE overwrites the row with a duplicate id.
        return "INSERT OR REPLACE INTO `t_guard_status` (`id`,`status`,`closeType`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GuardStatus value) {
        // Bind indices must follow the column order in createQuery: 1 is id, 2 is status, 3 is
        // closeType; swapping them would write one field into the other's column.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getStatus());
        stmt.bindLong(3, value.getCloseType());
      }
    };
    this.__insertionAdapterOfLLingDoor = new EntityInsertionAdapter<LLingDoor>(__db) {
      @Override
      public String createQuery() {
        // Uses the same 0-to-NULL id rule as the guard status insert; the two object columns are
        // written as converter strings.
        return "INSERT OR REPLACE INTO `t_ll_door` (`id`,`initData`,`groupList`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LLingDoor value) {
        stmt.bindLong(1, value.getId());
        final String _tmp;
        _tmp = __initDataBeanTypeConverter.someObjectToJson(value.getInitData());
        // bindString is not given null: a null converter result is stored as SQL NULL, which the
        // read path later hands back to the converter as a null string.
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1;
        // The floor list is serialized independently of initData, so either column can be NULL
        // while the other holds a value.
        _tmp_1 = __floorInfoTypeConverter.floorInfoListToJson(value.getGroupList());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
      }
    };
    this.__insertionAdapterOfBannerInfoCache = new EntityInsertionAdapter<BannerInfoCache>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `t_banner_info` (`id`,`bannerDataList`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BannerInfoCache value) {
        stmt.bindLong(1, value.getId());
        final String _tmp;
        _tmp = __bannerInfoEntityConverter.listToJson(value.getBannerDataList());
        // Same null handling as the door columns: an absent banner list becomes SQL NULL instead
        // of a string.
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    this.__deletionAdapterOfGuardStatus = new EntityDeletionOrUpdateAdapter<GuardStatus>(__db) {
      @Override
      public String createQuery() {
        // Deleting an entity whose id has no row removes nothing and raises no error.
        return "DELETE FROM `t_guard_status` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GuardStatus value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__deletionAdapterOfLLingDoor = new EntityDeletionOrUpdateAdapter<LLingDoor>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `t_ll_door` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LLingDoor value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__deletionAdapterOfBannerInfoCache = new EntityDeletionOrUpdateAdapter<BannerInfoCache>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `t_banner_info` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BannerInfoCache value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllGuardStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row is removed while the table itself stays.
        final String _query = "DELETE FROM t_guard_status";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllLLingDoor = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM t_ll_door";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllBanner = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM t_banner_info";
        return _query;
      }
    };
  }

  @Override
  public void insertGuardStatus(GuardStatus status) {
    // Throws if called inside a suspending transaction. If insert throws, setTransactionSuccessful
    // is skipped and endTransaction rolls the change back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // With the OR REPLACE query, inserting a status whose id already exists overwrites that row
      // instead of failing.
      __insertionAdapterOfGuardStatus.insert(status);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertLLingDoor(LLingDoor doors) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLLingDoor.insert(doors);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertBannerInfo(BannerInfoCache caches) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBannerInfoCache.insert(caches);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteGuardStatus(GuardStatus status) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle deletes the row whose id equals status.getId(); the transaction keeps the delete
      // all-or-nothing.
      __deletionAdapterOfGuardStatus.handle(status);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLLingDoor(LLingDoor doors) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLLingDoor.handle(doors);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBanner(BannerInfoCache caches) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfBannerInfoCache.handle(caches);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllGuardStatus() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally only after
    // endTransaction, so it is returned to the shared holder even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllGuardStatus.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllGuardStatus.release(_stmt);
    }
  }

  @Override
  public void deleteAllLLingDoor() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllLLingDoor.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllLLingDoor.release(_stmt);
    }
  }

  @Override
  public void deleteAllBanner() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllBanner.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllBanner.release(_stmt);
    }
  }

  @Override
  public List<GuardStatus> getGuardStatus() {
    final String _sql = "SELECT * FROM t_guard_status";
    // The query has no placeholders, so it is acquired with 0 arguments; it is released in finally
    // together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column lookup throws if the table lacks a named column, so a schema mismatch fails before
      // any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfCloseType = CursorUtil.getColumnIndexOrThrow(_cursor, "closeType");
      // Presized to the row count; an empty table yields an empty list, never null.
      final List<GuardStatus> _result = new ArrayList<GuardStatus>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GuardStatus _item;
        _item = new GuardStatus();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpCloseType;
        _tmpCloseType = _cursor.getInt(_cursorIndexOfCloseType);
        _item.setCloseType(_tmpCloseType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, whether the loop finished or
      // threw.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LLingDoor> getLLingDoor() {
    final String _sql = "SELECT * FROM t_ll_door";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Both object columns are looked up by name, so their order in the table does not matter to
      // this read.
      final int _cursorIndexOfInitData = CursorUtil.getColumnIndexOrThrow(_cursor, "initData");
      final int _cursorIndexOfGroupList = CursorUtil.getColumnIndexOrThrow(_cursor, "groupList");
      final List<LLingDoor> _result = new ArrayList<LLingDoor>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LLingDoor _item;
        _item = new LLingDoor();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmp;
        // A NULL column comes back as a null string and is passed to the converter as it is,
        // mirroring the NULL bound on insert.
        _tmp = _cursor.getString(_cursorIndexOfInitData);
        _item.setInitData(__initDataBeanTypeConverter.JsonToSomeObject(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfGroupList);
        _item.setGroupList(__floorInfoTypeConverter.jsonToFloorInfoList(_tmp_1));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BannerInfoCache> getBanner() {
    final String _sql = "SELECT * FROM t_banner_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBannerDataList = CursorUtil.getColumnIndexOrThrow(_cursor, "bannerDataList");
      final List<BannerInfoCache> _result = new ArrayList<BannerInfoCache>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BannerInfoCache _item;
        _item = new BannerInfoCache();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmp;
        // The stored string goes straight to the converter, so the banner list is rebuilt in the
        // same form the insert serialized it.
        _tmp = _cursor.getString(_cursorIndexOfBannerDataList);
        _item.setBannerDataList(__bannerInfoEntityConverter.JsonToBannerList(_tmp));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
