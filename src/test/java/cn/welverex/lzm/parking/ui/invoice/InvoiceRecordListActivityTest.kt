/*
 * Opens the invoice records list through its ARouter path and then opens the one issued invoice.
 * It checks the invoice's status and header on the detail screen. It then resends the invoice to a
 * new email through ResendInvoiceDialog and waits until the backend logs the resend and the dialog
 * is gone.
 */
package cn.welverex.lzm.parking.ui.invoice

import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.dialog.ResendInvoiceDialog
import cn.welverex.lzm.parking.open
import cn.welverex.lzm.parking.view.InvoiceInfoItemView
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
class InvoiceRecordListActivityTest {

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
    fun anIssuedInvoiceIsShownAndResentToAnotherAddress() {
        ARouterUtil.navigation("/parking/InvoiceRecordListActivity")
        val records = open(InvoiceRecordListActivity::class.java)
        val list = records.findViewById<RecyclerView>(R.id.rcv)
        // The list fills from the backend asynchronously; exactly one issued invoice is expected.
        waitUntil("the invoices") { list.adapter?.itemCount == 1 }
        // Exact specs at phone size force the rows to be laid out; without this no view holder
        // exists at position 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val detail = open(InvoiceDetailActivity::class.java)
        // The detail loads separately, so the status stays empty until the invoice arrives.
        waitUntil("the invoice") { detail.findViewById<TextView>(R.id.tvInvoiceStatus).text.isNotEmpty() }
        assertEquals("已开票", detail.findViewById<TextView>(R.id.tvInvoiceStatus).text.toString())
        assertEquals("云里汇科技有限公司", detail.findViewById<InvoiceInfoItemView>(R.id.iivHeader).findViewById<TextView>(R.id.tvContent).text.toString())

        detail.findViewById<View>(R.id.tvResend).performClick()
        waitUntil("the resend dialog") { (detail.supportFragmentManager.findFragmentByTag("ResendInvoiceDialog") as? ResendInvoiceDialog)?.view != null }
        val resend = detail.supportFragmentManager.findFragmentByTag("ResendInvoiceDialog") as ResendInvoiceDialog
        // The dialog starts filled with the email from the invoice data, which the test then
        // overwrites.
        assertEquals("finance@example.com", resend.requireView().findViewById<EditText>(R.id.etEmail).text.toString())
        resend.requireView().findViewById<EditText>(R.id.etEmail).setText("boss@example.com")
        resend.requireView().findViewById<View>(R.id.tvSend).performClick()
        // Both conditions are needed: the POST alone does not show that the dialog was closed, and
        // isAdded turns false only once the dialog is removed.
        waitUntil("the invoice resent") { server.log.contains("POST /business/einvoice/v1/emails") && !resend.isAdded }
    }
}
