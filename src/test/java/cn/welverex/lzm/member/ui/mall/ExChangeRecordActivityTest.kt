/*
 * Starts the exchange record screen with a plain intent. It checks that each order's copy button
 * puts that order's text on the system clipboard: the tracking number for the first order and a
 * code for the second.
 */
package cn.welverex.lzm.member.ui.mall

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.count
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExChangeRecordActivityTest {

    @Test
    fun copiesTheTrackingNumberOrTheCodeOfAnOrder() {
        val server = startBackend()
        val app = RuntimeEnvironment.getApplication()
        // no caller names this screen; it is started directly
        val screen = Robolectric.buildActivity(ExChangeRecordActivity::class.java, Intent(app, ExChangeRecordActivity::class.java)).setup().get()
        val rows = screen.findViewById<RecyclerView>(R.id.rcv)
        // Two laid-out rows are needed because the test clicks the copy button in each one.
        waitUntil("the orders") { rows.count() == 2 && rows.childCount == 2 }
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        rows.getChildAt(0).findViewById<TextView>(R.id.tvCopy).performClick()
        assertEquals("SF1234567890", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Each copy replaces the primary clip, so item 0 is read again after each click to see the
        // latest copy.
        rows.getChildAt(1).findViewById<TextView>(R.id.tvCopy).performClick()
        assertEquals("KF-8826-3391", clipboard.primaryClip!!.getItemAt(0).text.toString())
        stopBackend(server)
    }
}
