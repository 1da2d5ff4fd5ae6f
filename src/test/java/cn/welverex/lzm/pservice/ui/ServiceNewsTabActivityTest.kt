/*
 * Checks the tabbed news screen for a menu group. The group title, its tab names and the first
 * tab's news appear first, and moving the ViewPager to the second tab shows that tab's own news. A
 * stub backend and a session are set up before each test, and the backend is stopped after it.
 */
package cn.welverex.lzm.pservice.ui

import android.content.Intent
import androidx.viewpager.widget.ViewPager
import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.pservice.R
import cn.welverex.lzm.pservice.texts
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.stub.server.BackendServer
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ServiceNewsTabActivityTest {

    /**
     * Started in setUp and stopped in tearDown.
     */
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
    fun eachTabOfTheGroupListsItsOwnNews() {
        // as the services tab's "园区资讯" menu (jump 1602, group 2) opens it
        val intent = Intent(RuntimeEnvironment.getApplication(), ServiceNewsTabActivity::class.java).putExtra("groupId", 2)
        val screen = Robolectric.buildActivity(ServiceNewsTabActivity::class.java, intent).setup().get()
        val root = screen.window.decorView
        waitUntil("the tabs and the first tab's news") {
            texts(root).containsAll(listOf("园区资讯", "园区新闻", "通知公告", "园区举办年度企业交流会"))
        }
        // Setting currentItem switches pages without a swipe; index 1 is the second tab.
        screen.findViewById<ViewPager>(R.id.vp).currentItem = 1
        // texts skips views that are not visible, so the wait holds until the second page's list
        // is actually shown.
        waitUntil("the second tab's news") { texts(root).contains("关于12月20日停电检修的通知") }
    }
}
