/*
 * Drives the food home screen against the local test backend. openHome stores a user and opens the
 * screen through RouterJumpUtil's jump code, then builds the activity from the recorded intent.
 * The first test checks the group icons, banner, recommendation pager and tabs, and that each tap
 * starts FoodShopActivity. The second checks that a group icon opens FoodGoodsActivity. Each
 * started intent is read with nextStartedActivity right after its tap, so the next check never
 * sees an older intent.
 */
package cn.welverex.lzm.ec.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.testing.assertApart
import cn.welverex.lzm.testing.settle
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.tapAsUser
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FoodIndexActivityTest {

    /**
     * A getter, so each use fetches the current test application instead of keeping one from
     * construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens the food home as a home menu, banner or push with the food-home jump code does. */
    private fun openHome(): FoodIndexActivity {
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        // The jump only records a started intent; the next line turns that intent into a running
        // activity.
        RouterJumpUtil.onJump(app, 1710, null)
        return Robolectric.buildActivity(FoodIndexActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /** The first row of the shown tab page's list [id], once its page's data has come (the restaurants show placeholder rows until then). */
    private fun firstRow(pages: ViewPager, id: Int): View {
        settle()
        lateinit var list: RecyclerView
        waitUntil("the page's list") {
            // ViewPager lays its pages side by side, each one page width apart, so the shown page
            // is the child whose left edge equals the pager's scrollX; after setCurrentItem(1,
            // false) on a 1080-wide pager that is the child at left 1080.
            val page = (0 until pages.childCount).map { pages.getChildAt(it) }.firstOrNull { it.left == pages.scrollX }
            // Until the page is attached and holds the list, the condition returns false and the
            // wait goes on; list is assigned inside the lambda, hence lateinit.
            list = page?.findViewById(id) ?: return@waitUntil false
            // A holder at position 0 only exists once the page's data has arrived and the list has
            // laid out a row.
            list.findViewHolderForAdapterPosition(0) != null
        }
        return list.findViewHolderForAdapterPosition(0)!!.itemView
    }

    @Test
    fun theFoodHomeShowsGroupsTodaysRecommendationsThatOpenTheirRestaurantAndTheTabs() {
        val server = startBackend()
        val home = openHome()
        // Two group icons in the top row mark the home data as loaded.
        waitUntil("the food home") { home.findViewById<RecyclerView>(R.id.rvTop)?.adapter?.itemCount == 2 }
        // The banner's page counter reads 1/2 once its two banners are bound.
        waitUntil("the banner") { home.findViewById<TextView>(R.id.btnBannerPage).text.toString() == "1/2" }
        // today's three recommendations on one page, and the tabs: a goods group and the restaurants
        assertEquals("今日推荐", home.findViewById<TextView>(R.id.tvTitleRecommend).text.toString())
        val recommended = home.findViewById<ViewPager>(R.id.vpRecommend)
        // All three of today's recommendations sit on a single pager page.
        assertEquals(1, recommended.adapter!!.count)
        // each shows, and opens its restaurant
        waitUntil("the recommendations") { recommended.findViewById<View>(R.id.cl0) != null }
        val first = recommended.findViewById<View>(R.id.cl0)
        assertApart(first.findViewById(R.id.ivGoods), first.findViewById(R.id.tvName), first.findViewById(R.id.tvPrice))
        // Each tap starts an activity, so the intent is read right after it; otherwise later reads
        // would return this one instead of theirs.
        first.tapAsUser()
        assertEquals(FoodShopActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        val pages = home.findViewById<ViewPager>(R.id.vpIndex)
        val tabs = pages.adapter!!
        // The tab titles come from the pager adapter, in page order.
        assertEquals(listOf("简餐", "餐厅"), (0 until tabs.count).map { tabs.getPageTitle(it).toString() })
        // a finger on a dish of 简餐 opens its restaurant at the dish, one on a restaurant of 餐厅 the restaurant
        firstRow(pages, R.id.rv_goods).tapAsUser()
        val dish = shadowOf(app).nextStartedActivity
        assertEquals(FoodShopActivity::class.java.name, dish.component!!.className)
        // The first row of the 简餐 page carries goods id 2001.
        assertEquals(2001, dish.getIntExtra("goodsId", 0)) // 红烧牛肉饭
        // false switches pages without a smooth scroll, so scrollX jumps at once and firstRow
        // finds the second page.
        pages.setCurrentItem(1, false)
        firstRow(pages, R.id.rvShops).tapAsUser()
        assertEquals(FoodShopActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        stopBackend(server)
    }

    @Test
    fun aGroupIconOpensItsFoods() {
        val server = startBackend()
        val home = openHome()
        val groups = home.findViewById<RecyclerView>(R.id.rvTop)
        waitUntil("the groups") { groups.adapter?.itemCount == 2 }
        // An exact 1080 width and a height capped at 4000 size the row as on a phone; the layout
        // then uses the measured height so the icons get view holders.
        groups.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        groups.layout(0, 0, 1080, groups.measuredHeight)
        val icon = groups.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("简餐", icon.findViewById<TextView>(R.id.tvName).text.toString())
        icon.tapAsUser()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(FoodGoodsActivity::class.java.name, next.component!!.className)
        val foods = Robolectric.buildActivity(FoodGoodsActivity::class.java, next).setup().get()
        // the group's two foods and the list's footer
        waitUntil("the group's foods") { foods.findViewById<RecyclerView>(R.id.rv_goods).adapter?.itemCount == 3 }
        stopBackend(server)
    }
}
