/*
 * Stores and reads three kinds of records in a Room-managed SQLite database: shopping-cart rows,
 * saved specification selections and note remarks, each with a numeric id and scoped to a phone
 * string. The constructor builds an insert-or-replace adapter for each of the three tables, plus
 * delete-by-id adapters for the cart and specification tables. Each write method wraps exactly one
 * adapter call in its own transaction. Each read method binds its filter values into a pooled
 * query, walks the cursor and copies every column into a new entity through setters or a
 * constructor. The specification selection list passes through one shared converter in both
 * directions: it becomes text when written and is parsed back into a list when read.
 */
package cn.welverex.lzm.ec.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.welverex.lzm.ec.data.bean.AttributeDetailEntity;
import cn.welverex.lzm.ec.data.bean.AttributeDetailEntityConverters;
import cn.welverex.lzm.ec.data.bean.FoodRemarkEntity;
import cn.welverex.lzm.ec.data.bean.ShopCartItem;
import cn.welverex.lzm.ec.data.bean.SpecificationsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements EcDao by binding each entity field to a numbered SQL parameter on the way in, and
 * reading each named cursor column back into an entity field on the way out. The only state an
 * instance holds is the database reference, the adapters and the converter, all set once in the
 * constructor and never reassigned. Calls do not share anything else between them: each query
 * acquires its own statement and cursor and gives both back before returning.
 */
public final class EcDao_Impl implements EcDao {
  /**
   * Every adapter and query runs against this database. Write methods begin and end their
   * transactions on it. Read methods hand it to DBUtil.query, so queries go through the same
   * RoomDatabase that the writes use.
   */
  private final RoomDatabase __db;

  /**
   * Writes ShopCartItem rows with INSERT OR REPLACE. Saving an item whose id already exists
   * therefore deletes the old row and stores the new values in its place, instead of failing on
   * the key conflict. For example, saving id 7 twice with goodsNum 1 and then 3 leaves a single
   * row with goodsNum 3.
   */
  private final EntityInsertionAdapter<ShopCartItem> __insertionAdapterOfShopCartItem;

  /**
   * One converter instance is shared by the specification insert adapter and both specification
   * queries. It turns the selectList value into a single string for storage and parses that string
   * back into a List of AttributeDetailEntity when rows are read. This field initializer runs
   * before the constructor body, so the converter already exists when the anonymous adapter that
   * uses it is created.
   */
  private final AttributeDetailEntityConverters __attributeDetailEntityConverters = new AttributeDetailEntityConverters();

  /**
   * Insert-or-replace adapter for SpecificationsEntity. Like the cart adapter, it overwrites any
   * row that already holds the same non-zero id.
   */
  private final EntityInsertionAdapter<SpecificationsEntity> __insertionAdapterOfSpecificationsEntity;

  /**
   * Insert-or-replace adapter for FoodRemarkEntity, with the same id rule as the other two insert
   * adapters.
   */
  private final EntityInsertionAdapter<FoodRemarkEntity> __insertionAdapterOfFoodRemarkEntity;

  /**
   * Deletes ShopCartItem rows matched by id alone. No other field of the passed object is
   * compared, so an out-of-date copy that carries the right id still removes the current row,
   * whatever its quantities now are.
   */
  private final EntityDeletionOrUpdateAdapter<ShopCartItem> __deletionAdapterOfShopCartItem;

  /**
   * Deletes SpecificationsEntity rows by id alone, in the same way as the cart deletion adapter.
   * The stored selectList, goodsName and other columns play no part in choosing the row.
   */
  private final EntityDeletionOrUpdateAdapter<SpecificationsEntity> __deletionAdapterOfSpecificationsEntity;

