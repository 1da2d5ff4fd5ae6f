/*
 * Walks the rent flow end to end under Robolectric against a stub backend: a good is picked from
 * the catalogue, its rules page is opened from the detail, the reservation is confirmed, and the
 * same good is then opened from the user's records. setUp starts the backend before logging in,
 * and tearDown stops that same server, so each test runs against its own instance.
 */
package cn.welverex.lzm.property.ui.rent

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.logIn
import cn.welverex.lzm.property.open
import cn.welverex.lzm.property.tap
import cn.welverex.lzm.property.tapRow
import cn.welverex.lzm.property.waitForText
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RentGoodsListActivityTest {

    /**
     * Set in setUp and handed to stopBackend in tearDown; reading it before setUp has run throws.
     */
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

    /** Goods are picked from the catalogue, the rules read, a reservation confirmed, then found in my records with its detail. */
    @Test
    fun aGoodIsReservedAndFoundInMyRecords() {
        RouterJumpUtil.onJump(RuntimeEnvironment.getApplication(), 1510, JumpEntity(1510))
        val catalogue = open(RentGoodsListActivity::class.java)
        catalogue.findViewById<RecyclerView>(R.id.recyclerView).tapRow("雨伞")

        val detail = open(RentGoodsDetailActivity::class.java)
        // Waiting for the deposit line makes sure the detail has loaded before the rules link and
        // the reserve button are touched.
        detail.waitForText("押金收费:  50元")
        detail.findViewById<View>(R.id.tvRulerDes).performClick()
        open(RentDesActivity::class.java)
        val reserve = detail.findViewById<TextView>(R.id.tvSubmit)
        // The button must show the reserve label and be enabled, so a relabelled or disabled
        // button fails here rather than later on the confirm screen.
        assertEquals("立即预约", reserve.text.toString())
        assertTrue(reserve.isEnabled)
        reserve.performClick()

        val confirm = open(RentConfirmActivity::class.java)
        confirm.findViewById<View>(R.id.tvConfirm).performClick()
        // Confirming does not finish at once, so the test waits for the status view to show and
        // then checks that the confirm bar is gone.
        waitUntil("the reservation") { confirm.findViewById<View>(R.id.tvStatus).isShown }
        assertFalse(confirm.findViewById<View>(R.id.llConfirm).isShown)

        // The records entry is the right text of the common top bar on the catalogue activity that
        // has been held since the start of the test.
        catalogue.findViewById<View>(cn.welverex.lzm.common.R.id.top_bar_right_text).tap()
        val records = open(RentRecordListActivity::class.java)
        records.findViewById<RecyclerView>(R.id.recyclerView).tapRow("雨伞")
        val record = open(RentRecordDetailActivity::class.java)
        // Waiting for the phone number text makes sure the record's detail has loaded before its
        // goods name is compared with the reserved good.
        record.waitForText("13800000000")
        assertEquals("雨伞", record.findViewById<TextView>(R.id.tvGoodsName).text.toString())
    }
}
