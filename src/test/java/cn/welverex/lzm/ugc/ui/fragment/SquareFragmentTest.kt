package cn.welverex.lzm.ugc.ui.fragment

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.testing.settle
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.logIn
import cn.welverex.lzm.ugc.shows
import cn.welverex.lzm.ugc.ui.TopicsMoreActivity
import cn.welverex.lzm.ugc.ui.UgcIndexAty
import cn.welverex.stub.server.BackendServer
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
class SquareFragmentTest {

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

    /** A finger laid on [view] at [fromX] and drawn to [toX] in small steps, then lifted. */
    private fun drag(view: View, fromX: Float, toX: Float) {
        val start = SystemClock.uptimeMillis()
        val y = view.height / 2f
        fun send(action: Int, x: Float, t: Long) =
            MotionEvent.obtain(start, start + t, action, x, y, 0).also { view.dispatchTouchEvent(it); it.recycle() }
        send(MotionEvent.ACTION_DOWN, fromX, 0)
        for (i in 1..20) send(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 20, i * 10L)
        send(MotionEvent.ACTION_UP, toX, 220)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theSquareShowsTopicsThePinnedPostAndTheFeedAndPullingPastTheLastTopicOpensAllTopics() {
        val screen = Robolectric.buildActivity(UgcIndexAty::class.java).setup().get()
        val root = screen.window.decorView
        settle() // the pinned post and the feed name a topic too: wait for the topics' own answer, which tells that there are more
        waitUntil("the topics, the pinned post and the feed") { shows(root, "园区随手拍", "园区的银杏黄了", "求推荐园区附近的健身房") }

        val strip = screen.findViewById<View>(R.id.srhTopic)
        // six of the seven topics, then the "more" tile; the strip is at its end just before the drag,
        // whatever late replies (pictures) laid out in between
        val topics = screen.findViewById<RecyclerView>(R.id.rcvTopic)
        waitUntil("the strip at its end") { topics.scrollToPosition(6); shadowOf(Looper.getMainLooper()).idle(); !topics.canScrollHorizontally(1) }
        drag(strip, strip.width - 10f, 10f) // past the last topic
        val open = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(TopicsMoreActivity::class.java.name, open.component!!.className)
    }
}
