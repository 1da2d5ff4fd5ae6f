package cn.welverex.lzm.parking.ui.invoice

import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.ParkOrderSubmitEntity
import cn.welverex.lzm.parking.dialog.InvoiceTipsDialog
import cn.welverex.lzm.parking.nextStarted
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
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InvoiceListActivityTest {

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
    fun theChosenOrdersAreInvoicedToTheDefaultCompanyHeader() {
        RouterJumpUtil.onJump(RuntimeEnvironment.getApplication(), 2204, null)
        val orders = open(InvoiceListActivity::class.java)
        waitUntil("the orders") { orders.findViewById<RecyclerView>(R.id.rcv).adapter?.itemCount == 3 }
        orders.findViewById<View>(R.id.ivAllSelect).performClick()
        orders.findViewById<View>(R.id.tvSubmit).performClick()

        val intent = nextStarted()
        assertEquals(32000, intent.getIntExtra("total_money", 0))
        assertEquals(listOf(9001, 9002, 9003),
            intent.getParcelableArrayListExtra<ParkOrderSubmitEntity>("park_order_submit_entity")!!.map { it.orderId })
        val invoicing = open(InvoicingActivity::class.java, intent)
        assertEquals("320", invoicing.findViewById<TextView>(R.id.tvMoney).text.toString())
        waitUntil("the default header") {
            invoicing.findViewById<EditText>(R.id.etHeadNameValue).text.toString() == "云里汇科技有限公司"
        }
        assertEquals("finance@example.com", invoicing.findViewById<EditText>(R.id.etEmailValue).text.toString())

        invoicing.findViewById<View>(R.id.tvSubmit).performClick()
        waitUntil("the confirmation") { (invoicing.supportFragmentManager.findFragmentByTag("InvoiceTipsDialog") as? InvoiceTipsDialog)?.view != null }
        val tips = invoicing.supportFragmentManager.findFragmentByTag("InvoiceTipsDialog") as InvoiceTipsDialog
        assertEquals("云里汇科技有限公司", tips.requireView().findViewById<TextView>(R.id.tvHeadNameValue).text.toString())
        tips.requireView().findViewById<View>(R.id.tvSubmit).performClick()

        open(InvoiceSuccessActivity::class.java)
        assertEquals(0, server.data("/business/v1/park/einvoice/orders").asJsonObject["list"].asJsonArray.size())
        val invoice = server.data("/business/einvoice/v1/invoices").asJsonObject["list"].asJsonArray[0].asJsonObject
        assertEquals(32000, invoice["amount"].asInt)
    }
}
