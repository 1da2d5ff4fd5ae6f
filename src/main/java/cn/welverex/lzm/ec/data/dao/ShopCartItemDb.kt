/*
 * Keeps the signed-in user's shopping cart rows, their specification records and saved food
 * remarks in the local database, always going through the DAO and filtering every query by the
 * phone number from SpAccessor. Cart rows are grouped by shop, counted, added under a cap of 100
 * rows, and looked up or created on demand; specification and remark records are saved and deleted
 * alongside them. The DAO is created on first use, so the database instance must be ready before
 * any method here is called.
 */
package cn.welverex.lzm.ec.data.dao

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.ec.data.bean.FoodRemarkEntity
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.data.bean.ShopCartItem
import cn.welverex.lzm.ec.data.bean.SpecificationsEntity

/**
 * 购物车详情
 */

object ShopCartItemDb {

    /**
     * Kotlin's default lazy is synchronized, so the DAO is fetched from EcDb once, on first access
     * from any thread, and then reused.
     */
    private val shopCartDao: EcDao by lazy { EcDb.instance.ecDao() }

    /**
     * 查询全部商品，并按店铺分组
     */
    fun findAllGoodsShop(): LinkedHashMap<Int, MutableList<ShopCartItem>> {
        val phone = SpAccessor.getUserPhone()
        // 保证同类型数据的稳定有序
        val map: LinkedHashMap<Int, MutableList<ShopCartItem>> = LinkedHashMap()

        // A null result skips grouping, so the caller gets an empty map rather than null.
        val items: List<ShopCartItem>? = shopCartDao.queryShopWithGoodsNum(2, phone)
        // Kotlin's toSet keeps first-seen order and drops repeats, so shop ids [3, 1, 3] give keys
        // 3 then 1, each queried once.
        items?.let {
            //map里面添加店铺,如果重复不会添加
            val findAllShop = items.map { it.shopId }.toSet()

            findAllShop.forEach { sId ->
                val shopCartItems = shopCartDao.queryShopCartItemOrderByTimeStamp(sId, phone)
                // A shop whose time-ordered query comes back null or empty gets no key, so the map
                // never holds an empty list.
                if (!shopCartItems.isNullOrEmpty()) {
                    // Each shop id occurs once in the set, so in practice this lookup finds
                    // nothing and starts a new list.
                    val shopCarItem = map[sId] ?: mutableListOf()
                    shopCarItem.addAll(shopCartItems)
                    map[sId] = shopCarItem
                }
            }
        }
        return map
    }


    /**
     * 查找购物车中所有商品条目数
     */
    fun findAllGoodsCount(): Int {
        val phone = SpAccessor.getUserPhone()
        val data: List<ShopCartItem>? = shopCartDao.queryShopWithGoodsNum(2, phone)
        // This counts cart rows across all shops, not the sum of goodsNum; with no rows it stays
        // 0.
        var size = 0
        data?.let {
            //map里面添加店铺,如果重复不会添加
            val findAllShop = it.map { item -> item.shopId }.toSet()
            val mData: MutableList<ShopCartItem> = ArrayList()
            for (shopId in findAllShop) {
                // A null result for one shop adds nothing instead of aborting the count.
                val list = shopCartDao.queryShopCartItemOrderByTimeStamp(shopId, phone) ?: emptyList()
                mData.addAll(list)
            }
            size = mData.size
        }
        return size
    }


    fun findFoodCartByShop(shopId: Int): List<ShopCartItem> {
        val phone = SpAccessor.getUserPhone()
        return shopCartDao.queryShopCartItemWithGoodsNum(shopId, phone) ?: emptyList()
    }


    /**
     * Returns false without touching the database when no user phone is stored.
     */
    fun save(item: ShopCartItem): Boolean {
        val phone: String = SpAccessor.getUserPhone()
        if (phone.isEmpty()) {
            return false
        }
        val items: List<ShopCartItem>? = shopCartDao.queryShopCartItem(item.shopId, item.goodsId, item.skuId, phone)
        // When a row with the same shop, goods and sku exists, the item is written again without
        // the row cap and without a new timestamp.
        if (!items.isNullOrEmpty()) {
            shopCartDao.insertShopCartItem(item)
        } else {
            val list = shopCartDao.queryShopCartItemWithGoodsNum(phone)
            // Elvis binds tighter than >=, so a null list counts as 0. With 100 rows a new item is
            // refused; with 99 it is stored.
            if (list?.size ?: 0 >= 100) {
                return false
            }
            item.timeStamp = System.currentTimeMillis()
            shopCartDao.insertShopCartItem(item)
        }
        return true
    }

    fun remove(item: ShopCartItem) {
        shopCartDao.deleteShopCartItem(item)
    }

