/*
 * Shows a vertical column of coupon rows, one FoodShopDiscountView per coupon, in a non-wrapping
 * flexbox with dividers between rows. Each bind call cancels the previous pass and runs a new one
 * under a mutex. The pass grows the cached view list off the main thread, then binds and shows the
 * rows on the main thread. Finally it re-adds the shown rows as children. Row views are reused
 * across calls, not rebuilt.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.Coupon
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.math.abs

class ShopDiscountListView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) : FlexboxLayout(context, attr) {

    /**
     * Cache of row views kept across bind calls; it only grows, and surplus entries are hidden
     * instead of removed.
     */
    private val viewList: MutableList<FoodShopDiscountView> = mutableListOf()

    private var bindJob: Job? = null
    /**
     * Makes binding passes run one at a time, so two passes never resize or re-add viewList
     * together.
     */
    private val bindMutex = Mutex()

    init {
        alignItems = AlignItems.STRETCH
        setShowDivider(SHOW_DIVIDER_MIDDLE)
        setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.connector_flex_divider))
        flexDirection = FlexDirection.COLUMN
        flexWrap = FlexWrap.NOWRAP
        justifyContent = JustifyContent.FLEX_START
        isFocusable = false
        isClickable = false
    }

    fun bind(
        coupons: List<Coupon>,
        shopName: String,
        use: Boolean = false,
        receiveCoupon: (Coupon, FoodShopDiscountView) -> Unit
    ) {
        bindJob?.cancel()
        bindJob = GlobalScope.launch { bindMutex.withLock {
            val visibleViewList = withContext(Dispatchers.Default) {
                val list = mutableListOf<FoodShopDiscountView>()
                // An empty list leads to removeAllViews below, which clears every row.
                if (coupons.isEmpty()) {
                    return@withContext list
                } else {
                    // Difference between coupons and cached views: 5 coupons and 3 views gives 2
                    // new views, while 2 coupons and 5 views gives -3, hiding the last three.
                    val i = coupons.size - viewList.size
                    if (i > 0) {
                        for (i in 0 until i) {
                            viewList.add(FoodShopDiscountView(context).apply {
                                // Only newly created views get this callback; reused views keep
                                // the one set when they were made.
                                this.receiveCoupon = receiveCoupon
                            })
                        }
                    }
                    // This is a child of withContext, so withContext waits for it and returns list
                    // only once it is filled.
                    launch(Dispatchers.Main.immediate) {
                        // Hide the surplus views when there are fewer coupons than views
                        if (i < 0) {
                            for (index in 0 until abs(i)) {
                                viewList.getOrNull(viewList.size - 1 - index)?.visibility = View.GONE
                            }
                        }
                        for (index in 0 until coupons.size) {
                            viewList[index].apply {
                                bind(coupons[index], shopName, use)
                                visibility = View.VISIBLE
                                list.add(this)
                            }
                        }
                    }
                }
                return@withContext list
            }
            launch(Dispatchers.Main.immediate) {
                // Rows are re-added in coupon order, and each is detached from any old parent
                // first, because addView fails for a view that already has one.
                removeAllViews()
                for (view in visibleViewList) {
                    if (view.visibility == View.VISIBLE) {
                        view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                        (view.parent as? ViewGroup)?.removeView(view)
                        addView(view)
                    }
                }
            }
        } }
    }

}
