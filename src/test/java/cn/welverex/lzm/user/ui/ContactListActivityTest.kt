/*
 * Exercises the contact directory: drilling into departments, the call prompt for a person, text
 * search, and switching companies from the title bar. The textView extension finds a view by its
 * exact text anywhere in a view tree; the test uses it because it reaches the title's company name
 * by text rather than by id. tap() waits for the holder at a position to be bound before clicking
 * it. Switching companies goes through a popup whose RecyclerView the test measures and lays out
 * by hand so that its holders exist.
 */
package cn.welverex.lzm.user.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.testing.settle
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.user.R
import cn.welverex.stub.server.BackendServer
import cn.welverex.stub.server.ParkBackend

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ContactListActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = ParkBackend.install(startBackend())
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the argument, or null.
     * For example, for a ViewGroup with children [Button "a", TextView "b"] and text "b", the
     * Button is a TextView but fails the text match, and since it is no ViewGroup it yields null,
     * so "b" is returned.
     */
    private fun View.textView(text: String): TextView? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).textView(text) }
        else -> null
    }

    @Test
    fun departmentsOpenSearchFindsNestedPeopleAPersonIsDialledAndAnotherCompanyIsPicked() {
        ITokenProviderHelper.saveToken("token-13800000000")
        val app = RuntimeEnvironment.getApplication()
        ARouterUtil.navigation("/user/ContactListActivity")
        val screen = Robolectric.buildActivity(ContactListActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val rows = screen.findViewById<RecyclerView>(R.id.recyclerView)
        fun tap(position: Int) {
            waitUntil("row $position") { rows.findViewHolderForAdapterPosition(position) != null }
            rows.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        }
        // the first approved company: 研发部, 行政部 and one person without a department; its contacts are asked for
        // twice (once it is the first, then once it is the company picker's default), and each answer shows them anew
        settle()
        // Waiting for the full count keeps the taps below from running against a half-filled list.
        waitUntil("the contacts") { rows.adapter!!.itemCount == 3 }
        // levelTitles holds one entry per opened level; at the top it holds only the company.
        assertEquals(listOf("云里汇科技有限公司"), screen.levelTitles.map { it.departmentName })

        tap(0) // 研发部: 移动组, 赵六, 钱七
        // Opening a department adds one level.
        assertEquals(2, screen.levelTitles.size)
        tap(1) // 赵六
        // Tapping a person asks for confirmation, with the phone number as the dialog message.
        assertEquals("13900000003", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs pending main-looper work, so the dial intent has been started before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13900000003", dial.dataString)

        val search = screen.findViewById<EditText>(R.id.edtContact)
        search.setText("孙")
        // The single match is not among the three rows on screen, so search reaches people nested
        // below the current level; clearing the text restores the three rows.
        waitUntil("the search result") { rows.adapter!!.itemCount == 1 }
        search.setText("")
        waitUntil("the department again") { rows.adapter!!.itemCount == 3 }

        // two approved companies: the title picks the other one, whose contacts load
        screen.findViewById<View>(R.id.titleBar).textView("云里汇科技有限公司")!!.performClick()
        val picker = shadowOf(app).latestPopupWindow.contentView
        val companies = picker.findViewById<RecyclerView>(cn.welverex.lzm.common.R.id.lv_content)
        // The popup's list is not laid out on its own here, so it is measured and laid out at
        // 1080×1000 by hand; without this, findViewHolderForAdapterPosition(1) returns null.
        companies.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        companies.layout(0, 0, 1080, 1000)
        assertEquals(2, companies.adapter!!.itemCount)
        companies.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The switch is confirmed by the breadcrumb resetting to the other company's name alone.
        waitUntil("the other company's contacts") { screen.levelTitles.map { it.departmentName } == listOf("样例物业管理有限公司") }
        assertEquals(3, rows.adapter!!.itemCount)
        assertNotNull(screen.findViewById<View>(R.id.titleBar).textView("样例物业管理有限公司")) // the title names it
    }
}
