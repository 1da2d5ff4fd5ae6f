/*
 * Follows the all-topics list into one topic's page against the local stub backend, which is
 * started and logged into before each test. The list is reached by its ARouter path and built from
 * the recorded intent. The test waits for its rows, advances the main looper clock, and taps a
 * topic row. It then checks that the topic page is started with topic_id 61 and shows the topic's
 * title, description and posts.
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
import cn.welverex.lzm.ugc.tapRow
import cn.welverex.stub.server.BackendServer
import com.alibaba.android.arouter.launcher.ARouter
import org.junit.After
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TopicIndexActivityTest {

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
    fun allTopicsOpenATopicPageWithItsPosts() {
        val app = RuntimeEnvironment.getApplication()
        ARouter.getInstance().build("/discovery/TopicsMoreActivity").navigation()
        // ARouter's intent is only recorded, so the list activity is built from
        // nextStartedActivity.
        val more = Robolectric.buildActivity(TopicsMoreActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil("all topics") { shows(more.window.decorView, "园区随手拍", "二手闲置") }

        // the rows take taps through QMUI's throttle, which drops those within 200 ms of the clock's
        // start: a phone has been up longer than that
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        tapRow(more.window.decorView, "园区随手拍")
        val open = shadowOf(app).nextStartedActivity
        assertEquals(TopicIndexActivity::class.java.name, open.component!!.className)
        // The row carries its topic's id to the next screen; a missing extra would read 0 and
        // fail.
        assertEquals(61, open.getIntExtra("topic_id", 0))
        val topic = Robolectric.buildActivity(TopicIndexActivity::class.java, open).setup().get()
        // The title is expected as the topic name prefixed with "#".
        waitUntil("the topic and its posts") {
            topic.findViewById<TextView>(R.id.tvTitle).text.toString() == "#园区随手拍" &&
                shows(topic.window.decorView, "记录园区里的美好瞬间", "午休时在中庭拍到的银杏")
        }
    }
}
