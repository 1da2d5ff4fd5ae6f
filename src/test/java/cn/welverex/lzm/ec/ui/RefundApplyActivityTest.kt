/*
 * Walks through a refund request for order 6002. A submit with no reason is checked to send
 * nothing. The reason is then picked from the first row of CommonReasonDialog, the description is
 * typed, and a photo is added through the image grid. After the submit the screen finishes, and
 * the test reads the backend's log, the stored refund and the stored order. These confirm what was
 * sent and that the order's refund status became 1.
 */
package cn.welverex.lzm.ec.ui

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.dialog.CommonReasonDialog
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.tapAsUser
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.user.pickPicture

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RefundApplyActivityTest {

    @Test
    fun aReasonDescriptionAndPhotoAreSentAndPutTheRefundUnderReview() {
        val server = startBackend()
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        val app = RuntimeEnvironment.getApplication()
        RefundApplyActivity.lunch(app, 6002, "order")
        val activity = Robolectric.buildActivity(RefundApplyActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil("the order's amount") { activity.findViewById<TextView>(R.id.tvPrice).text.toString() == "99" }

        // no reason: nothing is sent
        activity.findViewById<View>(R.id.tvSubmit).performClick()
        // Idling lets any work the tap posted to the main looper run before the log is checked for
        // a refund request.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(server.log.none { it == "POST /ec/v1/transaction/refunds" })

        activity.findViewById<View>(R.id.tvRefundCauseValue).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog is a fragment added under its class's simple name, which is how it is found
        // here.
        val dialog = activity.supportFragmentManager.findFragmentByTag(CommonReasonDialog::class.java.simpleName) as CommonReasonDialog
        val reasons = dialog.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The reason list is measured at 1080 wide and up to 1920 tall and laid out, so the first
        // reason row has a view holder to click.
        reasons.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        reasons.layout(0, 0, 1080, 1920)
        reasons.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("不想要了", activity.findViewById<TextView>(R.id.tvRefundCauseValue).text.toString())
        activity.findViewById<EditText>(R.id.etRefundDes).setText("拍错了")

        val grid = activity.findViewById<GridView>(R.id.gvImages)
        // With no photos the grid holds one child, the add tile; after one pick it holds two, the
        // photo and the tile.
        waitUntil("the add tile") { grid.childCount == 1 }
        grid.getChildAt(0).performClick()
        pickPicture(activity, "refund.png")
        waitUntil("the photo and the add tile") { grid.childCount == 2 }

        activity.findViewById<View>(R.id.tvSubmit).tapAsUser()
        waitUntil("the refund request") { activity.isFinishing }
        // The upload request must appear in the log, and the stored refund's image URL is checked
        // below to be non-empty.
        assertTrue(server.log.contains("POST /business/v1/oss/files"))
        val refund = server.data("/ec/v1/transaction/refunds/86002").asJsonObject
        assertEquals("不想要了", refund.get("customerReason").asString)
        assertEquals("拍错了", refund.get("customerRemark").asString)
        assertTrue(refund.get("imageUrl").asString.isNotEmpty())
        val order = server.data("/ec/v2/transaction/orders/all").asJsonArray.first { it.asJsonObject.get("orderId").asInt == 6002 }.asJsonObject
        // Status 1 on the order's refund object is the same value that RefundProgressActivityTest
        // seeds for a refund under review.
        assertEquals(1, order.getAsJsonObject("refund").get("refundStatus").asInt)
        stopBackend(server)
    }
}