    fun remove(items: List<ShopCartItem>) {
        // An empty list returns early, so the DAO delete is never called with nothing to delete.
        if (items.isEmpty()) {
            return
        }
        shopCartDao.deleteShopCartItem(items)
    }

    //移除店铺的购物车
    fun clear(shopId: Int) {
        // Deletes every cart row of this shop for the current user; a null result leaves the table
        // untouched.
        val shopItems = shopCartDao.queryShopCartItem(shopId, SpAccessor.getUserPhone())
        if (null != shopItems) {
            shopCartDao.deleteShopCartItem(shopItems)
        }
    }

    fun clear() {
        // Same as the shop version, but over all of the user's cart rows.
        val shopItems = shopCartDao.queryShopCartItem(SpAccessor.getUserPhone())
        if (null != shopItems) {
            shopCartDao.deleteShopCartItem(shopItems)
        }
    }


    fun queryShopCartItemBySkuId(goodsId: Int, skuId: Int): ShopCartItem? {
        val items = shopCartDao.queryShopCartItemBySkuId(goodsId, skuId, SpAccessor.getUserPhone())
        // Only the first matching row is returned, even if the query yields several.
        return if (items.isNullOrEmpty()) null else items[0]
    }

    fun removeShopCartItem(goodsId: Int, skuId: Int) {
        val items = shopCartDao.queryShopCartItemBySkuId(goodsId, skuId, SpAccessor.getUserPhone())
        if (!items.isNullOrEmpty()) {
            shopCartDao.deleteShopCartItem(items)
        }
    }

    fun getFoodCount(entity: GoodsInfo): Int {
        // The query has no sku, so all specifications of one goods item are summed: rows with 2
        // and 3 give 5.
        val items: List<ShopCartItem>? = shopCartDao.queryShopCartItem(entity.shopId, entity.goodsId, SpAccessor.getUserPhone())
        if (items.isNullOrEmpty()) {
            return 0
        }
        var sum = 0
        items.forEach {
            sum += it.goodsNum
        }
        return sum
    }

    fun getShopCartItem(entity: GoodsInfo): ShopCartItem {
        val items: List<ShopCartItem>? = shopCartDao.queryShopCartItem(entity.shopId, entity.goodsId, entity.skuId, SpAccessor.getUserPhone())
        // A missing row is not just returned empty: a zero-quantity row built from the goods info
        // is stored, so this call can write to the database.
        return if (items.isNullOrEmpty()) {
            val item = ShopCartItem(entity)
            item.goodsNum = 0
            return getShopCartItemFromDb(item)
        } else {
            items[0]
        }
    }

    fun getFoodShopCartItem(shopId: Int, goodsId: Int): ShopCartItem? {
        val items: List<ShopCartItem>? = shopCartDao.queryShopCartItem(shopId, goodsId, SpAccessor.getUserPhone())

        return if (items.isNullOrEmpty()) {
            null
        } else {
            items[0]
        }
    }

    fun getFoodShopCartItemList(shopId: Int, goodsId: Int): List<ShopCartItem>? {
        val items: List<ShopCartItem>? = shopCartDao.queryShopCartItem(shopId, goodsId, SpAccessor.getUserPhone())
        return if (items.isNullOrEmpty()) {
            null
        } else {
            items
        }
    }

    fun getShopCartItem(shopId: Int, goodsId: Int, skuId: Int): ShopCartItem? {
        val items: List<ShopCartItem>? = shopCartDao.queryShopCartItem(shopId, goodsId, skuId, SpAccessor.getUserPhone())
        return if (items.isNullOrEmpty()) {
            null
        } else {
            items[0]
        }
    }

    /**
     * 从数据库读取购物车项，不存在时先插入再读取
     */
    fun getShopCartItemFromDb(item: ShopCartItem): ShopCartItem {
        // When the row is missing it is inserted, then read back by a recursive call so the caller
        // gets the stored copy rather than the argument.
        val items: List<ShopCartItem>? = shopCartDao.queryShopCartItem(item.shopId, item.goodsId, item.skuId, SpAccessor.getUserPhone())
        return if (items.isNullOrEmpty()) {
            shopCartDao.insertShopCartItem(item)
            getShopCartItemFromDb(item)
        } else {
            items[0]
        }
    }

    fun deleteGoods(goodsId: Int, skuId: Int) {
        // Removes the cart row first, then looks up the specification using that row's shopId;
        // nothing happens when no cart row matches.
        val entity = queryShopCartItemBySkuId(goodsId, skuId)
        entity?.let {
            remove(entity)
            val specEntity =
                querySpecificationsEntity(entity.shopId, goodsId, skuId)
            if (specEntity != null) {
                deleteSpecificationsEntity(specEntity)
            }
        }
    }


