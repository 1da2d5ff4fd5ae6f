/*
 * Rates a finished repair from the record list that jump code 1505 opens. The test taps a record
 * by its text and opens its detail, then waits for the score dialog fragment, sets five stars and
 * submits. It then checks both the detail screen and the record stored by the stub.
 */
package cn.welverex.lzm.property.ui

import android.view.View
import android.widget.RatingBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.logIn
import cn.welverex.lzm.property.open
import cn.welverex.lzm.property.tapRow
import cn.welverex.lzm.property.waitForText
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.stub.server.BackendServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class YlhServiceRecordAtyTest {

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

    /** My records (jump code 1505) open a finished repair's detail, which is rated once. */
    @Test
    fun aFinishedRecordsDetailIsRated() {
        RouterJumpUtil.onJump(RuntimeEnvironment.getApplication(), 1505, JumpEntity(1505))
        val records = open(YlhServiceRecordAty::class.java)
        records.findViewById<RecyclerView>(R.id.rvData).tapRow("会议室空调不制冷")

        val detail = open(YlhPropertyDetailActivity::class.java)
        // The awaited text includes its leading spaces and label exactly, so any change to that
        // formatting breaks the wait.
        detail.waitForText("      位置： A栋5层501")
        detail.findViewById<View>(R.id.vi_property_score).performClick()
        // Waits for the view because requireView is called next.
        waitUntil("the score dialog") { detail.supportFragmentManager.findFragmentByTag("PropertyScoreDialog")?.view != null }
        val dialog = (detail.supportFragmentManager.findFragmentByTag("PropertyScoreDialog") as DialogFragment).requireView()
        // The rating is set on the RatingBar directly, without a touch.
        dialog.findViewById<RatingBar>(R.id.rb_property_score).rating = 5f
        dialog.findViewById<View>(R.id.tv_property_score_submit).performClick()

        // The tip text changing to 评分 marks the score as sent.
        waitUntil("the score sent") { detail.findViewById<TextView>(R.id.tv_property_score_tip).text.toString() == "评分" }
        // The detail's own rating bar now shows the 5 that was sent.
        assertEquals(5f, detail.findViewById<RatingBar>(R.id.ratingBar).rating)
        // Element 0 is the record that was rated.
        val record = server.data("/business/v2/prop/services").asJsonObject.getAsJsonArray("list")[0].asJsonObject
        assertEquals(1, record.get("isScored").asInt)
        assertEquals(5, record.get("score").asInt)
    }
}
