/*
 * Presents a dialog for picking the specification values and quantity of a goods item priced in
 * points, optionally plus cash, and passes the result to a listener. show clears stored cart and
 * selection records before delegating to the base show. onCreateView wraps the layout in a
 * MultipleStatusLayout whose load callback calls loadData and whose init callback wires the
 * buttons and the quantity stepper. Selecting a value saves the selection and reloads; initData
 * fills the header, then setStatus switches price, stepper and confirm visibility by selection
 * state and stock. Quantities are remembered per selection key in goodsNumMap, where -1 means none
 * stored.
 */
package cn.welverex.lzm.ec.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.AttributeValueEntity
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.data.bean.ShopCartItem
import cn.welverex.lzm.ec.data.bean.SpecificationsEntity
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.ui.weidge.SpecificationsAddView

import com.blankj.utilcode.util.SpanUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDisplayHelper

/**
 * 规格DIALOG
 */
class IntegralDialog : BaseIntegralDialog() {
    /**
     * Written by show from its argument on every call, so each display starts with the caller's
     * value, defaulting to false.
     */
    var buyNow: Boolean = false

    /**
     * Keyed by selectValueString, so returning to an earlier combination restores the count chosen
     * for it instead of the initial count.
     */
    private val goodsNumMap = mutableMapOf<String, Int>()

    /**
     * Updated on every setCurrentGoodsNum call, including when the key is empty and the map is
     * left untouched.
     */
    private var currentGoodsNum = -1

    /**
     * Falls back to INVALID_NUM (-1) whenever the current key has no stored entry.
     */
    private fun getCurrentGoodsNum(): Int = goodsNumMap[selectValueString] ?: if (info != null) INVALID_NUM else INVALID_NUM

    /**
     * With an empty key only currentGoodsNum changes; for example, calling this with 3 before any
     * value is selected leaves goodsNumMap unchanged.
     */
    internal fun setCurrentGoodsNum(value: Int) {
        if (selectValueString.isNotEmpty()) {
            goodsNumMap[selectValueString] = value
        }

        currentGoodsNum = value
    }

    /**
     * Resolved through requireView, so this and getRecyclerView work only after onCreateView has
     * returned its view.
     */
    override fun getAddView(): SpecificationsAddView = requireView().findViewById(R.id.viewAdd)

    override fun getRecyclerView(): RecyclerView = requireView().findViewById(R.id.rvData)


    /**
     * Count that saveGoodsNum stores when the current selection has none yet.
     */
    override fun initGoodsNum(): Int = 1

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A transparent window lets the layout's own background drawable set the dialog's visible
        // shape.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog stays cancelable while loading; initView turns this off once content is
        // shown.
        isCancelable = true
        val layout = MultipleStatusLayout(requireContext()).apply {
            setContentViewLayoutId(R.layout.dialog_goods_specifications)
            // 使用默认加载视图
            useDefaultLoadingView(requireContext())
            // 使用默认错误视图
            useDefaultErrorView(requireContext())
            // 使用默认空视图
            useDefaultEmptyView(requireContext())
            setBackgroundResource(R.drawable.ec_bg_dialog_specifications)
            // Reloads start from getLastSelectValue, so a retry keeps the last selection.
            setLoadData {
                loadData(getLastSelectValue())
            }
            setInitView {
                initView()
            }
            // Shows the loading view immediately, before any data has arrived.
            showLoading(true, 0, true)
        }
        multipleStatusLayout = layout

