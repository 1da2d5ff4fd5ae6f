/*
 * Checks the courier company picker against the stub backend. The picker is opened by its path,
 * and its list fills from the server. Tapping a row must finish the picker with RESULT_OK and
 * return the chosen ExpressCompanyBean. The stub's company list decides the name and code expected
 * at position 1.
 */
package cn.welverex.lzm.express.ui

import android.app.Activity
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.express.R
import cn.welverex.lzm.express.entity.ExpressCompanyBean
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExpressCompanyActivityTest {

    @Test
    fun aTappedCompanyIsHandedBackToTheCaller() {
        val server = startBackend()
        ARouterUtil.navigation("/express/ExpressCompanyActivity")
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val picker = Robolectric.buildActivity(ExpressCompanyActivity::class.java, started).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.recyclerView)
        // Waiting for the holder at position 3 makes sure the server's list has loaded and been
        // laid out past position 1, the row that is tapped below.
        waitUntil("the companies") { list.findViewHolderForAdapterPosition(3) != null }
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("京东快递", row.findViewById<TextView>(R.id.tvCompanyName).text.toString())

        row.performClick()

        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The result key is ExpressCompanyBean, the key ExpressPostActivityTest uses when it
        // answers request 1001 the way this picker does.
        val company = shadowOf(picker).resultIntent.getSerializableExtra("ExpressCompanyBean") as ExpressCompanyBean
        assertEquals("JD", company.expressCompanyCode)
        picker.finish()
        stopBackend(server)
    }
}
