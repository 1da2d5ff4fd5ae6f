package cn.welverex.lzm.parking.ui

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.open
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
class PayDetailHistoryActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    @Test
    fun theRecordsListAndOneOpensItsDetail() {
        ARouterUtil.navigation("/parking/PayDetailHistoryActivity")
        val history = open(PayDetailHistoryActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.rvPayHistory)
        waitUntil("the records") { list.adapter?.itemCount == 2 }
        // this flavour issues no parking invoices: the "开票" button is hidden
        assertEquals(View.INVISIBLE, history.findViewById<View>(cn.welverex.lzm.common.R.id.top_bar_right_text).visibility)

        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = open(PayDetailActivity::class.java)
        assertEquals("粤B12345", detail.findViewById<TextView>(R.id.tvCarPlate).text.toString())
        assertEquals("PK202612010001", detail.findViewById<TextView>(R.id.tvOrderSn).text.toString())
        assertEquals("300.00", detail.findViewById<TextView>(R.id.tvRealPay).text.toString())
    }
}
