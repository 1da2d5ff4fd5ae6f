/*
 * Combines a cart summary bar with a bottom-sheet cart list and a dimmed background, and toggles
 * the sheet open and closed. The bind and refresh overloads pass the shop id and pricing rules to
 * the bar, and only the shop id to the sheet. The goods-info overloads first turn the goods data
 * into a ShopInfo. The sheet's state is the shared state. A callback keeps the background's
 * visibility in step with it. Taps on the background, the bar's cart action and the sheet's
 * listener all go through switch(), and onBackPress hides the sheet.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.data.bean.ShopInfo
import com.google.android.material.bottomsheet.BottomSheetBehavior

class FoodsShoppingCartViewWithDialog @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null
) :
    ConstraintLayout(context, attr) {
    /**
     * Exposes the bar's divCart view. It is lazy, so the lookup runs on first access, after init
     * has inflated the layout.
     */
    val cartView by lazy {
        findViewById<FoodsShoppingCartView>(R.id.viewShoppingCart).divCart
    }
    /**
     * Lazy, so the first access, which comes in init, happens after the inflate call has added the
     * sheet view to this layout.
     */
    private val bottomSheetBehavior by lazy {
        BottomSheetBehavior.from(findViewById<FoodsShoppingCartDialog>(R.id.viewShoppingCartDialog))
    }

    /**
     * The setter pushes the flag to both the bar and the sheet before it stores it, so both always
     * hold the same value.
     */
    var shopOpening: Boolean = false
        set(value) {
            findViewById<FoodsShoppingCartView>(R.id.viewShoppingCart).shopOpening = value
            findViewById<FoodsShoppingCartDialog>(R.id.viewShoppingCartDialog).shopOpening = value
            field = value
        }

    init {
        setBackgroundResource(R.color.translucent)
        // Must come before any use of bottomSheetBehavior or findViewById below, because every one
        // of those looks up views from this layout.
        LayoutInflater.from(context)
            .inflate(R.layout.ec_layout_foods_shopping_cart_with_dialog, this, true)
        bottomSheetBehavior.skipCollapsed = false
        // Starts hidden. The background's GONE/VISIBLE state changes only through the callback
        // below and through tap handling.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // HIDDEN hides the dim background. COLLAPSED and DRAGGING show it. EXPANDED and
                // SETTLING leave it as it was.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    findViewById<View>(R.id.viewBg).visibility = View.GONE
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_DRAGGING) {
                    findViewById<View>(R.id.viewBg).visibility = View.VISIBLE
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
        findViewById<FoodsShoppingCartView>(R.id.viewShoppingCart).viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    findViewById<FoodsShoppingCartView>(R.id.viewShoppingCart).viewTreeObserver
                        .removeOnGlobalLayoutListener(this) // 只需要一次，不需要反复监听
                    // The sheet's list gets bottom padding equal to the bar height plus 40dp. For
                    // example, a 150px bar and 40dp at density 3 (120px) give 270px, so the last
                    // rows can scroll past the bar.
                    val bottom = findViewById<FoodsShoppingCartView>(R.id.viewShoppingCart).height + context.dp2px(40)
                    findViewById<FoodsShoppingCartDialog>(R.id.viewShoppingCartDialog).setRecyclerViewPaddingBottom(bottom)
                }
            })
        findViewById<View>(R.id.viewBg).setBackgroundResource(R.color.color_80000000)
        findViewById<View>(R.id.viewBg).setOnClickListener {
            switch()
        }
        findViewById<FoodsShoppingCartView>(R.id.viewShoppingCart).showCartDialog = {
            switch()
        }
        findViewById<FoodsShoppingCartDialog>(R.id.viewShoppingCartDialog).listener = {
            switch()
        }
    }

    fun bind(shopId: Int, mShopInfoEntity: ShopInfo?) {
        findViewById<FoodsShoppingCartView>(R.id.viewShoppingCart).bind(shopId, mShopInfoEntity)
        findViewById<FoodsShoppingCartDialog>(R.id.viewShoppingCartDialog).bind(shopId)
    }

    /**
     * Pricing comes from the goods info through refresh, while the sheet gets only the shop id.
     */
    fun bind(shopId: Int, goodsInfo: GoodsInfo?) {
        refresh(shopId, goodsInfo)
        findViewById<FoodsShoppingCartDialog>(R.id.viewShoppingCartDialog).bind(shopId)
    }

    fun refresh(shopId: Int, goodsInfo: GoodsInfo?) {
        // When goodsInfo is null, every amount falls back to zero. For example, a missing
        // deliveryFee becomes 0L.
        findViewById<FoodsShoppingCartView>(R.id.viewShoppingCart).bind(shopId, ShopInfo().apply {
            startExpressAmount = goodsInfo?.startExpressAmount ?: 0
            freeShippingAmount = goodsInfo?.freeShippingAmount ?: 0
            deliveryFee = goodsInfo?.deliveryFee ?: 0L
        })
    }

    fun refresh(shopId: Int, mShopInfoEntity: ShopInfo?) {
        findViewById<FoodsShoppingCartView>(R.id.viewShoppingCart).bind(shopId, mShopInfoEntity)
    }

    /**
     * Returns true only when the back press was used to hide an open sheet. Any exception is
     * printed and treated as not handled.
     */
    fun onBackPress(): Boolean {
        try {
            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                return true
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * From HIDDEN it records a count event, collapses the sheet and loads its goods. From
     * COLLAPSED or EXPANDED it hides the sheet. While the sheet is DRAGGING or SETTLING, the call
     * does nothing.
     */
    private fun switch() {
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN) {
            EventCollectUtil.onEventCount(context, "food_shopping_cart")
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            findViewById<FoodsShoppingCartDialog>(R.id.viewShoppingCartDialog).showGoods()
        } else if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED || bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }
}
