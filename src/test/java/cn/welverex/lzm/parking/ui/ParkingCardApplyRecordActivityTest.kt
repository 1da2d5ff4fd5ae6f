/*
 * Checks the month-card application records, opened through their router path against a stub
 * backend that holds two applications. The first row is still pending, so its recharge button is
 * hidden. The second row's recharge button starts PayVipCarActivity. Tapping the first row opens
 * its detail with the plate and owner filled. Taps go through tap, which idles the main looper
 * before clicking.
 */
package cn.welverex.lzm.parking.ui

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.nextStarted
import cn.welverex.lzm.parking.open
import cn.welverex.lzm.parking.tap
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

@RunWith(RobolectricTestRunner::class)
class ParkingCardApplyRecordActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    /**
     * RecyclerView binds rows only during layout, so the list is measured and laid out at 1080 by
     * 1920 before a holder is looked up; !! fails if the row is not laid out.
     */
    private fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun applicationsOpenTheirDetailAndAGrantedOneIsRecharged() {
        // The route only records the started intent; open takes it, checks its class and builds
        // the activity.
        ARouterUtil.navigation("/parking/ParkingCardApplyRecordActivity")
        val records = open(ParkingCardApplyRecordActivity::class.java)
        val list = records.findViewById<RecyclerView>(R.id.rvCardList)
        waitUntil("the applications") { list.adapter?.itemCount == 2 }
        // Row 0 is the "待生效" application, so its recharge button is GONE.
        assertEquals("待生效", row(list, 0).findViewById<TextView>(R.id.btnValid).text.toString())
        assertEquals(View.GONE, row(list, 0).findViewById<View>(R.id.btnRecharge).visibility)

        row(list, 1).findViewById<View>(R.id.btnRecharge).tap() // 已生效
        // nextStarted waits for the intent started by the recharge tap.
        assertEquals(PayVipCarActivity::class.java.name, nextStarted().component?.className)

        row(list, 0).tap()
        val detail = open(ParkingCardApplyDetailsActivity::class.java)
        waitUntil("the application") { detail.findViewById<TextView>(R.id.tvOwnerName).text.isNotEmpty() }
        // The plate is shown with a space after the province and letter.
        assertEquals("粤B 88888", detail.findViewById<TextView>(R.id.tvPlate).text.toString())
        assertEquals("张三", detail.findViewById<TextView>(R.id.tvOwnerName).text.toString())
    }
}
