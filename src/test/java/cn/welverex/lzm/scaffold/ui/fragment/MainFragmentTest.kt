/*
 * Tests MainFragment's tab bar and pages for this flavour. mainTabs starts MainActivity logged in,
 * settles the backend calls, and waits until the tab bar RecyclerView has laid-out children.
 * titles reads each child's title, so only laid-out tabs count. The tests check the tab data saved
 * to preferences, the pager's pages by position, the private fragmentMap read by reflection, the
 * fallback when the tab endpoint fails, and the mine tab's dot, which push state and an EventBus
 * event drive.
 */
package cn.welverex.lzm.scaffold.ui.fragment

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.widget.CustomViewPager
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.ec.ui.fragment.MallIndexFragment
import cn.welverex.lzm.entrance.ui.fragment.EntranceGuardFragment
import cn.welverex.lzm.pservice.ui.fragment.PlatformServiceFragment
import cn.welverex.lzm.ugc.ui.fragment.UgcIndexFragment
import cn.welverex.lzm.user.ui.fragment.NewUserCenterFragment
import cn.welverex.lzm.web.fragment.WebViewFragment
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.scaffold.R
import cn.welverex.lzm.scaffold.ui.MainActivity
import cn.welverex.lzm.testing.settle
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.stub.server.BackendServer

import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainFragmentTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    /** Starts the app logged in and returns the main fragment once the backend's tabs (or the defaults) are in its laid out tab bar. */
    private fun mainTabs(): MainFragment {
        ITokenProviderHelper.saveToken("token-13800000000")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Letting the tab call finish first means the bar read below holds the final tabs, not
        // defaults that the backend's answer later replaces.
        settle()
        var fragment: MainFragment? = null
        waitUntil("the tab bar") {
            fragment = activity.supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName) as? MainFragment
            (fragment?.view?.findViewById<RecyclerView>(R.id.mainTabBar)?.childCount ?: 0) > 0
        }
        return fragment!!
    }

    private fun titles(fragment: MainFragment): List<String> {
        val bar = fragment.requireView().findViewById<RecyclerView>(R.id.mainTabBar)
        return (0 until bar.childCount).map { bar.getChildAt(it).findViewById<TextView>(R.id.tvTabTitle).text.toString() }
    }

    @Test
    fun tabsComeFromTheBackendAndEachShowsItsPage() {
        val fragment = mainTabs()

        assertTrue(server.log.contains("GET /business/v1/config/tabbars"))
        // the backend's tabs are kept; the yunlihui flavour labels them from its preferences
        waitUntil("the tab data saved") { SpAccessor.getString("main_tabbar", "").contains("1007") }
        assertEquals("#4191F1", SpAccessor.getString("title_act_color", ""))
        assertEquals(listOf("首页", "服务", "商城", "我的"), titles(fragment))

        val pager = fragment.requireView().findViewById<CustomViewPager>(R.id.mainContent)
        // getItem is asked by position: 0 for the home page and 2 for the mall page.
        val adapter = pager.adapter as MainFragment.PagerFragmentAdapter
        assertTrue(adapter.getItem(0) is IndexFragment)
        // the mall tab shows the fragment at /ec/index
        assertTrue(adapter.getItem(2) is MallIndexFragment)

        val bar = fragment.requireView().findViewById<RecyclerView>(R.id.mainTabBar)
        // Tapping the fourth laid-out child must move the pager to index 3.
        bar.getChildAt(3).performClick()
        assertEquals(3, pager.currentItem)
    }

    @Test
    fun eachTabTypeGetsItsModulesFragmentByRoute() {
        val fragment = mainTabs()
        // this flavour shows four tabs whatever the backend lists (MainRepo, isYlh); the other tab
        // types are the ones a flavour with dynamic tabs shows, from the same page map
        val field = MainFragment::class.java.getDeclaredField("fragmentMap").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val pages = (field.get(fragment) as Map<Int, Lazy<BaseFragment?>>).mapValues { it.value.value?.javaClass }
        assertEquals(mapOf(
            1001 to IndexFragment::class.java,
            1002 to MallIndexFragment::class.java,
            1003 to UgcIndexFragment::class.java,
            1004 to NewUserCenterFragment::class.java,
            1005 to WebViewFragment::class.java,
            1006 to EntranceGuardFragment::class.java,
            1007 to PlatformServiceFragment::class.java
        ), pages)
    }

    @Test
    fun failedTabDataFallsBackToTheDefaultTabs() {
        // The tab endpoint answers 500 from the start, so no backend tab list ever arrives.
        server.fail("/business/v1/config/tabbars", 500, "服务器错误")
        val fragment = mainTabs()

        assertEquals(listOf("首页", "服务", "商城", "我的"), titles(fragment))
        // On failure nothing is saved, so the preference still reads as the empty default.
        assertEquals("", SpAccessor.getString("main_tabbar", ""))
    }

    @Test
    fun aNewPushMessageDotsTheMineTabUntilItIsRead() {
        val fragment = mainTabs()
        // A lambda, so each call looks up the tab bar's fourth child afresh after the adapter
        // rebinds.
        val mineDot = { fragment.requireView().findViewById<RecyclerView>(R.id.mainTabBar).getChildAt(3)
            .findViewById<View>(R.id.tvTabDot).visibility }
        assertEquals(View.GONE, mineDot())

        // The push state is set first and then announced through the event. The dot follows the
        // state as it stands when the event is handled.
        PushServiceHelper.setHasNewMsg(1, true)
        EventBus.getDefault().post(BaseEvent<Any>("getui"))
        waitUntil("the mine tab's dot") { mineDot() == View.VISIBLE }

        PushServiceHelper.setHasNewMsg(1, false)
        EventBus.getDefault().post(BaseEvent<Any>("getui"))
        waitUntil("the dot gone") { mineDot() == View.GONE }
    }
}
