/*
 * Tests the food detail screen and its cart bar against the stub backend, starting each test with
 * an empty ShopCartItemDb. A single-spec food goes into the cart through its plus button and
 * checks out to the order confirmation. A multi-spec food goes through FoodSpecificationsDialog,
 * and the chosen value is stored as the row's spec text. Other tests check that adding the same
 * food from the restaurant list and from its detail raises one row, and that removing bannerImg
 * from the backend data still lets the detail load with its page indicator hidden.
 */
package cn.welverex.lzm.ec.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.dialog.FoodSpecificationsDialog
import cn.welverex.lzm.ec.ui.weidge.AddGoodView
import cn.welverex.lzm.ec.ui.weidge.FoodsShoppingCartViewWithDialog
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FoodDetailActivityTest {

    @Test
    fun theFoodDetailAddsOneToTheCartBarAndChecksOut() {
        val server = startBackend()
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        ShopCartItemDb.clear()
        val app = RuntimeEnvironment.getApplication()
        // a restaurant's food row opens the detail this way (ShopFoodsAdapter)
        FoodDetailActivity.lunch(app, 2001)
        // lunch only queues the intent; building the activity from it starts the screen with the
        // same food id.
        val food = Robolectric.buildActivity(FoodDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil("the food detail") { food.findViewById<TextView>(R.id.tvName)?.text?.toString() == "红烧牛肉饭" }

        // a single-spec food: the plus button puts one in the cart and the cart bar counts it
        food.findViewById<AddGoodView>(R.id.viewAdd).ivAdd.performClick()
        // Runs the main-thread work the tap queued before the database and the bar are read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The rows of shop 401 hold the quantities, and they must add up to one.
        assertEquals(1, ShopCartItemDb.findFoodCartByShop(401).sumOf { it.goodsNum })
        val bar = food.findViewById<FoodsShoppingCartViewWithDialog>(R.id.viewShoppingCartWithDialog)
        // The bar's total equals one unit's price, shown as a plain string without decimals.
        assertEquals("22", bar.findViewById<TextView>(R.id.tvPrice).text.toString())

        // checkout previews the order, then opens the order confirmation
        bar.findViewById<TextView>(R.id.tvPay).performClick()
        waitUntil("the order confirmation") {
            shadowOf(app).peekNextStartedActivity()?.component?.className == GoodsOrderActivity::class.java.name
        }

        // a multi-spec food: the spec picker opens the spec dialog, whose add button puts the chosen spec in the cart
        FoodDetailActivity.lunch(app, 2002)
        val tea = Robolectric.buildActivity(FoodDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // isShown needs the view and all its ancestors to be visible and attached, not only its
        // own visibility.
        waitUntil("the multi-spec food") { tea.findViewById<View>(R.id.viewSpecifications)?.isShown == true }
        tea.findViewById<View>(R.id.viewSpecifications).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = tea.supportFragmentManager.findFragmentByTag(FoodSpecificationsDialog::class.java.simpleName) as FoodSpecificationsDialog
        // A lambda, so each poll reads the dialog's first spec row again; flContent holds one view
        // per value, and the result is null until the list has laid out that row.
        val values = { dialog.view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvData)?.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<ViewGroup>(R.id.flContent) }
        waitUntil("the spec values") { (values()?.childCount ?: 0) > 0 }
        // Picks the first value of the first spec row.
        values()!!.getChildAt(0).performClick()
        waitUntil("the add button") { dialog.requireView().findViewById<View>(R.id.tvAddToCart).isShown }
        dialog.requireView().findViewById<View>(R.id.tvAddToCart).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Filtered by goods id because shop 401's rows can include other foods; single below
        // throws unless exactly one 2002 row has a positive count.
        val chosen = ShopCartItemDb.findFoodCartByShop(401).filter { it.goodsId == 2002 }
        assertEquals(1, chosen.sumOf { it.goodsNum })
        assertEquals("少糖", chosen.single { it.goodsNum > 0 }.goodsSpecsDesc)
        stopBackend(server)
    }

    @Test
    fun aFoodAddedFromItsRestaurantAndFromItsDetailSitsInOneCartRow() {
        val server = startBackend()
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        ShopCartItemDb.clear()
        val app = RuntimeEnvironment.getApplication()
        FoodShopActivity.lunch(Robolectric.buildActivity(MallIndexActivity::class.java).setup().get(), 401)
        val shop = Robolectric.buildActivity(FoodShopActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil("the restaurant") { shop.findViewById<TextView>(R.id.tvName).text.toString() == "云里汇食堂" }
        val foods = shop.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvFoods)
        // measure(0, 0) passes UNSPECIFIED for both sides; the fixed layout that follows gives the
        // list room to create its first holder.
        foods.measure(0, 0); foods.layout(0, 0, 1080, 1920)
        foods.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivAdd).performClick()

        FoodDetailActivity.lunch(app, 2001)
        val food = Robolectric.buildActivity(FoodDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil("the food detail") { food.findViewById<TextView>(R.id.tvName)?.text?.toString() == "红烧牛肉饭" }
        food.findViewById<AddGoodView>(R.id.viewAdd).ivAdd.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // One row with quantity 2 shows that the two adds were merged instead of stored as two
        // rows of 1.
        assertEquals(listOf(2), ShopCartItemDb.findFoodCartByShop(401).map { it.goodsNum })
        stopBackend(server)
    }

    @Test
    fun aFoodWithoutBannerImagesStillShowsItsDetail() {
        val server = startBackend()
        // Changes the backend's stored detail before the screen asks for it, so this screen
        // receives it without the banner field.
        server.data("/ec/v2/product/goods/2001/details")!!.asJsonObject.remove("bannerImg")
        val app = RuntimeEnvironment.getApplication()
        FoodDetailActivity.lunch(app, 2001)
        val food = Robolectric.buildActivity(FoodDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil("the food detail") { food.findViewById<TextView>(R.id.tvName)?.text?.toString() == "红烧牛肉饭" }
        // With no banner images the indicator takes no space at all: GONE, not INVISIBLE.
        assertEquals(View.GONE, food.findViewById<TextView>(R.id.tvIndicator).visibility)
        stopBackend(server)
    }
}
