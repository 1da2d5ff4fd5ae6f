/*
 * Covers the parking invoice flow against the backend: choosing orders, filling the invoicing
 * form, adding a header, confirming, and checking what the backend stored. Robolectric neither
 * launches screens started for a result nor delivers their results. So the tests build those
 * screens from the shadow's recorded request and feed their results back with receiveResult. The
 * last test makes header creation fail and checks that the add screen stays behind its loading
 * dialog.
 */
package cn.welverex.lzm.parking.ui.invoice

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.ParkOrderSubmitEntity
import cn.welverex.lzm.parking.dialog.InvoiceTipsDialog
import cn.welverex.lzm.parking.dialog.SelectInvoiceHeaderDialog
import cn.welverex.lzm.parking.nextStarted
import cn.welverex.lzm.parking.open
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.tapThenAwaitTheLoadingDialog
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.stub.server.BackendServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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
        // The jump with code 2204 is expected to start InvoiceListActivity.
        RouterJumpUtil.onJump(RuntimeEnvironment.getApplication(), 2204, null)
        val orders = open(InvoiceListActivity::class.java)
        waitUntil("the orders") { orders.findViewById<RecyclerView>(R.id.rcv).adapter?.itemCount == 3 }
        // Selecting all three orders makes the submit carry their ids and the sum of their
        // amounts.
        orders.findViewById<View>(R.id.ivAllSelect).performClick()
        orders.findViewById<View>(R.id.tvSubmit).performClick()

        val intent = nextStarted()
        assertEquals(32000, intent.getIntExtra("total_money", 0))
        assertEquals(listOf(9001, 9002, 9003),
            intent.getParcelableArrayListExtra<ParkOrderSubmitEntity>("park_order_submit_entity")!!.map { it.orderId })
        val invoicing = open(InvoicingActivity::class.java, intent)
        // The form shows the total as one hundredth of the extra, so 32000 becomes "320".
        assertEquals("320", invoicing.findViewById<TextView>(R.id.tvMoney).text.toString())
        // The default header loads from the backend after the screen is up, so the test waits for
        // it instead of reading the field at once.
        waitUntil("the default header") {
            invoicing.findViewById<EditText>(R.id.etHeadNameValue).text.toString() == "云里汇科技有限公司"
        }
        assertEquals("finance@example.com", invoicing.findViewById<EditText>(R.id.etEmailValue).text.toString())

        invoicing.findViewById<View>(R.id.tvSubmit).performClick()
        // The confirmation is a DialogFragment found by its tag; its view exists only after the
        // fragment transaction has run, hence the wait.
        waitUntil("the confirmation") { (invoicing.supportFragmentManager.findFragmentByTag("InvoiceTipsDialog") as? InvoiceTipsDialog)?.view != null }
        val tips = invoicing.supportFragmentManager.findFragmentByTag("InvoiceTipsDialog") as InvoiceTipsDialog
        assertEquals("云里汇科技有限公司", tips.requireView().findViewById<TextView>(R.id.tvHeadNameValue).text.toString())
        tips.requireView().findViewById<View>(R.id.tvSubmit).performClick()

        open(InvoiceSuccessActivity::class.java)
        // After confirming, the backend lists no orders left to invoice and holds one invoice for
        // the full 32000.
        assertEquals(0, server.data("/business/v1/park/einvoice/orders").asJsonObject["list"].asJsonArray.size())
        val invoice = server.data("/business/einvoice/v1/invoices").asJsonObject["list"].asJsonArray[0].asJsonObject
        assertEquals(32000, invoice["amount"].asInt)
    }

    /** The header list InvoicingActivity shows, once it holds [count] headers. */
    private fun headerList(invoicing: InvoicingActivity, count: Int): RecyclerView {
        // Each poll looks the dialog up again and reads its list, because the fragment and its
        // view appear only once shown; the list must hold exactly count rows.
        var list: RecyclerView? = null
        waitUntil("$count headers") {
            list = (invoicing.supportFragmentManager.findFragmentByTag("SelectInvoiceHeaderDialog") as? SelectInvoiceHeaderDialog)
                ?.view?.findViewById(R.id.rcvHeaderList)
            list?.adapter?.itemCount == count
        }
        // Exact specs at phone size make the list bind its rows, so
        // findViewHolderForAdapterPosition can return them.
        return list!!.apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }
    }

    @Test
    fun aPersonHeaderAddedWithMoreContentIsChosenFromTheHeaderListAndInvoiced() {
        val app = RuntimeEnvironment.getApplication()
        // Built straight from extras, skipping the order list: one order with a total of 1200.
        val intent = Intent(app, InvoicingActivity::class.java).putExtra("total_money", 1200)
            .putParcelableArrayListExtra("park_order_submit_entity", arrayListOf(ParkOrderSubmitEntity(1, 9002)))
        val invoicing = Robolectric.buildActivity(InvoicingActivity::class.java, intent).setup().get()
        val name = invoicing.findViewById<EditText>(R.id.etHeadNameValue)
        waitUntil("the default header") { name.text.toString() == "云里汇科技有限公司" }
        invoicing.findViewById<View>(R.id.tvPersonSelector).performClick()
        assertEquals("", name.text.toString())

        invoicing.findViewById<View>(R.id.icInvoiceHeader).performClick()
        headerList(invoicing, 1) // 张三
        (invoicing.supportFragmentManager.findFragmentByTag("SelectInvoiceHeaderDialog") as SelectInvoiceHeaderDialog)
            .requireView().findViewById<View>(R.id.tvAddInvoiceHeader).performClick()
        // Robolectric only records the for-result request, so the test builds the add screen from
        // that request's intent.
        val addRequest = shadowOf(invoicing).nextStartedActivityForResult
        val add = Robolectric.buildActivity(AddInvoiceHeaderActivity::class.java, addRequest.intent).setup().get()
        add.findViewById<View>(R.id.tvPersonSelector).performClick()
        add.findViewById<EditText>(R.id.etHeadNameValue).setText("李四")
        add.findViewById<View>(R.id.tvMoreContentKey).performClick()
        val moreRequest = shadowOf(add).nextStartedActivityForResult
        val more = Robolectric.buildActivity(InvoiceMoreContentActivity::class.java, moreRequest.intent).setup().get()
        more.findViewById<EditText>(R.id.etAddressValue).setText("深圳市南山区科技园1号")
        more.findViewById<EditText>(R.id.etPhoneValue).setText("13900000000")
        more.findViewById<View>(R.id.tvSave).performClick()
        assertTrue(more.isFinishing)
        // Passes the more-content screen's result code and data back to the add screen, as the
        // system would on return.
        shadowOf(add).receiveResult(moreRequest.intent, shadowOf(more).resultCode, shadowOf(more).resultIntent)
        // The summary counts the two fields filled, address and phone, out of four.
        assertEquals("共4项 已填2项", add.findViewById<TextView>(R.id.tvMoreContentValue).text.toString())
        add.findViewById<View>(R.id.tvSubmit).performClick()
        // Submitting saves the header on the backend, and the add screen finishes only after the
        // reply.
        waitUntil("the header added") { add.isFinishing }
        shadowOf(invoicing).receiveResult(addRequest.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)

        // The new header is the second row; choosing it fills the form's name and its more-content
        // summary.
        headerList(invoicing, 2).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("李四", name.text.toString())
        assertEquals("共4项 已填2项", invoicing.findViewById<TextView>(R.id.tvMoreContentValue).text.toString())
        invoicing.findViewById<EditText>(R.id.etEmailValue).setText("lisi@example.com")
        // Clears the app's queue of started screens, so the screen taken as next after confirming
        // is InvoiceSuccessActivity and not a header screen started earlier.
        shadowOf(app).clearNextStartedActivities()
        invoicing.findViewById<View>(R.id.tvSubmit).performClick()
        waitUntil("the confirmation") { (invoicing.supportFragmentManager.findFragmentByTag("InvoiceTipsDialog") as? InvoiceTipsDialog)?.view != null }
        (invoicing.supportFragmentManager.findFragmentByTag("InvoiceTipsDialog") as InvoiceTipsDialog)
            .requireView().findViewById<View>(R.id.tvSubmit).performClick()

        open(InvoiceSuccessActivity::class.java)
        // The list gives only the new invoice's id; its full record, with header type, header name
        // and address, comes from the detail path.
        val invoiceId = server.data("/business/einvoice/v1/invoices").asJsonObject["list"].asJsonArray[0].asJsonObject["id"].asInt
        val invoice = server.data("/business/einvoice/v1/invoices/$invoiceId").asJsonObject
        // The person header is stored with headerType 2, and the amount is the 1200 passed in the
        // extras.
        assertEquals(2, invoice["headerType"].asInt)
        assertEquals("李四", invoice["invoiceHeader"].asString)
        assertEquals("深圳市南山区科技园1号", invoice["address"].asString)
        assertEquals(1200, invoice["amount"].asInt)
    }

    @Test
    fun aHeaderBeingAddedHoldsTheScreenBehindTheLoadingDialogUntilTheReply() {
        // server.fail makes the header endpoint answer with status 500, so the add screen never
        // gets a successful reply.
        server.fail("/business/einvoice/v1/headers", 500, "服务器错误")
        val add = Robolectric.buildActivity(AddInvoiceHeaderActivity::class.java).setup().get()
        add.findViewById<View>(R.id.tvPersonSelector).performClick()
        add.findViewById<EditText>(R.id.etHeadNameValue).setText("李四")
        add.findViewById<View>(R.id.tvSubmit).tapThenAwaitTheLoadingDialog()
        // With the request failing, the screen must not finish as it does after a successful add
        // in the previous test.
        assertFalse(add.isFinishing)
    }
}
