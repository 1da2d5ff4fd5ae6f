/*
 * Checks the news list opened from a service menu. With a menu id, the list loads that menu's
 * news, shows each item's department and deadline, and opens an article by its news id. It still
 * loads when the menu has no title. With menu id 0 it lists company styles instead and makes no
 * menu-news request. The private open builds the screen from the menu id and title extras, and the
 * assertions read the stub backend's request log.
 */
package cn.welverex.lzm.pservice.ui

import android.content.Intent
import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.pservice.tapRow
import cn.welverex.lzm.pservice.texts
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.stub.server.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServiceNewsActivityTest {

    /**
     * Started and stopped around each test; its log holds request lines such as a method followed
     * by a path.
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

    /**
     * title may be null, as in the untitled-menu test; menuId 0 selects the company-styles case.
     */
    private fun open(menuId: Int, title: String?): ServiceNewsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ServiceNewsActivity::class.java)
            .putExtra("menu_id", menuId).putExtra("menu_title", title)
        // setup() brings the activity to resumed, so its request has started before the test
        // waits.
        return Robolectric.buildActivity(ServiceNewsActivity::class.java, intent).setup().get()
    }

    @Test
    fun thePolicyMenuListsItsNewsWithDepartmentAndDeadlineAndOpensTheArticle() {
        val screen = open(11, "政策申报")
        val root = screen.window.decorView
        waitUntil("the policy news") { texts(root).contains("2026年度高新技术企业认定申报通知") }
        // These lines carry their label prefixes and are checked only after the list has loaded.
        assertTrue(texts(root).containsAll(listOf("受理部门：区科技创新局", "申报时间：2026-12-01至2027-01-15")))
        assertTrue(server.log.contains("GET /business/v1/server/11/infos")) // the flavour's news source

        // tapRow climbs from the matching label to its RecyclerView item and clicks that item, as
        // a finger tap on the row would.
        tapRow(root, "2026年度高新技术企业认定申报通知")
        val article = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ServiceContentActivity::class.java.name, article.component!!.className)
        // getIntExtra falls back to 0, so a missing news id fails this check instead of passing
        // it.
        assertEquals(101, article.getIntExtra("INTENT_KEY_PLATFORM_NEWS_ID", 0))
    }

    @Test
    fun aMenuWithoutATitleStillListsItsNews() {
        val root = open(11, null).window.decorView // a jump whose menu entry has no title
        waitUntil("the policy news") { texts(root).contains("2026年度高新技术企业认定申报通知") }
    }

    @Test
    fun withoutAMenuItListsTheCompanyStyles() {
        // Menu id 0 gives the company list instead of a menu's news.
        val root = open(0, "企业风采").window.decorView
        waitUntil("the company styles") { texts(root).containsAll(listOf("云里科技有限公司", "汇智设计工作室")) }
        // Checked by path prefix over the whole log, so no request of any kind may go to the
        // menu-0 path.
        assertFalse(server.log.any { it.startsWith("GET /business/v1/server/0/") })
    }
}
