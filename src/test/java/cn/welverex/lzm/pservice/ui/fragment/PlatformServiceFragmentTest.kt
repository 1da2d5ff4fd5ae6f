/*
 * Checks the services tab fragment. Built through its router path with a custom title and a hidden
 * back button, and hosted in a plain activity, it loads the menu groups from the v2 endpoint and
 * lists the title, the groups and their menus. Tapping a menu starts that menu's screen: a plain
 * menu passes its menu id, and the nearby group passes its group id. Each start is consumed from
 * the application shadow before the next tap.
 */
package cn.welverex.lzm.pservice.ui.fragment

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.pservice.tapRow
import cn.welverex.lzm.pservice.texts
import cn.welverex.lzm.pservice.ui.PeripheralServiceTabActivity
import cn.welverex.lzm.pservice.ui.PlatformServiceActivity
import cn.welverex.lzm.pservice.ui.ServiceNewsActivity
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.stub.server.BackendServer
import com.alibaba.android.arouter.launcher.ARouter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlatformServiceFragmentTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
        ITokenProviderHelper.saveToken("token-13800000000")
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":2,"phone":"13800000000","nickname":"园区小李","gender":1}""")
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    @Test
    fun theServicesTabListsTheMenuGroupsAndEachMenuOpensItsScreen() {
        val app = RuntimeEnvironment.getApplication()
        // setup() takes the host to resumed, so the fragment can be added and drawn at once.
        val host = Robolectric.buildActivity(PlatformServiceActivity::class.java).setup().get()
        // as MainFragment asks for its "服务" tab
        val tab = ARouter.getInstance().build("/pservice/PlatformServiceFragment")
            .withString("custom_title", "服务").withBoolean("hide_back", true)
            .navigation(host) as PlatformServiceFragment
        // commitNow adds the fragment synchronously into the activity's content view, so tab.view
        // exists before the wait begins.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()

        // The custom title shows up among the list's texts next to the group and menu names.
        waitUntil("the menu groups") { texts(tab.view).containsAll(listOf("服务", "企业服务", "政策申报", "生活服务", "周边服务")) }
        assertTrue(server.log.contains("GET /business/v2/server/menus"))

        // requireView throws if the fragment has lost its view; the same list is tapped again
        // after the first start.
        tapRow(tab.requireView(), "政策申报")
        val news = shadowOf(app).nextStartedActivity
        assertEquals(ServiceNewsActivity::class.java.name, news.component!!.className)
        // getIntExtra falls back to 0, so an absent menu_id fails here.
        assertEquals(11, news.getIntExtra("menu_id", 0))

        tapRow(tab.requireView(), "周边服务")
        val nearby = shadowOf(app).nextStartedActivity
        assertEquals(PeripheralServiceTabActivity::class.java.name, nearby.component!!.className)
        // This menu opens the tabbed screen with a group id rather than a menu id.
        assertEquals(3, nearby.getIntExtra("groupId", 0))
    }
}
