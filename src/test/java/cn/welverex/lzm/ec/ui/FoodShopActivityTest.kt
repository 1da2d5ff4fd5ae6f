package cn.welverex.lzm.ec.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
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
class FoodShopActivityTest {

    @Test
    fun theRestaurantListsItsCategoriesAndFoodsAndThePlusButtonFillsTheCart() {
        val server = startBackend()
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        ShopCartItemDb.clear()
        val app = RuntimeEnvironment.getApplication()
        val host = Robolectric.buildActivity(MallIndexActivity::class.java).setup().get()
        FoodShopActivity.lunch(host, 401)
        val shop = Robolectric.buildActivity(FoodShopActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil("the restaurant") { shop.findViewById<TextView>(R.id.tvName).text.toString() == "云里汇食堂" }
        assertEquals(2, shop.findViewById<RecyclerView>(R.id.rvType).adapter!!.itemCount)
        val foods = shop.findViewById<RecyclerView>(R.id.rvFoods)
        assertEquals(3, foods.adapter!!.itemCount)

        // the first food is a single-spec dish: its plus button puts one in the cart
        foods.measure(0, 0); foods.layout(0, 0, 1080, 1920)
        foods.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.ivAdd).performClick()
        assertEquals(1, ShopCartItemDb.findFoodCartByShop(401).sumOf { it.goodsNum })
        stopBackend(server)
    }
}
