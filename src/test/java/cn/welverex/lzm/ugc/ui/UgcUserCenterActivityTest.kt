/*
 * Checks another user's page against the local stub backend, which is started and logged into
 * before each test. The page is reached by its route with ugc_user_id 2 and built from the
 * recorded intent. The first test waits for the name and a footprint and then reads the post, like
 * and read counts. The second test makes the stub fail every footprint page after the first,
 * forces a load-more, and checks that the refresh layout returns to rest instead of loading
 * forever.
 */
package cn.welverex.lzm.ugc.ui

import android.os.Looper
import android.widget.TextView
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.logIn
import cn.welverex.lzm.ugc.shows
import cn.welverex.stub.server.BackendServer
import com.alibaba.android.arouter.launcher.ARouter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UgcUserCenterActivityTest {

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
    fun aUsersPageShowsTheirCountsAndFootprints() {
        // as a comment's avatar opens it
        ARouter.getInstance().build("/discovery/UgcUserCenterActivity").withInt("ugc_user_id", 2).navigation()
        val page = Robolectric.buildActivity(UgcUserCenterActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        waitUntil("the user and the footprints") {
            // The counters are checked only after the name and a footprint show, because before
            // the user data arrives the counts would still be empty.
            page.findViewById<TextView>(R.id.tvUserName).text.toString() == "园区小李" &&
                shows(page.window.decorView, "园区的银杏黄了")
        }
        // Counts are shown as bare numbers, with no unit added.
        assertEquals("2", page.findViewById<TextView>(R.id.tvPostNum).text.toString())
        assertEquals("5", page.findViewById<TextView>(R.id.tvLikeNum).text.toString())
        assertEquals("155", page.findViewById<TextView>(R.id.tvReadNum).text.toString())
    }

    @Test
    fun aFailedNextPageOfFootprintsEndsTheLoading() {
        val traces = "/business/ugc/v1/users/2/traces"
        // Page 1 answers with the stored footprints but reports 2 pages, so the screen believes
        // more can load; any other pageNum throws Failure, which the stub answers as a 500.
        server.on("GET", traces) { request ->
            if (request.param("pageNum") != "1") throw BackendServer.Failure(500, "服务器错误")
            server.data(traces)!!.asJsonObject.apply { addProperty("pages", 2) }
        }
        ARouter.getInstance().build("/discovery/UgcUserCenterActivity").withInt("ugc_user_id", 2).navigation()
        val page = Robolectric.buildActivity(UgcUserCenterActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        waitUntil("the footprints") { shows(page.window.decorView, "园区的银杏黄了") }
        val root = page.findViewById<SmartRefreshLayout>(R.id.slRoot)
        // Starts a load-more just as a swipe to the bottom would, which asks for the second page.
        root.autoLoadMore()
        // Two GETs on the traces path mean page 1 from the first load and then the failed page 2.
        waitUntil("the next page asked for") { server.log.count { it == "GET $traces" } == 2 }
        // Two seconds of main looper time give the layout room to finish its load-more and settle.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        // None means the failure ended the loading; a layout still loading would show another
        // state.
        assertEquals(RefreshState.None, root.state)
    }
}
