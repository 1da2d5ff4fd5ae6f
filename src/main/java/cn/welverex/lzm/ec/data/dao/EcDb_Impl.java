/*
 * Builds the SQLite layer behind EcDb through Room's open-helper hooks. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, drops and validates the three tables and stores the schema
 * identity hash. createInvalidationTracker names the same tables so that observed queries rerun
 * when they change, clearAllTables empties them, and ecDao hands out one shared EcDao_Impl. The
 * table SQL, the columns in onValidateSchema, the identity hash and the entity classes must all
 * describe the same schema, because Room checks them against each other when it migrates or opens
 * a file.
 */
package cn.welverex.lzm.ec.data.dao;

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
 * Room database "lzm_ec.db" (version 5) with the tables ShopCartItem, SpecificationsEntity and
 * FoodRemarkEntity. Written by hand in the form room-compiler 2.2.5 gives (the build does not run
 * room-compiler); the schema is the one EcDao_Impl and the migrations 1..5 in EcDaoKt describe.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EcDb_Impl extends EcDb {
  // volatile so that the unlocked read in ecDao sees a fully built EcDao_Impl that another thread
  // created.
  private volatile EcDao _ecDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Room compares version 5 with the file's user_version to decide whether to create the file,
    // migrate it, or open it as it is.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only for a new file, and Room calls onCreate afterwards. The TEXT columns without
        // NOT NULL are exactly the String fields of ShopCartItem; its int, long, float, double and
        // boolean fields are NOT NULL INTEGER or REAL columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ShopCartItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `phone` TEXT, `timeStamp` INTEGER NOT NULL, `shopId` INTEGER NOT NULL, `shopName` TEXT, `shopType` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `goodsId` INTEGER NOT NULL, `skuId` INTEGER NOT NULL, `goodsSpecsDesc` TEXT, `attributeValue` TEXT, `goodsNum` INTEGER NOT NULL, `stock` INTEGER NOT NULL, `limitNum` INTEGER NOT NULL, `goodsName` TEXT, `discountPrice` REAL NOT NULL, `salePrice` REAL NOT NULL, `pointsPrice` INTEGER NOT NULL, `coverImg` TEXT, `deliveryFee` REAL NOT NULL, `startExpressAmount` REAL NOT NULL, `status` INTEGER NOT NULL, `resting` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL, `freeShippingAmount` REAL NOT NULL, `sales` INTEGER NOT NULL, `multiSpecs` INTEGER NOT NULL, `groupName` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SpecificationsEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `shopId` INTEGER NOT NULL, `goodsId` INTEGER NOT NULL, `phone` TEXT NOT NULL, `selectList` TEXT NOT NULL, `saveTime` INTEGER NOT NULL, `goodsName` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FoodRemarkEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `phone` TEXT NOT NULL, `note` TEXT NOT NULL, `saveTime` INTEGER NOT NULL)");
        // room_master_table holds a single row, id 42, with the identity hash. On open, Room
        // refuses a file whose stored hash matches neither of the two hashes passed to
        // RoomOpenHelper below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f93b421de93b2189f9b9d938772c5ae9')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Room calls this for a destructive migration: every row, saved carts included, is lost,
        // and each registered callback is then told of it.
        _db.execSQL("DROP TABLE IF EXISTS `ShopCartItem`");
        _db.execSQL("DROP TABLE IF EXISTS `SpecificationsEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `FoodRemarkEntity`");
        // mCallbacks is null when the builder registered no callbacks, hence the check here and in
        // the hooks below.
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
        // Stores the open handle for RoomDatabase, then sets up the invalidation tracker on it
        // before the user callbacks run.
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
        // Removes Room's FTS sync triggers before the migration steps run; this schema declares no
        // FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Runs after migrations, and on a file that has no room_master_table. For each table it
      // reads the live schema with TableInfo.read and compares it with the expected columns. The
      // first mismatch returns false with both descriptions, and Room turns that into an
      // exception.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsShopCartItem = new HashMap<String, TableInfo.Column>(28);
        // The arguments are name, type affinity, notNull, primary-key position (1 for id, 0
        // otherwise), default value and origin. A migration that leaves a column nullable where
        // this says true fails the check. The map size 28 is the column count.
        _columnsShopCartItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("shopId", new TableInfo.Column("shopId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("shopName", new TableInfo.Column("shopName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("shopType", new TableInfo.Column("shopType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("goodsId", new TableInfo.Column("goodsId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("skuId", new TableInfo.Column("skuId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("goodsSpecsDesc", new TableInfo.Column("goodsSpecsDesc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("attributeValue", new TableInfo.Column("attributeValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("goodsNum", new TableInfo.Column("goodsNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("stock", new TableInfo.Column("stock", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("limitNum", new TableInfo.Column("limitNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("goodsName", new TableInfo.Column("goodsName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("discountPrice", new TableInfo.Column("discountPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("salePrice", new TableInfo.Column("salePrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("pointsPrice", new TableInfo.Column("pointsPrice", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("coverImg", new TableInfo.Column("coverImg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("deliveryFee", new TableInfo.Column("deliveryFee", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("startExpressAmount", new TableInfo.Column("startExpressAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("resting", new TableInfo.Column("resting", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("freeShippingAmount", new TableInfo.Column("freeShippingAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("sales", new TableInfo.Column("sales", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("multiSpecs", new TableInfo.Column("multiSpecs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShopCartItem.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoShopCartItem = new TableInfo("ShopCartItem", _columnsShopCartItem, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingShopCartItem = TableInfo.read(_db, "ShopCartItem");
        // TableInfo compares columns by name together with foreign keys and indices, so the column
        // order in the real table does not matter.
        if (! _infoShopCartItem.equals(_existingShopCartItem)) {
          return new RoomOpenHelper.ValidationResult(false, "ShopCartItem(cn.welverex.lzm.ec.data.bean.ShopCartItem).\n"
                  + " Expected:\n" + _infoShopCartItem + "\n"
                  + " Found:\n" + _existingShopCartItem);
        }
        final HashMap<String, TableInfo.Column> _columnsSpecificationsEntity = new HashMap<String, TableInfo.Column>(7);
        _columnsSpecificationsEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecificationsEntity.put("shopId", new TableInfo.Column("shopId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecificationsEntity.put("goodsId", new TableInfo.Column("goodsId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Unlike ShopCartItem.phone, this phone is NOT NULL, so every SpecificationsEntity row
        // needs a value.
        _columnsSpecificationsEntity.put("phone", new TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecificationsEntity.put("selectList", new TableInfo.Column("selectList", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecificationsEntity.put("saveTime", new TableInfo.Column("saveTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecificationsEntity.put("goodsName", new TableInfo.Column("goodsName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoSpecificationsEntity = new TableInfo("SpecificationsEntity", _columnsSpecificationsEntity, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingSpecificationsEntity = TableInfo.read(_db, "SpecificationsEntity");
        if (! _infoSpecificationsEntity.equals(_existingSpecificationsEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "SpecificationsEntity(cn.welverex.lzm.ec.data.bean.SpecificationsEntity).\n"
                  + " Expected:\n" + _infoSpecificationsEntity + "\n"
                  + " Found:\n" + _existingSpecificationsEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsFoodRemarkEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsFoodRemarkEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFoodRemarkEntity.put("phone", new TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFoodRemarkEntity.put("note", new TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFoodRemarkEntity.put("saveTime", new TableInfo.Column("saveTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoFoodRemarkEntity = new TableInfo("FoodRemarkEntity", _columnsFoodRemarkEntity, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingFoodRemarkEntity = TableInfo.read(_db, "FoodRemarkEntity");
        if (! _infoFoodRemarkEntity.equals(_existingFoodRemarkEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "FoodRemarkEntity(cn.welverex.lzm.ec.data.bean.FoodRemarkEntity).\n"
                  + " Expected:\n" + _infoFoodRemarkEntity + "\n"
                  + " Found:\n" + _existingFoodRemarkEntity);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f93b421de93b2189f9b9d938772c5ae9", "7a376f52e447816d7c5e4acc10b577d9");
    // The SQLite helper comes from the factory chosen on the builder, with the configured file
    // name and Room's callback attached.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty and only the three real
    // tables are watched.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ShopCartItem","SpecificationsEntity","FoodRemarkEntity");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // A single transaction: either all three tables are emptied, or none is if a DELETE throws.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ShopCartItem`");
      _db.execSQL("DELETE FROM `SpecificationsEntity`");
      _db.execSQL("DELETE FROM `FoodRemarkEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, even a failed one. A full WAL checkpoint writes the log
      // back into the main file, then VACUUM shrinks the file, but only outside a transaction,
      // since SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public EcDao ecDao() {
    // Fast path without the lock once the DAO exists; the second null check under the lock stops
    // two threads from each building one.
    if (_ecDao != null) {
      return _ecDao;
    } else {
      synchronized(this) {
        if(_ecDao == null) {
          _ecDao = new EcDao_Impl(this);
        }
        return _ecDao;
      }
    }
  }
}
