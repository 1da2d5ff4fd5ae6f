/*
 * Runs the restaurant page from launch to checkout against the local test backend. The test
 * empties the Room cart and opens shop 401 through a MallIndexActivity host. It checks the
 * categories, foods and layout, then adds one dish and checks the cart sheet. It serves coupons
 * for shop 401 and checks the shop info dialog, and finally taps checkout. The backend's data
 * store is edited mid-test with server.data and server.put, so the edit must come before the tap
 * that loads it.
 */
package cn.welverex.lzm.ec.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.dialog.ShopInfoDialog
import cn.welverex.lzm.ec.ui.weidge.FoodsShoppingCartViewWithDialog
import cn.welverex.lzm.ec.ui.weidge.ShopDiscountListView
import cn.welverex.lzm.testing.assertApart
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.tapAsUser
import cn.welverex.lzm.testing.waitUntil

import com.google.android.material.bottomsheet.BottomSheetBehavior

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FoodShopActivityTest {

    @Test
    fun theRestaurantListsItsCategoriesAndFoodsAndThePlusButtonFillsTheCart() {
        val server = startBackend()
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        // Clearing the cart first makes the later sum count only the dish this test adds.
        ShopCartItemDb.clear()
        val app = RuntimeEnvironment.getApplication()
        val host = Robolectric.buildActivity(MallIndexActivity::class.java).setup().get()
        // The launch call is given an activity, so a real MallIndexActivity is built to host it.
        FoodShopActivity.lunch(host, 401)
        val shop = Robolectric.buildActivity(FoodShopActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil("the restaurant") { shop.findViewById<TextView>(R.id.tvName).text.toString() == "云里汇食堂" }
        // Two categories and three foods come from the backend's data for shop 401.
        assertEquals(2, shop.findViewById<RecyclerView>(R.id.rvType).adapter!!.itemCount)
        val foods = shop.findViewById<RecyclerView>(R.id.rvFoods)
        assertEquals(3, foods.adapter!!.itemCount)
        // the header and the foods above, the cart bar at the bottom
        val cartBar = shop.findViewById<FoodsShoppingCartViewWithDialog>(R.id.viewShoppingCartWithDialog)
        assertApart(shop.findViewById(R.id.tvName), shop.findViewById(R.id.tvNotice), foods, cartBar.findViewById(R.id.tvDelivery), cartBar.findViewById(R.id.tvPay))

        // the first food is a single-spec dish: its plus button puts one in the cart
        waitUntil("the food rows") { foods.findViewHolderForAdapterPosition(0) != null }
        val food = foods.findViewHolderForAdapterPosition(0)!!.itemView
        assertApart(food.findViewById(R.id.ivFood), food.findViewById(R.id.tvName), food.findViewById(R.id.tvPrice), food.findViewById(R.id.viewAddGood))
        food.findViewById<android.view.View>(R.id.ivAdd).performClick()
        // Summing goodsNum over every cart row for shop 401 gives 1 after one plus tap on a
        // single-spec dish.
        assertEquals(1, ShopCartItemDb.findFoodCartByShop(401).sumOf { it.goodsNum })
        // the cart icon shows and opens the selected-goods sheet
        cartBar.cartView.tapAsUser()
        val sheet = cartBar.findViewById<View>(R.id.viewShoppingCartDialog)
        // Any state but hidden means the bottom sheet was shown.
        assertNotEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(sheet).state)
        assertEquals(1, sheet.findViewById<RecyclerView>(R.id.rvData).adapter!!.itemCount)
        // Closes the sheet before the header tap.
        cartBar.onBackPress()

        // the shop header opens the shop info sheet: the shop's details and its coupons
        val coupons = server.data("/ec/v1/promotion/coupons/shops/301").deepCopy().apply { asJsonArray[0].asJsonObject.addProperty("shopId", 401) }
        // Served at shop 401's coupon path before the header tap, so the dialog's request finds
        // it.
        server.put("/ec/v1/promotion/coupons/shops/401", coupons.toString())
        shop.findViewById<View>(R.id.clShopInfo).performClick()
        // Idling the main looper runs the pending fragment transaction, so the dialog can be found
        // by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        val info = shop.supportFragmentManager.findFragmentByTag(ShopInfoDialog::class.java.simpleName) as ShopInfoDialog
        assertEquals("10:30-20:00", info.requireView().findViewById<TextView>(R.id.tvTime).text.toString())
        assertEquals("02187654321", info.requireView().findViewById<TextView>(R.id.tvCall).text.toString())
        // The coupons load separately from the shop details, so the list is awaited instead of
        // read at once.
        waitUntil("the shop's coupons") { info.requireView().findViewById<ShopDiscountListView>(R.id.discountList).childCount > 0 }
        assertEquals("满99减10", info.requireView().findViewById<ShopDiscountListView>(R.id.discountList).getChildAt(0).findViewById<TextView>(R.id.tvName).text.toString())
        // Dismissal also needs the looper idled before the checkout tap.
        info.dismissAllowingStateLoss(); shadowOf(Looper.getMainLooper()).idle()

        // the cart bar's checkout previews the order and opens the order confirmation
        shop.findViewById<FoodsShoppingCartViewWithDialog>(R.id.viewShoppingCartWithDialog).findViewById<TextView>(R.id.tvPay).performClick()
        waitUntil("the order confirmation") {
            // peekNextStartedActivity leaves the intent queued, unlike nextStartedActivity, so
            // waiting here does not consume it.
            shadowOf(app).peekNextStartedActivity()?.component?.className == GoodsOrderActivity::class.java.name
        }
        stopBackend(server)
    }
}
