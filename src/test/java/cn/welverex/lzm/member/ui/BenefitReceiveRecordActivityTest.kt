/*
 * Opens the benefit claim record screen by its route against the stub backend and checks that the
 * single claimed record shows its activation code in the second text field of the row.
 */
package cn.welverex.lzm.member.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.count
import cn.welverex.lzm.member.openByPath
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BenefitReceiveRecordActivityTest {

    @Test
    fun listsTheClaimedBenefitsWithTheirCodes() {
        val server = startBackend()
        val screen = openByPath("/member/BenefitReceiveRecordActivity", BenefitReceiveRecordActivity::class.java)
        val rows = screen.findViewById<RecyclerView>(R.id.rcv)
        // Both counts are awaited: the adapter total shows the record has loaded, and childCount
        // shows a row view has been laid out, which getChildAt(0) below needs.
        waitUntil("the records") { rows.count() == 1 && rows.childCount == 1 }
        assertEquals("激活码:  PK20261201A", rows.getChildAt(0).findViewById<TextView>(R.id.tv2).text.toString())
        stopBackend(server)
    }
}
