/*
 * Tests the applicant's side of goods passes. lunch opens the form, which the test fills (a goods
 * row, move-out time, transporter, phone, ID, company, tablet and a photo) and submits, then
 * checks the application stored by the stub. It then opens the records list, where the new pass
 * waits for review and an approved pass shows a QR bitmap. A refused pass's re-edit opens the form
 * filled with that pass's data.
 */
package cn.welverex.lzm.property.ui.release.user

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.logIn
import cn.welverex.lzm.property.open
import cn.welverex.lzm.property.tapAdd
import cn.welverex.lzm.property.tapRow
import cn.welverex.lzm.property.waitForText
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.user.pickPicture
import cn.welverex.stub.server.BackendServer


import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ReleaseApplyActivityTest {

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

    /** A pass is applied for and waits for review in the records; an approved one shows its QR code, a refused one is edited again. */
    @Test
    fun aPassIsAppliedForListedShownWithItsCodeAndReEdited() {
        ReleaseApplyActivity.lunch(RuntimeEnvironment.getApplication())
        val form = open(ReleaseApplyActivity::class.java)
        // The form is usable once submit is shown, which this wait labels as the permission.
        waitUntil("the permission") { form.findViewById<View>(R.id.tvSubmit).isShown }

        // The first goods row, child 0, is filled.
        val goods = form.findViewById<RecyclerView>(R.id.rcvGoodsDetail).getChildAt(0)
        goods.findViewById<EditText>(R.id.etGoodsNameValue).apply { requestFocus(); setText("打印机") }
        goods.findViewById<EditText>(R.id.etGoodsNumValue).apply { requestFocus(); setText("1台") }
        form.findViewById<View>(R.id.containerMoveOutTime).performClick()
        // Accepts the time the dialog already shows, so the check below only needs a positive
        // expectRemoveTime.
        ShadowDialog.getLatestDialog().findViewById<TextView>(cn.welverex.lzm.common.R.id.tvConfirm).performClick()
        form.findViewById<EditText>(R.id.etTransporterValue).setText("王五")
        form.findViewById<EditText>(R.id.etContractPhoneValue).setText("13900000000")
        form.findViewById<EditText>(R.id.etIDValue).setText("440300199202021234")
        form.findViewById<EditText>(R.id.etCompanyNameValue).setText("云里汇科技有限公司")
        form.findViewById<EditText>(R.id.etTabletValue).setText("A栋501")
        form.findViewById<GridView>(R.id.gvImages).tapAdd()
        pickPicture(form, "printer.png")

        form.findViewById<View>(R.id.tvSubmit).performClick()
        form.waitForText("0755-88886666") // the property's phone on the success page
        // Element 0 is the application just sent.
        val sent = server.data("/business/release/v1/applications").asJsonObject.getAsJsonArray("list")[0].asJsonObject
        assertEquals("打印机", sent.getAsJsonArray("itemDetails")[0].asJsonObject.get("itemName").asString)
        assertEquals("1台", sent.getAsJsonArray("itemDetails")[0].asJsonObject.get("itemSpec").asString)
        assertTrue(sent.get("expectRemoveTime").asLong > 0)
        assertTrue(sent.get("image").asString.isNotEmpty())

        ReleaseApplyRecordActivity.lunch(form)
        val records = open(ReleaseApplyRecordActivity::class.java)
        // Rows show the goods prefixed with their number, as in "1. 打印机".
        records.waitForText("1. 打印机")
        val list = records.findViewById<RecyclerView>(R.id.recyclerView)
        // The new pass sits first and waits for review.
        assertEquals("待审核", list.getChildAt(0).findViewById<TextView>(R.id.tvCheckStatus).text.toString())

        list.tapRow("1. 办公椅") // approved: waiting at the gate
        val approved = open(ReleaseApplyRecordDetailActivity::class.java)
        // Waits until the QR image holds a bitmap, because it is drawn only after the detail
        // loads.
        waitUntil("the QR code") { approved.findViewById<ImageView>(R.id.ivQRCode).drawable is BitmapDrawable }
        assertTrue(approved.findViewById<View>(R.id.ivQRCode).isShown)

        // The same list is tapped again from the records screen that is still open.
        list.tapRow("1. 文件柜") // refused
        val refused = open(ReleaseApplyRecordDetailActivity::class.java)
        refused.waitForText("审核拒绝")
        refused.findViewById<View>(R.id.tvReEdit).performClick()
        // The re-edit button starts the form again.
        val again = open(ReleaseApplyActivity::class.java)
        waitUntil("the permission again") { again.findViewById<View>(R.id.tvSubmit).isShown }
        // The goods name and transporter come from the refused pass, not from the pass sent above.
        assertEquals("文件柜", (again.findViewById<RecyclerView>(R.id.rcvGoodsDetail).getChildAt(0)
            .findViewById<EditText>(R.id.etGoodsNameValue)).text.toString())
        assertEquals("李四", again.findViewById<EditText>(R.id.etTransporterValue).text.toString())
    }
}
