/*
 * Stores and queries PushMessage records in the SQLite table push_table through Room, and
 * implements PushDao. The constructor builds four reusable helpers on the shared database handle:
 * an insert-or-replace adapter, a delete-by-objId adapter, and two kinds-scoped UPDATE/DELETE
 * statements. Each write method uses one of these helpers inside a begin/commit/end transaction.
 * Each read method binds its arguments into a pooled RoomSQLiteQuery, runs it with DBUtil.query,
 * and copies every column of each row into a new PushMessage. The cursor and query are released in
 * finally blocks. Every method blocks the calling thread and first checks that it is not inside a
 * suspending transaction.
 */
package cn.welverex.lzm.push;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.welverex.lzm.connector.push.entity.PushMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method here runs synchronously on the caller's thread. Callers must keep it off any thread
 * where blocking database I/O is not allowed.
 */
@SuppressWarnings("unchecked")
public final class PushDao_Impl implements PushDao {
  /**
   * The one database every adapter and statement below is bound to. It is also the target of every
   * transaction and query in this class.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused by both insert overloads. Its SQL uses INSERT OR REPLACE, so a row that
   * hits a uniqueness conflict overwrites the stored row instead of raising an error.
   */
  private final EntityInsertionAdapter<PushMessage> __insertionAdapterOfPushMessage;

  /**
   * Used only by delete(List). It identifies rows solely by objId, so the other fields of the
   * messages passed in have no effect on what is removed.
   */
  private final EntityDeletionOrUpdateAdapter<PushMessage> __deletionAdapterOfPushMessage;

  /**
   * Cached UPDATE statement for readAllByKinds. It must be acquired before use and released
   * afterwards so that the compiled statement can be reused by the next call.
   */
  private final SharedSQLiteStatement __preparedStmtOfReadAllByKinds;

