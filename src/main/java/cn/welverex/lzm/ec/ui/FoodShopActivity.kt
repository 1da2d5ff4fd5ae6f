/*
 * Shows one shop's menu. loadShop asks EcIndexVm for the shop detail, and onShopInfo turns each
 * group into a category entry plus a run of ShopCartItem rows, reusing and re-saving any item
 * already stored in ShopCartItemDb for that shop and dish. The category list and the food list
 * follow each other both ways: tapping a category scrolls the foods to its first row, and
 * scrolling the foods moves the category highlight to the group of the top visible row. Quantity
 * changes arrive as goods_num_change events and refresh both lists and the cart bar, and the back
 * key goes to the cart bar first.
 */
package cn.welverex.lzm.ec.ui

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.initTitleStrBar
import coil.load
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.adapter.FoodTypeName
import cn.welverex.lzm.ec.adapter.FoodsShopTypeAdapter
import cn.welverex.lzm.ec.adapter.ShopFoodsAdapter
import cn.welverex.lzm.ec.data.ChangeGoodsNumEvt
import cn.welverex.lzm.ec.data.bean.ShopCartItem
import cn.welverex.lzm.ec.data.bean.ShopInfo
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.dialog.ShopInfoDialog
import cn.welverex.lzm.ec.ui.vm.EcIndexVm
import cn.welverex.lzm.ec.ui.weidge.FoodsShoppingCartViewWithDialog
import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 餐厅（外卖店铺）页：店铺信息与公告、左侧分类、右侧菜品（加减或选规格）、底部购物车栏与购物车弹层、去结算。
 * extras: shopId, goodsId（可选，进入后定位并高亮该菜品）
 */
@Route(path = "/ec/FoodShopActivity")
class FoodShopActivity : BaseActivity() {

    companion object {
        /**
         * A goodsId of 0 means no dish is located or highlighted after loading.
         */
        fun lunch(context: Context, shopId: Int) {
            lunch(context, shopId, 0)
        }

        fun lunch(context: Context, shopId: Int, goodsId: Int) {
            ARouterUtil.getARouter().build("/ec/FoodShopActivity")
                .withInt("shopId", shopId)
                .withInt("goodsId", goodsId)
                .navigation(context)
        }
    }

    /**
     * Both extras fall back to 0 when absent, and a shopId of 0 is still passed to loadShopDetail.
     */
    private val shopId by lazy { intent.getIntExtra("shopId", 0) }
    private val goodsId by lazy { intent.getIntExtra("goodsId", 0) }
    private val ecIndexVm by lazy { ViewModelProviders.of(this).get(EcIndexVm::class.java) }
    private var shopInfo: ShopInfo? = null
    /**
     * This is the same list handed to foodsAdapter, and the scroll listener reads it by the first
     * visible position to find the current group.
     */
    private var foodItems: List<ShopCartItem> = emptyList()

    private val rvType by lazy { findViewById<RecyclerView>(R.id.rvType) }
    private val rvFoods by lazy { findViewById<RecyclerView>(R.id.rvFoods) }
    private val cartBar by lazy { findViewById<FoodsShoppingCartViewWithDialog>(R.id.viewShoppingCartWithDialog) }
    private val foodsLayoutManager by lazy { LinearLayoutManager(this) }

    private val foodsAdapter by lazy { ShopFoodsAdapter(this) }
    private val typeAdapter by lazy {
        FoodsShopTypeAdapter(this) { _, typeName ->
            val position = foodsAdapter.findTypePosition(typeName)
            if (position >= 0) {
                foodsLayoutManager.scrollToPositionWithOffset(position, 0)
            }
        }
    }

