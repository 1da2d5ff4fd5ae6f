/*
 * Checks the detail screen for post 301: comment sorting, liking, the link to the author and pull
 * to refresh. setUp wraps the backend's comment route so that each request's orderBy parameter is
 * appended to commentOrders before the stored comments are returned. The tests can therefore count
 * comment loads and read which order each one asked for.
 */
package cn.welverex.lzm.ugc.ui

import android.content.Intent
import android.view.View
import cn.welverex.lzm.testing.settle
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.logIn
import cn.welverex.lzm.ugc.shows
import cn.welverex.stub.server.BackendServer
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FlowDetailActivityTest {

    private lateinit var server: BackendServer
    /**
     * One entry per comment request, in arrival order.
     */
    private val commentOrders = mutableListOf<String?>()

    @Before
    fun setUp() {
        server = startBackend()
        logIn()
        server.on("GET", "/business/ugc/v1/articles/301/comments") { request ->
            commentOrders += request.param("orderBy")
            server.data("/business/ugc/v1/articles/301/comments")
        }
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    @Test
    fun aPostShowsItsCommentsByTimeOrLikesTakesALikeAndLinksToItsAuthor() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, FlowDetailActivity::class.java).putExtra("post_id", 301)
        val screen = Robolectric.buildActivity(FlowDetailActivity::class.java, intent).setup().get()
        val root = screen.window.decorView
        waitUntil("the post and its comment") { shows(root, "园区的银杏黄了", "午休时在中庭拍到的银杏", "真好看！") }
        assertEquals(listOf<String?>("1"), commentOrders) // newest first

        screen.findViewById<View>(R.id.tvSortHot).performClick()
        waitUntil("the comments by likes") { commentOrders.size == 2 }
        // The hot sort tab sends orderBy 3.
        assertEquals("3", commentOrders[1])

        screen.findViewById<View>(R.id.viewLike).performClick()
        // The like is checked in the backend's stored post, not on screen.
        waitUntil("the like stored") { server.data("/business/ugc/v1/articles/301").asJsonObject["isLike"].asInt == 1 }

        screen.findViewById<View>(R.id.ivPublisherAvatar).performClick()
        val author = shadowOf(app).nextStartedActivity
        assertEquals(UgcUserCenterActivity::class.java.name, author.component!!.className)
        // The author's id travels in the ugc_user_id extra; the default of 0 would mean it was
        // missing.
        assertEquals(2, author.getIntExtra("ugc_user_id", 0))
    }

    @Test
    fun aPullToRefreshLoadsTheFirstPageOfCommentsOnce() {
        val intent = Intent(RuntimeEnvironment.getApplication(), FlowDetailActivity::class.java).putExtra("post_id", 301)
        val screen = Robolectric.buildActivity(FlowDetailActivity::class.java, intent).setup().get()
        waitUntil("the comments") { shows(screen.window.decorView, "真好看！") }
        screen.findViewById<SmartRefreshLayout>(R.id.srlRoot).autoRefresh()
        // Two post requests and at least two comment requests show that the refresh ran. settle
        // then lets any late request land, so the exact count below catches a first page loaded
        // twice.
        waitUntil("the post reloaded") { server.log.count { it == "GET /business/ugc/v1/articles/301" } == 2 && commentOrders.size >= 2 }
        settle()
        assertEquals(2, commentOrders.size)
    }
}
