/*
 * Implements UserDao on a RoomDatabase by binding SQL statements directly. The constructor builds
 * one insertion adapter and one shared DELETE statement per table. The write methods wrap these in
 * a transaction that commits only if no exception is thrown, and the two queries map each cursor
 * row into a new entity. Each method first checks, through assertNotSuspendingTransaction, that it
 * is not running inside a suspending transaction.
 */
package cn.welverex.lzm.user.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.welverex.lzm.connector.user.ItemCompany;
import cn.welverex.lzm.user.data.bean.LoginedUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of UserDao, written by hand in the form room-compiler 2.2.5 gives (the build does
 * not run room-compiler). Columns follow the entities: ItemCompany (companyId key, companyName,
 * isDefault, status) and LoginedUser (auto-generated id, phone, password, time).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  private final RoomDatabase __db;

  // Each insertion adapter compiles its INSERT once and rebinds it for every entity in the list
  // passed to insert.
  private final EntityInsertionAdapter<ItemCompany> __insertionAdapterOfItemCompany;

  private final EntityInsertionAdapter<LoginedUser> __insertionAdapterOfLoginedUser;

  // A shared statement is compiled once and reused while no other caller holds it. A second caller
  // at the same time gets a separate statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCompany;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllLoginUsers;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfItemCompany = new EntityInsertionAdapter<ItemCompany>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the ? indexes used by bind below: 1 companyId, 2
        // companyName, 3 isDefault, 4 status.
        return "INSERT OR REPLACE INTO `ItemCompany` (`companyId`,`companyName`,`isDefault`,`status`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemCompany value) {
        stmt.bindLong(1, value.getCompanyId());
        if (value.getCompanyName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCompanyName());
        }
        // isDefault is stored from getDefaultFlag. queryCompany passes the same integer back to
        // the constructor, so the flag makes a round trip unchanged.
        stmt.bindLong(3, value.getDefaultFlag());
        stmt.bindLong(4, value.getStatus());
      }
    };
    this.__insertionAdapterOfLoginedUser = new EntityInsertionAdapter<LoginedUser>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next autoincrement id. A
        // user saved with id 0 gets a new row, while one with id 7 replaces row 7.
        return "INSERT OR REPLACE INTO `LoginedUser` (`id`,`phone`,`password`,`time`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoginedUser value) {
        stmt.bindLong(1, value.getId());
        if (value.getPhone() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPhone());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPassword());
        }
        stmt.bindLong(4, value.getTime());
      }
    };
    this.__preparedStmtOfDeleteAllCompany = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ItemCompany";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllLoginUsers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM LoginedUser";
        return _query;
      }
    };
  }

  @Override
  public void insertCompanys(final List<ItemCompany> companies) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfItemCompany.insert(companies);
      // If any row throws, this line is skipped and endTransaction rolls back every row already
      // written, so the list is stored all or nothing.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveLoginUsers(final List<LoginedUser> users) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLoginedUser.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllCompany() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction. It goes back to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCompany.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllCompany.release(_stmt);
    }
  }

  @Override
  public void deleteAllLoginUsers() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllLoginUsers.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllLoginUsers.release(_stmt);
    }
  }

  @Override
  public List<ItemCompany> queryCompany() {
    final String _sql = "SELECT * FROM ItemCompany";
    // The query has no arguments, so the pooled query object is acquired with 0 bind slots. It is
    // released in finally together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the live cursor rather than a copy, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once per query, so the mapping does not depend on the
      // column order of SELECT *. A missing column throws IllegalArgumentException.
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "companyName");
      final int _cursorIndexOfDefaultFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      // The list is presized to the row count. An empty table returns an empty list, never null,
      // even though UserDao declares the result nullable.
      final List<ItemCompany> _result = new ArrayList<ItemCompany>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemCompany _item;
        final int _tmpCompanyId;
        _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        final String _tmpCompanyName;
        _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
        final int _tmpDefaultFlag;
        _tmpDefaultFlag = _cursor.getInt(_cursorIndexOfDefaultFlag);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item = new ItemCompany(_tmpCompanyId,_tmpCompanyName,_tmpDefaultFlag,_tmpStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LoginedUser> queryLoginUsers() {
    // Rows come back newest time first, so index 0 is the most recently saved login.
    final String _sql = "SELECT * FROM LoginedUser ORDER BY time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final List<LoginedUser> _result = new ArrayList<LoginedUser>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LoginedUser _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final long _tmpTime;
        // time is read with getLong to match the long bound on insert, while id is read as an int.
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item = new LoginedUser(_tmpId,_tmpPhone,_tmpPassword,_tmpTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
