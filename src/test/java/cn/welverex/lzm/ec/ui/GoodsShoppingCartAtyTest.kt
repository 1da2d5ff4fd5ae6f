/*
 * Exercises the goods shopping cart end to end against the local test backend. Four goods of shop
 * 301 are put in the Room cart, and the screen refreshes them from the server into one shop row
 * and a bottom-bar total. The test adds a piece, claims a coupon in the row's sheet, deletes a row
 * through QMUI's swipe callback, and checks out. Each step idles the main looper or waits before
 * checking, because the totals, the Room rows and the dialog update asynchronously.
 */
package cn.welverex.lzm.ec.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.dialog.GoodsShoppingCartCouponDialog
import cn.welverex.lzm.ec.ui.weidge.AddGoodView
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.tapAsUser
import cn.welverex.lzm.testing.waitUntil

import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoodsShoppingCartAtyTest {

    /**
     * skuId is id * 10 + 1, so goods 1002 has sku 10021, the key the later queries use.
     */
    private fun goods(id: Int) = GoodsInfo().apply { shopId = 301; goodsId = id; skuId = id * 10 + 1; shopType = 2; stock = 50 }

    @Test
    fun theCartGroupsTheLocalItemsByShopSumsTheSelectionAndChecksOut() {
        val server = startBackend()
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        ShopCartItemDb.clear()
        ShopCartItemDb.addShoppingCart(goods(1001), 2, "云里汇优选")
        ShopCartItemDb.addShoppingCart(goods(1002), 1, "云里汇优选")
        ShopCartItemDb.addShoppingCart(goods(1004), 1, "云里汇优选")
        ShopCartItemDb.addShoppingCart(goods(1005), 1, "云里汇优选")

        val app = RuntimeEnvironment.getApplication()
        GoodsShoppingCartAty.lunch(app)
        val cart = Robolectric.buildActivity(GoodsShoppingCartAty::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // refreshed from the server: 2 x 159 + 49 + 99 + 39, over the shop's 99 free-shipping amount
        waitUntil("the shop selected") { cart.findViewById<TextView>(R.id.tvPay)?.text?.toString() == "去结算(5)" }
        // All four goods share shop 301, so the outer list has one shop row.
        assertEquals(1, cart.findViewById<RecyclerView>(R.id.rvData).adapter!!.itemCount)
        // the sums in the bottom bar (the rows have views of the same ids)
        val bar = cart.findViewById<TextView>(R.id.tvPay).parent as View
        // 2 × 159 + 49 + 99 + 39 = 505.
        assertEquals("505", bar.findViewById<TextView>(R.id.tvPrice).text.toString())
        // Only the last word of the shipping label is compared.
        assertEquals("免运费", bar.findViewById<TextView>(R.id.tvSales).text.toString().trim().substringAfterLast(" "))

        // the plus button of the second row: one more at 49, in the sum and in the Room cart
        val rvData = cart.findViewById<RecyclerView>(R.id.rvData)
        // Laying out the outer list also lays out the shop row's inner list, so both have view
        // holders.
        rvData.measure(0, 0); rvData.layout(0, 0, 1080, 1920)
        val shopRow = rvData.findViewHolderForAdapterPosition(0)!!.itemView
        val rvItem = shopRow.findViewById<RecyclerView>(R.id.rvItem)
        // Inner position 1 is goods 1002, priced at 49.
        rvItem.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<AddGoodView>(R.id.viewAdd).ivAdd.performClick()
        // The click's update is posted, so the looper is idled before reading the total.
        shadowOf(Looper.getMainLooper()).idle()
        // 505 + 49 = 554.
        assertEquals("554", bar.findViewById<TextView>(R.id.tvPrice).text.toString())
        assertEquals(2, ShopCartItemDb.queryShopCartItemBySkuId(1002, 10021)!!.goodsNum)

        // claiming the shop's coupon from the row's coupon sheet
        shopRow.findViewById<TextView>(R.id.tvCoupon).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet is a fragment found by its class's simple name after the looper has run the
        // transaction.
        val sheet = cart.supportFragmentManager.findFragmentByTag(GoodsShoppingCartCouponDialog::class.java.simpleName) as GoodsShoppingCartCouponDialog
        // The claim button only shows once the shop's coupons have loaded into the sheet.
        waitUntil("the shop's coupons") { sheet.view?.findViewById<View>(R.id.tvReceive)?.isShown == true }
        sheet.requireView().findViewById<TextView>(R.id.tvReceive).performClick()
        // The claimed mark turns visible after the claim request answers.
        waitUntil("the coupon claimed") { sheet.requireView().findViewById<View>(R.id.ivHasReceive).visibility == View.VISIBLE }
        sheet.dismissAllowingStateLoss(); shadowOf(Looper.getMainLooper()).idle()

        // the row's swipe action (QMUI calls its callback after the swipe) deletes the item from the Room cart
        val swipe = (0 until rvItem.itemDecorationCount).map { rvItem.getItemDecorationAt(it) }.filterIsInstance<QMUIRVItemSwipeAction>().single()
        // The callback is held in QMUI's private mCallback field, so reflection reads it and the
        // test calls onSwiped as QMUI would after a swipe.
        val callback = QMUIRVItemSwipeAction::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(swipe) as QMUIRVItemSwipeAction.Callback
        // Swiping position 1 left removes goods 1002, sku 10021.
        callback.onSwiped(rvItem.findViewHolderForAdapterPosition(1), QMUIRVItemSwipeAction.SWIPE_LEFT)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShopCartItemDb.queryShopCartItemBySkuId(1002, 10021))
        // Four items less the deleted one leaves three.
        assertEquals(3, rvItem.adapter!!.itemCount)

        // the rows are taller than the room the list has, and the checkout stays on the screen
        cart.findViewById<TextView>(R.id.tvPay).tapAsUser()
        // The shop row is taller than the list's height, yet the pay button stays on screen and
        // can be tapped.
        assertTrue(rvData.computeVerticalScrollRange() > rvData.height)
        waitUntil("the order confirmation") {
            // Peeking leaves the started intent in the queue while waiting for the checkout's
            // preview to finish.
            shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.component?.className == GoodsOrderActivity::class.java.name
        }
        stopBackend(server)
    }
}