    override fun setup() {
        setContentView(R.layout.ec_activity_food_shop)
        initTitleStrBar(findViewById<QMUITopBarLayout>(R.id.titleBar), "")
        rvType.layoutManager = LinearLayoutManager(this)
        rvType.adapter = typeAdapter
        rvFoods.layoutManager = foodsLayoutManager
        rvFoods.adapter = foodsAdapter
        rvFoods.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val first = foodsLayoutManager.findFirstVisibleItemPosition()
                // getOrNull covers findFirstVisibleItemPosition returning -1 when nothing is
                // shown, or an index past the list; a null group name also ends the callback here.
                val groupName = foodItems.getOrNull(first)?.groupName ?: return
                val typePosition = typeAdapter.findTypePosition(groupName)
                if (typePosition >= 0) {
                    typeAdapter.resetSelectIndex(typePosition)
                }
            }
        })
        findViewById<View>(R.id.clShopInfo).setOnClickListener { showShopInfo() }
        loadShop()
    }

    private fun loadShop() {
        ecIndexVm.loadShopDetail(shopId).observe(this, Observer {
            when (it.state) {
                // Only Success with data and Failure are acted on, and other states are ignored.
                ResourceState.Success -> it.data?.let { info -> onShopInfo(info) }
                ResourceState.Failure -> TipManager.showToast(this, it.message ?: "加载失败")
                else -> {
                }
            }
        })
    }

    private fun onShopInfo(info: ShopInfo) {
        shopInfo = info
        findViewById<QMUITopBarLayout>(R.id.titleBar).setTitle(info.shopName ?: "")
        findViewById<TextView>(R.id.tvName).text = info.shopName
        findViewById<TextView>(R.id.tvNotice).text = "店铺公告: ${if (info.announcement.isNullOrEmpty()) "无" else info.announcement}"
        findViewById<ImageView>(R.id.ivLogo).load(info.logoImg)
        // status 1 = open (resting 1: closed now, orders taken for later), 2 = suspended
        val opening = info.status == 1
        findViewById<TextView>(R.id.tvShopStatus).apply {
            // The banner shows when the shop is suspended or resting. The text prefers the
            // suspended wording, so status 2 with resting 1 still reads as suspended. Status 1
            // with resting 0 hides the banner.
            visibility = if (info.status == 2 || info.resting == 1) View.VISIBLE else View.GONE
            text = if (info.status == 2) "店铺暂停营业" else "商家已打烊 可预约下单"
        }

        val items = mutableListOf<ShopCartItem>()
        val types = mutableListOf<FoodTypeName>()
        info.groupList?.forEach { group ->
            val groupName = group.groupName ?: ""
            val goodsList = group.goodsList ?: emptyList()
            // position is the index in items of the group's first dish: with groups of 3 and 2
            // dishes, the first group gets 0 and the second gets 3.
            types.add(FoodTypeName(group.groupId, groupName, position = items.size,
                goodsValueList = goodsList.map { goods -> goods.goodsId to goods.skuId }))
            goodsList.forEach { goods ->
                goods.shopId = info.shopId
                goods.shopName = info.shopName
                goods.shopType = info.type
                goods.groupId = group.groupId
                // A dish already in the stored cart is refreshed from the server goods and the
                // current shop state, then written back, so the stored entry is reused rather than
                // replaced. Otherwise a fresh item is built that is not saved here.
                val cartItem = ShopCartItemDb.getFoodShopCartItem(info.shopId, goods.goodsId)?.also { saved ->
                    saved.reset(goods)
                    saved.status = info.status
                    saved.resting = info.resting
                    saved.groupName = groupName
                    ShopCartItemDb.save(saved)
                } ?: ShopCartItem(goods).apply {
                    status = info.status
                    resting = info.resting
                    this.groupName = groupName
                }
                // Both branches end with the latest goods attached and the item appended in group
                // order.
                cartItem.goodsInfo = goods
                items.add(cartItem)
            }
        }
        // The same flag goes to the food list, the category list and the cart bar. It comes from
        // status 1 alone, so a resting shop still counts as open.
        foodsAdapter.shopOpening = opening
        typeAdapter.shopOpening = opening
        foodItems = items
        foodsAdapter.refreshData(items)
        typeAdapter.refreshData(types)
        cartBar.shopOpening = opening
        cartBar.bind(info.shopId, info)

        // Runs after refreshData, once this shop's rows are in the adapter; a dish that is not
        // found is skipped.
        if (goodsId != 0) {
            val position = foodsAdapter.findGoodsPosition(goodsId)
            if (position >= 0) {
                foodsLayoutManager.scrollToPositionWithOffset(position, 0)
                foodsAdapter.setSelect(position)
            }
        }
    }

    private fun showShopInfo() {
        // Does nothing until the first detail has loaded.
        val info = shopInfo ?: return
        val tag = ShopInfoDialog::class.java.simpleName
        val dialog = ShopInfoDialog()
        dialog.listener = { getCoupon ->
            if (getCoupon) {
                loadShop()
            }
        }
        dialog.show(supportFragmentManager, tag, info, info.shopId)
    }

    override fun useEvent(): Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeGoodsNum(evt: BaseEvent<ChangeGoodsNumEvt>) {
        // Only quantity changes for this shop go on, and each one refreshes the dish rows, the
        // category list and the cart bar.
        if (evt.action != "goods_num_change") return
        val data = evt.data ?: return
        if (data.shopId != shopId) return
        foodsAdapter.refreshGoodsNum(data.shopId, data.goodsId)
        typeAdapter.refreshGoodsNum()
        cartBar.refresh(shopId, shopInfo)
    }

    override fun onBackPressed() {
        // A true result means the cart bar used the back press itself, so the activity is not
        // closed.
        if (!cartBar.onBackPress()) {
            super.onBackPressed()
        }
    }
}
