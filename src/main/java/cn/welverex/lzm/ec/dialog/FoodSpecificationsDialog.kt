/*
 * A dialog for picking a food item's specification attributes and putting the chosen item into a
 * shop cart. onCreateView wraps the content layout in a MultipleStatusLayout and adds a close icon
 * beneath it. The layout's init callback wires the add button and the quantity widget, and its
 * load callback reloads data with lastSelectValue. Quantity changes and deselection call
 * setStatus. It toggles price, prompt, sold-out, limit and add-or-quantity controls, and it can
 * run a save callback against the cart. The cart count stored for the current shop, goods and sku
 * decides whether the add button or the quantity widget shows.
 */
package cn.welverex.lzm.ec.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.AttributeValueEntity
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.data.bean.SpecificationsEntity
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.ui.weidge.SpecificationsAddView
import kotlinx.android.synthetic.main.dialog_food_specifications.*

class FoodSpecificationsDialog : BaseSpecificationsDialog() {

    // It is built on first access, which must happen while the fragment is attached, since
    // requireContext throws otherwise.
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(requireContext(), "数据加载中...")
    }

    // Selecting an attribute saves the current item and reloads data. The callback resets the
    // quantity widget to the new item and writes it to the cart. Deselecting only re-runs
    // setStatus to refresh visibility.
    override val selectListener: (itemView: SpecificationsItemView, attributeValueBean: AttributeValueEntity, isSelected: Boolean) -> Unit = { _, _, isSelected ->
        if (isSelected) {
            info?.let {
                val specificationsItem = currentSelectItem(it)
                ShopCartItemDb.saveSpecificationsEntity(specificationsItem)
                loadData(saveToDb = { shopGoodsInfo, currentSelectItem ->
                    viewAdd.resetCurrentNum(shopGoodsInfo, currentSelectItem)
                    viewAdd.addToDb(shopGoodsInfo, currentSelectItem)
                })
            }
        } else {
            setStatus()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Back presses and outside taps do not dismiss the dialog. In this code, only the close
        // icon below does.
        isCancelable = false
        MultipleStatusLayout(requireContext()).apply {
            setContentViewLayoutId(R.layout.dialog_food_specifications)
            useDefaultLoadingView(requireContext())
            useDefaultErrorView(requireContext())
            useDefaultEmptyView(requireContext())

            // A reload passes lastSelectValue back into loadData.
            setLoadData {
                loadData(lastSelectValue)
            }
            setInitView {
                initView()
            }
            setBackgroundResource(R.drawable.ec_bg_dialog_specifications)
            showLoading(isShow = true, showContent = true)

            // This is assigned before the LinearLayout below adds multipleStatusLayout, so the
            // field is already set when addView reads it.
            multipleStatusLayout = this
        }
        return LinearLayout(requireContext()).apply {
            layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL

            // A height of 0 with weight 1 makes the status layout fill the height that the close
            // icon leaves free.
            addView(
                multipleStatusLayout,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0
                ).apply {
                    weight = 1f
                }
            )

            addView(
                ImageView(requireContext()).apply {
                    setImageResource(R.mipmap.icon_dialog_bottom_close)
                    this.setOnClickListener {
                        // This variant does not throw if the click arrives after the host's state
                        // has been saved.
                        this@FoodSpecificationsDialog.dismissAllowingStateLoss()
                    }
                },
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = dp2px(requireContext(), 20)
                }
            )
        }
    }

    private fun initView() {
        tvAddToCart.setOnClickListener {
            // Taps do nothing until every attribute is selected.
            if (!allSelect) return@setOnClickListener
            // An initCount of 1 makes setStatus show the quantity widget even when the cart has no
            // entry. The plus click then adds the first unit.
            setStatus({ goodsInfo, specificationsItem ->
                viewAdd.resetCurrentNum(goodsInfo, specificationsItem)
                viewAdd.ivAdd.performClick()
            }, 1)
        }
        viewAdd.shopType = 1
        // When the count hits its limit, the widget persists its current count.
        viewAdd.goodsNumReachLimit = {
            viewAdd.saveToDb()
        }
        // Each plus or minus re-runs setStatus. The add or reduce write happens inside it, before
        // the cart is read again.
        viewAdd.goodsNumChange = { isAdd ->
            setStatus({ goodsInfo, specificationsItem ->
                if (isAdd) viewAdd.addToDb(goodsInfo, specificationsItem)
                else viewAdd.reductionToDb(goodsInfo, specificationsItem)
            })
        }
    }

    override fun initData(
        saveToDb: ((goodsInfo: GoodsInfo, specificationsItem: SpecificationsEntity) -> Boolean)?,
        initCount: Int
    ) {
        info?.apply {
            ivLogo.loadRound(this.coverImg, 8)
            tvName.text = goodsName
            tvInventory.text = "库存 $stock"
            // A null attribute list is shown as empty.
            adapter.refreshData(attributeNames ?: emptyList())
            setStatus(saveToDb, initCount)
        }
    }

    override val recyclerView: RecyclerView
        get() = rvData
    override val addView: SpecificationsAddView
        get() = viewAdd

    // The quantity always starts at zero here.
    override fun initGoodsNum(): Int {
        return 0
    }

    override fun setStatus(
        saveToDb: ((goodsInfo: GoodsInfo, specificationsItem: SpecificationsEntity) -> Boolean)?,
        initCount: Int
    ): Boolean {
        var result = false
        info?.apply {
            // 如果属性未选择完，隐藏已选择相关的控件，只显示提示语
            if (!allSelect) {
                groupPrice.visibility = View.INVISIBLE
                tvAddToCart.visibility = View.GONE
                viewAdd.visibility = View.GONE
                tvLimit.visibility = View.GONE
                tvPrompt.visibility = View.VISIBLE
                return@apply
            } else {
                tvPrompt.visibility = View.GONE
            }

            // The selection's sku is written back into info, so the save callback and the cart
            // lookup below use it.
            val skuId = currentSkuId
            this.skuId = skuId

            groupPrice.visibility = View.VISIBLE
            tvPrice.text = this.discountPrice.toYuan()

            // 当规格没库存
            if (this.stock == 0) {
                tvAddToCart.visibility = View.GONE
                viewAdd.visibility = View.GONE
                tvLimit.visibility = View.VISIBLE
                tvLimit.text = "已售罄"
                return@apply
            }

            // A limitNum of 0 hides the text but keeps its space. For example, a limitNum of 3
            // shows "限3份".
            if (this.limitNum == 0) {
                tvLimit.visibility = View.INVISIBLE
            } else {
                tvLimit.visibility = View.VISIBLE
                tvLimit.text = "限${limitNum}份"
            }

            val specificationsItem = currentSelectItem(this)
            // With no callback, the result is true. It stays false when attributes are incomplete
            // or the item is sold out. This runs before the cart read, so the read sees the write.
            result = saveToDb?.invoke(this, specificationsItem) ?: true

            val shopCartItem =
                ShopCartItemDb.getShopCartItem(shopId, goodsId, skuId)

            // a non-empty cart entry overrides the requested initial count
            var goodsNum = initCount
            // For example, with initCount 1 and a cart count of 3, goodsNum becomes 3. With a
            // missing or zero entry, it stays 1.
            if ((shopCartItem?.goodsNum ?: 0) != 0) {
                goodsNum = shopCartItem!!.goodsNum
            }
            // The widget is bound to the current item whether or not it ends up visible.
            viewAdd.bind(this, specificationsItem)
            if (goodsNum == 0) {
                tvAddToCart.visibility = View.VISIBLE
                viewAdd.visibility = View.GONE
            } else {
                tvAddToCart.visibility = View.GONE
                viewAdd.visibility = View.VISIBLE
            }
        }
        return result
    }

}
