/*
 * Starts the my-draws screen and checks its two rows: a running draw with its bet count, and a
 * drawn one marked as won.
 */
package cn.welverex.lzm.member.ui.indiana

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.count
import cn.welverex.lzm.member.next
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class MyIndianaActivityTest {

    @Test
    fun listsMyBetsRunningAndWon() {
        val server = startBackend()
        MyIndianaActivity.lunch(RuntimeEnvironment.getApplication())
        val screen = next(MyIndianaActivity::class.java)
        val rows = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter total shows the data arrived, and childCount shows that both row views
        // exist.
        waitUntil("my draws") { rows.count() == 2 && rows.childCount == 2 }
        assertEquals("当前已投注：3", rows.getChildAt(0).findViewById<TextView>(R.id.tvBetNum).text.toString())
        assertEquals("电动牙刷", rows.getChildAt(1).findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("已中奖", rows.getChildAt(1).findViewById<TextView>(R.id.tvLottery).text.toString())
        stopBackend(server)
    }
}