  /**
   * Cached DELETE statement for clearByKinds. It follows the same acquire/release contract as the
   * read-marking statement above.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearByKinds;

  /**
   * Only wires helpers to the database. No SQL runs until a DAO method is called, because each
   * createQuery is evaluated lazily by Room when its statement is first needed.
   */
  public PushDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPushMessage = new EntityInsertionAdapter<PushMessage>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes bind positions 1 to 24, which bind() below must follow exactly.
        // nullif(?, 0) stores NULL when objId is 0, so a message that has never been saved does
        // not write a literal 0 into that column. SQLite then fills the column itself if it is an
        // integer primary key.
        return "INSERT OR REPLACE INTO `push_table` (`objId`,`receiverPhone`,`id`,`kinds`,`type`,`currentTime`,`title`,`content`,`isRead`,`message`,`targetVersion`,`isForce`,`hash`,`url`,`orderId`,`orderSn`,`companyId`,`userId`,`verifyStatus`,`recordId`,`jumpType`,`jumpId`,`imageUrl`,`infoUrl`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushMessage value) {
        // objId is a primitive long and is always bound as a number. The mapping of 0 to NULL
        // happens in the SQL text, not here.
        stmt.bindLong(1, value.getObjId());
        // Each nullable String is checked first because Android's bindString rejects a null value.
        // NULL is bound explicitly instead, and the read methods turn it back into null through
        // Cursor.getString.
        if (value.getReceiverPhone() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getReceiverPhone());
        }
        if (value.getId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getId());
        }
        // Primitive int fields such as kinds and type can never be null, so they are bound
        // directly with bindLong.
        stmt.bindLong(4, value.getKinds());
        stmt.bindLong(5, value.getType());
        stmt.bindLong(6, value.getCurrentTime());
        if (value.getTitle() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTitle());
        }
        if (value.getContent() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getContent());
        }
        // The boolean read flag is stored as the integer 1 or 0. The UPDATE in readAllByKinds and
        // the isRead=0 filters rely on exactly these two values.
        final int _tmp;
        _tmp = value.isRead() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        if (value.getMessage() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMessage());
        }
        if (value.getTargetVersion() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTargetVersion());
        }
        // isForce is an int field rather than a boolean, so its value is stored unchanged. It is
        // not collapsed to 0/1 the way isRead is.
        stmt.bindLong(12, value.getIsForce());
        if (value.getHash() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getHash());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUrl());
        }
        // orderId is widened from int to long for binding. Later reads narrow it back with getInt.
        stmt.bindLong(15, value.getOrderId());
        if (value.getOrderSn() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getOrderSn());
        }
        // companyId, userId, verifyStatus, recordId, jumpType and jumpId are all primitive ints.
        // They are bound unconditionally at positions 17 to 22, matching the column order in the
        // INSERT above.
        stmt.bindLong(17, value.getCompanyId());
        stmt.bindLong(18, value.getUserId());
        stmt.bindLong(19, value.getVerifyStatus());
        stmt.bindLong(20, value.getRecordId());
        stmt.bindLong(21, value.getJumpType());
        stmt.bindLong(22, value.getJumpId());
        // The last two nullable strings fill positions 23 and 24. Adding a column means extending
        // both the INSERT text and this binding sequence together.
        if (value.getImageUrl() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getImageUrl());
        }
        if (value.getInfoUrl() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getInfoUrl());
        }
      }
    };
    // Deletes one row per message, matching on objId only. A message whose objId matches no row
    // simply removes nothing.
    this.__deletionAdapterOfPushMessage = new EntityDeletionOrUpdateAdapter<PushMessage>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `push_table` WHERE `objId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushMessage value) {
        // Only objId is bound. A message built without a stored objId, such as one still holding
        // 0, matches no row unless a row with that value exists.
        stmt.bindLong(1, value.getObjId());
      }
    };
    // Marks every message of one kinds value as read in a single statement. It is not limited to
    // one receiverPhone.
    this.__preparedStmtOfReadAllByKinds = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE push_table SET isRead=1 WHERE kinds=?";
        return _query;
      }
    };
    // Removes every message of one kinds value, again across all receivers.
    this.__preparedStmtOfClearByKinds = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM push_table WHERE kinds=?";
        return _query;
      }
    };
  }

  /**
   * Writes the whole list in one transaction. If any row fails, setTransactionSuccessful is never
   * reached and endTransaction rolls back the rows already written. An empty list commits a
   * transaction that changes nothing.
   */
  @Override
  public void insert(final List<PushMessage> pushMessages) {
    // Room check that fails fast when this blocking call is made from inside a suspending Room
    // transaction, where blocking could stall the coroutine that holds the connection.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPushMessage.insert(pushMessages);
      // The commit is marked only after every insert has returned. Moving this line above the
      // insert would commit partial writes on failure.
      __db.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction is always closed, whether it commits or rolls back.
      // Skipping it would leave the connection inside an open transaction.
      __db.endTransaction();
    }
  }

  /**
   * Same transactional pattern for a single message. If it hits a conflict, the stored row is
   * replaced.
   */
  @Override
  public void insert(final PushMessage pushMessage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPushMessage.insert(pushMessage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the objId DELETE once per element inside one transaction, so either all
   * matching rows go or none do. Nothing is returned, so callers cannot tell how many rows were
   * actually removed.
   */
  @Override
  public void delete(final List<PushMessage> pushMessages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Duplicate messages in the list just run the same DELETE twice; the second run finds
      // nothing to remove.
      __deletionAdapterOfPushMessage.handleMultiple(pushMessages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets isRead=1 on all rows whose kinds equals the argument. Afterwards getUnreadCountByKinds
   * for that value returns 0, until new unread rows are inserted.
   */
  @Override
  public void readAllByKinds(final int kinds) {
    __db.assertNotSuspendingTransaction();
    // The statement is taken from the shared holder before the transaction starts. Until release
    // below, it belongs to this call only.
    final SupportSQLiteStatement _stmt = __preparedStmtOfReadAllByKinds.acquire();
    int _argIndex = 1;
    // The kinds value is the only parameter, at position 1 of the UPDATE.
    _stmt.bindLong(_argIndex, kinds);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of changed rows, but that count is discarded. Zero
      // matches is not treated as an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction, and inside finally, so the cached statement is
      // returned even when the update throws. Otherwise the next caller would have to compile a
      // fresh copy.
      __preparedStmtOfReadAllByKinds.release(_stmt);
    }
  }

  /**
   * Deletes all rows of the given kinds value using the cached statement. It uses the same
   * acquire, bind, transaction and release order as readAllByKinds.
   */
  @Override
  public void clearByKinds(final int kinds) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearByKinds.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, kinds);
    __db.beginTransaction();
    try {
      // The deleted-row count is ignored, so clearing a kinds value with no rows completes
      // normally.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returning the statement in finally keeps the shared holder usable after a failed delete.
      __preparedStmtOfClearByKinds.release(_stmt);
    }
  }

  /**
   * Returns every stored message, newest currentTime first. There is no receiver or kinds filter.
   */
  @Override
  public List<PushMessage> getPushMessageAll() {
    final String _sql = "SELECT * FROM push_table ORDER BY currentTime DESC";
    // acquire takes a query object from Room's pool, sized for zero arguments here. It has to be
    // returned with release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // No explicit transaction is opened for this read. The call returns a cursor that must be
    // closed, which the finally block does.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. With SELECT * this avoids
      // relying on the table's physical column order, and a missing column throws right away.
      final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "objId");
      final int _cursorIndexOfReceiverPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverPhone");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKinds = CursorUtil.getColumnIndexOrThrow(_cursor, "kinds");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCurrentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTime");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfTargetVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetVersion");
      final int _cursorIndexOfIsForce = CursorUtil.getColumnIndexOrThrow(_cursor, "isForce");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfOrderSn = CursorUtil.getColumnIndexOrThrow(_cursor, "orderSn");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfVerifyStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "verifyStatus");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfJumpType = CursorUtil.getColumnIndexOrThrow(_cursor, "jumpType");
      final int _cursorIndexOfJumpId = CursorUtil.getColumnIndexOrThrow(_cursor, "jumpId");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfInfoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "infoUrl");
      // getCount presizes the list. With no rows the loop never runs and an empty list is
      // returned, never null.
      final List<PushMessage> _result = new ArrayList<PushMessage>(_cursor.getCount());
      // Each row becomes a new PushMessage, so the returned objects are independent of the cursor
      // once it is closed.
      while(_cursor.moveToNext()) {
        final PushMessage _item;
        _item = new PushMessage();
        final long _tmpObjId;
        // objId is read back as a long, so the key stored by the insert round-trips to the entity,
        // and delete() can match it later.
        _tmpObjId = _cursor.getLong(_cursorIndexOfObjId);
        _item.setObjId(_tmpObjId);
        final String _tmpReceiverPhone;
        // getString returns null for a NULL column. A string bound as NULL on insert therefore
        // comes back as null rather than an empty string.
        _tmpReceiverPhone = _cursor.getString(_cursorIndexOfReceiverPhone);
        _item.setReceiverPhone(_tmpReceiverPhone);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpKinds;
        _tmpKinds = _cursor.getInt(_cursorIndexOfKinds);
        _item.setKinds(_tmpKinds);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final long _tmpCurrentTime;
        _tmpCurrentTime = _cursor.getLong(_cursorIndexOfCurrentTime);
        _item.setCurrentTime(_tmpCurrentTime);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        // isRead is read as an int and turned into a boolean with != 0. Stored 1 becomes true and
        // 0 becomes false; any other nonzero value would also read as true.
        final boolean _tmpRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRead);
        _tmpRead = _tmp != 0;
        _item.setRead(_tmpRead);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final String _tmpTargetVersion;
        _tmpTargetVersion = _cursor.getString(_cursorIndexOfTargetVersion);
        _item.setTargetVersion(_tmpTargetVersion);
        final int _tmpIsForce;
        // isForce keeps its raw int value, the counterpart of the unconverted bind in the insert
        // adapter.
        _tmpIsForce = _cursor.getInt(_cursorIndexOfIsForce);
        _item.setIsForce(_tmpIsForce);
        final String _tmpHash;
        _tmpHash = _cursor.getString(_cursorIndexOfHash);
        _item.setHash(_tmpHash);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final int _tmpOrderId;
        // orderId, like the other numeric id fields below, is read with getInt to match the int
        // setter on PushMessage.
        _tmpOrderId = _cursor.getInt(_cursorIndexOfOrderId);
        _item.setOrderId(_tmpOrderId);
        final String _tmpOrderSn;
        _tmpOrderSn = _cursor.getString(_cursorIndexOfOrderSn);
        _item.setOrderSn(_tmpOrderSn);
        final int _tmpCompanyId;
        _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        _item.setCompanyId(_tmpCompanyId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final int _tmpVerifyStatus;
        _tmpVerifyStatus = _cursor.getInt(_cursorIndexOfVerifyStatus);
        _item.setVerifyStatus(_tmpVerifyStatus);
        final int _tmpRecordId;
        _tmpRecordId = _cursor.getInt(_cursorIndexOfRecordId);
        _item.setRecordId(_tmpRecordId);
        final int _tmpJumpType;
        _tmpJumpType = _cursor.getInt(_cursorIndexOfJumpType);
        _item.setJumpType(_tmpJumpType);
        final int _tmpJumpId;
        _tmpJumpId = _cursor.getInt(_cursorIndexOfJumpId);
        _item.setJumpId(_tmpJumpId);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpInfoUrl;
        _tmpInfoUrl = _cursor.getString(_cursorIndexOfInfoUrl);
        _item.setInfoUrl(_tmpInfoUrl);
        // Rows are added in cursor order, so the list keeps the ORDER BY currentTime DESC
        // ordering.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first and then the query goes back to the pool. Both happen even if
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one message by type, receiverPhone and currentTime, returning null when nothing
   * matches. A null receiverPhone is bound as SQL NULL, and receiverPhone=NULL is never true in
   * SQL, so that call always returns null.
   */
  @Override
  public PushMessage findPushMessage(final int type, final String receiverPhone,
      final long currentTime) {
    final String _sql = "SELECT * FROM push_table WHERE type=? AND receiverPhone=? AND currentTime=?";
    // The pooled query is sized for three arguments, matching the three placeholders in the WHERE
    // clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Arguments are bound in placeholder order: type at 1, receiverPhone at 2, currentTime at 3.
    _statement.bindLong(_argIndex, type);
    _argIndex = 2;
    if (receiverPhone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, receiverPhone);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, currentTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column is resolved even though at most one row is read, so the mapping code matches
      // the list queries field for field.
      final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "objId");
      final int _cursorIndexOfReceiverPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverPhone");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKinds = CursorUtil.getColumnIndexOrThrow(_cursor, "kinds");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCurrentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTime");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfTargetVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetVersion");
      final int _cursorIndexOfIsForce = CursorUtil.getColumnIndexOrThrow(_cursor, "isForce");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfOrderSn = CursorUtil.getColumnIndexOrThrow(_cursor, "orderSn");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfVerifyStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "verifyStatus");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfJumpType = CursorUtil.getColumnIndexOrThrow(_cursor, "jumpType");
      final int _cursorIndexOfJumpId = CursorUtil.getColumnIndexOrThrow(_cursor, "jumpId");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfInfoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "infoUrl");
      final PushMessage _result;
      // Only the first row is used; any further matches are ignored. The query has no ORDER BY, so
      // which of several equal matches is first is left to SQLite.
      if (_cursor.moveToFirst()) {
        _result = new PushMessage();
        final long _tmpObjId;
        _tmpObjId = _cursor.getLong(_cursorIndexOfObjId);
        _result.setObjId(_tmpObjId);
        final String _tmpReceiverPhone;
        _tmpReceiverPhone = _cursor.getString(_cursorIndexOfReceiverPhone);
        _result.setReceiverPhone(_tmpReceiverPhone);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpKinds;
        _tmpKinds = _cursor.getInt(_cursorIndexOfKinds);
        _result.setKinds(_tmpKinds);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final long _tmpCurrentTime;
        _tmpCurrentTime = _cursor.getLong(_cursorIndexOfCurrentTime);
        _result.setCurrentTime(_tmpCurrentTime);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result.setContent(_tmpContent);
        final boolean _tmpRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRead);
        _tmpRead = _tmp != 0;
        _result.setRead(_tmpRead);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _result.setMessage(_tmpMessage);
        final String _tmpTargetVersion;
        _tmpTargetVersion = _cursor.getString(_cursorIndexOfTargetVersion);
        _result.setTargetVersion(_tmpTargetVersion);
        final int _tmpIsForce;
        _tmpIsForce = _cursor.getInt(_cursorIndexOfIsForce);
        _result.setIsForce(_tmpIsForce);
        final String _tmpHash;
        _tmpHash = _cursor.getString(_cursorIndexOfHash);
        _result.setHash(_tmpHash);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _result.setUrl(_tmpUrl);
        final int _tmpOrderId;
        _tmpOrderId = _cursor.getInt(_cursorIndexOfOrderId);
        _result.setOrderId(_tmpOrderId);
        final String _tmpOrderSn;
        _tmpOrderSn = _cursor.getString(_cursorIndexOfOrderSn);
        _result.setOrderSn(_tmpOrderSn);
        final int _tmpCompanyId;
        _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        _result.setCompanyId(_tmpCompanyId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final int _tmpVerifyStatus;
        _tmpVerifyStatus = _cursor.getInt(_cursorIndexOfVerifyStatus);
        _result.setVerifyStatus(_tmpVerifyStatus);
        final int _tmpRecordId;
        _tmpRecordId = _cursor.getInt(_cursorIndexOfRecordId);
        _result.setRecordId(_tmpRecordId);
        final int _tmpJumpType;
        _tmpJumpType = _cursor.getInt(_cursorIndexOfJumpType);
        _result.setJumpType(_tmpJumpType);
        final int _tmpJumpId;
        _tmpJumpId = _cursor.getInt(_cursorIndexOfJumpId);
        _result.setJumpId(_tmpJumpId);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _result.setImageUrl(_tmpImageUrl);
        final String _tmpInfoUrl;
        _tmpInfoUrl = _cursor.getString(_cursorIndexOfInfoUrl);
        _result.setInfoUrl(_tmpInfoUrl);
      } else {
        // An empty result is reported as null rather than an exception, so callers must
        // null-check.
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs on both the found and not-found paths, as well as on any thrown exception.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one message by id and currentTime, returning null if none matches. A null id binds
   * SQL NULL and so never matches any row, including rows whose id is NULL.
   */
  @Override
  public PushMessage findPushMessage(final String id, final long currentTime) {
    final String _sql = "SELECT * FROM push_table WHERE id=? AND currentTime=?";
    // Two arguments: id at position 1, currentTime at position 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, currentTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "objId");
      final int _cursorIndexOfReceiverPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverPhone");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKinds = CursorUtil.getColumnIndexOrThrow(_cursor, "kinds");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCurrentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTime");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfTargetVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetVersion");
      final int _cursorIndexOfIsForce = CursorUtil.getColumnIndexOrThrow(_cursor, "isForce");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfOrderSn = CursorUtil.getColumnIndexOrThrow(_cursor, "orderSn");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfVerifyStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "verifyStatus");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfJumpType = CursorUtil.getColumnIndexOrThrow(_cursor, "jumpType");
      final int _cursorIndexOfJumpId = CursorUtil.getColumnIndexOrThrow(_cursor, "jumpId");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfInfoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "infoUrl");
      final PushMessage _result;
      // If several rows share id and currentTime, only one of them is returned, and which one is
      // not defined because there is no ORDER BY.
      if (_cursor.moveToFirst()) {
        _result = new PushMessage();
        final long _tmpObjId;
        _tmpObjId = _cursor.getLong(_cursorIndexOfObjId);
        _result.setObjId(_tmpObjId);
        final String _tmpReceiverPhone;
        _tmpReceiverPhone = _cursor.getString(_cursorIndexOfReceiverPhone);
        _result.setReceiverPhone(_tmpReceiverPhone);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpKinds;
        _tmpKinds = _cursor.getInt(_cursorIndexOfKinds);
        _result.setKinds(_tmpKinds);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final long _tmpCurrentTime;
        _tmpCurrentTime = _cursor.getLong(_cursorIndexOfCurrentTime);
        _result.setCurrentTime(_tmpCurrentTime);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result.setContent(_tmpContent);
        final boolean _tmpRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRead);
        _tmpRead = _tmp != 0;
        _result.setRead(_tmpRead);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _result.setMessage(_tmpMessage);
        final String _tmpTargetVersion;
        _tmpTargetVersion = _cursor.getString(_cursorIndexOfTargetVersion);
        _result.setTargetVersion(_tmpTargetVersion);
        final int _tmpIsForce;
        _tmpIsForce = _cursor.getInt(_cursorIndexOfIsForce);
        _result.setIsForce(_tmpIsForce);
        final String _tmpHash;
        _tmpHash = _cursor.getString(_cursorIndexOfHash);
        _result.setHash(_tmpHash);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _result.setUrl(_tmpUrl);
        final int _tmpOrderId;
        _tmpOrderId = _cursor.getInt(_cursorIndexOfOrderId);
        _result.setOrderId(_tmpOrderId);
        final String _tmpOrderSn;
        _tmpOrderSn = _cursor.getString(_cursorIndexOfOrderSn);
        _result.setOrderSn(_tmpOrderSn);
        final int _tmpCompanyId;
        _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        _result.setCompanyId(_tmpCompanyId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final int _tmpVerifyStatus;
        _tmpVerifyStatus = _cursor.getInt(_cursorIndexOfVerifyStatus);
        _result.setVerifyStatus(_tmpVerifyStatus);
        final int _tmpRecordId;
        _tmpRecordId = _cursor.getInt(_cursorIndexOfRecordId);
        _result.setRecordId(_tmpRecordId);
        final int _tmpJumpType;
        _tmpJumpType = _cursor.getInt(_cursorIndexOfJumpType);
        _result.setJumpType(_tmpJumpType);
        final int _tmpJumpId;
        _tmpJumpId = _cursor.getInt(_cursorIndexOfJumpId);
        _result.setJumpId(_tmpJumpId);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _result.setImageUrl(_tmpImageUrl);
        final String _tmpInfoUrl;
        _tmpInfoUrl = _cursor.getString(_cursorIndexOfInfoUrl);
        _result.setInfoUrl(_tmpInfoUrl);
      } else {
        // Not-found is null here as well, just as in the three-argument overload.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all messages whose kinds equals kindsType, newest first, with no receiver filter. An
   * unmatched value gives an empty list.
   */
  @Override
  public List<PushMessage> getPushMessageByKinds(final int kindsType) {
    final String _sql = "SELECT * FROM push_table WHERE kinds=? ORDER BY currentTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The single kinds parameter is bound as a long, the same way it was stored.
    _statement.bindLong(_argIndex, kindsType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "objId");
      final int _cursorIndexOfReceiverPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverPhone");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKinds = CursorUtil.getColumnIndexOrThrow(_cursor, "kinds");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCurrentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTime");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfTargetVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetVersion");
      final int _cursorIndexOfIsForce = CursorUtil.getColumnIndexOrThrow(_cursor, "isForce");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfOrderSn = CursorUtil.getColumnIndexOrThrow(_cursor, "orderSn");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfVerifyStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "verifyStatus");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfJumpType = CursorUtil.getColumnIndexOrThrow(_cursor, "jumpType");
      final int _cursorIndexOfJumpId = CursorUtil.getColumnIndexOrThrow(_cursor, "jumpId");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfInfoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "infoUrl");
      // The list is presized from the cursor count, so an empty match allocates an empty list and
      // skips the loop.
      final List<PushMessage> _result = new ArrayList<PushMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PushMessage _item;
        _item = new PushMessage();
        final long _tmpObjId;
        _tmpObjId = _cursor.getLong(_cursorIndexOfObjId);
        _item.setObjId(_tmpObjId);
        final String _tmpReceiverPhone;
        _tmpReceiverPhone = _cursor.getString(_cursorIndexOfReceiverPhone);
        _item.setReceiverPhone(_tmpReceiverPhone);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpKinds;
        _tmpKinds = _cursor.getInt(_cursorIndexOfKinds);
        _item.setKinds(_tmpKinds);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final long _tmpCurrentTime;
        _tmpCurrentTime = _cursor.getLong(_cursorIndexOfCurrentTime);
        _item.setCurrentTime(_tmpCurrentTime);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final boolean _tmpRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRead);
        _tmpRead = _tmp != 0;
        _item.setRead(_tmpRead);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final String _tmpTargetVersion;
        _tmpTargetVersion = _cursor.getString(_cursorIndexOfTargetVersion);
        _item.setTargetVersion(_tmpTargetVersion);
        final int _tmpIsForce;
        _tmpIsForce = _cursor.getInt(_cursorIndexOfIsForce);
        _item.setIsForce(_tmpIsForce);
        final String _tmpHash;
        _tmpHash = _cursor.getString(_cursorIndexOfHash);
        _item.setHash(_tmpHash);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final int _tmpOrderId;
        _tmpOrderId = _cursor.getInt(_cursorIndexOfOrderId);
        _item.setOrderId(_tmpOrderId);
        final String _tmpOrderSn;
        _tmpOrderSn = _cursor.getString(_cursorIndexOfOrderSn);
        _item.setOrderSn(_tmpOrderSn);
        final int _tmpCompanyId;
        _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        _item.setCompanyId(_tmpCompanyId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final int _tmpVerifyStatus;
        _tmpVerifyStatus = _cursor.getInt(_cursorIndexOfVerifyStatus);
        _item.setVerifyStatus(_tmpVerifyStatus);
        final int _tmpRecordId;
        _tmpRecordId = _cursor.getInt(_cursorIndexOfRecordId);
        _item.setRecordId(_tmpRecordId);
        final int _tmpJumpType;
        _tmpJumpType = _cursor.getInt(_cursorIndexOfJumpType);
        _item.setJumpType(_tmpJumpType);
        final int _tmpJumpId;
        _tmpJumpId = _cursor.getInt(_cursorIndexOfJumpId);
        _item.setJumpId(_tmpJumpId);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpInfoUrl;
        _tmpInfoUrl = _cursor.getString(_cursorIndexOfInfoUrl);
        _item.setInfoUrl(_tmpInfoUrl);
        // Appending in cursor order preserves the descending currentTime order from the SQL.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Builds the SQL at run time because the IN list has one placeholder per array element. For
   * typeList {1, 2, 3} the text ends "IN (?,?,?) ORDER BY currentTime DESC", with four arguments.
   * A null typeList throws NullPointerException when its length is read below.
   */
  @Override
  public List<PushMessage> getPushMessageByType(final int[] typeList, final String receiverPhone) {
    // The builder comes from Room's StringUtil. Pieces are appended in the exact order the
    // placeholders must be bound.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM push_table WHERE receiverPhone=");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND type IN (");
    // With an empty array no placeholders are appended, giving "IN ()". SQLite accepts this as an
    // IN list that matches nothing, so the result is an empty list.
    final int _inputSize = typeList.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY currentTime DESC");
    final String _sql = _stringBuilder.toString();
    // One slot for receiverPhone plus one per type. For {1, 2, 3} this is 4, which sizes the
    // pooled query.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // receiverPhone takes position 1 because it appears first in the SQL text. A null value binds
    // NULL, which never matches.
    if (receiverPhone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, receiverPhone);
    }
    // Type values start at position 2 and advance by one each. For {1, 2, 3} they land at
    // positions 2, 3 and 4. Duplicate values just repeat a placeholder and do not duplicate rows.
    _argIndex = 2;
    for (int _item : typeList) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "objId");
      final int _cursorIndexOfReceiverPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverPhone");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKinds = CursorUtil.getColumnIndexOrThrow(_cursor, "kinds");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCurrentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTime");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfTargetVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetVersion");
      final int _cursorIndexOfIsForce = CursorUtil.getColumnIndexOrThrow(_cursor, "isForce");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfOrderSn = CursorUtil.getColumnIndexOrThrow(_cursor, "orderSn");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfVerifyStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "verifyStatus");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfJumpType = CursorUtil.getColumnIndexOrThrow(_cursor, "jumpType");
      final int _cursorIndexOfJumpId = CursorUtil.getColumnIndexOrThrow(_cursor, "jumpId");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfInfoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "infoUrl");
      final List<PushMessage> _result = new ArrayList<PushMessage>(_cursor.getCount());
      // The row variable is _item_1 because _item is already the name of the binding-loop variable
      // in this method.
      while(_cursor.moveToNext()) {
        final PushMessage _item_1;
        _item_1 = new PushMessage();
        final long _tmpObjId;
        _tmpObjId = _cursor.getLong(_cursorIndexOfObjId);
        _item_1.setObjId(_tmpObjId);
        final String _tmpReceiverPhone;
        _tmpReceiverPhone = _cursor.getString(_cursorIndexOfReceiverPhone);
        _item_1.setReceiverPhone(_tmpReceiverPhone);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final int _tmpKinds;
        _tmpKinds = _cursor.getInt(_cursorIndexOfKinds);
        _item_1.setKinds(_tmpKinds);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item_1.setType(_tmpType);
        final long _tmpCurrentTime;
        _tmpCurrentTime = _cursor.getLong(_cursorIndexOfCurrentTime);
        _item_1.setCurrentTime(_tmpCurrentTime);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item_1.setTitle(_tmpTitle);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item_1.setContent(_tmpContent);
        final boolean _tmpRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRead);
        _tmpRead = _tmp != 0;
        _item_1.setRead(_tmpRead);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item_1.setMessage(_tmpMessage);
        final String _tmpTargetVersion;
        _tmpTargetVersion = _cursor.getString(_cursorIndexOfTargetVersion);
        _item_1.setTargetVersion(_tmpTargetVersion);
        final int _tmpIsForce;
        _tmpIsForce = _cursor.getInt(_cursorIndexOfIsForce);
        _item_1.setIsForce(_tmpIsForce);
        final String _tmpHash;
        _tmpHash = _cursor.getString(_cursorIndexOfHash);
        _item_1.setHash(_tmpHash);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item_1.setUrl(_tmpUrl);
        final int _tmpOrderId;
        _tmpOrderId = _cursor.getInt(_cursorIndexOfOrderId);
        _item_1.setOrderId(_tmpOrderId);
        final String _tmpOrderSn;
        _tmpOrderSn = _cursor.getString(_cursorIndexOfOrderSn);
        _item_1.setOrderSn(_tmpOrderSn);
        final int _tmpCompanyId;
        _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        _item_1.setCompanyId(_tmpCompanyId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _item_1.setUserId(_tmpUserId);
        final int _tmpVerifyStatus;
        _tmpVerifyStatus = _cursor.getInt(_cursorIndexOfVerifyStatus);
        _item_1.setVerifyStatus(_tmpVerifyStatus);
        final int _tmpRecordId;
        _tmpRecordId = _cursor.getInt(_cursorIndexOfRecordId);
        _item_1.setRecordId(_tmpRecordId);
        final int _tmpJumpType;
        _tmpJumpType = _cursor.getInt(_cursorIndexOfJumpType);
        _item_1.setJumpType(_tmpJumpType);
        final int _tmpJumpId;
        _tmpJumpId = _cursor.getInt(_cursorIndexOfJumpId);
        _item_1.setJumpId(_tmpJumpId);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item_1.setImageUrl(_tmpImageUrl);
        final String _tmpInfoUrl;
        _tmpInfoUrl = _cursor.getString(_cursorIndexOfInfoUrl);
        _item_1.setInfoUrl(_tmpInfoUrl);
        _result.add(_item_1);
      }
      // Rows come back newest first. An empty list means no message for that receiver with any of
      // the given types.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same filter as getPushMessageByType, but restricted to unread rows and capped at limit rows,
   * newest first. For typeList {5, 7} and limit 10, the SQL has "IN (?,?) ... LIMIT ?", with 4
   * arguments: receiverPhone at 1, types at 2 and 3, and limit at 4.
   */
  @Override
  public List<PushMessage> getUnreadPushMessageByTypeWithLimit(final int[] typeList,
      final String receiverPhone, final int limit) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // isRead=0 matches only rows stored with the read flag false, since bind() writes the flag as
    // exactly 0 or 1.
    _stringBuilder.append(" FROM push_table WHERE isRead=0 AND receiverPhone=");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND type IN (");
    final int _inputSize = typeList.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // LIMIT is also a bound parameter rather than spliced into the text, so it takes the last
    // position after all type placeholders.
    _stringBuilder.append(") ORDER BY currentTime DESC LIMIT ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // The count is one for receiverPhone, one per type, and one for the limit. An empty typeList
    // gives 2.
    final int _argCount = 1 + _inputSize + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (receiverPhone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, receiverPhone);
    }
    _argIndex = 2;
    for (int _item : typeList) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // The limit index is computed from the array size, not from the loop counter. For three types
    // it is 2 + 3 = 5, the position right after the last type.
    _argIndex = 2 + _inputSize;
    // SQLite treats a negative LIMIT as no limit, and LIMIT 0 returns no rows. The result list
    // size therefore ranges from 0 up to limit.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "objId");
      final int _cursorIndexOfReceiverPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverPhone");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKinds = CursorUtil.getColumnIndexOrThrow(_cursor, "kinds");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCurrentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTime");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfTargetVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetVersion");
      final int _cursorIndexOfIsForce = CursorUtil.getColumnIndexOrThrow(_cursor, "isForce");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfOrderSn = CursorUtil.getColumnIndexOrThrow(_cursor, "orderSn");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfVerifyStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "verifyStatus");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfJumpType = CursorUtil.getColumnIndexOrThrow(_cursor, "jumpType");
      final int _cursorIndexOfJumpId = CursorUtil.getColumnIndexOrThrow(_cursor, "jumpId");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfInfoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "infoUrl");
      // The presized list never holds more entries than the LIMIT allows.
      final List<PushMessage> _result = new ArrayList<PushMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PushMessage _item_1;
        _item_1 = new PushMessage();
        final long _tmpObjId;
        _tmpObjId = _cursor.getLong(_cursorIndexOfObjId);
        _item_1.setObjId(_tmpObjId);
        final String _tmpReceiverPhone;
        _tmpReceiverPhone = _cursor.getString(_cursorIndexOfReceiverPhone);
        _item_1.setReceiverPhone(_tmpReceiverPhone);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final int _tmpKinds;
        _tmpKinds = _cursor.getInt(_cursorIndexOfKinds);
        _item_1.setKinds(_tmpKinds);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item_1.setType(_tmpType);
        final long _tmpCurrentTime;
        _tmpCurrentTime = _cursor.getLong(_cursorIndexOfCurrentTime);
        _item_1.setCurrentTime(_tmpCurrentTime);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item_1.setTitle(_tmpTitle);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item_1.setContent(_tmpContent);
        final boolean _tmpRead;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRead);
        _tmpRead = _tmp != 0;
        _item_1.setRead(_tmpRead);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item_1.setMessage(_tmpMessage);
        final String _tmpTargetVersion;
        _tmpTargetVersion = _cursor.getString(_cursorIndexOfTargetVersion);
        _item_1.setTargetVersion(_tmpTargetVersion);
        final int _tmpIsForce;
        _tmpIsForce = _cursor.getInt(_cursorIndexOfIsForce);
        _item_1.setIsForce(_tmpIsForce);
        final String _tmpHash;
        _tmpHash = _cursor.getString(_cursorIndexOfHash);
        _item_1.setHash(_tmpHash);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item_1.setUrl(_tmpUrl);
        final int _tmpOrderId;
        _tmpOrderId = _cursor.getInt(_cursorIndexOfOrderId);
        _item_1.setOrderId(_tmpOrderId);
        final String _tmpOrderSn;
        _tmpOrderSn = _cursor.getString(_cursorIndexOfOrderSn);
        _item_1.setOrderSn(_tmpOrderSn);
        final int _tmpCompanyId;
        _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        _item_1.setCompanyId(_tmpCompanyId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _item_1.setUserId(_tmpUserId);
        final int _tmpVerifyStatus;
        _tmpVerifyStatus = _cursor.getInt(_cursorIndexOfVerifyStatus);
        _item_1.setVerifyStatus(_tmpVerifyStatus);
        final int _tmpRecordId;
        _tmpRecordId = _cursor.getInt(_cursorIndexOfRecordId);
        _item_1.setRecordId(_tmpRecordId);
        final int _tmpJumpType;
        _tmpJumpType = _cursor.getInt(_cursorIndexOfJumpType);
        _item_1.setJumpType(_tmpJumpType);
        final int _tmpJumpId;
        _tmpJumpId = _cursor.getInt(_cursorIndexOfJumpId);
        _item_1.setJumpId(_tmpJumpId);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item_1.setImageUrl(_tmpImageUrl);
        final String _tmpInfoUrl;
        _tmpInfoUrl = _cursor.getString(_cursorIndexOfInfoUrl);
        _item_1.setInfoUrl(_tmpInfoUrl);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts unread messages for one receiver across a set of types. The SQL is built the same way
   * as in getPushMessageByType, so the same placeholder layout, null and empty-array rules apply.
   */
  @Override
  public long getUnreadCountByType(final int[] typeList, final String receiverPhone) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // count(*) produces a single numeric column, so the result is read by index 0 rather than by
    // name.
    _stringBuilder.append("SELECT count(*) FROM push_table WHERE isRead=0 AND receiverPhone=");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND type IN (");
    final int _inputSize = typeList.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY currentTime DESC");
    final String _sql = _stringBuilder.toString();
    // One argument for receiverPhone plus one per type. This call has no limit slot.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (receiverPhone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, receiverPhone);
    }
    _argIndex = 2;
    for (int _item : typeList) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // An aggregate query with no GROUP BY always yields exactly one row, so when nothing matches
      // the result is 0 read from that row. The else branch keeps 0 as the answer if the cursor
      // were ever empty.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor and pooled query are released whether or not the count was read.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts unread messages of one kinds value across all receivers. After readAllByKinds or
   * clearByKinds for the same value it returns 0, until new unread rows for that value are
   * inserted.
   */
  @Override
  public long getUnreadCountByKinds(final int kinds) {
    final String _sql = "SELECT count(*) FROM push_table WHERE kinds=? AND isRead=0 ORDER BY currentTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The only parameter is kinds, at position 1. isRead=0 is fixed in the SQL text.
    _statement.bindLong(_argIndex, kinds);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // The count row is always present for this aggregate, so the stored number is returned as a
      // long, which is 0 for a kinds value with no unread rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
