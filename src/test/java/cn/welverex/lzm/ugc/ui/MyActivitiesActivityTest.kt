/*
 * Checks that signing up on an activity's detail screen puts that activity on the user's own
 * activities list. Everything runs against the local stub backend, which is started and logged
 * into before each test. The detail screen is built directly with actId 501. The test waits for
 * its title before clicking the action button, because the button acts on the loaded activity. It
 * waits again for the sign-up POST to appear in the server log before routing to the list, so the
 * list's request already sees the entry.
 */
package cn.welverex.lzm.ugc.ui

import android.content.Intent
import android.widget.TextView
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.logIn
import cn.welverex.lzm.ugc.shows
import cn.welverex.stub.server.BackendServer
import com.alibaba.android.arouter.launcher.ARouter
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
class MyActivitiesActivityTest {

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
    fun anActivitySignedUpForIsListedAmongMyActivities() {
        val app = RuntimeEnvironment.getApplication()
        val detail = Robolectric.buildActivity(ActivityDetailActivity::class.java,
            Intent(app, ActivityDetailActivity::class.java).putExtra("actId", 501)).setup().get()
        // Until the title reads the stub's activity name, the detail data has not arrived and a
        // click on the action button would have nothing to sign up for.
        waitUntil("the activity") { detail.findViewById<TextView>(R.id.tvActivityTitle).text.toString() == "冬季园区徒步挑战赛" }
        detail.findViewById<TextView>(R.id.tvActionButton).performClick()
        waitUntil("the sign-up") { server.log.contains("POST /business/v2/act/info/501/entry") }

        // the user centre opens it by this path
        ARouter.getInstance().build("/discovery/MineActsActivity").navigation()
        val open = shadowOf(app).nextStartedActivity
        assertEquals(MyActivitiesActivity::class.java.name, open.component!!.className)
        // The intent ARouter fired is only recorded by Robolectric, so the list screen is built
        // from it here.
        val mine = Robolectric.buildActivity(MyActivitiesActivity::class.java, open).setup().get()
        waitUntil("my activities") { shows(mine.window.decorView, "冬季园区徒步挑战赛") }
    }
}
