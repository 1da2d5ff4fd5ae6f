/*
 * Implements ExpressDao on a RoomDatabase. The constructor builds three reusable statements:
 * insert-or-replace, delete by id, and delete all. Each write method runs its statement inside a
 * transaction that is marked successful only after the statement returns. getAllRecipient runs a
 * plain select and maps every cursor row to a new ExpressRecipientBean. Every method first calls
 * assertNotSuspendingTransaction, which rejects a blocking call made during a suspending
 * transaction.
 */
package cn.welverex.lzm.express.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.welverex.lzm.connector.express.bean.ExpressRecipientBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the ExpressRecipientBean table, written by hand in the form room-compiler 2.2.5
 * gives (the build does not run room-compiler).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ExpressDao_Impl implements ExpressDao {
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every insert.
  private final EntityInsertionAdapter<ExpressRecipientBean> __insertionAdapterOfExpressRecipientBean;

  private final EntityDeletionOrUpdateAdapter<ExpressRecipientBean> __deletionAdapterOfExpressRecipientBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRecipient;

  public ExpressDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExpressRecipientBean = new EntityInsertionAdapter<ExpressRecipientBean>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a new bean is stored without a fixed id. OR
        // REPLACE overwrites a row that clashes on a key instead of failing.
        return "INSERT OR REPLACE INTO `ExpressRecipientBean` (`id`,`name`,`phone`,`area`,`receiverProvince`,`receiverCity`,`receiverArea`,`addressDetail`,`timeStamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExpressRecipientBean value) {
        // Values bind in the order of the insert's column list, and id is bound as a long so that
        // 0 reaches nullif.
        stmt.bindLong(1, value.getId());
        bindText(stmt, 2, value.getName());
        bindText(stmt, 3, value.getPhone());
        bindText(stmt, 4, value.getArea());
        bindText(stmt, 5, value.getReceiverProvince());
        bindText(stmt, 6, value.getReceiverCity());
        bindText(stmt, 7, value.getReceiverArea());
        bindText(stmt, 8, value.getAddressDetail());
        stmt.bindLong(9, value.getTimeStamp());
      }
    };
    this.__deletionAdapterOfExpressRecipientBean = new EntityDeletionOrUpdateAdapter<ExpressRecipientBean>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id only; the bean's other fields are not compared.
        return "DELETE FROM `ExpressRecipientBean` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExpressRecipientBean value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllRecipient = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from ExpressRecipientBean";
        return _query;
      }
    };
  }

  // Null strings are bound as SQL NULL, since bindString does not accept null.
  private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void saveRecipient(final ExpressRecipientBean bean) {
    // If the insert throws, setTransactionSuccessful is skipped, and endTransaction in finally
    // rolls the insert back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfExpressRecipientBean.insert(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRecipient(final ExpressRecipientBean bean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes the row whose id matches; a bean whose id is in no row changes nothing.
      __deletionAdapterOfExpressRecipientBean.handle(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllRecipient() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after it
    // ends, so it returns for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRecipient.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllRecipient.release(_stmt);
    }
  }

  @Override
  public List<ExpressRecipientBean> getAllRecipient() {
    final String _sql = "select * from ExpressRecipientBean";
    // The query takes no bind arguments, and the query object is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index is resolved once by column name, and the lookup throws if a column is absent.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
      final int _cursorIndexOfReceiverProvince = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverProvince");
      final int _cursorIndexOfReceiverCity = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverCity");
      final int _cursorIndexOfReceiverArea = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverArea");
      final int _cursorIndexOfAddressDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "addressDetail");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      // The capacity is set to the row count, and an empty table gives an empty list rather than
      // null.
      final List<ExpressRecipientBean> _result = new ArrayList<ExpressRecipientBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ExpressRecipientBean _item = new ExpressRecipientBean();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setPhone(_cursor.getString(_cursorIndexOfPhone));
        _item.setArea(_cursor.getString(_cursorIndexOfArea));
        _item.setReceiverProvince(_cursor.getString(_cursorIndexOfReceiverProvince));
        _item.setReceiverCity(_cursor.getString(_cursorIndexOfReceiverCity));
        _item.setReceiverArea(_cursor.getString(_cursorIndexOfReceiverArea));
        _item.setAddressDetail(_cursor.getString(_cursorIndexOfAddressDetail));
        _item.setTimeStamp(_cursor.getLong(_cursorIndexOfTimeStamp));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released whether the mapping finishes or throws.
      _cursor.close();
      _statement.release();
    }
  }
}
