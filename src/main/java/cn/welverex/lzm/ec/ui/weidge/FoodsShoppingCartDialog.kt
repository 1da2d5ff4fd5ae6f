/*
 * Shows one shop's cart items in a list read from ShopCartItemDb. Callers must call bind with the
 * shop id first: showGoods and the clear button do nothing while shopId is null. Clearing asks for
 * confirmation first. It then deletes that shop's cart rows, posts a clear_cart event on the
 * default EventBus and calls listener so the owner can refresh.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb

import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.common.util.TipManager

import kotlinx.android.synthetic.main.ec_layout_food_shop_cart_dialog.view.*

import org.greenrobot.eventbus.EventBus

class FoodsShoppingCartDialog @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) :
    ConstraintLayout(context, attr) {
    private var shopId: Int? = null

    var listener: (() -> Unit)? = null

    /**
     * Created on first use. Its item callback reads listener each time it fires, so a listener
     * assigned later is still the one called.
     */
    private val adapter: MyAdapter by lazy {
        MyAdapter(context) {
            listener?.invoke()
        }
    }

    /**
     * The setter also forwards the value to the adapter, which creates the adapter if it does not
     * exist yet.
     */
    var shopOpening: Boolean = false
        set(value) {
            adapter.shopOpening = value
            field = value
        }

    init {
        setBackgroundResource(R.drawable.ec_bg_food_shop_cart_dialog)
        LayoutInflater.from(context)
            .inflate(R.layout.ec_layout_food_shop_cart_dialog, this, true)
        rvData.layoutManager = LinearLayoutManager(context)
        rvData.adapter = adapter
        tvClear.setOnClickListener {
            shopId?.run {
                TipManager.showDialog(
                    context,
                    "提示",
                    "是否确定清空购物车",
                    "确定",
                    { _, _ ->
                        ShopCartItemDb.clear(this)
                        // Posted only after the rows are deleted, so any subscriber that rereads
                        // the database sees the emptied cart.
                        EventBus.getDefault().post(BaseEvent("clear_cart"))
                        listener?.invoke()
                    },
                    "取消",
                    { dialog, _ ->
                        dialog.dismiss()
                    }
                )
            }
        }
    }

    fun bind(shopId: Int) {
        this.shopId = shopId
    }

    fun showGoods() {
        shopId?.let {
            adapter.refresh(ShopCartItemDb.findFoodCartByShop(it))
        }
    }

    /**
     * Adds bottom to the current bottom padding rather than replacing it, so repeated calls
     * accumulate; for example, 16 and then 16 adds 32.
     */
    fun setRecyclerViewPaddingBottom(bottom: Int) {
        rvData.setPadding(
            rvData.paddingStart,
            rvData.paddingTop,
            rvData.paddingEnd,
            rvData.paddingBottom + bottom
        )
    }
}
