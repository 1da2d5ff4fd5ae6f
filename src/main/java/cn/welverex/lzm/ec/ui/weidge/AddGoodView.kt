/*
 * Wraps the base quantity stepper around one shopping-cart item. bind loads the item's stored copy
 * from ShopCartItemDb and seeds the base class's count and ids. After that, add, reduction and
 * saveToDb write the new count into that copy and save it, and realLimitNum caps the count using
 * the item's own limit and stock.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.content.Context
import android.util.AttributeSet
import android.widget.Toast

import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.ec.data.bean.ShopCartItem
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb

class AddGoodView(context: Context, attr: AttributeSet? = null) : AddGoodsBaseView(context, attr) {
    private var item: ShopCartItem? = null

    fun bind(shopCartItem: ShopCartItem) {
        item = ShopCartItemDb.getShopCartItemFromDb(shopCartItem)
        currentNum = item!!.goodsNum
        shopId = item!!.shopId
        goodsId = item!!.goodsId
        skuId = item!!.skuId
        shopType = item!!.shopType
        showButton()
    }


    /**
     * Returns false when no item is bound; otherwise it returns the save result and shows a "cart
     * limit reached" toast when the save fails.
     */
    override fun add(currentNum: Int): Boolean {
        item ?: let { return false }
        var result = true
        if (item != null) {
            item!!.goodsNum = currentNum
            result = ShopCartItemDb.save(item!!)
        }
        if (!result) {
            TipManager.showToast(context, "购物车已达上限", Toast.LENGTH_SHORT)
            result = false
        }
        return result
    }


    override fun reduction(currentNum: Int): Boolean {
        item?.also {
            it.goodsNum = currentNum
            ShopCartItemDb.save(it)
        }
        return true
    }

    /**
     * A limitNum of 0 means no per-item limit. Limit 5 with stock 3 gives 3; limit 0 with stock 8
     * gives 8.
     */
    override fun realLimitNum(): Int {
        item ?: return 0
        if (item!!.limitNum != 0) {
            return if (item!!.limitNum > item!!.stock) item!!.stock else item!!.limitNum
        }
        return item!!.stock
    }


    fun saveToDb() {
        if (item != null) {
            item!!.goodsNum = currentNum
            ShopCartItemDb.save(item!!)
        }
    }


}
