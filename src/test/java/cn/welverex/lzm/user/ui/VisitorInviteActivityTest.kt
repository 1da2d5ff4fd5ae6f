/*
 * Covers the visitor invitation flow end to end against the stub backend: filling in and sending
 * an invitation, listing the records, opening one record's QR code, and sharing or saving it.
 * setUp seeds a token and a stored user so the screens act as that user. tapRow waits for a
 * RecyclerView row to be bound before clicking it. Dialogs are found by fragment tag or through
 * Robolectric's shadows, and the main looper is idled after clicks that post work, so each dialog
 * exists before it is read.
 */
package cn.welverex.lzm.user.ui

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.testing.shareButton
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.user.R
import cn.welverex.stub.server.BackendServer
import cn.welverex.stub.server.ParkBackend

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast


@RunWith(RobolectricTestRunner::class)
class VisitorInviteActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = ParkBackend.install(startBackend())
        ITokenProviderHelper.saveToken("token-13800000000")
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    private fun tapRow(list: RecyclerView, position: Int) {
        waitUntil("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun anInvitationIsSentThenListedAndItsDetailsShowTheQrCodeToShareAndSave() {
        val app = RuntimeEnvironment.getApplication()
        ARouterUtil.navigation("/user/VisitorInviteActivity")
        val screen = Robolectric.buildActivity(VisitorInviteActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val send = screen.findViewById<TextView>(R.id.tvBtn)
        // The floor label is filled from the backend, and waiting on its text ensures the data
        // loaded before the form is used.
        waitUntil("the floors") { screen.findViewById<TextView>(R.id.tvFloorInput).text.toString() == "A栋 12层" }
        screen.findViewById<EditText>(R.id.etName).setText("李雷")
        screen.findViewById<EditText>(R.id.etPhone).setText("1390000000")
        screen.findViewById<View>(R.id.tvThingInput).performClick()
        // Idling runs the pending fragment transaction, so the reason dialog can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle()
        // The reason picker is a DialogFragment, and its list lives in the dialog's own view.
        val reasons = screen.supportFragmentManager.findFragmentByTag("SimpleDialog") as DialogFragment
        tapRow(reasons.dialog!!.findViewById(R.id.rvItems), 1) // 面试
        screen.findViewById<View>(R.id.tvTimeInput).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The date picker's positive button accepts the date it opened with, and idling lets that
        // choice reach the form.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("面试", screen.findViewById<TextView>(R.id.tvThingInput).text.toString())
        assertFalse(send.isEnabled) // ten digits are no phone number
        screen.findViewById<EditText>(R.id.etPhone).setText("13900000001")
        // Only the phone changed between the two checks, so its length is what turns sending on.
        assertTrue(send.isEnabled)

        send.performClick()
        // The button label changing is the sign that the send finished, after which the invite
        // panel shows.
        waitUntil("the invitation") { send.text.toString() == "完成" }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.llInviteLl).visibility)

        screen.findViewById<View>(cn.welverex.lzm.common.R.id.top_bar_right_text).performClick() // 邀请记录
        // The top bar's right text opens the record list.
        val records = Robolectric.buildActivity(VisitorInviteRecordActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val rows = records.findViewById<RecyclerView>(R.id.rvRecord)
        // Three records are expected, and the first row opens its details.
        waitUntil("the records") { rows.adapter!!.itemCount == 3 }
        tapRow(rows, 0)

        val details = Robolectric.buildActivity(VisitorInviteDetailsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The address text matching marks the details as loaded.
        waitUntil("the details") { details.findViewById<TextView>(R.id.tvAddr).text.toString() == "A栋" }
        assertTrue(details.findViewById<ImageView>(R.id.ivQrCode).drawable is BitmapDrawable)
        // The QR image must be a bitmap, and the stub's detail record for id 3 carries the qrcode
        // string.
        assertEquals("VISIT-3", server.data("/business/v1/visitor/invitation/detail/3").asJsonObject["qrcode"].asString)

        // shareButton finds the share control inside the title bar, and the not-null assertion
        // fails the test if there is none.
        val share = details.findViewById<View>(R.id.titleBar).shareButton()!!
        // Each call opens a fresh share dialog and returns its view, because the dialog is gone
        // after a choice is made.
        fun shareMenu(): View {
            share.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return (details.supportFragmentManager.findFragmentByTag("InviteShareDialog") as DialogFragment).requireView()
        }
        shareMenu().findViewById<View>(R.id.tvShareWx).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("您还没有安装微信，请先安装微信", ShadowToast.getTextOfLatestToast()) // this phone has no WeChat
        // The share dialog is dismissed even when sharing cannot proceed.
        assertNull(details.supportFragmentManager.findFragmentByTag("InviteShareDialog"))

        // Granted first so that a storage permission check cannot stop the save.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shareMenu().findViewById<View>(R.id.tvSavePic).performClick()
        waitUntil("the saved toast") { // the app's own toast view
            ShadowToast.getLatestToast()?.view?.findViewById<TextView>(cn.welverex.lzm.common.R.id.tvContent)?.text?.toString() == "保存成功"
        }
        // The saved image is the last insert on the content resolver, aimed at external images and
        // named after invitation id 3.
        val saved = shadowOf(details.contentResolver).insertStatements.last()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.uri)
        assertEquals("访客邀请_3", saved.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
    }
}
