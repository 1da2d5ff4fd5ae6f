/*
 * Checks the order list's to-receive tab end to end. The list helper finds an OrderListFragment by
 * its orderStatus argument and returns its RecyclerView. Opening the screen at page 3 of 5 shows
 * the fragment whose argument is "4". The test lays out the shipped order's row, then taps and
 * confirms its receipt button. It waits for the update request and an empty tab, and then reads
 * the backend's stored order to check its new status.
 */
package cn.welverex.lzm.ec.ui

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.ui.fragment.OrderListFragment
import cn.welverex.lzm.testing.assertApart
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
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class OrderListActivityTest {

    /**
     * Returns null until a fragment with that status exists and has created its view.
     */
    private fun list(activity: OrderListActivity, status: String): RecyclerView? =
        activity.supportFragmentManager.fragments.filterIsInstance<OrderListFragment>()
            .firstOrNull { it.arguments?.getString("orderStatus") == status }
            ?.view?.findViewById(R.id.recyclerView)

    @Test
    fun theToReceiveTabListsTheShippedOrderAndItsRowConfirmsReceipt() {
        val server = startBackend()
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        val app = RuntimeEnvironment.getApplication()
        OrderListActivity.lunch(app, 3) // 待收货
        val activity = Robolectric.buildActivity(OrderListActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(5, activity.findViewById<ViewPager>(R.id.vpOrder).adapter!!.count)
        assertEquals(3, activity.findViewById<ViewPager>(R.id.vpOrder).currentItem)
        // Both the request in the server log and at least one row are needed; the elvis binds
        // before >=, so a missing list counts as 0 rows.
        waitUntil("the shipped order") { server.log.contains("GET /ec/v2/transaction/orders") && list(activity, "4")?.adapter?.itemCount ?: 0 >= 1 }
        val rows = list(activity, "4")!!
        // View holders exist only after layout, so the list is measured and laid out at 1080 by
        // 1920 before position 0 is read.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 1920)
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.btnConfirm).visibility)
        assertApart(row.findViewById(R.id.tvNum), row.findViewById(R.id.tvPrice))

        row.findViewById<View>(R.id.btnConfirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Idling above made the confirmation alert the latest one, and its positive button sends
        // the receipt confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the receipt confirmed and the tab reloaded") {
            // An empty tab after the PUT for order 6002 shows the confirmed order has left the
            // status "4" list.
            server.log.contains("PUT /ec/v1/transaction/orders/6002") && list(activity, "4")?.adapter?.itemCount == 0
        }
        val order = server.data("/ec/v2/transaction/orders/all").asJsonArray.first { it.asJsonObject.get("orderId").asInt == 6002 }.asJsonObject
        // The stored order now has status 5, so it no longer matches the tab's filter of "4".
        assertEquals(5, order.get("orderStatus").asInt)
        stopBackend(server)
    }
}
