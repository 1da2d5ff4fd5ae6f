/*
 * Walks the headlines page of the content index. A headline opens its news detail, and a column
 * further down opens a column screen that lists the column's items. Each started intent is read
 * from the shadow application, and the column's intent is built into its activity so the test can
 * see its content load.
 */
package cn.welverex.lzm.ugc.ui

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.logIn
import cn.welverex.lzm.ugc.tapRow
import cn.welverex.lzm.ugc.textView
import cn.welverex.lzm.ugc.shows
import cn.welverex.lzm.ugc.textWith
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
class HeadLineColumnActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
        logIn()
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    @Test
    fun theHeadlinesOpenTheirNewsAndAColumnListsAllItsItems() {
        val app = RuntimeEnvironment.getApplication()
        val index = Robolectric.buildActivity(UgcIndexAty::class.java).setup().get()
        // Page 1 of the index pager holds the headlines list.
        index.findViewById<ViewPager>(R.id.vpUgc).currentItem = 1
        val root = index.window.decorView
        waitUntil("the headlines") { shows(root, "园区年度企业交流会圆满举行") }

        tapRow(root, textWith(root, "园区年度企业交流会圆满举行").text.toString())
        val news = shadowOf(app).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, news.component!!.className)
        assertEquals(401, news.getIntExtra("feedId", 0))

        // Only rows that are laid out can be found, so the list is scrolled until the column row
        // at position 2 is bound.
        index.findViewById<RecyclerView>(R.id.rcvHeadLines).scrollToPosition(2) // down to the column
        waitUntil("the column") { shows(root, "园区故事", "咖啡角上新") }
        textView(root, "园区故事").performClick()
        val open = shadowOf(app).nextStartedActivity
        assertEquals(HeadLineColumnActivity::class.java.name, open.component!!.className)
        val column = Robolectric.buildActivity(HeadLineColumnActivity::class.java, open).setup().get()
        waitUntil("the column's items") { shows(column.window.decorView, "咖啡角上新", "食堂冬季新菜单") }
        // The server log shows that the discoveries endpoint was requested for the column's items.
        assertTrue(server.log.contains("GET /business/aggregation/v1/subjects/discoveries"))
    }
}
