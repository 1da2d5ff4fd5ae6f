/*
 * Shows a goods item's specifications, keeps a quantity for each chosen combination, and on
 * confirm either adds the item to the cart or returns it to a buy-now listener. The content sits
 * inside a MultipleStatusLayout that first shows loading, then runs loadData with the last
 * selection and initView. Selecting values goes through selectListener, which saves the matching
 * entity and reloads. setStatus then redraws the price, limit, stock and quantity stepper.
 * Quantities live in goodsNumMap, keyed by the selection string, with the cart database as
 * fallback, and the confirm handler reads them back through that key.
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
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.ChangeGoodsNumEvt
import cn.welverex.lzm.ec.data.post
import cn.welverex.lzm.ec.data.bean.AttributeValueEntity
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.data.bean.ShopCartItem
import cn.welverex.lzm.ec.data.bean.SpecificationsEntity
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.ui.weidge.SpecificationsAddView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton

/**
 * 查看所有规格
 */
class GoodsSpecificationsDialog : BaseSpecificationsDialog() {
    /**
     * Picks what confirm does: false adds to the cart and posts an event, true hands a
     * ShopCartItem to myDismissListener; show sets it before the dialog appears.
     */
    var buyNow = false

    //用来保存选择的型号对应的商品数量（每个型号有自己的商品数量）
    private val goodsNumMap: MutableMap<String, Int> = LinkedHashMap()

    //各属性组成的选中时的数组发生改变时对应的回调
    override val selectListener: (SpecificationsItemView, AttributeValueEntity, Boolean) -> Unit =
        { _, _, select ->
            if (select) {
                // When a value is selected, the callback given to loadData records a quantity for
                // the new selection through saveGoodsNum and reports success.
                info?.let { goodsInfo ->
                    val specificationsEntity = currentSelectItem(goodsInfo)//当前的新选中的规格
                    // Stored first, because the confirm and limit handlers only proceed when
                    // querySpecificationsEntity finds an entity for the shop, goods and sku.
                    ShopCartItemDb.saveSpecificationsEntity(specificationsEntity)
                    loadData(saveToDb = { _, _ ->
                        saveGoodsNum()
                        true
                    })
                }
            } else {
                // When a value is deselected but the selection is still complete, a quantity is
                // seeded for the resulting key before setStatus redraws with no saveToDb callback.
                if (allSelect) {
                    saveGoodsNum()
                }
                setStatus()
            }
        }

    //保存的当前选中的商品数量（不更新，用于保存的时候取值）
    private var currentGoodsNum: Int = INVALID_NUM
        get() {
            //先直接从缓存中取
            return goodsNumMap[selectValueString] ?: info?.let { goodsInfo ->
                //缓存中没有，从数据库取
                val shopCartItem =
                    ShopCartItemDb.getShopCartItem(
                        goodsInfo.shopId,
                        goodsInfo.goodsId,
                        currentSkuId
                    )
                // A missing cart row and a stored 0 both become INVALID_NUM, so callers fall back
                // to a default. For example, with no row the getter returns -1 and setStatus binds
                // initCount instead.
                val goodsNum = shopCartItem?.goodsNum ?: 0
                if (goodsNum == 0) INVALID_NUM else goodsNum
            } ?: INVALID_NUM
        }
        //设置商品数量
        set(value) {
            // Values are cached per selection key only; with an empty key nothing goes into the
            // map, so the getter will not find it there.
            if (selectValueString.isNotEmpty()) {
                goodsNumMap[selectValueString] = value
            }
            field = value
        }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background leaves only the layout's own background drawable
        // visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog can be dismissed by tapping outside while loading; initView switches this
        // off.
        isCancelable = true//可以点击外部
        with(MultipleStatusLayout(requireContext())) {
            setContentViewLayoutId(R.layout.dialog_goods_specifications)
            useDefaultLoadingView(requireContext())
            useDefaultErrorView(requireContext())
            useDefaultEmptyView(requireContext())
            setBackgroundResource(R.drawable.ec_bg_dialog_specifications)
            setLoadData {
                loadData(lastSelectValue)
            }
            setInitView {
                initView()
            }
            showLoading(true, 0L, true)
            // Kept in multipleStatusLayout, which becomes the fragment's root view, so
            // requireView() later returns it.
            multipleStatusLayout = this
        }

