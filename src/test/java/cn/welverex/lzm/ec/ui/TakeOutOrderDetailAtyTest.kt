/*
 * Opens a delivery order through the router's jump handling instead of a direct launch. It then
 * checks the detail screen's address, status and header layout. Copying puts the order number on
 * the system clipboard. Starting the delivery goes through a confirmation alert before the status
 * changes from 待配送 to 配送中.
 */
package cn.welverex.lzm.ec.ui

import android.content.ClipboardManager
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.testing.assertApart
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.tapAsUser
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
class TakeOutOrderDetailAtyTest {

    @Test
    fun theDelivererSeesTheOrderAndStartsTheDelivery() {
        val server = startBackend()
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        val app = RuntimeEnvironment.getApplication()
        // the deliverer scans the order's code (or taps a push) carrying the delivery jump code
        RouterJumpUtil.onJump(app, 1762, JumpEntity(1762, 6004))
        val order = Robolectric.buildActivity(TakeOutOrderDetailAty::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The ?. calls yield null, keeping the condition false, until the order number view
        // exists.
        waitUntil("the delivery order") { order.findViewById<TextView>(R.id.tvOrderNo)?.text?.toString() == "EC2026121706004" }
        assertEquals("云里汇B座502", order.findViewById<TextView>(R.id.tvLocation).text.toString())
        assertEquals("待配送", order.findViewById<TextView>(R.id.tvOrderStatus).text.toString())
        assertApart(order.findViewById(R.id.ivShopName), order.findViewById(R.id.tvShopName), order.findViewById(R.id.tvExpressKey), order.findViewById(R.id.tvExpressFee))

        // the order number goes to the clipboard
        order.findViewById<View>(R.id.tvCopy).performClick()
        // The clip is read back from the system ClipboardManager, and item 0 must hold the full
        // order number.
        val clip = order.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("EC2026121706004", clip.getItemAt(0).text.toString())

        order.findViewById<View>(R.id.tvDelivery).tapAsUser()
        // Idling shows the confirmation alert that the tap queued before its positive button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the order on its way") { order.findViewById<TextView>(R.id.tvOrderStatus).text.toString() == "配送中" }
        stopBackend(server)
    }
}
