/*
 * Checks the WeChat callback activities. A failed share response finishes the entry activity and
 * shows a share-failed toast. A WeChat payment started without the app installed reports nothing
 * while the not-installed dialog shows. Only when the pay-entry activity receives a user-cancelled
 * response is one not-paid result reported. waitUntil polls for the asynchronous dialog and
 * result.
 */
package cn.welverex.yunlihui.wxapi

import android.os.Looper
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import cn.welverex.lzm.common.data.bean.PayParameters
import cn.welverex.lzm.common.pay.PayResult
import cn.welverex.lzm.common.pay.PayType
import cn.welverex.lzm.common.pay.payOnline
import cn.welverex.lzm.testing.waitUntil

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelpay.PayResp

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {

    @Test
    fun shareResultClosesTheCallbackScreenAndReportsAFailure() {
        val activity = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        // The toast uses a custom view, so its text is read from that view's tvContent rather than
        // from the toast itself.
        activity.onResp(SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_SENT_FAILED })
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(cn.welverex.lzm.common.R.id.tvContent)
        assertEquals("分享失败", toast.text.toString())
    }

    @Test
    fun weChatPayWithoutTheWeChatAppIsNeverReportedPaid() {
        val shop = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Each callback appends (ok, msg); the list shows both that nothing was reported early and
        // that exactly one result came.
        val results = mutableListOf<Pair<Boolean, String?>>()
        payOnline(shop, PayType.WE_CHAT, PayParameters(prepayid = "wx-1"), PayResult { ok, _, msg, _ -> results.add(ok to msg) })
        waitUntil("the not-installed dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // A showing dialog is not a pay result, so nothing may have been reported yet.
        assertTrue(results.isEmpty())

        // the answer the WeChat app would send back: the user cancelled
        val callback = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        // This cancel response, sent to the pay-entry activity, has to travel back to the callback
        // given to payOnline.
        callback.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        waitUntil("the pay result") { results.isNotEmpty() }

        // Exactly one entry: not paid, carrying the cancel message.
        assertEquals(listOf(false to "支付已取消"), results)
        assertTrue(callback.isFinishing)
        assertFalse(results.any { it.first })
    }
}
