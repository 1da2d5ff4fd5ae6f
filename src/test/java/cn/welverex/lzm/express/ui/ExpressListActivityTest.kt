/*
 * Runs the order list against the stub backend. ExpressListActivity.lunch opens the list on tab 0,
 * and each status tab is a separate fragment with its own RecyclerView. Tapping a row starts
 * ExpressOrderActivity with that order's id, and the detail screen then loads the order and its
 * route from the server.
 */
package cn.welverex.lzm.express.ui

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.express.R
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExpressListActivityTest {

    @Test
    fun ordersAreListedByStatusAndARowOpensItsDetailWithTheTrack() {
        val server = startBackend()
        val app = RuntimeEnvironment.getApplication()
        ExpressListActivity.lunch(app, 0)
        val screen = Robolectric.buildActivity(ExpressListActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Fragments are in tab order: the test takes index 0 as the tab holding every order and
        // index 4 as the cancelled ones.
        val pages = screen.supportFragmentManager.fragments
        val all = pages[0].requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val cancelled = pages[4].requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // With the stub data the all tab shows two orders and the cancelled tab one. Both counts
        // must hold before any row is read.
        waitUntil("the orders") { all.adapter!!.itemCount == 2 && cancelled.adapter!!.itemCount == 1 }
        waitUntil("the rows") { cancelled.findViewHolderForAdapterPosition(0) != null && all.findViewHolderForAdapterPosition(0) != null }
        // The receiver's name and phone are joined by two spaces.
        assertEquals("王强  13788889999",
            cancelled.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_receiver_userinfo).text.toString())

        all.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = shadowOf(app).nextStartedActivity
        assertEquals(3002, detail.getIntExtra("orderId", -1))
        val order = Robolectric.buildActivity(ExpressOrderActivity::class.java, detail).setup().get()
        waitUntil("the detail") { order.findViewById<TextView>(R.id.tvStatus)?.text?.toString() == "已发出" }
        assertEquals("SF1402658837710", order.findViewById<TextView>(R.id.tvOrderNo).text.toString())
        // The stub's order has two route entries, and the bottom action bar is hidden for an order
        // that has already been sent.
        assertEquals(2, order.findViewById<android.widget.ListView>(R.id.lvRoute).adapter.count)
        assertEquals(View.GONE, order.findViewById<View>(R.id.viBottom).visibility)
        stopBackend(server)
    }
}