    fun addShoppingCart(entity: GoodsInfo, num: Int, shopName: String?): Boolean {
        // The lookup includes skuId, so each specification of a goods item is a separate cart row.
        val items: List<ShopCartItem>? = shopCartDao.queryShopCartItem(entity.shopId, entity.goodsId, entity.skuId, SpAccessor.getUserPhone())

        val item: ShopCartItem
        if (items.isNullOrEmpty()) {
            val list = shopCartDao.queryShopCartItemWithGoodsNum(SpAccessor.getUserPhone())

            // Only brand-new rows are checked against the 100-row cap; topping up an existing row
            // is always allowed.
            if (list?.size ?: 0 >= 100) {
                return false
            }

            item = ShopCartItem(entity)
            item.shopName = shopName
            item.goodsNum = num
        } else {
            item = items[0]
            // Adds to the stored quantity, e.g. 2 already in the cart plus num 3 gives 5.
            item.goodsNum = item.goodsNum + num
        }
        // Both new and updated rows get a fresh timestamp, which the shop listing sorts on.
        item.timeStamp = System.currentTimeMillis()
        shopCartDao.insertShopCartItem(item)
        return true
    }


    /**
     * 根据店铺id和商品id查找第一条商品规格
     */
    fun querySpecificationsEntity(
        shopId: Int,
        goodsId: Int,
        skuId: Int
    ): SpecificationsEntity? {

        // The DAO query takes only shop, goods and phone; the first specification returned is
        // used.
        val entity =
            shopCartDao.querySpecificationsEntity(shopId, goodsId, SpAccessor.getUserPhone())

        return if (entity.isNullOrEmpty()) {
            null
        } else {
            entity[0]
        }
    }

    /**
     * 根据店铺id和商品id查找商品规格列表
     */
    fun querySpecificationsEntityList(
        shopId: Int,
        goodsId: Int
    ): List<SpecificationsEntity>? {

        val entity = shopCartDao.querySpecificationsEntity(shopId, goodsId, SpAccessor.getUserPhone())

        // Null rather than an empty list is returned when nothing matches.
        return if (entity.isNullOrEmpty()) {
            null
        } else {
            entity
        }
    }

    fun saveSpecificationsEntity(entity: SpecificationsEntity): Boolean {
        val phone: String = SpAccessor.getUserPhone()
        // Like save, this refuses to store anything when no user phone is set.
        if (phone.isEmpty()) {
            return false
        }
        shopCartDao.saveSpecificationsEntity(entity)
        return true
    }

    fun saveSelectSpecificationsEntity(entity: SpecificationsEntity): Boolean {
        // Same check and DAO call as saveSpecificationsEntity.
        val phone: String = SpAccessor.getUserPhone()
        if (phone.isEmpty()) {
            return false
        }
        shopCartDao.saveSpecificationsEntity(entity)
        return true
    }


    /**
     * 根据商品id和商品名删除规格数据
     */
    fun deleteSpecificationsEntity(goodsId: Int, goodsName: String) {
        // This overload matches by goods id and goods name instead of shop id.
        val list = shopCartDao.querySpecificationsEntity(goodsId, goodsName, SpAccessor.getUserPhone())
        if (!list.isNullOrEmpty()) {
            shopCartDao.deleteSpecificationsEntityList(list)
        }
    }

    /**
     * 根据店铺id和商品id删除规格数据
     */
    fun deleteSpecificationsEntity(shopId: Int, goodsId: Int) {
        val list = shopCartDao.querySpecificationsEntity(shopId, goodsId, SpAccessor.getUserPhone())
        if (!list.isNullOrEmpty()) {
            shopCartDao.deleteSpecificationsEntityList(list)
        }
    }


    fun deleteSpecificationsEntity(entity: SpecificationsEntity) {
        shopCartDao.deleteSpecificationsEntity(entity)
    }


    fun queryFoodRemarkEntity(): List<FoodRemarkEntity>? {
        // May return null when the DAO finds nothing for this user.
        return shopCartDao.queryFoodRemarkEntity(SpAccessor.getUserPhone())
    }

    fun saveFoodRemarkEntity(note: String) {
        // Empty notes are never stored.
        if (note.isEmpty()) {
            return
        }
        val foodRemarkEntityList = queryFoodRemarkEntity()
        // Matching is by exact note text, so a repeated note reuses its record.
        val foodRemarkEntity = foodRemarkEntityList?.firstOrNull { it.note == note }

        if (foodRemarkEntity == null) {
            shopCartDao.saveFoodRemarkEntity(
                FoodRemarkEntity(SpAccessor.getUserPhone(), note, System.currentTimeMillis())
            )
        } else {
            // Re-saving an existing note only refreshes saveTime, so the same text never gets a
            // second record.
            foodRemarkEntity.saveTime = System.currentTimeMillis()
            shopCartDao.saveFoodRemarkEntity(foodRemarkEntity)
        }
    }

}
