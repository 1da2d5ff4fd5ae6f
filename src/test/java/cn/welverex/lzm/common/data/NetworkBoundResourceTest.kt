/*
 * Tests the NetResp success rules and JSON parsing, and how NetworkBoundResource turns a reply
 * into a Resource with side effects: toasts, dialogs and closing the top page. observe wraps one
 * fixed reply and waits for a non-loading state. topPage and latestToast wait for work that
 * happens asynchronously.
 */
package cn.welverex.lzm.common.data

import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NetworkBoundResourceTest {

    @Test
    fun successNeedsAGoodHttpCodeAndABusinessCodeOf0Or200Or201() {
        // Arguments are message, business code, data and HTTP code. Business codes 0 and 201
        // succeed with HTTP 200.
        assertTrue(NetResp("", 0, null, 200).success())
        assertTrue(NetResp("", 201, null, 200).success())
        // no http code yet (0) or a redirect leave it to the business code
        assertTrue(NetResp("", 200, null, 0).success())
        // HTTP 404, 503 and -1 fail even with business code 0, and business code 1 fails even with
        // HTTP 200.
        assertFalse(NetResp("", 0, null, 404).success())
        assertFalse(NetResp("", 0, null, 503).success())
        assertFalse(NetResp("", 0, null, -1).success())
        assertFalse(NetResp("", 1, null, 200).success())
    }

    @Test
    fun fromJsonReadsMessageCodeAndActionTypeAndFallsBackOnBadBodies() {
        val parsed = NetResp.fromJson<String>("""{"message":"余额不足","code":4001,"actionType":4}""", 400)
        assertEquals("余额不足", parsed.message)
        assertEquals(4001, parsed.code)
        assertEquals(4, parsed.actionType)
        assertEquals(400, parsed.httpCode)
        assertNull(parsed.data)
        // A body without a message gets the fallback text 未知错误.
        assertEquals("未知错误", NetResp.fromJson<String>("""{"code":500}""", 500).message)

        // A null body and a null HTTP code both become -1.
        val empty = NetResp.fromJson<String>(null, null)
        assertEquals(-1, empty.code)
        assertEquals(-1, empty.httpCode)

        // A body that is not JSON, such as an HTML page, gives code -1 and action type 2.
        val broken = NetResp.fromJson<String>("<html>", 502)
        assertEquals(-1, broken.code)
        assertEquals(2, broken.actionType)
    }

    @Test
    fun aSuccessfulReplyGivesItsDataAndAFailedOneAnErrorWithAToast() {
        val ok = observe(NetResp("ok", 0, "数据", 200))
        assertEquals(ResourceState.Success, ok.state)
        assertEquals("数据", ok.data)

        // HTTP 500 with business code 0 is a Failure, and its message is also shown as a toast.
        val failed = observe(NetResp<String>("服务繁忙", 0, null, 500))
        assertEquals(ResourceState.Failure, failed.state)
        assertEquals("服务繁忙", failed.message)
        assertEquals("服务繁忙", latestToast())

        // a success whose data can't be processed is an error too
        val noData = observe(NetResp<String>("空", 0, null, 200))
        assertEquals(ResourceState.Failure, noData.state)
    }

    @Test
    fun actionTypeClosesThePageShowsADialogOrStaysSilent() {
        val page = topPage()

        // Action type 0x01 is expected to finish the top page.
        observe(NetResp<String>("订单已失效", 1, null, 200, actionType = 0x01))
        assertTrue(page.isFinishing)

        val next = topPage()
        // A fresh page is made top because the first one is finishing. Action type 0x04 is
        // expected to show the message in a dialog without closing the page.
        observe(NetResp<String>("请先完成实名认证", 1, null, 200, actionType = 0x04))
        assertEquals("请先完成实名认证", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertFalse(next.isFinishing)

        // Toasts are reset so the check sees only what business code 60105 produces, which must be
        // none.
        ShadowToast.reset()
        observe(NetResp<String>("静默", 60105, null, 200))
        assertNull(ShadowToast.getLatestToast())
    }

    /** BaseApp registers its activity callbacks from a coroutine: resume the page until they have seen it. */
    private fun topPage(): AppCompatActivity {
        // setup drives the activity through create, start and resume.
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        waitUntil("the top activity") {
            // Until the callbacks report this page as top, pausing and resuming it makes them see
            // it again.
            AppUtils.getTopActivity() == controller.get() || run { controller.pause().resume(); false }
        }
        return controller.get()
    }

    private fun observe(reply: NetResp<String>): Resource<String> {
        var last: Resource<String>? = null
        // Only loadFromNet is supplied, and it returns a LiveData that already holds the reply.
        object : NetworkBoundResource<String, String>() {
            override fun loadFromNet(): LiveData<NetResp<String>> = MutableLiveData(reply)
        }.asLiveData().observeForever { last = it }
        // Loading values are skipped; the first other state is returned.
        waitUntil("a result") { last != null && last!!.state != ResourceState.Loading }
        return last!!
    }

    private fun latestToast(): String? {
        waitUntil("a toast") { ShadowToast.getLatestToast() != null }
        // The text is read from the tvContent view inside the toast's view.
        return ShadowToast.getLatestToast().view?.findViewById<TextView>(R.id.tvContent)?.text?.toString()
    }
}
