/*
 * Opens the points history by route with VALUE_TYPE 1 and waits for all six entries with the 2360
 * total. It then switches the segmented filter and checks that the list reloads to the spending
 * subset and then to the earning subset.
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

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExperienceIntegralDetailActivityTest {

    @Test
    fun pointsHistoryFiltersAllPlusAndMinus() {
        val server = startBackend()
        val screen = openByPath("/member/ExperienceIntegralDetailActivity",
            ExperienceIntegralDetailActivity::class.java, "VALUE_TYPE" to 1)
        val rows = screen.findViewById<RecyclerView>(R.id.rcvValue)
        // Six rows in all split as two spending and four earning, so 2 + 4 = 6 ties the three
        // filtered counts together.
        waitUntil("all rows") { rows.count() == 6 }
        assertEquals("2360", screen.findViewById<TextView>(R.id.tvValue).text.toString())
        val segments = screen.findViewById<SegmentedButtonGroup>(R.id.segmented)
        // Segment children are counted from the left, so index 2 is the spending filter and index
        // 1 the earning filter. Each click is followed by a wait because the list changes only
        // once the filtered rows arrive.
        segments.getChildAt(2).performClick() // 支出
        waitUntil("the spending rows") { rows.count() == 2 }
        segments.getChildAt(1).performClick() // 收入
        waitUntil("the earning rows") { rows.count() == 4 }
        stopBackend(server)
    }
}