        return multipleStatusLayout
    }

    /**
     * Runs from the layout's init callback; after it, only the close button or confirm dismisses
     * the dialog.
     */
    private fun initView() {
        isCancelable = false
        // Confirm always dismisses the dialog, even when the checks below fail and no listener is
        // called.
        requireView().findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            info?.apply {
                if (attributeNames.isNullOrEmpty()) {
                    // Items without attributes skip the sku checks and report the stepper count
                    // directly.
                    myDismissInfoListener?.invoke(this, getAddView().currentNum)
                } else {
                    // A cart item is built only when a count is stored for the key, the key maps
                    // to a sku and a specifications record exists for shop, goods and sku.
                    val num = goodsNumMap[selectValueString] ?: INVALID_NUM
                    val skuId = skuMap[selectValueString] ?: INVALID_NUM
                    val specificationsEntity = ShopCartItemDb.querySpecificationsEntity(shopId, goodsId, skuId)
                    if (num != INVALID_NUM && skuId != INVALID_NUM && specificationsEntity != null) {
                        // 加入购物车
                        ShopCartItemDb.getShopCartItem(this).apply {
                            // The stepper's current count and the resolved sku overwrite the
                            // values in the item returned from the database.
                            goodsNum = getAddView().currentNum
                            this.skuId = skuId
                        }.apply {
                            myDismissListener?.invoke(this)
                        }
                    }
                }
            }

            dismissAllowingStateLoss()
        }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ivClose).setOnClickListener {
            dismissAllowingStateLoss()
        }

        getAddView().run {
            // Turns off event sending on the stepper; shopType is fixed to 2 here.
            sendEvent = false
            shopType = 2
            // When the stepper reaches its limit, the count is stored for the key and, if the sku
            // and its specifications record resolve, the item is written through addToDb.
            goodsNumReachLimit = {
                info?.apply {
                    // 重新保存商品数量
                    setCurrentGoodsNum(getAddView().currentNum)

                    val skuId = skuMap[selectValueString] ?: INVALID_NUM
                    val specificationsEntity = ShopCartItemDb.querySpecificationsEntity(shopId, goodsId, skuId)
                    if (skuId != INVALID_NUM && specificationsEntity != null) {
                        this.skuId = skuId
                        getAddView().addToDb(this, specificationsEntity)
                    }
                }
            }

            // Each stepper change reruns setStatus with a callback whose result becomes
            // setStatus's return value; increments are always accepted, while a decrement to 0 or
            // below shows a toast and returns false without storing.
            goodsNumChange = { add ->
                setStatus({ _, _ ->
                    if (add) {
                        setCurrentGoodsNum(getAddView().currentNum)

                        true
                    } else {
                        // 数量不得小于一
                        if (getAddView().currentNum <= 0) {
                            requireContext().toast("最少购买一件哦")
                            false
                        } else {
                            setCurrentGoodsNum(getAddView().currentNum)

                            true
                        }

                    }
                })
            }
        }
    }

    /**
     * Selecting a value saves the current selection record, then reloads with a callback that
     * stores the count; deselecting stores the count only if every attribute is still chosen, then
     * refreshes the view state.
     */
    override val selectListener: ((view: IntegralItemView, entity: AttributeValueEntity, isSelected: Boolean) -> Unit) = { _: IntegralItemView, _: AttributeValueEntity, isSelected: Boolean ->
        if (isSelected) {
            info?.let {
                val currentSelectItem = currentSelectItem(it)
                ShopCartItemDb.saveSpecificationsEntity(currentSelectItem)

                loadData(saveToDb = { _, _ ->
                    saveGoodsNum()

                    true
                })
            }
        } else {
            // 完成信息选取，保存商品数量
            if (allSelect) {
                saveGoodsNum()
            }

            setStatus()
        }
    }

    /**
     * viewLine2 becomes INVISIBLE rather than GONE, so the layout keeps its space when there are
     * no attributes.
     */
    override fun initData(saveToDb: ((info: GoodsInfo, specificationsEntity: SpecificationsEntity) -> Boolean)?, initCount: Int) {
        info?.apply {
            requireView().findViewById<ImageView>(R.id.ivLogo).loadRound(coverImg, 8)


            requireView().findViewById<TextView>(R.id.tvName).text = goodsName
            requireView().findViewById<TextView>(R.id.tvInventory).text = "库存 $stock"
            adapter.refreshData(attributeNames ?: listOf())

            if (attributeNames.isNullOrEmpty()) {
                requireView().findViewById<View>(R.id.viewLine2).visibility = View.INVISIBLE
            } else {
                requireView().findViewById<View>(R.id.viewLine2).visibility = View.VISIBLE
            }

            setStatus(saveToDb, initCount)
        }
    }

    /**
     * Returns what saveToDb returned, or false when info is null, not all attributes are selected,
     * stock is zero or no callback was passed.
     */
    override fun setStatus(saveToDb: ((info: GoodsInfo, specificationsEntity: SpecificationsEntity) -> Boolean)?, initCount: Int): Boolean {
        var saved = false
        info?.apply {


            if (!allSelect) {
                // Until every attribute is chosen, only the prompt is shown; price, stepper, limit
                // and confirm are hidden.
                requireView().findViewById<Group>(R.id.groupPrice).visibility = View.INVISIBLE
                requireView().findViewById<SpecificationsAddView>(R.id.viewAdd).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.btnConfirm).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tvLimit).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvPrompt).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tvPrompt).visibility = View.GONE
                // skuId is refreshed from the current selection before the price is drawn.
                skuId = getCurrentSkuId()

                // A cash price above 0 renders as "￥" + cash + "+" + points + "积分"; otherwise only
                // points and "积分" appear, numbers at 16dp and symbols at 9dp.
                if (salePrice > 0) {
                    requireView().findViewById<TextView>(R.id.tvPrice).text =
                        SpanUtils().append("￥").setBold().setFontSize(QMUIDisplayHelper.dpToPx(9), false)
                            .append(salePrice.toYuan()).setFontSize(QMUIDisplayHelper.dpToPx(16), false)
                            .append("+").setFontSize(QMUIDisplayHelper.dpToPx(9), false)
                            .append("$pointsPrice").setFontSize(QMUIDisplayHelper.dpToPx(16), false)
                            .append("积分").setFontSize(QMUIDisplayHelper.dpToPx(9), false).create()
                } else {
                    requireView().findViewById<TextView>(R.id.tvPrice).apply {
                        text = SpanUtils().append("$pointsPrice").setFontSize(QMUIDisplayHelper.dpToPx(16), false)
                            .append("积分").setFontSize(QMUIDisplayHelper.dpToPx(9), false).create()
                    }
                }


                // 库存为0，则不可设置
                if (stock == 0) {
                    // 存储商品数量为零
                    setCurrentGoodsNum(0)

                    // Sold-out items show the limit label as "已售罄" and hide the stepper and
                    // confirm button.
                    requireView().findViewById<SpecificationsAddView>(R.id.viewAdd).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tvLimit).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.btnConfirm).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.tvLimit).text = "已售罄"

                } else {
                    // A limit of 0 hides the label but keeps its space.
                    if (limitNum == 0) {
                        requireView().findViewById<TextView>(R.id.tvLimit).visibility = View.INVISIBLE
                    } else {

                        requireView().findViewById<TextView>(R.id.tvLimit).text = "限${limitNum}份"
                        requireView().findViewById<TextView>(R.id.tvLimit).visibility = View.VISIBLE
                    }

                    val specificationsEntity = currentSelectItem(this)
                    // The callback runs before the count is read, so a callback that stores a
                    // count, as selectListener's does, decides the value shown next.
                    saved = saveToDb?.invoke(this, specificationsEntity) ?: false

                    val originGoodsNum = getCurrentGoodsNum()
                    // 保存的数量是-1,代表按钮初始状态(初始数量为initCount)
                    val displayCount = if (originGoodsNum == INVALID_NUM) initCount else originGoodsNum

                    // 设置AddView初始状态
                    requireView().findViewById<SpecificationsAddView>(R.id.viewAdd).bind(this, specificationsEntity, displayCount)

                    requireView().findViewById<SpecificationsAddView>(R.id.viewAdd).visibility = View.VISIBLE
                    requireView().findViewById<Group>(R.id.groupPrice).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.btnConfirm).visibility = View.VISIBLE
                }

            }
        }
        return saved
    }

    // 未保存过商品数量时使用初始数量
    internal fun saveGoodsNum() {
        // For example, with no stored entry this stores initGoodsNum (1); with 4 already stored it
        // writes 4 again.
        val originGoodsNum = getCurrentGoodsNum()
        setCurrentGoodsNum(if (originGoodsNum == INVALID_NUM) initGoodsNum() else originGoodsNum)
    }

    /**
     * Called on confirm with attributes with the built cart item; myDismissInfoListener is used
     * instead for items without attributes.
     */
    var myDismissListener: ((shopCartItem: ShopCartItem) -> Unit)? = null
    var myDismissInfoListener: ((goodsInfo: GoodsInfo, goodsNum: Int) -> Unit)? = null

    /**
     * 显示规格弹框
     *
     * @param info 商品信息
     * @param buyNow 是否立即购买
     */
    fun show(manager: FragmentManager, tag: String?, info: GoodsInfo, buyNow: Boolean = false) {
        this.buyNow = buyNow

        /// 清除加入购物车的数据以及规格选择状态数据
        ShopCartItemDb.removeShopCartItem(info.goodsId, info.skuId)
        ShopCartItemDb.deleteSpecificationsEntity(info.shopId, info.goodsId)

        super.show(manager, tag, info)
    }

    companion object {
        /**
         * Sentinel for "no value", shared by quantity and sku lookups.
         */
        private const val INVALID_NUM = -1
    }
}