  /**
   * Stores the database, then builds each adapter with its SQL text and its binding logic. The
   * adapters are anonymous inner classes. The specification insert adapter reads the enclosing
   * converter field at bind time rather than keeping a copy, so all specification writes use the
   * same converter instance that the queries use.
   */
  public EcDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The anonymous adapter overrides createQuery to supply the SQL and bind to map one
    // ShopCartItem onto that SQL's parameters. The adapter base class then runs the statement once
    // per inserted entity.
    this.__insertionAdapterOfShopCartItem = new EntityInsertionAdapter<ShopCartItem>(__db) {
      @Override
      public String createQuery() {
        // The 28 column names and 28 placeholders must stay in the same order as the bind indexes
        // below. The first placeholder is wrapped in nullif(?, 0), so an id of 0 is sent as NULL.
        // An unsaved item left at 0 therefore does not store the literal key 0, and SQLite assigns
        // a fresh key when id is the table's integer primary key. A non-zero id such as 42 is
        // passed through unchanged, and OR REPLACE then replaces whatever row already holds id 42.
        return "INSERT OR REPLACE INTO `ShopCartItem` (`id`,`phone`,`timeStamp`,`shopId`,`shopName`,`shopType`,`groupId`,`goodsId`,`skuId`,`goodsSpecsDesc`,`attributeValue`,`goodsNum`,`stock`,`limitNum`,`goodsName`,`discountPrice`,`salePrice`,`pointsPrice`,`coverImg`,`deliveryFee`,`startExpressAmount`,`status`,`resting`,`isSelected`,`freeShippingAmount`,`sales`,`multiSpecs`,`groupName`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills parameters 1 to 28 for one item. The index in each bind call is that column's
      // position in createQuery, so adding or reordering a column means renumbering every later
      // call. Numeric and boolean fields are bound directly because they cannot be null. Each
      // String field is checked first, because bindString rejects null, and a null value is stored
      // as SQL NULL instead.
      @Override
      public void bind(SupportSQLiteStatement stmt, ShopCartItem value) {
        stmt.bindLong(1, value.getId());
        // A null phone is stored as NULL. Every query in this class compares phone with =, and
        // NULL never equals anything in SQL, so a row saved with a null phone is never returned by
        // any of these reads. It can still be deleted by id.
        if (value.getPhone() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPhone());
        }
        // timeStamp goes in as a long without conversion. Two cart queries sort on this column, so
        // values are only comparable if every writer uses the same unit for it.
        stmt.bindLong(3, value.getTimeStamp());
        stmt.bindLong(4, value.getShopId());
        if (value.getShopName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getShopName());
        }
        // shopType, groupId, goodsId and skuId are int values widened to long by bindLong. The
        // queries later filter on shopType, shopId, goodsId and skuId numerically, and read them
        // back with getInt.
        stmt.bindLong(6, value.getShopType());
        stmt.bindLong(7, value.getGroupId());
        stmt.bindLong(8, value.getGoodsId());
        stmt.bindLong(9, value.getSkuId());
        if (value.getGoodsSpecsDesc() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getGoodsSpecsDesc());
        }
        if (value.getAttributeValue() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAttributeValue());
        }
        // goodsNum, stock and limitNum are stored as plain integers. Several queries keep only
        // rows with goodsNum greater than 0, and one keeps rows with goodsNum not equal to 0. The
        // value written here decides whether a row shows up in those lists at all.
        stmt.bindLong(12, value.getGoodsNum());
        stmt.bindLong(13, value.getStock());
        stmt.bindLong(14, value.getLimitNum());
        if (value.getGoodsName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getGoodsName());
        }
        // discountPrice and salePrice go in as doubles, while pointsPrice at index 18 is bound as
        // an integer. The three other amounts (deliveryFee, startExpressAmount and
        // freeShippingAmount) are also written with bindDouble, but the queries read those three
        // with getFloat.
        stmt.bindDouble(16, value.getDiscountPrice());
        stmt.bindDouble(17, value.getSalePrice());
        stmt.bindLong(18, value.getPointsPrice());
        if (value.getCoverImg() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getCoverImg());
        }
        stmt.bindDouble(20, value.getDeliveryFee());
        stmt.bindDouble(21, value.getStartExpressAmount());
        stmt.bindLong(22, value.getStatus());
        stmt.bindLong(23, value.getResting());
        // SQLite has no boolean type, so isSelected is stored as 1 for true and 0 for false. The
        // queries turn it back with != 0, which makes any non-zero stored value read as true.
        final int _tmp;
        _tmp = value.isSelected() ? 1 : 0;
        stmt.bindLong(24, _tmp);
        stmt.bindDouble(25, value.getFreeShippingAmount());
        stmt.bindLong(26, value.getSales());
        // multiSpecs uses the same 1/0 encoding as isSelected, at parameter 27 instead of 24.
        final int _tmp_1;
        _tmp_1 = value.isMultiSpecs() ? 1 : 0;
        stmt.bindLong(27, _tmp_1);
        // groupName is the last column. Its index, 28, equals the number of placeholders in
        // createQuery. Binding to an index beyond that count is an error when the statement runs.
        if (value.getGroupName() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getGroupName());
        }
      }
    };
    // Insert-or-replace adapter for SpecificationsEntity, covering seven columns. The id again
    // passes through nullif, so 0 means the entity has not been stored yet and a non-zero id
    // overwrites the matching row.
    this.__insertionAdapterOfSpecificationsEntity = new EntityInsertionAdapter<SpecificationsEntity>(__db) {
      @Override
      public String createQuery() {
        // Seven columns and seven placeholders, in the same order that bind uses below: id,
        // shopId, goodsId, phone, selectList, saveTime, goodsName.
        return "INSERT OR REPLACE INTO `SpecificationsEntity` (`id`,`shopId`,`goodsId`,`phone`,`selectList`,`saveTime`,`goodsName`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      // Binds the seven parameters in createQuery order. id, shopId, goodsId and saveTime are
      // bound directly. phone, the converted selectList and goodsName are each null-checked before
      // binding.
      @Override
      public void bind(SupportSQLiteStatement stmt, SpecificationsEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getShopId());
        stmt.bindLong(3, value.getGoodsId());
        if (value.getPhone() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPhone());
        }
        final String _tmp;
        // SQLite has no column type for a list of AttributeDetailEntity, so the shared converter
        // turns selectList into one string first. The converter's result, not the list itself, is
        // checked for null. If the converter returns null, the column is stored as SQL NULL
        // instead of bindString failing.
        _tmp = __attributeDetailEntityConverters.objectToString(value.getSelectList());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        // saveTime is bound as a long. The specification queries return it to the caller but do
        // not filter or sort on it.
        stmt.bindLong(6, value.getSaveTime());
        if (value.getGoodsName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getGoodsName());
        }
      }
    };
    // Insert adapter for FoodRemarkEntity, with four columns. phone and note may be null and are
    // then stored as NULL. saveTime is the column that decides which remarks queryFoodRemarkEntity
    // returns.
    this.__insertionAdapterOfFoodRemarkEntity = new EntityInsertionAdapter<FoodRemarkEntity>(__db) {
      @Override
      public String createQuery() {
        // id again goes through nullif, so a new remark left at id 0 gets a key from the table
        // instead of replacing another remark that holds key 0.
        return "INSERT OR REPLACE INTO `FoodRemarkEntity` (`id`,`phone`,`note`,`saveTime`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FoodRemarkEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getPhone() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPhone());
        }
        if (value.getNote() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNote());
        }
        // saveTime is stored as a long. The read side orders by it in descending order, so a
        // larger value makes a remark count as newer.
        stmt.bindLong(4, value.getSaveTime());
      }
    };
    // The cart delete statement binds only id, so any two ShopCartItem objects with the same id
    // delete the same row. Inserts turn id 0 into NULL, so no cart row saved here holds the
    // literal key 0. Deleting an item still at id 0 therefore removes nothing.
    this.__deletionAdapterOfShopCartItem = new EntityDeletionOrUpdateAdapter<ShopCartItem>(__db) {
      @Override
      public String createQuery() {
        // Matches exactly one row at most, because the WHERE clause uses id alone.
        return "DELETE FROM `ShopCartItem` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ShopCartItem value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Specification deletion adapter. It binds only id, so deleting an entity that was never read
    // back with its stored id, and is still at 0, removes no row.
    this.__deletionAdapterOfSpecificationsEntity = new EntityDeletionOrUpdateAdapter<SpecificationsEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `SpecificationsEntity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpecificationsEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  /**
   * Saves a whole list in one transaction. The adapter binds and runs each item in list order, and
   * setTransactionSuccessful is reached only if every item succeeds. A failure on the third of
   * five items therefore rolls back the first two as well. Items that repeat the same non-zero id
   * overwrite each other, and the last one in the list wins because of OR REPLACE. An empty list
   * opens and commits a transaction that changes nothing.
   */
  @Override
  public void insertShopCartItem(final List<? extends ShopCartItem> items) {
    // Room throws here if this thread is already inside a suspending transaction, where a blocking
    // DAO call is not allowed. The check runs before beginTransaction, so it sees the caller's
    // state and not one this method created.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfShopCartItem.insert(items);
      // Marking the transaction successful before it ends is what makes the inserts permanent. If
      // insert throws, this line is skipped and the endTransaction call in finally rolls the work
      // back.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is closed on both success and failure.
      // Without it, a thrown insert would leave the transaction open on the database.
      __db.endTransaction();
    }
  }

  /**
   * Single-item form of the list insert, using the same transaction wrapper. The item's id follows
   * the nullif rule in the insert SQL: 0 creates a new row, and any other value replaces the row
   * that holds it.
   */
  @Override
  public void insertShopCartItem(final ShopCartItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfShopCartItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Stores one specification selection with insert-or-replace. Passing an entity that was read
   * back from querySpecificationsEntity keeps its stored id, so the existing row is overwritten
   * instead of a second row being added.
   */
  @Override
  public void saveSpecificationsEntity(final SpecificationsEntity specifications) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSpecificationsEntity.insert(specifications);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Adds or replaces one remark. The read side returns only the five remarks with the largest
   * saveTime, so older remarks stay in the table but stop being returned once five newer ones
   * exist.
   */
  @Override
  public void saveFoodRemarkEntity(final FoodRemarkEntity foodRemarkEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFoodRemarkEntity.insert(foodRemarkEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the cart row whose id matches item. handle returns the number of rows affected, and
   * this method does not use that count, so deleting an id that has no row completes without any
   * signal.
   */
  @Override
  public void deleteShopCartItem(final ShopCartItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the item's id into the DELETE statement and runs it once.
      __deletionAdapterOfShopCartItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each listed item by id inside one transaction. Either every matching row is removed,
   * or, if a failure happens partway, none are. Ids with no row are passed over without error, and
   * duplicate ids just delete the same row once.
   */
  @Override
  public void deleteShopCartItem(final List<? extends ShopCartItem> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the same prepared DELETE once per element, rebinding the id each time,
      // in list order.
      __deletionAdapterOfShopCartItem.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the specification row whose id matches the entity, in its own transaction. The
   * returned count is not used, so a missing id causes no error.
   */
  @Override
  public void deleteSpecificationsEntity(final SpecificationsEntity specifications) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSpecificationsEntity.handle(specifications);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * List form of the specification delete. Every element is deleted inside one transaction, so a
   * failure partway leaves every row in place.
   */
  @Override
  public void deleteSpecificationsEntityList(final List<SpecificationsEntity> specificationsEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSpecificationsEntity.handleMultiple(specificationsEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns every cart row stored for one phone. There is no ORDER BY, so the list order is
   * whatever SQLite produces, and callers cannot rely on it. No filter is applied to goodsNum, so
   * rows holding zero units are included. A phone with no rows gets an empty list, never null.
   */
  @Override
  public List<ShopCartItem> queryShopCartItem(final String phone) {
    // Each column is aliased to its own name so the getColumnIndexOrThrow lookups below find it by
    // that name. The single placeholder at the end receives phone.
    final String _sql = "SELECT `ShopCartItem`.`id` AS `id`, `ShopCartItem`.`phone` AS `phone`, `ShopCartItem`.`timeStamp` AS `timeStamp`, `ShopCartItem`.`shopId` AS `shopId`, `ShopCartItem`.`shopName` AS `shopName`, `ShopCartItem`.`shopType` AS `shopType`, `ShopCartItem`.`groupId` AS `groupId`, `ShopCartItem`.`goodsId` AS `goodsId`, `ShopCartItem`.`skuId` AS `skuId`, `ShopCartItem`.`goodsSpecsDesc` AS `goodsSpecsDesc`, `ShopCartItem`.`attributeValue` AS `attributeValue`, `ShopCartItem`.`goodsNum` AS `goodsNum`, `ShopCartItem`.`stock` AS `stock`, `ShopCartItem`.`limitNum` AS `limitNum`, `ShopCartItem`.`goodsName` AS `goodsName`, `ShopCartItem`.`discountPrice` AS `discountPrice`, `ShopCartItem`.`salePrice` AS `salePrice`, `ShopCartItem`.`pointsPrice` AS `pointsPrice`, `ShopCartItem`.`coverImg` AS `coverImg`, `ShopCartItem`.`deliveryFee` AS `deliveryFee`, `ShopCartItem`.`startExpressAmount` AS `startExpressAmount`, `ShopCartItem`.`status` AS `status`, `ShopCartItem`.`resting` AS `resting`, `ShopCartItem`.`isSelected` AS `isSelected`, `ShopCartItem`.`freeShippingAmount` AS `freeShippingAmount`, `ShopCartItem`.`sales` AS `sales`, `ShopCartItem`.`multiSpecs` AS `multiSpecs`, `ShopCartItem`.`groupName` AS `groupName` FROM ShopCartItem WHERE phone = ?";
    // Takes a statement object from Room's pool, sized for one argument. It must be handed back
    // through release in the finally block, or it is not returned to that pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // bindString rejects null, so a null phone is bound as NULL. Since phone = NULL is never true
    // in SQL, a null phone produces an empty list, even when rows with a NULL phone exist.
    if (phone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phone);
    }
    // The suspending-transaction check runs after binding but before the query. Binding only
    // touches the pooled statement object, not the database.
    __db.assertNotSuspendingTransaction();
    // false tells DBUtil not to copy the cursor's rows into memory first, and null means no
    // cancellation signal. The call runs the query and returns a cursor positioned before the
    // first row.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, before the loop, and reused for every row. A name
      // missing from the result would make this throw, which can only happen if the SELECT aliases
      // and these strings drift apart.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shopId");
      final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shopName");
      final int _cursorIndexOfShopType = CursorUtil.getColumnIndexOrThrow(_cursor, "shopType");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfGoodsId = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsId");
      final int _cursorIndexOfSkuId = CursorUtil.getColumnIndexOrThrow(_cursor, "skuId");
      final int _cursorIndexOfGoodsSpecsDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsSpecsDesc");
      final int _cursorIndexOfAttributeValue = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeValue");
      final int _cursorIndexOfGoodsNum = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsNum");
      final int _cursorIndexOfStock = CursorUtil.getColumnIndexOrThrow(_cursor, "stock");
      final int _cursorIndexOfLimitNum = CursorUtil.getColumnIndexOrThrow(_cursor, "limitNum");
      final int _cursorIndexOfGoodsName = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsName");
      final int _cursorIndexOfDiscountPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "discountPrice");
      final int _cursorIndexOfSalePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "salePrice");
      final int _cursorIndexOfPointsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "pointsPrice");
      final int _cursorIndexOfCoverImg = CursorUtil.getColumnIndexOrThrow(_cursor, "coverImg");
      final int _cursorIndexOfDeliveryFee = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryFee");
      final int _cursorIndexOfStartExpressAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "startExpressAmount");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResting = CursorUtil.getColumnIndexOrThrow(_cursor, "resting");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final int _cursorIndexOfFreeShippingAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "freeShippingAmount");
      final int _cursorIndexOfSales = CursorUtil.getColumnIndexOrThrow(_cursor, "sales");
      final int _cursorIndexOfMultiSpecs = CursorUtil.getColumnIndexOrThrow(_cursor, "multiSpecs");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      // The list is sized to the cursor's row count, so adding each item never makes the backing
      // array grow. With zero matches it starts empty and stays empty.
      final List<ShopCartItem> _result = new ArrayList<ShopCartItem>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one. The loop
      // ends when moveToNext returns false, and zero rows skip the loop entirely.
      while(_cursor.moveToNext()) {
        final ShopCartItem _item;
        // ShopCartItem is built with its no-argument constructor and then filled through setters.
        // Every column in the SELECT list must have a matching setter, and a field that no setter
        // covers keeps whatever the constructor gave it.
        _item = new ShopCartItem();
        final long _tmpId;
        // id is read as a long, matching the bindLong used on insert. The shop, group, goods and
        // sku columns are read with getInt and passed to setters as int values.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpPhone;
        // getString returns null for a NULL column, so phone, shopName and the other text fields
        // can be null on items read back, exactly as they could be when written.
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        _item.setPhone(_tmpPhone);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item.setTimeStamp(_tmpTimeStamp);
        final int _tmpShopId;
        _tmpShopId = _cursor.getInt(_cursorIndexOfShopId);
        _item.setShopId(_tmpShopId);
        final String _tmpShopName;
        _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
        _item.setShopName(_tmpShopName);
        final int _tmpShopType;
        _tmpShopType = _cursor.getInt(_cursorIndexOfShopType);
        _item.setShopType(_tmpShopType);
        final int _tmpGroupId;
        _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final int _tmpGoodsId;
        _tmpGoodsId = _cursor.getInt(_cursorIndexOfGoodsId);
        _item.setGoodsId(_tmpGoodsId);
        final int _tmpSkuId;
        _tmpSkuId = _cursor.getInt(_cursorIndexOfSkuId);
        _item.setSkuId(_tmpSkuId);
        final String _tmpGoodsSpecsDesc;
        _tmpGoodsSpecsDesc = _cursor.getString(_cursorIndexOfGoodsSpecsDesc);
        _item.setGoodsSpecsDesc(_tmpGoodsSpecsDesc);
        final String _tmpAttributeValue;
        _tmpAttributeValue = _cursor.getString(_cursorIndexOfAttributeValue);
        _item.setAttributeValue(_tmpAttributeValue);
        final int _tmpGoodsNum;
        _tmpGoodsNum = _cursor.getInt(_cursorIndexOfGoodsNum);
        _item.setGoodsNum(_tmpGoodsNum);
        final int _tmpStock;
        _tmpStock = _cursor.getInt(_cursorIndexOfStock);
        _item.setStock(_tmpStock);
        final int _tmpLimitNum;
        _tmpLimitNum = _cursor.getInt(_cursorIndexOfLimitNum);
        _item.setLimitNum(_tmpLimitNum);
        final String _tmpGoodsName;
        _tmpGoodsName = _cursor.getString(_cursorIndexOfGoodsName);
        _item.setGoodsName(_tmpGoodsName);
        final double _tmpDiscountPrice;
        _tmpDiscountPrice = _cursor.getDouble(_cursorIndexOfDiscountPrice);
        _item.setDiscountPrice(_tmpDiscountPrice);
        final double _tmpSalePrice;
        _tmpSalePrice = _cursor.getDouble(_cursorIndexOfSalePrice);
        _item.setSalePrice(_tmpSalePrice);
        final int _tmpPointsPrice;
        _tmpPointsPrice = _cursor.getInt(_cursorIndexOfPointsPrice);
        _item.setPointsPrice(_tmpPointsPrice);
        final String _tmpCoverImg;
        _tmpCoverImg = _cursor.getString(_cursorIndexOfCoverImg);
        _item.setCoverImg(_tmpCoverImg);
        final float _tmpDeliveryFee;
        // deliveryFee is read with getFloat, as are startExpressAmount and freeShippingAmount
        // further down, even though they were written with bindDouble. discountPrice and salePrice
        // above are read with getDouble.
        _tmpDeliveryFee = _cursor.getFloat(_cursorIndexOfDeliveryFee);
        _item.setDeliveryFee(_tmpDeliveryFee);
        final float _tmpStartExpressAmount;
        _tmpStartExpressAmount = _cursor.getFloat(_cursorIndexOfStartExpressAmount);
        _item.setStartExpressAmount(_tmpStartExpressAmount);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpResting;
        _tmpResting = _cursor.getInt(_cursorIndexOfResting);
        _item.setResting(_tmpResting);
        final boolean _tmpIsSelected;
        // The stored integer becomes a boolean by comparing it with zero: 1 reads as true and 0 as
        // false. A NULL value comes back from getInt as 0 and so reads as false.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp != 0;
        _item.setSelected(_tmpIsSelected);
        final float _tmpFreeShippingAmount;
        _tmpFreeShippingAmount = _cursor.getFloat(_cursorIndexOfFreeShippingAmount);
        _item.setFreeShippingAmount(_tmpFreeShippingAmount);
        final int _tmpSales;
        _tmpSales = _cursor.getInt(_cursorIndexOfSales);
        _item.setSales(_tmpSales);
        final boolean _tmpMultiSpecs;
        // multiSpecs is decoded the same way as isSelected, so a stored 2 would also read as true.
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMultiSpecs);
        _tmpMultiSpecs = _tmp_1 != 0;
        _item.setMultiSpecs(_tmpMultiSpecs);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        _result.add(_item);
      }
      // The returned list is fully built before the cursor closes, so the caller never touches the
      // cursor and can keep the list after this method returns.
      return _result;
    } finally {
      // The cursor is closed and the statement released in finally, so both happen even if a
      // getter or setter throws partway through a row. The statement is released after the cursor
      // it produced is closed.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Works like queryShopCartItem(phone) but drops rows whose goodsNum is exactly 0. The test is !=
   * 0 rather than > 0, so a row with goodsNum -1 is still returned here, while the shop-scoped
   * queries below that use > 0 would skip it.
   */
  @Override
  public List<ShopCartItem> queryShopCartItemWithGoodsNum(final String phone) {
    // The only difference from the unfiltered phone query is the extra goodsNum != 0 condition.
    // The columns, aliases and single placeholder are the same, so the row-mapping code below is
    // identical.
    final String _sql = "SELECT `ShopCartItem`.`id` AS `id`, `ShopCartItem`.`phone` AS `phone`, `ShopCartItem`.`timeStamp` AS `timeStamp`, `ShopCartItem`.`shopId` AS `shopId`, `ShopCartItem`.`shopName` AS `shopName`, `ShopCartItem`.`shopType` AS `shopType`, `ShopCartItem`.`groupId` AS `groupId`, `ShopCartItem`.`goodsId` AS `goodsId`, `ShopCartItem`.`skuId` AS `skuId`, `ShopCartItem`.`goodsSpecsDesc` AS `goodsSpecsDesc`, `ShopCartItem`.`attributeValue` AS `attributeValue`, `ShopCartItem`.`goodsNum` AS `goodsNum`, `ShopCartItem`.`stock` AS `stock`, `ShopCartItem`.`limitNum` AS `limitNum`, `ShopCartItem`.`goodsName` AS `goodsName`, `ShopCartItem`.`discountPrice` AS `discountPrice`, `ShopCartItem`.`salePrice` AS `salePrice`, `ShopCartItem`.`pointsPrice` AS `pointsPrice`, `ShopCartItem`.`coverImg` AS `coverImg`, `ShopCartItem`.`deliveryFee` AS `deliveryFee`, `ShopCartItem`.`startExpressAmount` AS `startExpressAmount`, `ShopCartItem`.`status` AS `status`, `ShopCartItem`.`resting` AS `resting`, `ShopCartItem`.`isSelected` AS `isSelected`, `ShopCartItem`.`freeShippingAmount` AS `freeShippingAmount`, `ShopCartItem`.`sales` AS `sales`, `ShopCartItem`.`multiSpecs` AS `multiSpecs`, `ShopCartItem`.`groupName` AS `groupName` FROM ShopCartItem WHERE phone = ? AND goodsNum != 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (phone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phone);
    }
    // The same ordering as the other reads: bind first, check the transaction state, then query.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shopId");
      final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shopName");
      final int _cursorIndexOfShopType = CursorUtil.getColumnIndexOrThrow(_cursor, "shopType");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfGoodsId = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsId");
      final int _cursorIndexOfSkuId = CursorUtil.getColumnIndexOrThrow(_cursor, "skuId");
      final int _cursorIndexOfGoodsSpecsDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsSpecsDesc");
      final int _cursorIndexOfAttributeValue = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeValue");
      final int _cursorIndexOfGoodsNum = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsNum");
      final int _cursorIndexOfStock = CursorUtil.getColumnIndexOrThrow(_cursor, "stock");
      final int _cursorIndexOfLimitNum = CursorUtil.getColumnIndexOrThrow(_cursor, "limitNum");
      final int _cursorIndexOfGoodsName = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsName");
      final int _cursorIndexOfDiscountPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "discountPrice");
      final int _cursorIndexOfSalePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "salePrice");
      final int _cursorIndexOfPointsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "pointsPrice");
      final int _cursorIndexOfCoverImg = CursorUtil.getColumnIndexOrThrow(_cursor, "coverImg");
      final int _cursorIndexOfDeliveryFee = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryFee");
      final int _cursorIndexOfStartExpressAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "startExpressAmount");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResting = CursorUtil.getColumnIndexOrThrow(_cursor, "resting");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final int _cursorIndexOfFreeShippingAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "freeShippingAmount");
      final int _cursorIndexOfSales = CursorUtil.getColumnIndexOrThrow(_cursor, "sales");
      final int _cursorIndexOfMultiSpecs = CursorUtil.getColumnIndexOrThrow(_cursor, "multiSpecs");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      // The list is sized from the filtered count, so rows removed by the goodsNum condition never
      // take a slot. There is no ORDER BY, so the order is not defined.
      final List<ShopCartItem> _result = new ArrayList<ShopCartItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShopCartItem _item;
        _item = new ShopCartItem();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        _item.setPhone(_tmpPhone);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item.setTimeStamp(_tmpTimeStamp);
        final int _tmpShopId;
        _tmpShopId = _cursor.getInt(_cursorIndexOfShopId);
        _item.setShopId(_tmpShopId);
        final String _tmpShopName;
        _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
        _item.setShopName(_tmpShopName);
        final int _tmpShopType;
        _tmpShopType = _cursor.getInt(_cursorIndexOfShopType);
        _item.setShopType(_tmpShopType);
        final int _tmpGroupId;
        _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final int _tmpGoodsId;
        _tmpGoodsId = _cursor.getInt(_cursorIndexOfGoodsId);
        _item.setGoodsId(_tmpGoodsId);
        final int _tmpSkuId;
        _tmpSkuId = _cursor.getInt(_cursorIndexOfSkuId);
        _item.setSkuId(_tmpSkuId);
        final String _tmpGoodsSpecsDesc;
        _tmpGoodsSpecsDesc = _cursor.getString(_cursorIndexOfGoodsSpecsDesc);
        _item.setGoodsSpecsDesc(_tmpGoodsSpecsDesc);
        final String _tmpAttributeValue;
        _tmpAttributeValue = _cursor.getString(_cursorIndexOfAttributeValue);
        _item.setAttributeValue(_tmpAttributeValue);
        final int _tmpGoodsNum;
        _tmpGoodsNum = _cursor.getInt(_cursorIndexOfGoodsNum);
        _item.setGoodsNum(_tmpGoodsNum);
        final int _tmpStock;
        _tmpStock = _cursor.getInt(_cursorIndexOfStock);
        _item.setStock(_tmpStock);
        final int _tmpLimitNum;
        _tmpLimitNum = _cursor.getInt(_cursorIndexOfLimitNum);
        _item.setLimitNum(_tmpLimitNum);
        final String _tmpGoodsName;
        _tmpGoodsName = _cursor.getString(_cursorIndexOfGoodsName);
        _item.setGoodsName(_tmpGoodsName);
        final double _tmpDiscountPrice;
        _tmpDiscountPrice = _cursor.getDouble(_cursorIndexOfDiscountPrice);
        _item.setDiscountPrice(_tmpDiscountPrice);
        final double _tmpSalePrice;
        _tmpSalePrice = _cursor.getDouble(_cursorIndexOfSalePrice);
        _item.setSalePrice(_tmpSalePrice);
        final int _tmpPointsPrice;
        _tmpPointsPrice = _cursor.getInt(_cursorIndexOfPointsPrice);
        _item.setPointsPrice(_tmpPointsPrice);
        final String _tmpCoverImg;
        _tmpCoverImg = _cursor.getString(_cursorIndexOfCoverImg);
        _item.setCoverImg(_tmpCoverImg);
        final float _tmpDeliveryFee;
        _tmpDeliveryFee = _cursor.getFloat(_cursorIndexOfDeliveryFee);
        _item.setDeliveryFee(_tmpDeliveryFee);
        final float _tmpStartExpressAmount;
        _tmpStartExpressAmount = _cursor.getFloat(_cursorIndexOfStartExpressAmount);
        _item.setStartExpressAmount(_tmpStartExpressAmount);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpResting;
        _tmpResting = _cursor.getInt(_cursorIndexOfResting);
        _item.setResting(_tmpResting);
        final boolean _tmpIsSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp != 0;
        _item.setSelected(_tmpIsSelected);
        final float _tmpFreeShippingAmount;
        _tmpFreeShippingAmount = _cursor.getFloat(_cursorIndexOfFreeShippingAmount);
        _item.setFreeShippingAmount(_tmpFreeShippingAmount);
        final int _tmpSales;
        _tmpSales = _cursor.getInt(_cursorIndexOfSales);
        _item.setSales(_tmpSales);
        final boolean _tmpMultiSpecs;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMultiSpecs);
        _tmpMultiSpecs = _tmp_1 != 0;
        _item.setMultiSpecs(_tmpMultiSpecs);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one phone's cart rows for a given shopType that hold at least one unit, newest
   * timeStamp first. For example, rows stamped 300, 100 and 200 come back as 300, 200, 100. Rows
   * with goodsNum 0 or below are left out, and unlike the other queries the filter here is on
   * shopType, not shopId.
   */
  @Override
  public List<ShopCartItem> queryShopWithGoodsNum(final int shopType, final String phone) {
    // There are two placeholders in order, shopType first and then phone, and the bind indexes
    // below follow that order. goodsNum > 0 excludes both zero and negative counts.
    final String _sql = "SELECT `ShopCartItem`.`id` AS `id`, `ShopCartItem`.`phone` AS `phone`, `ShopCartItem`.`timeStamp` AS `timeStamp`, `ShopCartItem`.`shopId` AS `shopId`, `ShopCartItem`.`shopName` AS `shopName`, `ShopCartItem`.`shopType` AS `shopType`, `ShopCartItem`.`groupId` AS `groupId`, `ShopCartItem`.`goodsId` AS `goodsId`, `ShopCartItem`.`skuId` AS `skuId`, `ShopCartItem`.`goodsSpecsDesc` AS `goodsSpecsDesc`, `ShopCartItem`.`attributeValue` AS `attributeValue`, `ShopCartItem`.`goodsNum` AS `goodsNum`, `ShopCartItem`.`stock` AS `stock`, `ShopCartItem`.`limitNum` AS `limitNum`, `ShopCartItem`.`goodsName` AS `goodsName`, `ShopCartItem`.`discountPrice` AS `discountPrice`, `ShopCartItem`.`salePrice` AS `salePrice`, `ShopCartItem`.`pointsPrice` AS `pointsPrice`, `ShopCartItem`.`coverImg` AS `coverImg`, `ShopCartItem`.`deliveryFee` AS `deliveryFee`, `ShopCartItem`.`startExpressAmount` AS `startExpressAmount`, `ShopCartItem`.`status` AS `status`, `ShopCartItem`.`resting` AS `resting`, `ShopCartItem`.`isSelected` AS `isSelected`, `ShopCartItem`.`freeShippingAmount` AS `freeShippingAmount`, `ShopCartItem`.`sales` AS `sales`, `ShopCartItem`.`multiSpecs` AS `multiSpecs`, `ShopCartItem`.`groupName` AS `groupName` FROM ShopCartItem WHERE shopType=? AND phone = ? AND goodsNum > 0 order by timeStamp DESC";
    // The pool entry is requested for two arguments, matching the two placeholders in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // shopType is an int widened by bindLong, so the SQL comparison against the stored integer
    // column is numeric.
    _statement.bindLong(_argIndex, shopType);
    _argIndex = 2;
    if (phone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phone);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor already holds rows in descending timeStamp order, and the loop adds them in that
    // order. The list keeps the newest-first sequence without sorting again.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shopId");
      final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shopName");
      final int _cursorIndexOfShopType = CursorUtil.getColumnIndexOrThrow(_cursor, "shopType");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfGoodsId = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsId");
      final int _cursorIndexOfSkuId = CursorUtil.getColumnIndexOrThrow(_cursor, "skuId");
      final int _cursorIndexOfGoodsSpecsDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsSpecsDesc");
      final int _cursorIndexOfAttributeValue = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeValue");
      final int _cursorIndexOfGoodsNum = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsNum");
      final int _cursorIndexOfStock = CursorUtil.getColumnIndexOrThrow(_cursor, "stock");
      final int _cursorIndexOfLimitNum = CursorUtil.getColumnIndexOrThrow(_cursor, "limitNum");
      final int _cursorIndexOfGoodsName = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsName");
      final int _cursorIndexOfDiscountPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "discountPrice");
      final int _cursorIndexOfSalePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "salePrice");
      final int _cursorIndexOfPointsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "pointsPrice");
      final int _cursorIndexOfCoverImg = CursorUtil.getColumnIndexOrThrow(_cursor, "coverImg");
      final int _cursorIndexOfDeliveryFee = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryFee");
      final int _cursorIndexOfStartExpressAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "startExpressAmount");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResting = CursorUtil.getColumnIndexOrThrow(_cursor, "resting");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final int _cursorIndexOfFreeShippingAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "freeShippingAmount");
      final int _cursorIndexOfSales = CursorUtil.getColumnIndexOrThrow(_cursor, "sales");
      final int _cursorIndexOfMultiSpecs = CursorUtil.getColumnIndexOrThrow(_cursor, "multiSpecs");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      // The list is presized from the filtered and ordered count. Its size equals the number of
      // qualifying rows, or zero if there are none.
      final List<ShopCartItem> _result = new ArrayList<ShopCartItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShopCartItem _item;
        _item = new ShopCartItem();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        _item.setPhone(_tmpPhone);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item.setTimeStamp(_tmpTimeStamp);
        final int _tmpShopId;
        _tmpShopId = _cursor.getInt(_cursorIndexOfShopId);
        _item.setShopId(_tmpShopId);
        final String _tmpShopName;
        _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
        _item.setShopName(_tmpShopName);
        final int _tmpShopType;
        _tmpShopType = _cursor.getInt(_cursorIndexOfShopType);
        _item.setShopType(_tmpShopType);
        final int _tmpGroupId;
        _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final int _tmpGoodsId;
        _tmpGoodsId = _cursor.getInt(_cursorIndexOfGoodsId);
        _item.setGoodsId(_tmpGoodsId);
        final int _tmpSkuId;
        _tmpSkuId = _cursor.getInt(_cursorIndexOfSkuId);
        _item.setSkuId(_tmpSkuId);
        final String _tmpGoodsSpecsDesc;
        _tmpGoodsSpecsDesc = _cursor.getString(_cursorIndexOfGoodsSpecsDesc);
        _item.setGoodsSpecsDesc(_tmpGoodsSpecsDesc);
        final String _tmpAttributeValue;
        _tmpAttributeValue = _cursor.getString(_cursorIndexOfAttributeValue);
        _item.setAttributeValue(_tmpAttributeValue);
        final int _tmpGoodsNum;
        _tmpGoodsNum = _cursor.getInt(_cursorIndexOfGoodsNum);
        _item.setGoodsNum(_tmpGoodsNum);
        final int _tmpStock;
        _tmpStock = _cursor.getInt(_cursorIndexOfStock);
        _item.setStock(_tmpStock);
        final int _tmpLimitNum;
        _tmpLimitNum = _cursor.getInt(_cursorIndexOfLimitNum);
        _item.setLimitNum(_tmpLimitNum);
        final String _tmpGoodsName;
        _tmpGoodsName = _cursor.getString(_cursorIndexOfGoodsName);
        _item.setGoodsName(_tmpGoodsName);
        final double _tmpDiscountPrice;
        _tmpDiscountPrice = _cursor.getDouble(_cursorIndexOfDiscountPrice);
        _item.setDiscountPrice(_tmpDiscountPrice);
        final double _tmpSalePrice;
        _tmpSalePrice = _cursor.getDouble(_cursorIndexOfSalePrice);
        _item.setSalePrice(_tmpSalePrice);
        final int _tmpPointsPrice;
        _tmpPointsPrice = _cursor.getInt(_cursorIndexOfPointsPrice);
        _item.setPointsPrice(_tmpPointsPrice);
        final String _tmpCoverImg;
        _tmpCoverImg = _cursor.getString(_cursorIndexOfCoverImg);
        _item.setCoverImg(_tmpCoverImg);
        final float _tmpDeliveryFee;
        _tmpDeliveryFee = _cursor.getFloat(_cursorIndexOfDeliveryFee);
        _item.setDeliveryFee(_tmpDeliveryFee);
        final float _tmpStartExpressAmount;
        _tmpStartExpressAmount = _cursor.getFloat(_cursorIndexOfStartExpressAmount);
        _item.setStartExpressAmount(_tmpStartExpressAmount);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpResting;
        _tmpResting = _cursor.getInt(_cursorIndexOfResting);
        _item.setResting(_tmpResting);
        final boolean _tmpIsSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp != 0;
        _item.setSelected(_tmpIsSelected);
        final float _tmpFreeShippingAmount;
        _tmpFreeShippingAmount = _cursor.getFloat(_cursorIndexOfFreeShippingAmount);
        _item.setFreeShippingAmount(_tmpFreeShippingAmount);
        final int _tmpSales;
        _tmpSales = _cursor.getInt(_cursorIndexOfSales);
        _item.setSales(_tmpSales);
        final boolean _tmpMultiSpecs;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMultiSpecs);
        _tmpMultiSpecs = _tmp_1 != 0;
        _item.setMultiSpecs(_tmpMultiSpecs);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same filter as queryShopCartItemWithGoodsNum(shopId, phone), but sorts by timeStamp
   * ascending, oldest first. Rows stamped 300, 100 and 200 come back as 100, 200, 300. Rows with
   * equal stamps have no defined order relative to each other.
   */
  @Override
  public List<ShopCartItem> queryShopCartItemOrderByTimeStamp(final int shopId,
      final String phone) {
    // order by timeStamp has no DESC, and ascending is SQL's default direction, so the smallest
    // stamp comes first.
    final String _sql = "SELECT `ShopCartItem`.`id` AS `id`, `ShopCartItem`.`phone` AS `phone`, `ShopCartItem`.`timeStamp` AS `timeStamp`, `ShopCartItem`.`shopId` AS `shopId`, `ShopCartItem`.`shopName` AS `shopName`, `ShopCartItem`.`shopType` AS `shopType`, `ShopCartItem`.`groupId` AS `groupId`, `ShopCartItem`.`goodsId` AS `goodsId`, `ShopCartItem`.`skuId` AS `skuId`, `ShopCartItem`.`goodsSpecsDesc` AS `goodsSpecsDesc`, `ShopCartItem`.`attributeValue` AS `attributeValue`, `ShopCartItem`.`goodsNum` AS `goodsNum`, `ShopCartItem`.`stock` AS `stock`, `ShopCartItem`.`limitNum` AS `limitNum`, `ShopCartItem`.`goodsName` AS `goodsName`, `ShopCartItem`.`discountPrice` AS `discountPrice`, `ShopCartItem`.`salePrice` AS `salePrice`, `ShopCartItem`.`pointsPrice` AS `pointsPrice`, `ShopCartItem`.`coverImg` AS `coverImg`, `ShopCartItem`.`deliveryFee` AS `deliveryFee`, `ShopCartItem`.`startExpressAmount` AS `startExpressAmount`, `ShopCartItem`.`status` AS `status`, `ShopCartItem`.`resting` AS `resting`, `ShopCartItem`.`isSelected` AS `isSelected`, `ShopCartItem`.`freeShippingAmount` AS `freeShippingAmount`, `ShopCartItem`.`sales` AS `sales`, `ShopCartItem`.`multiSpecs` AS `multiSpecs`, `ShopCartItem`.`groupName` AS `groupName` FROM ShopCartItem WHERE shopId = ? AND phone = ? AND goodsNum > 0 order by timeStamp";
    // Two pool arguments, bound in the order they appear in the SQL: shopId at 1 and phone at 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, shopId);
    _argIndex = 2;
    if (phone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phone);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shopId");
      final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shopName");
      final int _cursorIndexOfShopType = CursorUtil.getColumnIndexOrThrow(_cursor, "shopType");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfGoodsId = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsId");
      final int _cursorIndexOfSkuId = CursorUtil.getColumnIndexOrThrow(_cursor, "skuId");
      final int _cursorIndexOfGoodsSpecsDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsSpecsDesc");
      final int _cursorIndexOfAttributeValue = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeValue");
      final int _cursorIndexOfGoodsNum = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsNum");
      final int _cursorIndexOfStock = CursorUtil.getColumnIndexOrThrow(_cursor, "stock");
      final int _cursorIndexOfLimitNum = CursorUtil.getColumnIndexOrThrow(_cursor, "limitNum");
      final int _cursorIndexOfGoodsName = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsName");
      final int _cursorIndexOfDiscountPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "discountPrice");
      final int _cursorIndexOfSalePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "salePrice");
      final int _cursorIndexOfPointsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "pointsPrice");
      final int _cursorIndexOfCoverImg = CursorUtil.getColumnIndexOrThrow(_cursor, "coverImg");
      final int _cursorIndexOfDeliveryFee = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryFee");
      final int _cursorIndexOfStartExpressAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "startExpressAmount");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResting = CursorUtil.getColumnIndexOrThrow(_cursor, "resting");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final int _cursorIndexOfFreeShippingAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "freeShippingAmount");
      final int _cursorIndexOfSales = CursorUtil.getColumnIndexOrThrow(_cursor, "sales");
      final int _cursorIndexOfMultiSpecs = CursorUtil.getColumnIndexOrThrow(_cursor, "multiSpecs");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      final List<ShopCartItem> _result = new ArrayList<ShopCartItem>(_cursor.getCount());
      // The loop preserves the cursor's ascending order, so the item at index 0 is the one with
      // the smallest timeStamp.
      while(_cursor.moveToNext()) {
        final ShopCartItem _item;
        _item = new ShopCartItem();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        _item.setPhone(_tmpPhone);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item.setTimeStamp(_tmpTimeStamp);
        final int _tmpShopId;
        _tmpShopId = _cursor.getInt(_cursorIndexOfShopId);
        _item.setShopId(_tmpShopId);
        final String _tmpShopName;
        _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
        _item.setShopName(_tmpShopName);
        final int _tmpShopType;
        _tmpShopType = _cursor.getInt(_cursorIndexOfShopType);
        _item.setShopType(_tmpShopType);
        final int _tmpGroupId;
        _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final int _tmpGoodsId;
        _tmpGoodsId = _cursor.getInt(_cursorIndexOfGoodsId);
        _item.setGoodsId(_tmpGoodsId);
        final int _tmpSkuId;
        _tmpSkuId = _cursor.getInt(_cursorIndexOfSkuId);
        _item.setSkuId(_tmpSkuId);
        final String _tmpGoodsSpecsDesc;
        _tmpGoodsSpecsDesc = _cursor.getString(_cursorIndexOfGoodsSpecsDesc);
        _item.setGoodsSpecsDesc(_tmpGoodsSpecsDesc);
        final String _tmpAttributeValue;
        _tmpAttributeValue = _cursor.getString(_cursorIndexOfAttributeValue);
        _item.setAttributeValue(_tmpAttributeValue);
        final int _tmpGoodsNum;
        _tmpGoodsNum = _cursor.getInt(_cursorIndexOfGoodsNum);
        _item.setGoodsNum(_tmpGoodsNum);
        final int _tmpStock;
        _tmpStock = _cursor.getInt(_cursorIndexOfStock);
        _item.setStock(_tmpStock);
        final int _tmpLimitNum;
        _tmpLimitNum = _cursor.getInt(_cursorIndexOfLimitNum);
        _item.setLimitNum(_tmpLimitNum);
        final String _tmpGoodsName;
        _tmpGoodsName = _cursor.getString(_cursorIndexOfGoodsName);
        _item.setGoodsName(_tmpGoodsName);
        final double _tmpDiscountPrice;
        _tmpDiscountPrice = _cursor.getDouble(_cursorIndexOfDiscountPrice);
        _item.setDiscountPrice(_tmpDiscountPrice);
        final double _tmpSalePrice;
        _tmpSalePrice = _cursor.getDouble(_cursorIndexOfSalePrice);
        _item.setSalePrice(_tmpSalePrice);
        final int _tmpPointsPrice;
        _tmpPointsPrice = _cursor.getInt(_cursorIndexOfPointsPrice);
        _item.setPointsPrice(_tmpPointsPrice);
        final String _tmpCoverImg;
        _tmpCoverImg = _cursor.getString(_cursorIndexOfCoverImg);
        _item.setCoverImg(_tmpCoverImg);
        final float _tmpDeliveryFee;
        _tmpDeliveryFee = _cursor.getFloat(_cursorIndexOfDeliveryFee);
        _item.setDeliveryFee(_tmpDeliveryFee);
        final float _tmpStartExpressAmount;
        _tmpStartExpressAmount = _cursor.getFloat(_cursorIndexOfStartExpressAmount);
        _item.setStartExpressAmount(_tmpStartExpressAmount);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpResting;
        _tmpResting = _cursor.getInt(_cursorIndexOfResting);
        _item.setResting(_tmpResting);
        final boolean _tmpIsSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp != 0;
        _item.setSelected(_tmpIsSelected);
        final float _tmpFreeShippingAmount;
        _tmpFreeShippingAmount = _cursor.getFloat(_cursorIndexOfFreeShippingAmount);
        _item.setFreeShippingAmount(_tmpFreeShippingAmount);
        final int _tmpSales;
        _tmpSales = _cursor.getInt(_cursorIndexOfSales);
        _item.setSales(_tmpSales);
        final boolean _tmpMultiSpecs;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMultiSpecs);
        _tmpMultiSpecs = _tmp_1 != 0;
        _item.setMultiSpecs(_tmpMultiSpecs);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns cart rows for one shop and phone that hold at least one unit, in no defined order. It
   * differs from queryShopCartItemOrderByTimeStamp only in the missing sort. For example, goodsNum
   * values 2, 0 and -1 in shop 5 give back only the row holding 2.
   */
  @Override
  public List<ShopCartItem> queryShopCartItemWithGoodsNum(final int shopId, final String phone) {
    // The three conditions are joined with AND, so a row must match shopId, phone and the positive
    // quantity all at once to be returned.
    final String _sql = "SELECT `ShopCartItem`.`id` AS `id`, `ShopCartItem`.`phone` AS `phone`, `ShopCartItem`.`timeStamp` AS `timeStamp`, `ShopCartItem`.`shopId` AS `shopId`, `ShopCartItem`.`shopName` AS `shopName`, `ShopCartItem`.`shopType` AS `shopType`, `ShopCartItem`.`groupId` AS `groupId`, `ShopCartItem`.`goodsId` AS `goodsId`, `ShopCartItem`.`skuId` AS `skuId`, `ShopCartItem`.`goodsSpecsDesc` AS `goodsSpecsDesc`, `ShopCartItem`.`attributeValue` AS `attributeValue`, `ShopCartItem`.`goodsNum` AS `goodsNum`, `ShopCartItem`.`stock` AS `stock`, `ShopCartItem`.`limitNum` AS `limitNum`, `ShopCartItem`.`goodsName` AS `goodsName`, `ShopCartItem`.`discountPrice` AS `discountPrice`, `ShopCartItem`.`salePrice` AS `salePrice`, `ShopCartItem`.`pointsPrice` AS `pointsPrice`, `ShopCartItem`.`coverImg` AS `coverImg`, `ShopCartItem`.`deliveryFee` AS `deliveryFee`, `ShopCartItem`.`startExpressAmount` AS `startExpressAmount`, `ShopCartItem`.`status` AS `status`, `ShopCartItem`.`resting` AS `resting`, `ShopCartItem`.`isSelected` AS `isSelected`, `ShopCartItem`.`freeShippingAmount` AS `freeShippingAmount`, `ShopCartItem`.`sales` AS `sales`, `ShopCartItem`.`multiSpecs` AS `multiSpecs`, `ShopCartItem`.`groupName` AS `groupName` FROM ShopCartItem WHERE shopId = ? AND phone = ? AND goodsNum > 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, shopId);
    _argIndex = 2;
    if (phone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phone);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shopId");
      final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shopName");
      final int _cursorIndexOfShopType = CursorUtil.getColumnIndexOrThrow(_cursor, "shopType");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfGoodsId = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsId");
      final int _cursorIndexOfSkuId = CursorUtil.getColumnIndexOrThrow(_cursor, "skuId");
      final int _cursorIndexOfGoodsSpecsDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsSpecsDesc");
      final int _cursorIndexOfAttributeValue = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeValue");
      final int _cursorIndexOfGoodsNum = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsNum");
      final int _cursorIndexOfStock = CursorUtil.getColumnIndexOrThrow(_cursor, "stock");
      final int _cursorIndexOfLimitNum = CursorUtil.getColumnIndexOrThrow(_cursor, "limitNum");
      final int _cursorIndexOfGoodsName = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsName");
      final int _cursorIndexOfDiscountPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "discountPrice");
      final int _cursorIndexOfSalePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "salePrice");
      final int _cursorIndexOfPointsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "pointsPrice");
      final int _cursorIndexOfCoverImg = CursorUtil.getColumnIndexOrThrow(_cursor, "coverImg");
      final int _cursorIndexOfDeliveryFee = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryFee");
      final int _cursorIndexOfStartExpressAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "startExpressAmount");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResting = CursorUtil.getColumnIndexOrThrow(_cursor, "resting");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final int _cursorIndexOfFreeShippingAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "freeShippingAmount");
      final int _cursorIndexOfSales = CursorUtil.getColumnIndexOrThrow(_cursor, "sales");
      final int _cursorIndexOfMultiSpecs = CursorUtil.getColumnIndexOrThrow(_cursor, "multiSpecs");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      // Presized to the number of rows that pass all three conditions.
      final List<ShopCartItem> _result = new ArrayList<ShopCartItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShopCartItem _item;
        _item = new ShopCartItem();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        _item.setPhone(_tmpPhone);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item.setTimeStamp(_tmpTimeStamp);
        final int _tmpShopId;
        _tmpShopId = _cursor.getInt(_cursorIndexOfShopId);
        _item.setShopId(_tmpShopId);
        final String _tmpShopName;
        _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
        _item.setShopName(_tmpShopName);
        final int _tmpShopType;
        _tmpShopType = _cursor.getInt(_cursorIndexOfShopType);
        _item.setShopType(_tmpShopType);
        final int _tmpGroupId;
        _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final int _tmpGoodsId;
        _tmpGoodsId = _cursor.getInt(_cursorIndexOfGoodsId);
        _item.setGoodsId(_tmpGoodsId);
        final int _tmpSkuId;
        _tmpSkuId = _cursor.getInt(_cursorIndexOfSkuId);
        _item.setSkuId(_tmpSkuId);
        final String _tmpGoodsSpecsDesc;
        _tmpGoodsSpecsDesc = _cursor.getString(_cursorIndexOfGoodsSpecsDesc);
        _item.setGoodsSpecsDesc(_tmpGoodsSpecsDesc);
        final String _tmpAttributeValue;
        _tmpAttributeValue = _cursor.getString(_cursorIndexOfAttributeValue);
        _item.setAttributeValue(_tmpAttributeValue);
        final int _tmpGoodsNum;
        _tmpGoodsNum = _cursor.getInt(_cursorIndexOfGoodsNum);
        _item.setGoodsNum(_tmpGoodsNum);
        final int _tmpStock;
        _tmpStock = _cursor.getInt(_cursorIndexOfStock);
        _item.setStock(_tmpStock);
        final int _tmpLimitNum;
        _tmpLimitNum = _cursor.getInt(_cursorIndexOfLimitNum);
        _item.setLimitNum(_tmpLimitNum);
        final String _tmpGoodsName;
        _tmpGoodsName = _cursor.getString(_cursorIndexOfGoodsName);
        _item.setGoodsName(_tmpGoodsName);
        final double _tmpDiscountPrice;
        _tmpDiscountPrice = _cursor.getDouble(_cursorIndexOfDiscountPrice);
        _item.setDiscountPrice(_tmpDiscountPrice);
        final double _tmpSalePrice;
        _tmpSalePrice = _cursor.getDouble(_cursorIndexOfSalePrice);
        _item.setSalePrice(_tmpSalePrice);
        final int _tmpPointsPrice;
        _tmpPointsPrice = _cursor.getInt(_cursorIndexOfPointsPrice);
        _item.setPointsPrice(_tmpPointsPrice);
        final String _tmpCoverImg;
        _tmpCoverImg = _cursor.getString(_cursorIndexOfCoverImg);
        _item.setCoverImg(_tmpCoverImg);
        final float _tmpDeliveryFee;
        _tmpDeliveryFee = _cursor.getFloat(_cursorIndexOfDeliveryFee);
        _item.setDeliveryFee(_tmpDeliveryFee);
        final float _tmpStartExpressAmount;
        _tmpStartExpressAmount = _cursor.getFloat(_cursorIndexOfStartExpressAmount);
        _item.setStartExpressAmount(_tmpStartExpressAmount);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpResting;
        _tmpResting = _cursor.getInt(_cursorIndexOfResting);
        _item.setResting(_tmpResting);
        final boolean _tmpIsSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp != 0;
        _item.setSelected(_tmpIsSelected);
        final float _tmpFreeShippingAmount;
        _tmpFreeShippingAmount = _cursor.getFloat(_cursorIndexOfFreeShippingAmount);
        _item.setFreeShippingAmount(_tmpFreeShippingAmount);
        final int _tmpSales;
        _tmpSales = _cursor.getInt(_cursorIndexOfSales);
        _item.setSales(_tmpSales);
        final boolean _tmpMultiSpecs;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMultiSpecs);
        _tmpMultiSpecs = _tmp_1 != 0;
        _item.setMultiSpecs(_tmpMultiSpecs);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all cart rows for one shop and phone, including rows with goodsNum of 0 or below,
   * because no quantity condition is applied. Rows from other shops under the same phone are
   * excluded.
   */
  @Override
  public List<ShopCartItem> queryShopCartItem(final int shopId, final String phone) {
    // Unlike the neighbouring shop queries, there is no goodsNum condition and no ORDER BY, so
    // this is the widest per-shop read in the class.
    final String _sql = "SELECT `ShopCartItem`.`id` AS `id`, `ShopCartItem`.`phone` AS `phone`, `ShopCartItem`.`timeStamp` AS `timeStamp`, `ShopCartItem`.`shopId` AS `shopId`, `ShopCartItem`.`shopName` AS `shopName`, `ShopCartItem`.`shopType` AS `shopType`, `ShopCartItem`.`groupId` AS `groupId`, `ShopCartItem`.`goodsId` AS `goodsId`, `ShopCartItem`.`skuId` AS `skuId`, `ShopCartItem`.`goodsSpecsDesc` AS `goodsSpecsDesc`, `ShopCartItem`.`attributeValue` AS `attributeValue`, `ShopCartItem`.`goodsNum` AS `goodsNum`, `ShopCartItem`.`stock` AS `stock`, `ShopCartItem`.`limitNum` AS `limitNum`, `ShopCartItem`.`goodsName` AS `goodsName`, `ShopCartItem`.`discountPrice` AS `discountPrice`, `ShopCartItem`.`salePrice` AS `salePrice`, `ShopCartItem`.`pointsPrice` AS `pointsPrice`, `ShopCartItem`.`coverImg` AS `coverImg`, `ShopCartItem`.`deliveryFee` AS `deliveryFee`, `ShopCartItem`.`startExpressAmount` AS `startExpressAmount`, `ShopCartItem`.`status` AS `status`, `ShopCartItem`.`resting` AS `resting`, `ShopCartItem`.`isSelected` AS `isSelected`, `ShopCartItem`.`freeShippingAmount` AS `freeShippingAmount`, `ShopCartItem`.`sales` AS `sales`, `ShopCartItem`.`multiSpecs` AS `multiSpecs`, `ShopCartItem`.`groupName` AS `groupName` FROM ShopCartItem WHERE shopId = ? AND phone = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // shopId is bound at index 1 and phone at index 2, matching the order of the placeholders in
    // the WHERE clause.
    _statement.bindLong(_argIndex, shopId);
    _argIndex = 2;
    if (phone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phone);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shopId");
      final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shopName");
      final int _cursorIndexOfShopType = CursorUtil.getColumnIndexOrThrow(_cursor, "shopType");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfGoodsId = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsId");
      final int _cursorIndexOfSkuId = CursorUtil.getColumnIndexOrThrow(_cursor, "skuId");
      final int _cursorIndexOfGoodsSpecsDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsSpecsDesc");
      final int _cursorIndexOfAttributeValue = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeValue");
      final int _cursorIndexOfGoodsNum = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsNum");
      final int _cursorIndexOfStock = CursorUtil.getColumnIndexOrThrow(_cursor, "stock");
      final int _cursorIndexOfLimitNum = CursorUtil.getColumnIndexOrThrow(_cursor, "limitNum");
      final int _cursorIndexOfGoodsName = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsName");
      final int _cursorIndexOfDiscountPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "discountPrice");
      final int _cursorIndexOfSalePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "salePrice");
      final int _cursorIndexOfPointsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "pointsPrice");
      final int _cursorIndexOfCoverImg = CursorUtil.getColumnIndexOrThrow(_cursor, "coverImg");
      final int _cursorIndexOfDeliveryFee = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryFee");
      final int _cursorIndexOfStartExpressAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "startExpressAmount");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResting = CursorUtil.getColumnIndexOrThrow(_cursor, "resting");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final int _cursorIndexOfFreeShippingAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "freeShippingAmount");
      final int _cursorIndexOfSales = CursorUtil.getColumnIndexOrThrow(_cursor, "sales");
      final int _cursorIndexOfMultiSpecs = CursorUtil.getColumnIndexOrThrow(_cursor, "multiSpecs");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      final List<ShopCartItem> _result = new ArrayList<ShopCartItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShopCartItem _item;
        _item = new ShopCartItem();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        _item.setPhone(_tmpPhone);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item.setTimeStamp(_tmpTimeStamp);
        final int _tmpShopId;
        _tmpShopId = _cursor.getInt(_cursorIndexOfShopId);
        _item.setShopId(_tmpShopId);
        final String _tmpShopName;
        _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
        _item.setShopName(_tmpShopName);
        final int _tmpShopType;
        _tmpShopType = _cursor.getInt(_cursorIndexOfShopType);
        _item.setShopType(_tmpShopType);
        final int _tmpGroupId;
        _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final int _tmpGoodsId;
        _tmpGoodsId = _cursor.getInt(_cursorIndexOfGoodsId);
        _item.setGoodsId(_tmpGoodsId);
        final int _tmpSkuId;
        _tmpSkuId = _cursor.getInt(_cursorIndexOfSkuId);
        _item.setSkuId(_tmpSkuId);
        final String _tmpGoodsSpecsDesc;
        _tmpGoodsSpecsDesc = _cursor.getString(_cursorIndexOfGoodsSpecsDesc);
        _item.setGoodsSpecsDesc(_tmpGoodsSpecsDesc);
        final String _tmpAttributeValue;
        _tmpAttributeValue = _cursor.getString(_cursorIndexOfAttributeValue);
        _item.setAttributeValue(_tmpAttributeValue);
        final int _tmpGoodsNum;
        _tmpGoodsNum = _cursor.getInt(_cursorIndexOfGoodsNum);
        _item.setGoodsNum(_tmpGoodsNum);
        final int _tmpStock;
        _tmpStock = _cursor.getInt(_cursorIndexOfStock);
        _item.setStock(_tmpStock);
        final int _tmpLimitNum;
        _tmpLimitNum = _cursor.getInt(_cursorIndexOfLimitNum);
        _item.setLimitNum(_tmpLimitNum);
        final String _tmpGoodsName;
        _tmpGoodsName = _cursor.getString(_cursorIndexOfGoodsName);
        _item.setGoodsName(_tmpGoodsName);
        final double _tmpDiscountPrice;
        _tmpDiscountPrice = _cursor.getDouble(_cursorIndexOfDiscountPrice);
        _item.setDiscountPrice(_tmpDiscountPrice);
        final double _tmpSalePrice;
        _tmpSalePrice = _cursor.getDouble(_cursorIndexOfSalePrice);
        _item.setSalePrice(_tmpSalePrice);
        final int _tmpPointsPrice;
        _tmpPointsPrice = _cursor.getInt(_cursorIndexOfPointsPrice);
        _item.setPointsPrice(_tmpPointsPrice);
        final String _tmpCoverImg;
        _tmpCoverImg = _cursor.getString(_cursorIndexOfCoverImg);
        _item.setCoverImg(_tmpCoverImg);
        final float _tmpDeliveryFee;
        _tmpDeliveryFee = _cursor.getFloat(_cursorIndexOfDeliveryFee);
        _item.setDeliveryFee(_tmpDeliveryFee);
        final float _tmpStartExpressAmount;
        _tmpStartExpressAmount = _cursor.getFloat(_cursorIndexOfStartExpressAmount);
        _item.setStartExpressAmount(_tmpStartExpressAmount);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpResting;
        _tmpResting = _cursor.getInt(_cursorIndexOfResting);
        _item.setResting(_tmpResting);
        final boolean _tmpIsSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp != 0;
        _item.setSelected(_tmpIsSelected);
        final float _tmpFreeShippingAmount;
        _tmpFreeShippingAmount = _cursor.getFloat(_cursorIndexOfFreeShippingAmount);
        _item.setFreeShippingAmount(_tmpFreeShippingAmount);
        final int _tmpSales;
        _tmpSales = _cursor.getInt(_cursorIndexOfSales);
        _item.setSales(_tmpSales);
        final boolean _tmpMultiSpecs;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMultiSpecs);
        _tmpMultiSpecs = _tmp_1 != 0;
        _item.setMultiSpecs(_tmpMultiSpecs);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows for one goodsId under a phone, across every shop and every sku. If two skus of
   * the same goods are in the cart, both rows come back, and so does the same goods saved under
   * two different shops.
   */
  @Override
  public List<ShopCartItem> queryShopCartItemByGoodsId(final int goodsId, final String phone) {
    // Unlike queryShopCartItemBySkuId further down, skuId is not filtered here, so the result can
    // hold one row per sku.
    final String _sql = "SELECT `ShopCartItem`.`id` AS `id`, `ShopCartItem`.`phone` AS `phone`, `ShopCartItem`.`timeStamp` AS `timeStamp`, `ShopCartItem`.`shopId` AS `shopId`, `ShopCartItem`.`shopName` AS `shopName`, `ShopCartItem`.`shopType` AS `shopType`, `ShopCartItem`.`groupId` AS `groupId`, `ShopCartItem`.`goodsId` AS `goodsId`, `ShopCartItem`.`skuId` AS `skuId`, `ShopCartItem`.`goodsSpecsDesc` AS `goodsSpecsDesc`, `ShopCartItem`.`attributeValue` AS `attributeValue`, `ShopCartItem`.`goodsNum` AS `goodsNum`, `ShopCartItem`.`stock` AS `stock`, `ShopCartItem`.`limitNum` AS `limitNum`, `ShopCartItem`.`goodsName` AS `goodsName`, `ShopCartItem`.`discountPrice` AS `discountPrice`, `ShopCartItem`.`salePrice` AS `salePrice`, `ShopCartItem`.`pointsPrice` AS `pointsPrice`, `ShopCartItem`.`coverImg` AS `coverImg`, `ShopCartItem`.`deliveryFee` AS `deliveryFee`, `ShopCartItem`.`startExpressAmount` AS `startExpressAmount`, `ShopCartItem`.`status` AS `status`, `ShopCartItem`.`resting` AS `resting`, `ShopCartItem`.`isSelected` AS `isSelected`, `ShopCartItem`.`freeShippingAmount` AS `freeShippingAmount`, `ShopCartItem`.`sales` AS `sales`, `ShopCartItem`.`multiSpecs` AS `multiSpecs`, `ShopCartItem`.`groupName` AS `groupName` FROM ShopCartItem WHERE goodsId = ? AND phone = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // goodsId goes to placeholder 1 and phone to placeholder 2, in the order they appear in the
    // WHERE clause.
    _statement.bindLong(_argIndex, goodsId);
    _argIndex = 2;
    if (phone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phone);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shopId");
      final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shopName");
      final int _cursorIndexOfShopType = CursorUtil.getColumnIndexOrThrow(_cursor, "shopType");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfGoodsId = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsId");
      final int _cursorIndexOfSkuId = CursorUtil.getColumnIndexOrThrow(_cursor, "skuId");
      final int _cursorIndexOfGoodsSpecsDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsSpecsDesc");
      final int _cursorIndexOfAttributeValue = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeValue");
      final int _cursorIndexOfGoodsNum = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsNum");
      final int _cursorIndexOfStock = CursorUtil.getColumnIndexOrThrow(_cursor, "stock");
      final int _cursorIndexOfLimitNum = CursorUtil.getColumnIndexOrThrow(_cursor, "limitNum");
      final int _cursorIndexOfGoodsName = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsName");
      final int _cursorIndexOfDiscountPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "discountPrice");
      final int _cursorIndexOfSalePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "salePrice");
      final int _cursorIndexOfPointsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "pointsPrice");
      final int _cursorIndexOfCoverImg = CursorUtil.getColumnIndexOrThrow(_cursor, "coverImg");
      final int _cursorIndexOfDeliveryFee = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryFee");
      final int _cursorIndexOfStartExpressAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "startExpressAmount");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResting = CursorUtil.getColumnIndexOrThrow(_cursor, "resting");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final int _cursorIndexOfFreeShippingAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "freeShippingAmount");
      final int _cursorIndexOfSales = CursorUtil.getColumnIndexOrThrow(_cursor, "sales");
      final int _cursorIndexOfMultiSpecs = CursorUtil.getColumnIndexOrThrow(_cursor, "multiSpecs");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      final List<ShopCartItem> _result = new ArrayList<ShopCartItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShopCartItem _item;
        _item = new ShopCartItem();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        _item.setPhone(_tmpPhone);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item.setTimeStamp(_tmpTimeStamp);
        final int _tmpShopId;
        _tmpShopId = _cursor.getInt(_cursorIndexOfShopId);
        _item.setShopId(_tmpShopId);
        final String _tmpShopName;
        _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
        _item.setShopName(_tmpShopName);
        final int _tmpShopType;
        _tmpShopType = _cursor.getInt(_cursorIndexOfShopType);
        _item.setShopType(_tmpShopType);
        final int _tmpGroupId;
        _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final int _tmpGoodsId;
        _tmpGoodsId = _cursor.getInt(_cursorIndexOfGoodsId);
        _item.setGoodsId(_tmpGoodsId);
        final int _tmpSkuId;
        _tmpSkuId = _cursor.getInt(_cursorIndexOfSkuId);
        _item.setSkuId(_tmpSkuId);
        final String _tmpGoodsSpecsDesc;
        _tmpGoodsSpecsDesc = _cursor.getString(_cursorIndexOfGoodsSpecsDesc);
        _item.setGoodsSpecsDesc(_tmpGoodsSpecsDesc);
        final String _tmpAttributeValue;
        _tmpAttributeValue = _cursor.getString(_cursorIndexOfAttributeValue);
        _item.setAttributeValue(_tmpAttributeValue);
        final int _tmpGoodsNum;
        _tmpGoodsNum = _cursor.getInt(_cursorIndexOfGoodsNum);
        _item.setGoodsNum(_tmpGoodsNum);
        final int _tmpStock;
        _tmpStock = _cursor.getInt(_cursorIndexOfStock);
        _item.setStock(_tmpStock);
        final int _tmpLimitNum;
        _tmpLimitNum = _cursor.getInt(_cursorIndexOfLimitNum);
        _item.setLimitNum(_tmpLimitNum);
        final String _tmpGoodsName;
        _tmpGoodsName = _cursor.getString(_cursorIndexOfGoodsName);
        _item.setGoodsName(_tmpGoodsName);
        final double _tmpDiscountPrice;
        _tmpDiscountPrice = _cursor.getDouble(_cursorIndexOfDiscountPrice);
        _item.setDiscountPrice(_tmpDiscountPrice);
        final double _tmpSalePrice;
        _tmpSalePrice = _cursor.getDouble(_cursorIndexOfSalePrice);
        _item.setSalePrice(_tmpSalePrice);
        final int _tmpPointsPrice;
        _tmpPointsPrice = _cursor.getInt(_cursorIndexOfPointsPrice);
        _item.setPointsPrice(_tmpPointsPrice);
        final String _tmpCoverImg;
        _tmpCoverImg = _cursor.getString(_cursorIndexOfCoverImg);
        _item.setCoverImg(_tmpCoverImg);
        final float _tmpDeliveryFee;
        _tmpDeliveryFee = _cursor.getFloat(_cursorIndexOfDeliveryFee);
        _item.setDeliveryFee(_tmpDeliveryFee);
        final float _tmpStartExpressAmount;
        _tmpStartExpressAmount = _cursor.getFloat(_cursorIndexOfStartExpressAmount);
        _item.setStartExpressAmount(_tmpStartExpressAmount);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpResting;
        _tmpResting = _cursor.getInt(_cursorIndexOfResting);
        _item.setResting(_tmpResting);
        final boolean _tmpIsSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp != 0;
        _item.setSelected(_tmpIsSelected);
        final float _tmpFreeShippingAmount;
        _tmpFreeShippingAmount = _cursor.getFloat(_cursorIndexOfFreeShippingAmount);
        _item.setFreeShippingAmount(_tmpFreeShippingAmount);
        final int _tmpSales;
        _tmpSales = _cursor.getInt(_cursorIndexOfSales);
        _item.setSales(_tmpSales);
        final boolean _tmpMultiSpecs;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMultiSpecs);
        _tmpMultiSpecs = _tmp_1 != 0;
        _item.setMultiSpecs(_tmpMultiSpecs);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Narrows the lookup to one shop and one goods for a phone. The three placeholders are bound in
   * order: shopId, goodsId, phone. Its WHERE clause matches that of
   * queryShopCartItemByGoodsId(shopId, goodsId, phone) further down, so both return the same rows
   * for the same arguments.
   */
  @Override
  public List<ShopCartItem> queryShopCartItem(final int shopId, final int goodsId,
      final String phone) {
    final String _sql = "SELECT `ShopCartItem`.`id` AS `id`, `ShopCartItem`.`phone` AS `phone`, `ShopCartItem`.`timeStamp` AS `timeStamp`, `ShopCartItem`.`shopId` AS `shopId`, `ShopCartItem`.`shopName` AS `shopName`, `ShopCartItem`.`shopType` AS `shopType`, `ShopCartItem`.`groupId` AS `groupId`, `ShopCartItem`.`goodsId` AS `goodsId`, `ShopCartItem`.`skuId` AS `skuId`, `ShopCartItem`.`goodsSpecsDesc` AS `goodsSpecsDesc`, `ShopCartItem`.`attributeValue` AS `attributeValue`, `ShopCartItem`.`goodsNum` AS `goodsNum`, `ShopCartItem`.`stock` AS `stock`, `ShopCartItem`.`limitNum` AS `limitNum`, `ShopCartItem`.`goodsName` AS `goodsName`, `ShopCartItem`.`discountPrice` AS `discountPrice`, `ShopCartItem`.`salePrice` AS `salePrice`, `ShopCartItem`.`pointsPrice` AS `pointsPrice`, `ShopCartItem`.`coverImg` AS `coverImg`, `ShopCartItem`.`deliveryFee` AS `deliveryFee`, `ShopCartItem`.`startExpressAmount` AS `startExpressAmount`, `ShopCartItem`.`status` AS `status`, `ShopCartItem`.`resting` AS `resting`, `ShopCartItem`.`isSelected` AS `isSelected`, `ShopCartItem`.`freeShippingAmount` AS `freeShippingAmount`, `ShopCartItem`.`sales` AS `sales`, `ShopCartItem`.`multiSpecs` AS `multiSpecs`, `ShopCartItem`.`groupName` AS `groupName` FROM ShopCartItem WHERE shopId = ? AND goodsId = ? AND phone = ?";
    // Three pool arguments, one per placeholder. They are filled at indexes 1, 2 and 3 below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, shopId);
    _argIndex = 2;
    // goodsId is bound second because it is the second placeholder in the WHERE clause. Swapping
    // this with shopId would compare each value against the other column.
    _statement.bindLong(_argIndex, goodsId);
    _argIndex = 3;
    if (phone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phone);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shopId");
      final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shopName");
      final int _cursorIndexOfShopType = CursorUtil.getColumnIndexOrThrow(_cursor, "shopType");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfGoodsId = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsId");
      final int _cursorIndexOfSkuId = CursorUtil.getColumnIndexOrThrow(_cursor, "skuId");
      final int _cursorIndexOfGoodsSpecsDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsSpecsDesc");
      final int _cursorIndexOfAttributeValue = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeValue");
      final int _cursorIndexOfGoodsNum = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsNum");
      final int _cursorIndexOfStock = CursorUtil.getColumnIndexOrThrow(_cursor, "stock");
      final int _cursorIndexOfLimitNum = CursorUtil.getColumnIndexOrThrow(_cursor, "limitNum");
      final int _cursorIndexOfGoodsName = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsName");
      final int _cursorIndexOfDiscountPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "discountPrice");
      final int _cursorIndexOfSalePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "salePrice");
      final int _cursorIndexOfPointsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "pointsPrice");
      final int _cursorIndexOfCoverImg = CursorUtil.getColumnIndexOrThrow(_cursor, "coverImg");
      final int _cursorIndexOfDeliveryFee = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryFee");
      final int _cursorIndexOfStartExpressAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "startExpressAmount");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResting = CursorUtil.getColumnIndexOrThrow(_cursor, "resting");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final int _cursorIndexOfFreeShippingAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "freeShippingAmount");
      final int _cursorIndexOfSales = CursorUtil.getColumnIndexOrThrow(_cursor, "sales");
      final int _cursorIndexOfMultiSpecs = CursorUtil.getColumnIndexOrThrow(_cursor, "multiSpecs");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      final List<ShopCartItem> _result = new ArrayList<ShopCartItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShopCartItem _item;
        _item = new ShopCartItem();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        _item.setPhone(_tmpPhone);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item.setTimeStamp(_tmpTimeStamp);
        final int _tmpShopId;
        _tmpShopId = _cursor.getInt(_cursorIndexOfShopId);
        _item.setShopId(_tmpShopId);
        final String _tmpShopName;
        _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
        _item.setShopName(_tmpShopName);
        final int _tmpShopType;
        _tmpShopType = _cursor.getInt(_cursorIndexOfShopType);
        _item.setShopType(_tmpShopType);
        final int _tmpGroupId;
        _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final int _tmpGoodsId;
        _tmpGoodsId = _cursor.getInt(_cursorIndexOfGoodsId);
        _item.setGoodsId(_tmpGoodsId);
        final int _tmpSkuId;
        _tmpSkuId = _cursor.getInt(_cursorIndexOfSkuId);
        _item.setSkuId(_tmpSkuId);
        final String _tmpGoodsSpecsDesc;
        _tmpGoodsSpecsDesc = _cursor.getString(_cursorIndexOfGoodsSpecsDesc);
        _item.setGoodsSpecsDesc(_tmpGoodsSpecsDesc);
        final String _tmpAttributeValue;
        _tmpAttributeValue = _cursor.getString(_cursorIndexOfAttributeValue);
        _item.setAttributeValue(_tmpAttributeValue);
        final int _tmpGoodsNum;
        _tmpGoodsNum = _cursor.getInt(_cursorIndexOfGoodsNum);
        _item.setGoodsNum(_tmpGoodsNum);
        final int _tmpStock;
        _tmpStock = _cursor.getInt(_cursorIndexOfStock);
        _item.setStock(_tmpStock);
        final int _tmpLimitNum;
        _tmpLimitNum = _cursor.getInt(_cursorIndexOfLimitNum);
        _item.setLimitNum(_tmpLimitNum);
        final String _tmpGoodsName;
        _tmpGoodsName = _cursor.getString(_cursorIndexOfGoodsName);
        _item.setGoodsName(_tmpGoodsName);
        final double _tmpDiscountPrice;
        _tmpDiscountPrice = _cursor.getDouble(_cursorIndexOfDiscountPrice);
        _item.setDiscountPrice(_tmpDiscountPrice);
        final double _tmpSalePrice;
        _tmpSalePrice = _cursor.getDouble(_cursorIndexOfSalePrice);
        _item.setSalePrice(_tmpSalePrice);
        final int _tmpPointsPrice;
        _tmpPointsPrice = _cursor.getInt(_cursorIndexOfPointsPrice);
        _item.setPointsPrice(_tmpPointsPrice);
        final String _tmpCoverImg;
        _tmpCoverImg = _cursor.getString(_cursorIndexOfCoverImg);
        _item.setCoverImg(_tmpCoverImg);
        final float _tmpDeliveryFee;
        _tmpDeliveryFee = _cursor.getFloat(_cursorIndexOfDeliveryFee);
        _item.setDeliveryFee(_tmpDeliveryFee);
        final float _tmpStartExpressAmount;
        _tmpStartExpressAmount = _cursor.getFloat(_cursorIndexOfStartExpressAmount);
        _item.setStartExpressAmount(_tmpStartExpressAmount);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpResting;
        _tmpResting = _cursor.getInt(_cursorIndexOfResting);
        _item.setResting(_tmpResting);
        final boolean _tmpIsSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp != 0;
        _item.setSelected(_tmpIsSelected);
        final float _tmpFreeShippingAmount;
        _tmpFreeShippingAmount = _cursor.getFloat(_cursorIndexOfFreeShippingAmount);
        _item.setFreeShippingAmount(_tmpFreeShippingAmount);
        final int _tmpSales;
        _tmpSales = _cursor.getInt(_cursorIndexOfSales);
        _item.setSales(_tmpSales);
        final boolean _tmpMultiSpecs;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMultiSpecs);
        _tmpMultiSpecs = _tmp_1 != 0;
        _item.setMultiSpecs(_tmpMultiSpecs);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The most specific cart lookup: shop, goods and sku for a phone. Nothing in the SQL limits the
   * result to one row, so the caller receives a list and must handle the case where the table
   * holds more than one row for that combination.
   */
  @Override
  public List<ShopCartItem> queryShopCartItem(final int shopId, final int goodsId, final int skuId,
      final String phone) {
    // Four conditions joined with AND. The extra space before the last AND does not affect how
    // SQLite parses the statement.
    final String _sql = "SELECT `ShopCartItem`.`id` AS `id`, `ShopCartItem`.`phone` AS `phone`, `ShopCartItem`.`timeStamp` AS `timeStamp`, `ShopCartItem`.`shopId` AS `shopId`, `ShopCartItem`.`shopName` AS `shopName`, `ShopCartItem`.`shopType` AS `shopType`, `ShopCartItem`.`groupId` AS `groupId`, `ShopCartItem`.`goodsId` AS `goodsId`, `ShopCartItem`.`skuId` AS `skuId`, `ShopCartItem`.`goodsSpecsDesc` AS `goodsSpecsDesc`, `ShopCartItem`.`attributeValue` AS `attributeValue`, `ShopCartItem`.`goodsNum` AS `goodsNum`, `ShopCartItem`.`stock` AS `stock`, `ShopCartItem`.`limitNum` AS `limitNum`, `ShopCartItem`.`goodsName` AS `goodsName`, `ShopCartItem`.`discountPrice` AS `discountPrice`, `ShopCartItem`.`salePrice` AS `salePrice`, `ShopCartItem`.`pointsPrice` AS `pointsPrice`, `ShopCartItem`.`coverImg` AS `coverImg`, `ShopCartItem`.`deliveryFee` AS `deliveryFee`, `ShopCartItem`.`startExpressAmount` AS `startExpressAmount`, `ShopCartItem`.`status` AS `status`, `ShopCartItem`.`resting` AS `resting`, `ShopCartItem`.`isSelected` AS `isSelected`, `ShopCartItem`.`freeShippingAmount` AS `freeShippingAmount`, `ShopCartItem`.`sales` AS `sales`, `ShopCartItem`.`multiSpecs` AS `multiSpecs`, `ShopCartItem`.`groupName` AS `groupName` FROM ShopCartItem WHERE shopId = ? AND goodsId = ? AND skuId = ?  AND phone = ?";
    // Four pool arguments for shopId, goodsId, skuId and phone, bound in that order at indexes 1
    // to 4.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, shopId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, goodsId);
    _argIndex = 3;
    // skuId is the third placeholder. It is bound as a long like the other numeric keys, then
    // compared numerically in SQL.
    _statement.bindLong(_argIndex, skuId);
    _argIndex = 4;
    if (phone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phone);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shopId");
      final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shopName");
      final int _cursorIndexOfShopType = CursorUtil.getColumnIndexOrThrow(_cursor, "shopType");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfGoodsId = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsId");
      final int _cursorIndexOfSkuId = CursorUtil.getColumnIndexOrThrow(_cursor, "skuId");
      final int _cursorIndexOfGoodsSpecsDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsSpecsDesc");
      final int _cursorIndexOfAttributeValue = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeValue");
      final int _cursorIndexOfGoodsNum = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsNum");
      final int _cursorIndexOfStock = CursorUtil.getColumnIndexOrThrow(_cursor, "stock");
      final int _cursorIndexOfLimitNum = CursorUtil.getColumnIndexOrThrow(_cursor, "limitNum");
      final int _cursorIndexOfGoodsName = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsName");
      final int _cursorIndexOfDiscountPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "discountPrice");
      final int _cursorIndexOfSalePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "salePrice");
      final int _cursorIndexOfPointsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "pointsPrice");
      final int _cursorIndexOfCoverImg = CursorUtil.getColumnIndexOrThrow(_cursor, "coverImg");
      final int _cursorIndexOfDeliveryFee = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryFee");
      final int _cursorIndexOfStartExpressAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "startExpressAmount");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResting = CursorUtil.getColumnIndexOrThrow(_cursor, "resting");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final int _cursorIndexOfFreeShippingAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "freeShippingAmount");
      final int _cursorIndexOfSales = CursorUtil.getColumnIndexOrThrow(_cursor, "sales");
      final int _cursorIndexOfMultiSpecs = CursorUtil.getColumnIndexOrThrow(_cursor, "multiSpecs");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      final List<ShopCartItem> _result = new ArrayList<ShopCartItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShopCartItem _item;
        _item = new ShopCartItem();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        _item.setPhone(_tmpPhone);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item.setTimeStamp(_tmpTimeStamp);
        final int _tmpShopId;
        _tmpShopId = _cursor.getInt(_cursorIndexOfShopId);
        _item.setShopId(_tmpShopId);
        final String _tmpShopName;
        _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
        _item.setShopName(_tmpShopName);
        final int _tmpShopType;
        _tmpShopType = _cursor.getInt(_cursorIndexOfShopType);
        _item.setShopType(_tmpShopType);
        final int _tmpGroupId;
        _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final int _tmpGoodsId;
        _tmpGoodsId = _cursor.getInt(_cursorIndexOfGoodsId);
        _item.setGoodsId(_tmpGoodsId);
        final int _tmpSkuId;
        _tmpSkuId = _cursor.getInt(_cursorIndexOfSkuId);
        _item.setSkuId(_tmpSkuId);
        final String _tmpGoodsSpecsDesc;
        _tmpGoodsSpecsDesc = _cursor.getString(_cursorIndexOfGoodsSpecsDesc);
        _item.setGoodsSpecsDesc(_tmpGoodsSpecsDesc);
        final String _tmpAttributeValue;
        _tmpAttributeValue = _cursor.getString(_cursorIndexOfAttributeValue);
        _item.setAttributeValue(_tmpAttributeValue);
        final int _tmpGoodsNum;
        _tmpGoodsNum = _cursor.getInt(_cursorIndexOfGoodsNum);
        _item.setGoodsNum(_tmpGoodsNum);
        final int _tmpStock;
        _tmpStock = _cursor.getInt(_cursorIndexOfStock);
        _item.setStock(_tmpStock);
        final int _tmpLimitNum;
        _tmpLimitNum = _cursor.getInt(_cursorIndexOfLimitNum);
        _item.setLimitNum(_tmpLimitNum);
        final String _tmpGoodsName;
        _tmpGoodsName = _cursor.getString(_cursorIndexOfGoodsName);
        _item.setGoodsName(_tmpGoodsName);
        final double _tmpDiscountPrice;
        _tmpDiscountPrice = _cursor.getDouble(_cursorIndexOfDiscountPrice);
        _item.setDiscountPrice(_tmpDiscountPrice);
        final double _tmpSalePrice;
        _tmpSalePrice = _cursor.getDouble(_cursorIndexOfSalePrice);
        _item.setSalePrice(_tmpSalePrice);
        final int _tmpPointsPrice;
        _tmpPointsPrice = _cursor.getInt(_cursorIndexOfPointsPrice);
        _item.setPointsPrice(_tmpPointsPrice);
        final String _tmpCoverImg;
        _tmpCoverImg = _cursor.getString(_cursorIndexOfCoverImg);
        _item.setCoverImg(_tmpCoverImg);
        final float _tmpDeliveryFee;
        _tmpDeliveryFee = _cursor.getFloat(_cursorIndexOfDeliveryFee);
        _item.setDeliveryFee(_tmpDeliveryFee);
        final float _tmpStartExpressAmount;
        _tmpStartExpressAmount = _cursor.getFloat(_cursorIndexOfStartExpressAmount);
        _item.setStartExpressAmount(_tmpStartExpressAmount);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpResting;
        _tmpResting = _cursor.getInt(_cursorIndexOfResting);
        _item.setResting(_tmpResting);
        final boolean _tmpIsSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp != 0;
        _item.setSelected(_tmpIsSelected);
        final float _tmpFreeShippingAmount;
        _tmpFreeShippingAmount = _cursor.getFloat(_cursorIndexOfFreeShippingAmount);
        _item.setFreeShippingAmount(_tmpFreeShippingAmount);
        final int _tmpSales;
        _tmpSales = _cursor.getInt(_cursorIndexOfSales);
        _item.setSales(_tmpSales);
        final boolean _tmpMultiSpecs;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMultiSpecs);
        _tmpMultiSpecs = _tmp_1 != 0;
        _item.setMultiSpecs(_tmpMultiSpecs);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Matches one goods and sku for a phone without restricting shopId. The same goodsId and skuId
   * saved under two shops would therefore both be returned.
   */
  @Override
  public List<ShopCartItem> queryShopCartItemBySkuId(final int goodsId, final int skuId,
      final String phone) {
    // The WHERE clause has goodsId and skuId without shopId, unlike the four-argument
    // queryShopCartItem.
    final String _sql = "SELECT `ShopCartItem`.`id` AS `id`, `ShopCartItem`.`phone` AS `phone`, `ShopCartItem`.`timeStamp` AS `timeStamp`, `ShopCartItem`.`shopId` AS `shopId`, `ShopCartItem`.`shopName` AS `shopName`, `ShopCartItem`.`shopType` AS `shopType`, `ShopCartItem`.`groupId` AS `groupId`, `ShopCartItem`.`goodsId` AS `goodsId`, `ShopCartItem`.`skuId` AS `skuId`, `ShopCartItem`.`goodsSpecsDesc` AS `goodsSpecsDesc`, `ShopCartItem`.`attributeValue` AS `attributeValue`, `ShopCartItem`.`goodsNum` AS `goodsNum`, `ShopCartItem`.`stock` AS `stock`, `ShopCartItem`.`limitNum` AS `limitNum`, `ShopCartItem`.`goodsName` AS `goodsName`, `ShopCartItem`.`discountPrice` AS `discountPrice`, `ShopCartItem`.`salePrice` AS `salePrice`, `ShopCartItem`.`pointsPrice` AS `pointsPrice`, `ShopCartItem`.`coverImg` AS `coverImg`, `ShopCartItem`.`deliveryFee` AS `deliveryFee`, `ShopCartItem`.`startExpressAmount` AS `startExpressAmount`, `ShopCartItem`.`status` AS `status`, `ShopCartItem`.`resting` AS `resting`, `ShopCartItem`.`isSelected` AS `isSelected`, `ShopCartItem`.`freeShippingAmount` AS `freeShippingAmount`, `ShopCartItem`.`sales` AS `sales`, `ShopCartItem`.`multiSpecs` AS `multiSpecs`, `ShopCartItem`.`groupName` AS `groupName` FROM ShopCartItem WHERE goodsId = ? AND skuId = ? AND phone = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // goodsId takes placeholder 1, skuId placeholder 2 and phone placeholder 3.
    _statement.bindLong(_argIndex, goodsId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, skuId);
    _argIndex = 3;
    if (phone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phone);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shopId");
      final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shopName");
      final int _cursorIndexOfShopType = CursorUtil.getColumnIndexOrThrow(_cursor, "shopType");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfGoodsId = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsId");
      final int _cursorIndexOfSkuId = CursorUtil.getColumnIndexOrThrow(_cursor, "skuId");
      final int _cursorIndexOfGoodsSpecsDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsSpecsDesc");
      final int _cursorIndexOfAttributeValue = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeValue");
      final int _cursorIndexOfGoodsNum = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsNum");
      final int _cursorIndexOfStock = CursorUtil.getColumnIndexOrThrow(_cursor, "stock");
      final int _cursorIndexOfLimitNum = CursorUtil.getColumnIndexOrThrow(_cursor, "limitNum");
      final int _cursorIndexOfGoodsName = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsName");
      final int _cursorIndexOfDiscountPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "discountPrice");
      final int _cursorIndexOfSalePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "salePrice");
      final int _cursorIndexOfPointsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "pointsPrice");
      final int _cursorIndexOfCoverImg = CursorUtil.getColumnIndexOrThrow(_cursor, "coverImg");
      final int _cursorIndexOfDeliveryFee = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryFee");
      final int _cursorIndexOfStartExpressAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "startExpressAmount");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResting = CursorUtil.getColumnIndexOrThrow(_cursor, "resting");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final int _cursorIndexOfFreeShippingAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "freeShippingAmount");
      final int _cursorIndexOfSales = CursorUtil.getColumnIndexOrThrow(_cursor, "sales");
      final int _cursorIndexOfMultiSpecs = CursorUtil.getColumnIndexOrThrow(_cursor, "multiSpecs");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      final List<ShopCartItem> _result = new ArrayList<ShopCartItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShopCartItem _item;
        _item = new ShopCartItem();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        _item.setPhone(_tmpPhone);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item.setTimeStamp(_tmpTimeStamp);
        final int _tmpShopId;
        _tmpShopId = _cursor.getInt(_cursorIndexOfShopId);
        _item.setShopId(_tmpShopId);
        final String _tmpShopName;
        _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
        _item.setShopName(_tmpShopName);
        final int _tmpShopType;
        _tmpShopType = _cursor.getInt(_cursorIndexOfShopType);
        _item.setShopType(_tmpShopType);
        final int _tmpGroupId;
        _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final int _tmpGoodsId;
        _tmpGoodsId = _cursor.getInt(_cursorIndexOfGoodsId);
        _item.setGoodsId(_tmpGoodsId);
        final int _tmpSkuId;
        _tmpSkuId = _cursor.getInt(_cursorIndexOfSkuId);
        _item.setSkuId(_tmpSkuId);
        final String _tmpGoodsSpecsDesc;
        _tmpGoodsSpecsDesc = _cursor.getString(_cursorIndexOfGoodsSpecsDesc);
        _item.setGoodsSpecsDesc(_tmpGoodsSpecsDesc);
        final String _tmpAttributeValue;
        _tmpAttributeValue = _cursor.getString(_cursorIndexOfAttributeValue);
        _item.setAttributeValue(_tmpAttributeValue);
        final int _tmpGoodsNum;
        _tmpGoodsNum = _cursor.getInt(_cursorIndexOfGoodsNum);
        _item.setGoodsNum(_tmpGoodsNum);
        final int _tmpStock;
        _tmpStock = _cursor.getInt(_cursorIndexOfStock);
        _item.setStock(_tmpStock);
        final int _tmpLimitNum;
        _tmpLimitNum = _cursor.getInt(_cursorIndexOfLimitNum);
        _item.setLimitNum(_tmpLimitNum);
        final String _tmpGoodsName;
        _tmpGoodsName = _cursor.getString(_cursorIndexOfGoodsName);
        _item.setGoodsName(_tmpGoodsName);
        final double _tmpDiscountPrice;
        _tmpDiscountPrice = _cursor.getDouble(_cursorIndexOfDiscountPrice);
        _item.setDiscountPrice(_tmpDiscountPrice);
        final double _tmpSalePrice;
        _tmpSalePrice = _cursor.getDouble(_cursorIndexOfSalePrice);
        _item.setSalePrice(_tmpSalePrice);
        final int _tmpPointsPrice;
        _tmpPointsPrice = _cursor.getInt(_cursorIndexOfPointsPrice);
        _item.setPointsPrice(_tmpPointsPrice);
        final String _tmpCoverImg;
        _tmpCoverImg = _cursor.getString(_cursorIndexOfCoverImg);
        _item.setCoverImg(_tmpCoverImg);
        final float _tmpDeliveryFee;
        _tmpDeliveryFee = _cursor.getFloat(_cursorIndexOfDeliveryFee);
        _item.setDeliveryFee(_tmpDeliveryFee);
        final float _tmpStartExpressAmount;
        _tmpStartExpressAmount = _cursor.getFloat(_cursorIndexOfStartExpressAmount);
        _item.setStartExpressAmount(_tmpStartExpressAmount);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpResting;
        _tmpResting = _cursor.getInt(_cursorIndexOfResting);
        _item.setResting(_tmpResting);
        final boolean _tmpIsSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp != 0;
        _item.setSelected(_tmpIsSelected);
        final float _tmpFreeShippingAmount;
        _tmpFreeShippingAmount = _cursor.getFloat(_cursorIndexOfFreeShippingAmount);
        _item.setFreeShippingAmount(_tmpFreeShippingAmount);
        final int _tmpSales;
        _tmpSales = _cursor.getInt(_cursorIndexOfSales);
        _item.setSales(_tmpSales);
        final boolean _tmpMultiSpecs;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMultiSpecs);
        _tmpMultiSpecs = _tmp_1 != 0;
        _item.setMultiSpecs(_tmpMultiSpecs);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same WHERE clause and binding order as the three-argument queryShopCartItem(shopId,
   * goodsId, phone), so it returns the same rows for the same arguments. The rows are mapped
   * column for column in the same way.
   */
  @Override
  public List<ShopCartItem> queryShopCartItemByGoodsId(final int shopId, final int goodsId,
      final String phone) {
    // shopId, goodsId and phone are all required. Rows for the same goods in another shop are
    // excluded, which separates this method from the two-argument queryShopCartItemByGoodsId.
    final String _sql = "SELECT `ShopCartItem`.`id` AS `id`, `ShopCartItem`.`phone` AS `phone`, `ShopCartItem`.`timeStamp` AS `timeStamp`, `ShopCartItem`.`shopId` AS `shopId`, `ShopCartItem`.`shopName` AS `shopName`, `ShopCartItem`.`shopType` AS `shopType`, `ShopCartItem`.`groupId` AS `groupId`, `ShopCartItem`.`goodsId` AS `goodsId`, `ShopCartItem`.`skuId` AS `skuId`, `ShopCartItem`.`goodsSpecsDesc` AS `goodsSpecsDesc`, `ShopCartItem`.`attributeValue` AS `attributeValue`, `ShopCartItem`.`goodsNum` AS `goodsNum`, `ShopCartItem`.`stock` AS `stock`, `ShopCartItem`.`limitNum` AS `limitNum`, `ShopCartItem`.`goodsName` AS `goodsName`, `ShopCartItem`.`discountPrice` AS `discountPrice`, `ShopCartItem`.`salePrice` AS `salePrice`, `ShopCartItem`.`pointsPrice` AS `pointsPrice`, `ShopCartItem`.`coverImg` AS `coverImg`, `ShopCartItem`.`deliveryFee` AS `deliveryFee`, `ShopCartItem`.`startExpressAmount` AS `startExpressAmount`, `ShopCartItem`.`status` AS `status`, `ShopCartItem`.`resting` AS `resting`, `ShopCartItem`.`isSelected` AS `isSelected`, `ShopCartItem`.`freeShippingAmount` AS `freeShippingAmount`, `ShopCartItem`.`sales` AS `sales`, `ShopCartItem`.`multiSpecs` AS `multiSpecs`, `ShopCartItem`.`groupName` AS `groupName` FROM ShopCartItem WHERE shopId = ? AND goodsId = ? AND phone = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, shopId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, goodsId);
    _argIndex = 3;
    if (phone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phone);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shopId");
      final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shopName");
      final int _cursorIndexOfShopType = CursorUtil.getColumnIndexOrThrow(_cursor, "shopType");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfGoodsId = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsId");
      final int _cursorIndexOfSkuId = CursorUtil.getColumnIndexOrThrow(_cursor, "skuId");
      final int _cursorIndexOfGoodsSpecsDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsSpecsDesc");
      final int _cursorIndexOfAttributeValue = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeValue");
      final int _cursorIndexOfGoodsNum = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsNum");
      final int _cursorIndexOfStock = CursorUtil.getColumnIndexOrThrow(_cursor, "stock");
      final int _cursorIndexOfLimitNum = CursorUtil.getColumnIndexOrThrow(_cursor, "limitNum");
      final int _cursorIndexOfGoodsName = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsName");
      final int _cursorIndexOfDiscountPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "discountPrice");
      final int _cursorIndexOfSalePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "salePrice");
      final int _cursorIndexOfPointsPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "pointsPrice");
      final int _cursorIndexOfCoverImg = CursorUtil.getColumnIndexOrThrow(_cursor, "coverImg");
      final int _cursorIndexOfDeliveryFee = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryFee");
      final int _cursorIndexOfStartExpressAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "startExpressAmount");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResting = CursorUtil.getColumnIndexOrThrow(_cursor, "resting");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final int _cursorIndexOfFreeShippingAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "freeShippingAmount");
      final int _cursorIndexOfSales = CursorUtil.getColumnIndexOrThrow(_cursor, "sales");
      final int _cursorIndexOfMultiSpecs = CursorUtil.getColumnIndexOrThrow(_cursor, "multiSpecs");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      final List<ShopCartItem> _result = new ArrayList<ShopCartItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShopCartItem _item;
        _item = new ShopCartItem();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        _item.setPhone(_tmpPhone);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item.setTimeStamp(_tmpTimeStamp);
        final int _tmpShopId;
        _tmpShopId = _cursor.getInt(_cursorIndexOfShopId);
        _item.setShopId(_tmpShopId);
        final String _tmpShopName;
        _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
        _item.setShopName(_tmpShopName);
        final int _tmpShopType;
        _tmpShopType = _cursor.getInt(_cursorIndexOfShopType);
        _item.setShopType(_tmpShopType);
        final int _tmpGroupId;
        _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final int _tmpGoodsId;
        _tmpGoodsId = _cursor.getInt(_cursorIndexOfGoodsId);
        _item.setGoodsId(_tmpGoodsId);
        final int _tmpSkuId;
        _tmpSkuId = _cursor.getInt(_cursorIndexOfSkuId);
        _item.setSkuId(_tmpSkuId);
        final String _tmpGoodsSpecsDesc;
        _tmpGoodsSpecsDesc = _cursor.getString(_cursorIndexOfGoodsSpecsDesc);
        _item.setGoodsSpecsDesc(_tmpGoodsSpecsDesc);
        final String _tmpAttributeValue;
        _tmpAttributeValue = _cursor.getString(_cursorIndexOfAttributeValue);
        _item.setAttributeValue(_tmpAttributeValue);
        final int _tmpGoodsNum;
        _tmpGoodsNum = _cursor.getInt(_cursorIndexOfGoodsNum);
        _item.setGoodsNum(_tmpGoodsNum);
        final int _tmpStock;
        _tmpStock = _cursor.getInt(_cursorIndexOfStock);
        _item.setStock(_tmpStock);
        final int _tmpLimitNum;
        _tmpLimitNum = _cursor.getInt(_cursorIndexOfLimitNum);
        _item.setLimitNum(_tmpLimitNum);
        final String _tmpGoodsName;
        _tmpGoodsName = _cursor.getString(_cursorIndexOfGoodsName);
        _item.setGoodsName(_tmpGoodsName);
        final double _tmpDiscountPrice;
        _tmpDiscountPrice = _cursor.getDouble(_cursorIndexOfDiscountPrice);
        _item.setDiscountPrice(_tmpDiscountPrice);
        final double _tmpSalePrice;
        _tmpSalePrice = _cursor.getDouble(_cursorIndexOfSalePrice);
        _item.setSalePrice(_tmpSalePrice);
        final int _tmpPointsPrice;
        _tmpPointsPrice = _cursor.getInt(_cursorIndexOfPointsPrice);
        _item.setPointsPrice(_tmpPointsPrice);
        final String _tmpCoverImg;
        _tmpCoverImg = _cursor.getString(_cursorIndexOfCoverImg);
        _item.setCoverImg(_tmpCoverImg);
        final float _tmpDeliveryFee;
        _tmpDeliveryFee = _cursor.getFloat(_cursorIndexOfDeliveryFee);
        _item.setDeliveryFee(_tmpDeliveryFee);
        final float _tmpStartExpressAmount;
        _tmpStartExpressAmount = _cursor.getFloat(_cursorIndexOfStartExpressAmount);
        _item.setStartExpressAmount(_tmpStartExpressAmount);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpResting;
        _tmpResting = _cursor.getInt(_cursorIndexOfResting);
        _item.setResting(_tmpResting);
        final boolean _tmpIsSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp != 0;
        _item.setSelected(_tmpIsSelected);
        final float _tmpFreeShippingAmount;
        _tmpFreeShippingAmount = _cursor.getFloat(_cursorIndexOfFreeShippingAmount);
        _item.setFreeShippingAmount(_tmpFreeShippingAmount);
        final int _tmpSales;
        _tmpSales = _cursor.getInt(_cursorIndexOfSales);
        _item.setSales(_tmpSales);
        final boolean _tmpMultiSpecs;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMultiSpecs);
        _tmpMultiSpecs = _tmp_1 != 0;
        _item.setMultiSpecs(_tmpMultiSpecs);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns saved specification selections that match goodsId, goodsName and phone exactly.
   * goodsName is compared with =, so a null goodsName, which is bound as NULL, matches no row, and
   * a name that differs in any character does not match either.
   */
  @Override
  public List<SpecificationsEntity> querySpecificationsEntity(final int goodsId,
      final String goodsName, final String phone) {
    // The seven aliased columns match the seven names looked up below. The three placeholders are
    // bound in the order goodsId, goodsName, phone.
    final String _sql = "SELECT `SpecificationsEntity`.`id` AS `id`, `SpecificationsEntity`.`shopId` AS `shopId`, `SpecificationsEntity`.`goodsId` AS `goodsId`, `SpecificationsEntity`.`phone` AS `phone`, `SpecificationsEntity`.`selectList` AS `selectList`, `SpecificationsEntity`.`saveTime` AS `saveTime`, `SpecificationsEntity`.`goodsName` AS `goodsName` FROM SpecificationsEntity WHERE goodsId = ? AND goodsName = ? AND phone = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, goodsId);
    _argIndex = 2;
    // goodsName gets the same null check as phone because bindString rejects null. The NULL it
    // binds never satisfies goodsName = ?.
    if (goodsName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, goodsName);
    }
    _argIndex = 3;
    if (phone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phone);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shopId");
      final int _cursorIndexOfGoodsId = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsId");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      // selectList is looked up like any other column, but its text is decoded by the converter
      // below rather than assigned directly.
      final int _cursorIndexOfSelectList = CursorUtil.getColumnIndexOrThrow(_cursor, "selectList");
      final int _cursorIndexOfSaveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "saveTime");
      final int _cursorIndexOfGoodsName = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsName");
      final List<SpecificationsEntity> _result = new ArrayList<SpecificationsEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // SpecificationsEntity is built through a six-argument constructor, so every column except
        // id is read into a local first. The constructor's parameter order (shopId, goodsId,
        // phone, selectList, saveTime, goodsName) must match the call below.
        final SpecificationsEntity _item;
        final int _tmpShopId;
        _tmpShopId = _cursor.getInt(_cursorIndexOfShopId);
        final int _tmpGoodsId;
        _tmpGoodsId = _cursor.getInt(_cursorIndexOfGoodsId);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        final List<AttributeDetailEntity> _tmpSelectList;
        final String _tmp;
        // The selectList column holds the converter's string form and is parsed back separately
        // for each row. A NULL column hands null to stringToObject, and what the list becomes in
        // that case depends on that converter.
        _tmp = _cursor.getString(_cursorIndexOfSelectList);
        _tmpSelectList = __attributeDetailEntityConverters.stringToObject(_tmp);
        final long _tmpSaveTime;
        _tmpSaveTime = _cursor.getLong(_cursorIndexOfSaveTime);
        final String _tmpGoodsName;
        _tmpGoodsName = _cursor.getString(_cursorIndexOfGoodsName);
        // Every value except id goes through the constructor in its declared order. Reordering the
        // columns in the SELECT does not affect this, because values are taken by column name.
        _item = new SpecificationsEntity(_tmpShopId,_tmpGoodsId,_tmpPhone,_tmpSelectList,_tmpSaveTime,_tmpGoodsName);
        final long _tmpId;
        // id is not a constructor parameter, so it is set afterwards from the stored row. Setting
        // it lets a later saveSpecificationsEntity or deleteSpecificationsEntity on this object
        // target this row, instead of a save with id 0 creating a new one.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Specification lookup by shopId, goodsId and phone that ignores goodsName. Rows are mapped
   * exactly as in the goodsName variant above, so two selections saved for the same goods under
   * different names both come back here.
   */
  @Override
  public List<SpecificationsEntity> querySpecificationsEntity(final int shopId, final int goodsId,
      final String phone) {
    final String _sql = "SELECT `SpecificationsEntity`.`id` AS `id`, `SpecificationsEntity`.`shopId` AS `shopId`, `SpecificationsEntity`.`goodsId` AS `goodsId`, `SpecificationsEntity`.`phone` AS `phone`, `SpecificationsEntity`.`selectList` AS `selectList`, `SpecificationsEntity`.`saveTime` AS `saveTime`, `SpecificationsEntity`.`goodsName` AS `goodsName` FROM SpecificationsEntity WHERE shopId = ? AND goodsId = ? AND phone = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // shopId takes placeholder 1 and goodsId placeholder 2. phone, the only text argument here,
    // takes placeholder 3.
    _statement.bindLong(_argIndex, shopId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, goodsId);
    _argIndex = 3;
    if (phone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phone);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shopId");
      final int _cursorIndexOfGoodsId = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsId");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfSelectList = CursorUtil.getColumnIndexOrThrow(_cursor, "selectList");
      final int _cursorIndexOfSaveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "saveTime");
      final int _cursorIndexOfGoodsName = CursorUtil.getColumnIndexOrThrow(_cursor, "goodsName");
      // Presized to the number of matching rows. A goods with no saved selection under this phone
      // yields an empty list.
      final List<SpecificationsEntity> _result = new ArrayList<SpecificationsEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SpecificationsEntity _item;
        final int _tmpShopId;
        _tmpShopId = _cursor.getInt(_cursorIndexOfShopId);
        final int _tmpGoodsId;
        _tmpGoodsId = _cursor.getInt(_cursorIndexOfGoodsId);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        final List<AttributeDetailEntity> _tmpSelectList;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfSelectList);
        _tmpSelectList = __attributeDetailEntityConverters.stringToObject(_tmp);
        final long _tmpSaveTime;
        _tmpSaveTime = _cursor.getLong(_cursorIndexOfSaveTime);
        final String _tmpGoodsName;
        _tmpGoodsName = _cursor.getString(_cursorIndexOfGoodsName);
        _item = new SpecificationsEntity(_tmpShopId,_tmpGoodsId,_tmpPhone,_tmpSelectList,_tmpSaveTime,_tmpGoodsName);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns at most five remarks for a phone, those with the largest saveTime, largest first. With
   * seven remarks stamped 1 to 7, the result holds 7, 6, 5, 4, 3. If fewer than five are stored,
   * all of them are returned, and if none are, the list is empty.
   */
  @Override
  public List<FoodRemarkEntity> queryFoodRemarkEntity(final String phone) {
    // LIMIT 5 is applied after ORDER BY saveTime DESC, so the five kept rows are the newest ones,
    // not an arbitrary five. Remarks with equal saveTime have no defined order between them.
    final String _sql = "SELECT `FoodRemarkEntity`.`id` AS `id`, `FoodRemarkEntity`.`phone` AS `phone`, `FoodRemarkEntity`.`note` AS `note`, `FoodRemarkEntity`.`saveTime` AS `saveTime` FROM FoodRemarkEntity WHERE phone = ? ORDER BY saveTime DESC LIMIT 5";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (phone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phone);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfSaveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "saveTime");
      // The cursor's count already reflects LIMIT 5, so the list is sized to five or fewer.
      final List<FoodRemarkEntity> _result = new ArrayList<FoodRemarkEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // FoodRemarkEntity is built through its constructor, so phone, note and saveTime are read
        // into locals first.
        final FoodRemarkEntity _item;
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final long _tmpSaveTime;
        _tmpSaveTime = _cursor.getLong(_cursorIndexOfSaveTime);
        // The constructor takes phone, note and saveTime in that order. id is filled in
        // afterwards, as for specifications, so re-saving a returned remark replaces its own row.
        _item = new FoodRemarkEntity(_tmpPhone,_tmpNote,_tmpSaveTime);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // Without this setter the remark would carry whatever id its constructor leaves, and a
        // later save would not be tied to this stored row.
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
