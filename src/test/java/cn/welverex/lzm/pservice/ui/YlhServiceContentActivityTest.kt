/*
 * Checks that the shared article screen hands off to the flavour's own page, which then loads
 * either a news article by its id or a menu's content by its id and title. It also checks that
 * sharing a news article copies the article's page link to the clipboard. The private open builds
 * the shared screen, asserts that it is finishing, reads the intent it forwarded, and builds the
 * flavour's page from that intent. In each case the backend's request log shows which endpoint was
 * used.
 */
package cn.welverex.lzm.pservice.ui

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.connector.common.dialog.ShareDialog
import cn.welverex.lzm.pservice.R
import cn.welverex.lzm.pservice.find
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.stub.server.BackendServer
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
class YlhServiceContentActivityTest {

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

    /** Opens the article page as the news list does; the flavour's page takes over. */
    private fun open(extras: Intent.() -> Unit): YlhServiceContentActivity {
        val app = RuntimeEnvironment.getApplication()
        val content = Robolectric.buildActivity(ServiceContentActivity::class.java, Intent(app, ServiceContentActivity::class.java).apply(extras)).setup()
        // The shared screen must already be finishing right after setup, so it does not stay on
        // screen itself.
        assertTrue(content.get().isFinishing)
        // The forwarded intent is consumed here, so any later start in a test is read on its own.
        val forwarded = shadowOf(app).nextStartedActivity
        assertEquals(YlhServiceContentActivity::class.java.name, forwarded.component!!.className)
        // Building from the forwarded intent carries over the extras that the caller's lambda set
        // on the first intent.
        return Robolectric.buildActivity(YlhServiceContentActivity::class.java, forwarded).setup().get()
    }

    @Test
    fun aNewsArticleIsShownOnTheFlavoursPage() {
        val page = open { putExtra("INTENT_KEY_PLATFORM_NEWS_ID", 101) }
        waitUntil("the article") { page.findViewById<TextView>(R.id.tvTitle).text.toString() == "2026年度高新技术企业认定申报通知" }
        // The log check shows the news-details endpoint was used and not the menu-content one.
        assertTrue(server.log.contains("GET /business/v1/server/infos/101/details"))
    }

    @Test
    fun aMenusContentIsShownOnTheFlavoursPage() {
        val page = open { putExtra("INTENT_KEY_PLATFORM_SERVICE_ID", 14).putExtra("INTENT_KEY_PLATFORM_SERVICE_TITLE", "入驻指南") }
        waitUntil("the menu's content") { page.findViewById<TextView>(R.id.tvTitle).text.toString() == "入驻指南" }
        // A menu id and title lead to the menu-content endpoint, and the title shown comes from
        // that content.
        assertTrue(server.log.contains("GET /business/v1/server/menus/14/content"))
    }

    @Test
    fun aNewsArticleIsSharedAsItsPageLink() {
        val page = open { putExtra("INTENT_KEY_PLATFORM_NEWS_ID", 101) }
        waitUntil("the article") { page.findViewById<TextView>(R.id.tvTitle).text.toString() == "2026年度高新技术企业认定申报通知" }
        // the share icon on the right of the title bar
        val bar = page.findViewById<View>(R.id.titleBar)
        // The share icon is found as the first clickable image in the bar that is not the back
        // icon; the !! fails the test if there is none.
        find(bar) { it is ImageView && it.hasOnClickListeners() && it.id != cn.welverex.lzm.common.R.id.left_back_icon }!!.performClick()
        // Showing a dialog fragment commits a transaction that runs later, so the sheet's arrival
        // under its tag is waited for rather than assumed.
        waitUntil("the share sheet") { page.supportFragmentManager.findFragmentByTag("ShareDialog") is ShareDialog }
        val sheet = page.supportFragmentManager.findFragmentByTag("ShareDialog") as ShareDialog
        // requireView throws if the sheet has no view yet; clicking the link entry puts the link
        // on the clipboard, which is read below.
        sheet.requireView().findViewById<View>(cn.welverex.lzm.connector.R.id.link_tv).performClick()
        // primaryClip!! fails the test if nothing was copied; only the first item's text is
        // checked.
        val clip = (page.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip, clip.contains("/oa/shareBlock/menuInfo.html?id=101")) // a news item, not a menu's content
    }
}
