/*
 * Keeps a quantity stepper for one goods specification in step with the local shopping cart store.
 * bind or resetCurrentNum must run first, because they store the info and specification, copy the
 * ids into the inherited fields and set the starting count. Add and reduce requests go to
 * goodsNumChange, so the owner decides each step. saveToDb writes the count to the cart item and
 * posts a ChangeGoodsNumEvt only when both saves succeed.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.content.Context
import android.util.AttributeSet
import android.widget.Toast
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.ec.data.ChangeGoodsNumEvt
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.data.bean.SpecificationsEntity
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.data.post

class SpecificationsAddView(context: Context, attr: AttributeSet?) :
    AddGoodsBaseView(context, attr) {

    private var info: GoodsInfo? = null
    private var entity: SpecificationsEntity? = null
    /**
     * Gets true for add and false for reduce, and its answer is what add and reduction return;
     * when it is unset, both return false.
     */
    var goodsNumChange: ((isAdd: Boolean) -> Boolean)? = null

    fun bind(info: GoodsInfo, entity: SpecificationsEntity, goodsNum: Int = Int.MIN_VALUE) {
        resetCurrentNum(info, entity, goodsNum)
        showButton()
    }

    /**
     * 重置商品数量
     *
     * @param info 商品信息
     * @param entity 规格详细
     * @param goodsNum 计算出来的数量，如果是默认值的话，则认为从数据库中查询
     */
    fun resetCurrentNum(info: GoodsInfo, entity: SpecificationsEntity, goodsNum: Int = Int.MIN_VALUE) {
        this.info = info
        this.entity = entity

        this.shopId = info.shopId
        this.goodsId = info.goodsId
        this.skuId = info.skuId
        this.from = ChangeGoodsNumEvt.FROM_CHART_DIALOG
        // Int.MIN_VALUE means no count was given, so 0 can still be passed; goodsNum 3 sets 3, and
        // the default reads the stored cart count.
        this.currentNum = if (goodsNum == Int.MIN_VALUE) {
            ShopCartItemDb.getShopCartItem(info).goodsNum
        } else {
            goodsNum
        }
    }

    /**
     * 保存到数据库中
     */
    fun saveToDb() {
        info?.let { info ->
            entity?.let { entity ->
                if (addToDb(info, entity)) {
                    // Ids that are null are sent as -1 so the event can still be built.
                    post(
                        ChangeGoodsNumEvt(
                            this.from,
                            this.shopId ?: -1,
                            this.goodsId ?: -1,
                            this.skuId ?: -1,
                            null
                        )
                    )
                }
            }
        }
    }

    fun addToDb(info: GoodsInfo, entity: SpecificationsEntity): Boolean {
        val shopCartItem = ShopCartItemDb.getShopCartItem(info)
        shopCartItem.shopId = info.shopId
        shopCartItem.goodsId = info.goodsId
        shopCartItem.skuId = info.skuId
        shopCartItem.goodsNum = currentNum
        shopCartItem.shopType = info.shopType
        // Joins the chosen attribute values with "/" and drops empty or unchosen ones: Red, none
        // and XL give Red/XL.
        shopCartItem.goodsSpecsDesc = entity.selectList.map {
            it.selectValue?.attributeValue ?: ""
        }.filter { it.isNotEmpty() }.joinToString(separator = "/")
        // The specification is saved only after the cart item saves; either failure shows a toast
        // and returns false, so no event is posted.
        if (!ShopCartItemDb.save(shopCartItem)) {
            TipManager.showToast(context, "购物车已达上限", Toast.LENGTH_SHORT)
            return false
        } else {
            if (!ShopCartItemDb.saveSpecificationsEntity(entity)) {
                TipManager.showToast(context, "添加商品出错，请稍后重试", Toast.LENGTH_SHORT)
                return false
            }
        }
        return true
    }

    /**
     * Writes the same fields as addToDb and also limitNum and stock, then returns true whatever
     * either save reports.
     */
    fun reductionToDb(info: GoodsInfo, entity: SpecificationsEntity): Boolean {
        val shopCartItem = ShopCartItemDb.getShopCartItem(info)
        shopCartItem.shopId = info.shopId
        shopCartItem.goodsId = info.goodsId
        shopCartItem.skuId = info.skuId
        shopCartItem.goodsNum = currentNum
        shopCartItem.limitNum = info.limitNum
        shopCartItem.stock = info.stock
        shopCartItem.shopType = info.shopType
        shopCartItem.goodsSpecsDesc = entity.selectList.map {
            it.selectValue?.attributeValue ?: ""
        }.filter { it.isNotEmpty() }.joinToString(separator = "/")
        ShopCartItemDb.save(shopCartItem)
        ShopCartItemDb.saveSpecificationsEntity(entity)
        return true
    }

    override fun add(currentNum: Int): Boolean {
        // No step is allowed until info and entity are bound.
        if (entity == null || info == null) {
            return false
        }
        return goodsNumChange?.invoke(true) ?: false
    }

    override fun realLimitNum(): Int {
        return if (info != null) {
             // A limitNum of 0 means no limit, so stock caps the count; otherwise the smaller
             // value wins, so limit 5 with stock 3 gives 3, and no info gives 0.
             if (info?.limitNum != 0){
                 if (info!!.limitNum > info!!.stock){
                     info!!.stock
                 }else info!!.limitNum
             }else{
                 info!!.stock
             }
        } else 0
    }

    override fun reduction(currentNum: Int): Boolean {
        return goodsNumChange?.invoke(false) ?: false
    }
}
