/*
 * Renders the home menus through MenuRecyclerView inside a small activity that loads them from
 * IndexVm, and checks both what each group module shows and where taps lead. The first two tests
 * use whatever startBackend already serves for the menus. The third sets a reply for the menus
 * path and for each module's own path. A RecyclerView only creates child views after a layout
 * pass, so each wait measures and lays out the list at a fixed size before searching the view tree
 * by text. A tap climbs from the title text to the nearest ancestor with a click listener, and
 * each jump is read from the intents Robolectric records on the application.
 */
package cn.welverex.lzm.connector.menu.widget

import android.app.Application
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.bean.MenuItem
import cn.welverex.lzm.connector.menu.dialog.NoticeDialog2
import cn.welverex.lzm.connector.menu.service.IndexVm
import cn.welverex.lzm.entrance.ui.EntranceGuardActivity
import cn.welverex.lzm.express.ui.ExpressActivity
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.ugc.ui.UgcIndexAty
import cn.welverex.lzm.web.ui.WebViewActivity
import cn.welverex.stub.server.BackendServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuRecyclerViewTest {

    /** The home page's part that shows the menus: IndexFragment loads them and hands them on. */
    class HomeScreen : AppCompatActivity() {
        /**
         * Assigned in onCreate, before any test reads it.
         */
        lateinit var menus: MenuRecyclerView

        override fun onCreate(savedInstanceState: Bundle?) {
            // AppCompatActivity needs an AppCompat theme, and it must be set before
            // super.onCreate.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
            menus = MenuRecyclerView(this)
            setContentView(menus)
            // The view model is scoped to this activity, and the same instance is passed to
            // initData together with the activity.
            val indexVm = ViewModelProviders.of(this).get(IndexVm::class.java)
            // Only a Success reply is rendered; other states are ignored.
            indexVm.getIndexMenus(true, false).observe(this, Observer {
                if (it.state == ResourceState.Success) {
                    // The reply data is a map whose "list" entry holds the groups; !! throws if
                    // the data or the entry is missing.
                    menus.initData(indexVm, this, it.data!!["list"]!!)
                }
            })
        }
    }

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    /**
     * Searches depth-first and returns the first TextView whose text matches exactly, or null.
     * Only real children are visited, so RecyclerView rows that have not been laid out are not
     * found.
     */
    private fun find(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        }
        return null
    }

    /** Taps the menu showing [text]: the click listener sits on the item around its title. */
    private fun tap(menus: View, text: String) {
        var item: View? = find(menus, text)
        // If no ancestor has a listener, item ends as null and the !! below throws.
        while (item != null && !item.hasOnClickListeners()) item = item.parent as? View
        item!!.performClick()
    }

    /**
     * Measures and lays out the view at exactly 1080 by 5000 pixels, so the RecyclerView creates
     * rows for what fits in that height.
     */
    private fun layout(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 5000)
    }

    @Test
    fun rendersTheBackendsGroupsAndATapJumps() {
        val screen = Robolectric.buildActivity(HomeScreen::class.java).setup().get()
        // The layout runs again on every poll, because the menus arrive asynchronously and rows
        // only appear after a layout pass.
        waitUntil("the menu groups") {
            layout(screen.menus)
            // The wait needs two groups in the adapter and the visitor menu's title rendered.
            screen.menus.adapter!!.itemCount == 2 && find(screen.menus, "访客邀约") != null
        }
        assertNotNull(find(screen.menus, "常用服务"))

        tap(screen.menus, "访客邀约")

        val app: Application = RuntimeEnvironment.getApplication()
        // peek leaves the intent in place, and nextStartedActivity then takes it.
        waitUntil("the jump") { shadowOf(app).peekNextStartedActivity() != null }
        val started = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, started.component?.className)
        // The menu's jump URL ends up in the WebParam carried under "web_param".
        assertEquals("https://app.example/oa/visitor.html", (started.getSerializableExtra("web_param") as WebParam).url)
    }

    @Test
    fun theHomeMenusOpenTheCourierHomeTheDoorAndDiscovery() {
        val screen = Robolectric.buildActivity(HomeScreen::class.java).setup().get()
        waitUntil("the menu groups") { layout(screen.menus); find(screen.menus, "发现") != null }
        val app: Application = RuntimeEnvironment.getApplication()
        // Each title maps to the native screen it must start. nextStartedActivity takes each
        // intent as it is read, so every pass waits for a new one.
        mapOf("快递服务" to ExpressActivity::class.java, "门禁通行" to EntranceGuardActivity::class.java,
            "发现" to UgcIndexAty::class.java).forEach { (title, type) ->
            tap(screen.menus, title)
            waitUntil("the jump of $title") { shadowOf(app).peekNextStartedActivity() != null }
            assertEquals(type.name, shadowOf(app).nextStartedActivity.component?.className)
        }
    }

    @Test
    fun rendersEveryGroupModuleFromItsOwnDataAndANoticeTapOpensIt() {
        // Builds one group's JSON. The style defaults to 0 and the menus to none, so most groups
        // carry no items of their own.
        fun group(id: Int, module: String, style: Int = 0, menus: String = "") =
            """{"groupId": $id, "groupType": 1, "groupName": "组$id", "groupStyle": $style, "groupModule": "$module", "hasGroupName": 1, "menus": [$menus]}"""
        fun menu(id: Int, title: String) =
            """{"menuId": $id, "title": "$title", "iconUrl": "https://img.example/m$id.png", "jumpType": 1003, "jumpUrl": "https://app.example/m$id.html"}"""
        // Ten groups, one per module. Only ToolGroup, B2BServiceGroup and EnterpriseGroup carry
        // menus inline; the replies put below serve the other modules.
        server.put("/business/v2/server/menus", """{"list": [
            ${group(1, "ToolGroup", 1011, menu(11, "会议室预订"))},
            ${group(2, "RecommendGroup")}, ${group(3, "NoticeGroup")}, ${group(4, "NewsGroup")},
            ${group(5, "DiscoveryGroup")}, ${group(6, "ActivityGroup")},
            ${group(7, "B2BServiceGroup", menus = menu(71, "企业采购"))}, ${group(8, "BannerGroup")},
            ${group(9, "EnterpriseGroup", menus = menu(91, "入驻企业甲") + "," + menu(92, "入驻企业乙"))},
            ${group(10, "UnionGroup")}]}""")
        server.put("/ec/v1/aggregation/recommendations",
            """{"groups": [{"groupName": "优品推荐", "goods": [{"goodsId": 7, "goodsName": "园区咖啡", "discountPrice": 1250, "salePrice": 1500}]}]}""")
        server.put("/business/v1/config/announcements/index",
            """{"announcements": [{"title": "园区停电通知", "content": "周日 8:00 至 10:00 B 栋停电。"}]}""")
        server.put("/business/v1/info/discoveries/index", """{"list": [{"discoveryId": 401, "title": "园区新闻一则", "viewNum": 3}]}""")
        server.put("/business/v1/act/infos/index", """{"list": [{"id": 501, "title": "春季跑步活动", "status": 2}]}""")
        // This reply is a bare JSON array, while the other lists here are wrapped in an object.
        server.put("/business/v1/mkt/advertisements/list",
            """[{"id": 601, "title": "菜单广告", "imageUrl": "https://img.example/ad.png", "infoUrl": "https://app.example/ad601.html", "jumpType": 1003}]""")
        server.put("/business/v1/server/unions", """{"services": [
            {"id": 1, "title": "联盟一", "imageUrl": "https://img.example/u1.png", "jumpType": 1003, "jumpUrl": "https://app.example/u1.html"},
            {"id": 2, "title": "联盟二", "imageUrl": "https://img.example/u2.png", "jumpType": 1003, "jumpUrl": "https://app.example/u2.html"}]}""")

        val screen = Robolectric.buildActivity(HomeScreen::class.java).setup().get()
        // Each entry's first element is the group bean, whose viewList holds the views built for
        // that group.
        val beans = (screen.menus.adapter as MenuAdapter).beanList
        fun views(module: String) = beans.first { it.first.groupModule == module }.first.viewList
        // A module counts as showing the text only if one of its views is attached and contains
        // it, so views that were built but not placed in the list do not count.
        fun shows(module: String, text: String) = views(module).any { it.isAttachedToWindow && find(it, text) != null }
        waitUntil("every group rendered") {
            // The 30000-pixel height lets all ten groups be laid out as rows in one pass.
            screen.menus.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY))
            screen.menus.layout(0, 0, 1080, 30000)
            // The wait ends on ten beans plus the activity title; the checks below expect the
            // other modules to be rendered by then.
            beans.size == 10 && shows("ActivityGroup", "春季跑步活动")
        }
        assertTrue(shows("ToolGroup", "会议室预订"))
        assertTrue(shows("RecommendGroup", "园区咖啡"))
        assertTrue(shows("NoticeGroup", "园区停电通知"))
        assertTrue(shows("NewsGroup", "园区新闻一则"))
        assertTrue(shows("DiscoveryGroup", "春季跑步活动"))
        // These views carry their MenuItem as the tag, one view per inline menu, in JSON order.
        assertEquals(listOf("企业采购"), views("B2BServiceGroup").map { (it.tag as MenuItem).title })
        assertEquals(listOf("入驻企业甲", "入驻企业乙"), views("EnterpriseGroup").map { (it.tag as MenuItem).title })
        // Both union services are in the list.
        assertEquals(2, views("UnionGroup").count { it.isAttachedToWindow })

        val app: Application = RuntimeEnvironment.getApplication()
        // The banner group has one view for the single advertisement, and clicking it opens the
        // advertisement's infoUrl.
        views("BannerGroup").single().performClick()
        waitUntil("the banner jump") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("https://app.example/ad601.html",
            (shadowOf(app).nextStartedActivity.getSerializableExtra("web_param") as WebParam).url)

        var notice: View? = find(views("NoticeGroup").single(), "园区停电通知")
        // Climbs from the notice title to its clickable ancestor, in the same way as tap.
        while (notice != null && !notice.hasOnClickListeners()) notice = notice.parent as? View
        notice!!.performClick()
        // The fragment's view exists only once the transaction has run, so the wait checks the
        // view and not just the fragment.
        waitUntil("the notice dialog") { screen.supportFragmentManager.findFragmentByTag("NoticeDialog2")?.view != null }
        val dialog = (screen.supportFragmentManager.findFragmentByTag("NoticeDialog2") as NoticeDialog2).requireView()
        assertEquals("园区停电通知", dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("周日 8:00 至 10:00 B 栋停电。", dialog.findViewById<TextView>(R.id.tvContent).text.toString())
    }
}
