/*
 * Runs the plate table's SQL for CarPlateNumberDao against the given RoomDatabase. Each write
 * method first refuses a suspending transaction, then opens a transaction, runs a prepared adapter
 * or shared statement, marks success and ends it. A failure therefore rolls back, and Room's
 * invalidation tracker learns of the change when the transaction ends. The three queries bind
 * their arguments into a pooled RoomSQLiteQuery and pass it to __query, which maps each cursor row
 * to a new CarPlateNumber and then releases cursor and query. The adapters and the delete-all
 * statement are built once here and reused.
 */
package cn.welverex.lzm.parking.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.welverex.lzm.parking.bean.CarPlateNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of CarPlateNumberDao, written by hand in the form room-compiler 2.2.5 gives (the
 * build does not run room-compiler). Columns follow CarPlateNumber: auto-generated id, province,
 * abbreviation, number, selected, last_use_time.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CarPlateNumberDao_Impl implements CarPlateNumberDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CarPlateNumber> __insertionAdapterOfCarPlateNumber;

  private final EntityDeletionOrUpdateAdapter<CarPlateNumber> __deletionAdapterOfCarPlateNumber;

  private final EntityDeletionOrUpdateAdapter<CarPlateNumber> __updateAdapterOfCarPlateNumber;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only prepares the SQL holders; each statement is compiled when it is first acquired against
  // __db.
  public CarPlateNumberDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCarPlateNumber = new EntityInsertionAdapter<CarPlateNumber>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh AUTOINCREMENT id,
        // while any other id under OR REPLACE overwrites the row holding it. A new
        // CarPlateNumber() with id 0 gets a new row; a plate read back by __query keeps its id and
        // replaces itself.
        return "INSERT OR REPLACE INTO `app_car_plate_number` (`id`,`province`,`abbreviation`,`number`,`selected`,`last_use_time`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CarPlateNumber value) {
        stmt.bindLong(1, value.getId());
        if (value.getProvince() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProvince());
        }
        if (value.getAbbreviation() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAbbreviation());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNumber());
        }
        // selected is stored as 1 or 0, which getSelected's selected=1 and the != 0 check in
        // __query read back.
        final int _tmp;
        _tmp = value.getSelected() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        stmt.bindLong(6, value.getLastUseTime());
      }
    };
    this.__deletionAdapterOfCarPlateNumber = new EntityDeletionOrUpdateAdapter<CarPlateNumber>(__db) {
      @Override
      public String createQuery() {
        // Rows match by id only, so an object whose id is not stored deletes nothing.
        return "DELETE FROM `app_car_plate_number` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CarPlateNumber value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCarPlateNumber = new EntityDeletionOrUpdateAdapter<CarPlateNumber>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT stops this statement on a constraint failure, and the exception then ends the
        // transaction without success. The id is bound twice, as the new value and in the WHERE
        // clause, so the key stays the same.
        return "UPDATE OR ABORT `app_car_plate_number` SET `id` = ?,`province` = ?,`abbreviation` = ?,`number` = ?,`selected` = ?,`last_use_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CarPlateNumber value) {
        stmt.bindLong(1, value.getId());
        if (value.getProvince() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProvince());
        }
        if (value.getAbbreviation() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAbbreviation());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNumber());
        }
        final int _tmp;
        _tmp = value.getSelected() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        stmt.bindLong(6, value.getLastUseTime());
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from app_car_plate_number";
        return _query;
      }
    };
  }

  @Override
  public void insert(final CarPlateNumber carPlateNumber) {
    // Throws when called inside a coroutine-based suspending transaction, which these blocking
    // methods cannot join.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCarPlateNumber.insert(carPlateNumber);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<CarPlateNumber> cars) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction covers the whole list, so either every row is written or, on an exception,
      // none is.
      __insertionAdapterOfCarPlateNumber.insert(cars);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<CarPlateNumber> cars) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The DELETE runs once per element, and a plate with no stored row is passed over without
      // error.
      __deletionAdapterOfCarPlateNumber.handleMultiple(cars);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final CarPlateNumber carPlateNumber) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The changed-row count from handle is dropped, so updating a plate with no stored row does
      // nothing and raises no error.
      __updateAdapterOfCarPlateNumber.handle(carPlateNumber);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back to its slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<CarPlateNumber> getAllNumber() {
    // Most recently used first, so index 0 is the plate used last.
    final String _sql = "select * from app_car_plate_number order by last_use_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __query(_statement);
  }

  @Override
  public List<CarPlateNumber> findOne(final String province, final String abbreviation,
      final String number) {
    // Each part is compared with =, so a null argument is bound as NULL and matches no row, not
    // even one whose column is NULL; limit 1 gives a list of zero or one plate.
    final String _sql = "select * from app_car_plate_number where province=? and abbreviation=? and number=? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (province == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, province);
    }
    _argIndex = 2;
    if (abbreviation == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, abbreviation);
    }
    _argIndex = 3;
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    return __query(_statement);
  }

  @Override
  public List<CarPlateNumber> getSelected() {
    // If several rows have selected=1, only the most recently used one is returned; with none, the
    // list is empty.
    final String _sql = "select * from app_car_plate_number where selected=1 order by last_use_time desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __query(_statement);
  }

  private List<CarPlateNumber> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once per query, so select * works whatever the column order;
      // a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProvince = CursorUtil.getColumnIndexOrThrow(_cursor, "province");
      final int _cursorIndexOfAbbreviation = CursorUtil.getColumnIndexOrThrow(_cursor, "abbreviation");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "selected");
      final int _cursorIndexOfLastUseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_use_time");
      // moveToNext starts before the first row, so an empty cursor yields an empty list, not null.
      final List<CarPlateNumber> _result = new ArrayList<CarPlateNumber>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CarPlateNumber _item;
        _item = new CarPlateNumber();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setProvince(_cursor.getString(_cursorIndexOfProvince));
        _item.setAbbreviation(_cursor.getString(_cursorIndexOfAbbreviation));
        _item.setNumber(_cursor.getString(_cursorIndexOfNumber));
        _item.setSelected(_cursor.getInt(_cursorIndexOfSelected) != 0);
        _item.setLastUseTime(_cursor.getLong(_cursorIndexOfLastUseTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws: the cursor is closed and the query goes back to Room's pool
      // for reuse.
      _cursor.close();
      _statement.release();
    }
  }
}
