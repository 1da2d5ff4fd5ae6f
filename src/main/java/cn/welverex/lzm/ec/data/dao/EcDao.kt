/*
 * Declares the Room queries, inserts and deletes over three local tables: shopping cart items,
 * saved specification selections per goods, and food remark notes. Every query filters on the
 * phone column, so rows from different phone numbers stay apart in one database file. The
 * shop-level queries select only shop columns from ShopCartItem and return those partial rows as
 * one summary per shop. Room generates the implementation, which EcDb.ecDao() returns.
 */
package cn.welverex.lzm.ec.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import cn.welverex.lzm.ec.data.bean.FoodRemarkEntity
import cn.welverex.lzm.ec.data.bean.ShopCartItem
import cn.welverex.lzm.ec.data.bean.SpecificationsEntity

@Dao
interface EcDao {

    @Query("SELECT * FROM ShopCartItem WHERE phone =:phone")
    fun queryShopCartItem(phone: String): List<ShopCartItem>

    /**
     * Same rows as the shop-and-phone query below, but the most recently stamped items come first.
     */
    @Query("SELECT * FROM ShopCartItem WHERE shopId =:shopId and phone =:phone order by timeStamp desc")
    fun queryShopCartItemOrderByTimeStamp(shopId: Int, phone: String): List<ShopCartItem>

    /**
     * Narrows to one sku of one goods in one shop; the result is an empty list when nothing is in
     * the cart.
     */
    @Query("SELECT * FROM ShopCartItem WHERE shopId =:shopId and spuId=:goodsId and skuId =:skuId and phone=:phone")
    fun queryShopCartItem(shopId: Int, goodsId: Int, skuId: Int, phone: String): List<ShopCartItem>

    @Query("SELECT * FROM ShopCartItem WHERE shopId =:shopId and spuId =:goodsId and phone=:phone")
    fun queryShopCartItem(shopId: Int, goodsId: Int, phone: String): List<ShopCartItem>

    /**
     * No shopId condition, so a matching goods and sku in any shop is returned.
     */
    @Query("SELECT * FROM ShopCartItem WHERE spuId =:goodsId and skuId=:skuId and phone=:phone")
    fun queryShopCartItemBySkuId(goodsId: Int, skuId: Int, phone: String): List<ShopCartItem>

    @Query("SELECT * FROM ShopCartItem WHERE shopId =:shopId and phone=:phone")
    fun queryShopCartItem(shopId: Int, phone: String): List<ShopCartItem>

    @Query("SELECT * FROM ShopCartItem WHERE phone=:phone and spuId =:goodsId")
    fun queryShopCartItemByGoodsId(goodsId: Int, phone: String): MutableList<ShopCartItem>

    @Query("SELECT * FROM ShopCartItem WHERE shopId=:shopId and phone=:phone and spuId =:goodsId")
    fun queryShopCartItemByGoodsId(shopId: Int, goodsId: Int, phone: String): MutableList<ShopCartItem>

    /**
     * Groups so each shop appears once. Columns left out of GROUP BY, such as freeShippingAmount
     * or latitude, are bare columns, so SQLite takes their values from one row of each group. Item
     * columns are not selected.
     */
    @Query("SELECT shopId,shopName,resting,freeShippingAmount,minDeliverPrice,deliverPrice,latitude,longitude,shopImageUrl,shopState,shopType,isInBusinessTime,businessTimes FROM ShopCartItem WHERE phone =:phone  group by shopId,shopName,resting,shopImageUrl,shopState,shopType,isInBusinessTime,businessTimes")
    fun queryShopCartItemWithGoodsNum(phone: String): MutableList<ShopCartItem>

    /**
     * The inner query builds one row per shop for the phone. The outer query keeps only shops of
     * the given shopType and puts shops with a higher isInBusinessTime first.
     */
    @Query("SELECT * FROM (SELECT shopId,shopName,resting,freeShippingAmount,minDeliverPrice,deliverPrice,latitude,longitude,shopImageUrl,shopState,shopType,isInBusinessTime,businessTimes FROM ShopCartItem WHERE phone =:phone  group by shopId,shopName,resting,shopImageUrl,shopState,shopType,isInBusinessTime,businessTimes order by shopState desc)  where shopType =:shopType order by isInBusinessTime desc")
    fun queryShopWithGoodsNum(shopType: Int, phone: String): MutableList<ShopCartItem>

    /**
     * LIMIT 1 gives at most one row, which holds the shop's columns. shopType is not selected
     * here.
     */
    @Query("SELECT shopId,shopName,resting,freeShippingAmount,minDeliverPrice,deliverPrice,latitude,longitude,shopImageUrl,shopState,isInBusinessTime,businessTimes FROM ShopCartItem WHERE shopId =:shopId and phone =:phone limit 1")
    fun queryShopCartItemWithGoodsNum(shopId: Int, phone: String): MutableList<ShopCartItem>

    /**
     * With REPLACE, a row that conflicts on a key is deleted and the new one is written, so saving
     * the same item again overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertShopCartItem(item: ShopCartItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertShopCartItem(items: List<ShopCartItem>)

    /**
     * Room matches the row to delete by the entity's primary key.
     */
    @Delete
    fun deleteShopCartItem(item: ShopCartItem)

    @Delete
    fun deleteShopCartItem(item: List<out ShopCartItem>)

    /**
     * Both goodsId and goodsName must match.
     */
    @Query("SELECT * FROM SpecificationsEntity WHERE goodsId =:goodsId and goodsName =:goodsName and phone=:phone")
    fun querySpecificationsEntity(goodsId: Int, goodsName: String, phone: String): MutableList<SpecificationsEntity>

    @Query("SELECT * FROM SpecificationsEntity WHERE shopId=:shopId and goodsId =:goodsId and phone=:phone")
    fun querySpecificationsEntity(shopId: Int, goodsId: Int, phone: String): MutableList<SpecificationsEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveSpecificationsEntity(entity: SpecificationsEntity)

    @Delete
    fun deleteSpecificationsEntity(item: SpecificationsEntity)

    @Delete
    fun deleteSpecificationsEntityList(items: MutableList<SpecificationsEntity>)

    /**
     * Returns at most the five newest notes, ordered by saveTime, newest first.
     */
    @Query("SELECT * FROM FoodRemarkEntity WHERE phone =:phone  order by saveTime desc limit 5")
    fun queryFoodRemarkEntity(phone: String): MutableList<FoodRemarkEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveFoodRemarkEntity(entity: FoodRemarkEntity)
}
