/*
 * Refreshes a goods item's stored cart entry by fetching it, resetting it, optionally recounting
 * it, setting the shop status, applying the caller's block and saving it.
 */
package cn.welverex.lzm.ec.const_

import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.data.bean.ShopCartItem
import cn.welverex.lzm.ec.data.bean.realGoodsNum
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb

const val INVALID_DATA = -1000



fun GoodsInfo.resetShopCartItem(shopStatus: Int, resetGoodsNum: Boolean = true, block: ShopCartItem.() -> Unit = {}): ShopCartItem {
    val item = ShopCartItemDb.getShopCartItem(this)
    item.reset(this)
    if (resetGoodsNum) {
        item.goodsNum = realGoodsNum(this, item.goodsNum)
    }
    item.status = shopStatus
    // The block runs after the status is set and before the save, so any field it changes is
    // persisted.
    item.block()
    ShopCartItemDb.save(item)
    return item
}
