/*
 * Drives the address book screen and its editor under Robolectric: a recipient is added, handed
 * back to the caller, renamed and deleted, and the local store is checked after each step.
 * openBook starts the book through the router and builds it from the recorded intent, so it gets
 * the extras a real caller sends. Robolectric only records activities that are started for a
 * result, so the editor's answer is passed back to the book by hand with receiveResult.
 */
package cn.welverex.lzm.express.ui

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.express.bean.ExpressRecipientBean
import cn.welverex.lzm.express.R
import cn.welverex.lzm.express.dao.ExpressDaoUtil
import cn.welverex.lzm.testing.routeFromThisApplication
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AddressManageActivityTest {

    private fun openBook(): AddressManageActivity {
        ARouterUtil.navigation("/express/AddressManageActivity")
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(AddressManageActivity::class.java, started).setup().get()
    }

    /**
     * Searches the view tree depth first for a TextView whose text equals the given text exactly.
     * It returns the first match in child order, or null when there is none, so a dialog without
     * that button leaves the caller doing nothing.
     */
    private fun findText(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
        return null
    }

    @Test
    fun aRecipientIsAddedEditedAndDeleted() {
        routeFromThisApplication()
        // Starting from an empty store makes the empty tip visible and lets single() below find
        // exactly the new row.
        ExpressDaoUtil.clearAll()
        val book = openBook()
        assertEquals(View.VISIBLE, book.findViewById<View>(R.id.vi_empty_tip).visibility)

        // add
        book.findViewById<View>(cn.welverex.lzm.common.R.id.top_bar_right_text).performClick()
        val addRequest = shadowOf(book).nextStartedActivityForResult
        val add = Robolectric.buildActivity(PostAddressActivity::class.java, addRequest.intent).setup().get()
        add.findViewById<EditText>(R.id.edtName).setText("李娜")
        add.findViewById<EditText>(R.id.etPhone).setText("1391234567")
        add.findViewById<EditText>(R.id.etAddressDetail).setText("世纪大道100号")
        val area = add.findViewById<TextView>(R.id.tvSelectArea)
        // Each round opens the area picker, runs the main looper and presses 确定 (OK) on the latest
        // dialog if it has one, until the area field is filled.
        waitUntil("an area from the picker") {
            add.findViewById<View>(R.id.llSelectArea).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            ShadowDialog.getLatestDialog()?.let { findText(it.window!!.decorView, "确定")?.performClick() }
            area.text.isNotEmpty()
        }
        add.findViewById<View>(R.id.btnConfirm).performClick()
        assertFalse(add.isFinishing) // ten digits are no phone number
        assertTrue(ExpressDaoUtil.getAllRecipient().isEmpty())
        add.findViewById<EditText>(R.id.etPhone).setText("13912345678")
        add.findViewById<View>(R.id.btnConfirm).performClick()
        assertTrue(add.isFinishing)
        val saved = ExpressDaoUtil.getAllRecipient().single()
        assertEquals("13912345678", saved.phone)
        // The stored area is the text shown in the area field, and the picker also fills the
        // separate province field.
        assertEquals(area.text.toString(), saved.area)
        assertTrue(saved.receiverProvince!!.isNotEmpty())
        // the book hands the new recipient on to its caller
        shadowOf(book).receiveResult(addRequest.intent, Activity.RESULT_OK, shadowOf(add).resultIntent)
        assertTrue(book.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(book).resultCode)
        assertEquals("李娜", (shadowOf(book).resultIntent.getSerializableExtra("ExpressRecipientBean") as ExpressRecipientBean).name)

        // edit
        val book2 = openBook()
        val list = book2.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows exist only after the list is bound and laid out, so the test waits for the first
        // view holder before tapping its edit icon.
        waitUntil("the row") { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_addr_manage_edit).performClick()
        val editIntent = shadowOf(book2).nextStartedActivityForResult.intent
        val edit = Robolectric.buildActivity(PostAddressActivity::class.java, editIntent).setup().get()
        assertEquals("李娜", edit.findViewById<EditText>(R.id.edtName).text.toString())
        edit.findViewById<EditText>(R.id.edtName).setText("李娜娜")
        edit.findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals("李娜娜", ExpressDaoUtil.getAllRecipient().single().name)

        // delete
        val delete = Robolectric.buildActivity(PostAddressActivity::class.java, editIntent).setup().get()
        delete.findViewById<View>(cn.welverex.lzm.common.R.id.top_bar_right_text).performClick()
        waitUntil("the question") { ShadowAlertDialog.getLatestAlertDialog() != null }
        // Only the positive button of the confirmation deletes, and the editor finishes once the
        // deletion is done.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the deletion") { delete.isFinishing }
        assertTrue(ExpressDaoUtil.getAllRecipient().isEmpty())
    }
}