        return multipleStatusLayout
    }

    /**
     * The default quantity is 1; saveGoodsNum uses it when a selection has no cached or stored
     * count.
     */
    override fun initGoodsNum(): Int {
        return 1
    }

    /**
     * Looked up again on each access through requireView(), so it is only usable while the view
     * exists.
     */
    override val recyclerView: RecyclerView
        get() = requireView().findViewById<RecyclerView>(R.id.rvData)

    override val addView: SpecificationsAddView
        get() = requireView().findViewById(R.id.viewAdd)

    private fun initView() {
        isCancelable = false //不可以点击外部
        requireView().findViewById<TextView>(R.id.btnConfirm)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Add-to-cart path: it needs a cached quantity, a sku for the current key and
                    // a stored entity. If any is missing, the message "保存出错" is shown.
                    if (!buyNow) {
                        val message = info?.let { goodsInfo ->
                            val goodsNum = goodsNumMap[selectValueString] ?: INVALID_NUM
                            val skuId = skuMap[selectValueString] ?: INVALID_NUM
                            val specificationsEntity =
                                ShopCartItemDb.querySpecificationsEntity(
                                    goodsInfo.shopId,
                                    goodsInfo.goodsId,
                                    skuId
                                )
                            if (goodsNum != INVALID_NUM && skuId != INVALID_NUM && specificationsEntity != null) {
                                goodsInfo.skuId = skuId
                                addView.currentNum = goodsNum
                                addView.addToDb(goodsInfo, specificationsEntity)
                                //埋点
                                EventCollectUtil.onEventValue(
                                    context,
                                    "mall_goods_add_shop_cart",
                                    goodsInfo.goodsId
                                )
                                //发送事件，用于加入购物车小球的坐标（用左上坐标算出控件中心点坐标）
                                val location = IntArray(2)
                                v.getLocationInWindow(location)//获取在当前窗口内的绝对坐标
                                // The event carries the button's centre. For example, a window
                                // position of (100, 800) and a size of 200×60 give x=200, y=830.
                                val x = location[0] + v.width / 2
                                val y = location[1] + v.height / 2
                                ChangeGoodsNumEvt(
                                    ChangeGoodsNumEvt.FROM_CHART_DIALOG,
                                    goodsInfo.shopId,
                                    goodsInfo.goodsId,
                                    skuId,
                                    x = x,
                                    y = y
                                ).post()
                                ""
                            } else "保存出错"
                        } ?: "保存出错"
                        TipManager.showToast(requireContext(), message)
                    } else {
                        // Buy-now path: the cart item for the goods gets the chosen quantity and
                        // sku and is passed to myDismissListener. If a check fails, no listener is
                        // called.
                        info?.let { goodsInfo ->
                            val goodsNum = goodsNumMap[selectValueString] ?: INVALID_NUM
                            val skuId = skuMap[selectValueString] ?: INVALID_NUM
                            val specificationsEntity =
                                ShopCartItemDb.querySpecificationsEntity(
                                    goodsInfo.shopId,
                                    goodsInfo.goodsId,
                                    skuId
                                )
                            if (goodsNum != INVALID_NUM && skuId != INVALID_NUM && specificationsEntity != null) {
                                ShopCartItemDb.getShopCartItem(goodsInfo).apply {
                                    this.goodsNum = goodsNum
                                    this.skuId = skuId
                                }.apply {
                                    myDismissListener?.invoke(this)
                                }
                            }
                        }
                    }
                    // The dialog is dismissed after both paths, including when the checks failed.
                    dismissAllowingStateLoss()
                }
            })
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ivClose)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dismissAllowingStateLoss()
                }
            })
        // Automatic events from the add view are turned off, since the confirm handler posts its
        // own ChangeGoodsNumEvt.
        addView.sendEvent = false
        addView.shopType = 2
        // When the stepper hits its limit, the current count is cached and written straight to the
        // database, but only when the key resolves to a sku and a stored entity.
        addView.goodsNumReachLimit = {
            info?.let {
                currentGoodsNum = addView.currentNum
                val skuId = skuMap[selectValueString] ?: INVALID_NUM
                val specificationsEntity =
                    ShopCartItemDb.querySpecificationsEntity(it.shopId, it.goodsId, skuId)
                if (skuId != INVALID_NUM && specificationsEntity != null) {
                    it.skuId = skuId
                    addView.addToDb(it, specificationsEntity)//直接添加到数据库
                }
            }
        }
        // A decrease that leaves 0 or fewer is refused with a toast. The callback returns false,
        // the cached count stays as it was, and setStatus returns false.
        addView.goodsNumChange = { add ->
            setStatus(saveToDb = { _, _ ->
                if (add) {
                    currentGoodsNum = addView.currentNum
                    true
                } else {
                    if (addView.currentNum <= 0) {
                        requireContext().toast("最少购买一件哦")
                        false
                    } else {
                        currentGoodsNum = addView.currentNum
                        true
                    }
                }
            })
        }
    }

    /**
     * Fills the header (cover, name, stock) and the attribute list from info, then defers all
     * selection-dependent UI to setStatus. Nothing happens while info is null.
     */
    override fun initData(
        saveToDb: ((GoodsInfo, SpecificationsEntity) -> Boolean)?,
        initCount: Int
    ) {
        info?.let { goodsInfo ->
            requireView().findViewById<ImageView>(R.id.ivLogo)
                .loadRound(goodsInfo.coverImg, cornerRadiusInDp = 8)
            requireView().findViewById<TextView>(R.id.tvName).text = goodsInfo.goodsName
            requireView().findViewById<TextView>(R.id.tvInventory).text = "库存 ${goodsInfo.stock}"
            adapter.refreshData(goodsInfo.attributeNames ?: emptyList())
            setStatus(saveToDb, initCount)
        }
    }

    /**
     * Handles three cases. An incomplete selection hides the price, stepper and confirm button. A
     * complete selection with stock 0 shows sold out. Otherwise it shows any purchase limit, runs
     * saveToDb and binds the stepper. It returns the saveToDb result only in the last case and
     * false in all others.
     */
    override fun setStatus(
        saveToDb: ((GoodsInfo, SpecificationsEntity) -> Boolean)?,
        initCount: Int
    ): Boolean {
        info?.let { goodsInfo ->
            if (!allSelect) {
                //商品未选择完整
                requireView().findViewById<Group>(R.id.groupPrice).visibility = View.INVISIBLE
                requireView().findViewById<SpecificationsAddView>(R.id.viewAdd).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.btnConfirm).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tvLimit).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvPrompt).visibility = View.VISIBLE
            } else {
                //选择完整
                requireView().findViewById<TextView>(R.id.tvPrompt).visibility = View.GONE
                // The selected sku is copied into goodsInfo before the price and entity are read,
                // so both match the current selection.
                goodsInfo.skuId = currentSkuId
                requireView().findViewById<TextView>(R.id.tvPrice).text =
                    goodsInfo.discountPrice.toYuan()//设置为商品选中后的价格
                if (goodsInfo.stock == 0) {
                    //0库存
                    currentGoodsNum = 0
                    requireView().findViewById<SpecificationsAddView>(R.id.viewAdd).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.tvLimit).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.btnConfirm).visibility =
                        View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.tvLimit).text = "已售罄"
                } else {
                    //有库存
                    if (goodsInfo.limitNum == 0) {
                        //没有限购
                        requireView().findViewById<TextView>(R.id.tvLimit).visibility =
                            View.INVISIBLE
                    } else {
                        //有限购
                        requireView().findViewById<TextView>(R.id.tvLimit).text =
                            "限${goodsInfo.limitNum}份"
                        requireView().findViewById<TextView>(R.id.tvLimit).visibility =
                            View.VISIBLE
                    }
                    //取得SpecificationsEntity数据
                    val specificationsEntity = currentSelectItem(goodsInfo)
                    // A missing callback counts as not saved.
                    val saved = saveToDb?.invoke(
                        goodsInfo,
                        specificationsEntity
                    ) ?: false
                    // Read after saveToDb so a count stored by the callback reaches the stepper.
                    // For example, saveGoodsNum stores 1 and bind receives 1, not initCount.
                    val goodsNum = currentGoodsNum
                    requireView().findViewById<SpecificationsAddView>(R.id.viewAdd).bind(
                        goodsInfo,
                        specificationsEntity,
                        if (goodsNum == INVALID_NUM) initCount else goodsNum
                    )
                    requireView().findViewById<SpecificationsAddView>(R.id.viewAdd).visibility =
                        View.VISIBLE
                    requireView().findViewById<Group>(R.id.groupPrice).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.btnConfirm).visibility = View.VISIBLE
                    return saved
                }
            }
        }
        return false
    }

    companion object {
        /**
         * Marks both "no quantity" and "no sku" in the map lookups and the getter.
         */
        private const val INVALID_NUM = -1
    }

    /**
     * Makes sure a complete selection always has a cached count. With nothing cached or in the
     * cart the getter gives -1 and 1 is stored; with 3 in the cart, 3 is copied into the map.
     */
    internal fun saveGoodsNum() {//当选择完整的时候保存商品数量

        //ps.如果同一种规格没有手动更改，也是要默认选中1份
        val valueBySpecifications = currentGoodsNum
        currentGoodsNum = if (valueBySpecifications == INVALID_NUM) initGoodsNum() else valueBySpecifications

    }

    /**
     * buyNow是否是立即购买
     */
    fun show(manager: FragmentManager, tag: String?, info: GoodsInfo, buyNow: Boolean = false) {
        // Set before showing, because the confirm handler branches on it.
        this.buyNow = buyNow
        super.show(manager, tag, info)
    }

    /**
     * 立即购买监听
     */
    var myDismissListener: ((ShopCartItem) -> Unit)? = null
}
