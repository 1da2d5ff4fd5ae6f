/*
 * Opens the time-picker dialog on a Robolectric activity and checks what its confirm button hands
 * to the callback. Month mode is compared with the current month worked out from Calendar. Custom
 * mode is then driven by writing dates straight into the start and end views: each refused range
 * shows a toast and leaves the callback untouched, and a valid range is passed on as "start-end".
 */
package cn.welverex.lzm.connector.common.dialog

import android.app.Activity
import android.widget.TextView

import cn.welverex.lzm.connector.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class LzmTimePickerSbpDailogTest {

    @Test
    fun confirmGivesTheWholeMonthOrACheckedCustomRange() {
        val chosen = mutableListOf<String>()
        val dialog = LzmTimePickerSbpDailog(Robolectric.buildActivity(Activity::class.java).setup().get()) { chosen.add(it) }
        dialog.show()
        val confirm = dialog.findViewById<TextView>(R.id.tvConfirm)

        // month mode: the current month from its first to its last day
        confirm.performClick()
        val now = Calendar.getInstance()
        // Calendar.MONTH counts from zero, so 1 is added, and %02d pads it; March 2024 gives
        // "2024/03".
        val month = "%d/%02d".format(now[Calendar.YEAR], now[Calendar.MONTH] + 1)
        // The last day of the current month, 28 to 31, so it is always two digits; February 2024
        // gives 29.
        val last = now.getActualMaximum(Calendar.DAY_OF_MONTH)
        assertEquals("$month/01-$month/$last", chosen.single())
        assertTrue(!dialog.isShowing)

        // custom mode: an end before the start, or more than 365 days, is refused
        dialog.show()
        dialog.findViewById<TextView>(R.id.tvCustomTime).performClick()
        val start = dialog.findViewById<TextView>(R.id.tvStartTime)
        val end = dialog.findViewById<TextView>(R.id.tvEndTime)
        start.text = "2024/03/10"
        end.text = "2024/03/01"
        confirm.performClick()
        // The toast is posted to the main looper, so the looper is run before the latest toast is
        // read.
        ShadowLooper.idleMainLooper()
        assertEquals("结束日期不能小于开始日期", ShadowToast.getTextOfLatestToast())
        end.text = "2025/03/11"
        confirm.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("最多可查询365天的数据", ShadowToast.getTextOfLatestToast())
        // Neither refused confirm reached the callback, so only the month-mode entry is in the
        // list.
        assertEquals(1, chosen.size)

        // 2024/03/10 to 2025/03/10 is exactly 365 days, because February 2025 has 28 days, so it
        // passes; 2025/03/11 above is 366 days and was refused.
        end.text = "2025/03/10"
        confirm.performClick()
        assertEquals("2024/03/10-2025/03/10", chosen.last())
    }
}
