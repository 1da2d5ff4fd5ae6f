/*
 * Checks the screen that lists one food group's goods. It routes to the screen with a group id and
 * name, then builds the activity from the intent Robolectric recorded. It waits for the local test
 * backend to fill the list, and taps a food to check that the restaurant page opens with that
 * food's shop and goods ids. The backend is started first and stopped last.
 */
package cn.welverex.lzm.ec.ui

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.ec.R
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
class FoodGoodsActivityTest {

    @Test
    fun aFoodGroupListsItsGoodsAndATapOpensTheRestaurantAtThatFood() {
        val server = startBackend()
        // The user info goes into SpAccessor before any screen is built, so it is already stored
        // when the activity starts.
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        val app = RuntimeEnvironment.getApplication()
        // the food home's group icon opens a group this way (FoodIndexTopAdapter)
        ARouterUtil.getARouter().build("/ec/FoodGoodsActivity").withInt("groupId", 41).withString("group_name", "简餐").navigation(app)
        // nextStartedActivity returns the intent that the router call just started and takes it
        // off Robolectric's queue.
        val activity = Robolectric.buildActivity(FoodGoodsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val goods = activity.findViewById<RecyclerView>(R.id.rv_goods)
        // the group's two foods and the list's footer
        waitUntil("the group's foods") { goods.adapter?.itemCount == 3 }
        // Measuring with 0, 0 (unspecified) and laying out gives the list real bounds so it binds
        // view holders; without a layout, findViewHolderForAdapterPosition returns null.
        goods.measure(0, 0); goods.layout(0, 0, 1080, 4000)
        // Position 1 is the second food, the one expected to carry shop 401 and goods 2003.
        goods.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(FoodShopActivity::class.java.name, next.component!!.className)
        assertEquals(401, next.getIntExtra("shopId", 0))
        assertEquals(2003, next.getIntExtra("goodsId", 0))
        stopBackend(server)
    }
}
