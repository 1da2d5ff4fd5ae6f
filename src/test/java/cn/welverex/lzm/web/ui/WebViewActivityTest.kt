/*
 * Checks the web-view activity under Robolectric. Opened through the router with a WebParam, it
 * fills the URL's $t and $p placeholders with the saved token and the Base64 of the cached phone.
 * Its WebViewClient hands tel: and other app schemes to outside activities. The title bar's call
 * button dials a configured phone, and the page's JavaScript interface can show close and share
 * buttons. Each test builds the activity from an intent carrying the "web_param" extra and idles
 * the main looper before reading views.
 */
package cn.welverex.lzm.web.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.data.bean.WebRightBtnAction
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.common.dialog.ShareDialog
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.web.R
import cn.welverex.lzm.web.service.JsInterface

import org.greenrobot.essentials.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    @Test
    fun loadsTheBackendPageWithTokenAndPhoneAndHandsTelAndAppSchemesOn() {
        val server = startBackend()
        // The server is stopped in finally, so a failing assertion does not leave it running.
        try {
            // The expected URL below is built from these same stored values.
            ITokenProviderHelper.saveToken("token-13800000000")
            SpAccessor.put(SpAccessor.USER_INFO, "{\"phone\":\"13800000000\"}")
            val app = RuntimeEnvironment.getApplication()
            // the way the program opens it: ARouter with "web_param"
            ARouterUtil.getARouter().build("/web/WebViewActivity")
                .withSerializable("web_param", WebParam(server.baseUrl() + "oa/notice.html?t=\$t&p=\$p", true, "园区公告"))
                .navigation(app)
            // The router's navigation only records the start intent; the activity is built from
            // that recorded intent, so the extras arrive exactly as the router packed them.
            val intent = shadowOf(app).nextStartedActivity
            val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
            // Idling runs the posted main-thread work, so the page load has been issued before
            // lastLoadedUrl is read.
            shadowOf(Looper.getMainLooper()).idle()

            val web = activity.findViewById<WebView>(R.id.pwvWeb)
            // Worked example: ?t=$t&p=$p becomes ?t=token-13800000000&p= followed by the Base64 of
            // the phone's bytes; the expected value is computed with the same Base64 class rather
            // than written out.
            val phone = Base64.encodeBytes("13800000000".toByteArray())
            assertEquals(server.baseUrl() + "oa/notice.html?t=token-13800000000&p=$phone", shadowOf(web).lastLoadedUrl)

            val client = shadowOf(web).webViewClient
            // Returning true means the client handles the URL itself instead of loading it; for
            // tel: it starts an ACTION_DIAL intent carrying the same URI.
            assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"))
            val dial = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_DIAL, dial.action)
            assertEquals("tel:10086", dial.dataString)

            // A non-http app scheme is likewise intercepted, and it becomes the data of the
            // started intent.
            assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"))
            assertEquals("weixin://wap/pay?prepayid=1", shadowOf(app).nextStartedActivity.dataString)
        } finally {
            stopBackend(server)
        }
    }

    @Test
    fun titleBarCallButtonDialsTheServicePhone() {
        val app = RuntimeEnvironment.getApplication()
        // No backend is started in this test; the URL only has to be present in the WebParam, as
        // only the title bar is exercised.
        val param = WebParam(url = "http://127.0.0.1:1/oa/help.html", title = "帮助", rightAction = WebRightBtnAction.CallPhone)
        val activity = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(app, WebViewActivity::class.java).putExtra("web_param", param)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // With rightAction CallPhone, this icon is the call button, and the dial intent it starts
        // is read back below.
        activity.findViewById<View>(R.id.top_bar_right_icon2).performClick()
        // the flavour's ConfigService gives the service phone
        assertEquals("tel:13000000001", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun thePageSetsCloseAndShareButtonsThroughItsJsInterface() {
        val app = RuntimeEnvironment.getApplication()
        val param = WebParam(url = "http://127.0.0.1:1/oa/act.html", title = "活动")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(app, WebViewActivity::class.java).putExtra("web_param", param)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val close = activity.findViewById<View>(R.id.top_bar_left_icon2)
        val share = activity.findViewById<View>(R.id.top_bar_right_icon1)
        // Before the page calls setTitleBar, the share icon is not visible; the check passes for
        // both INVISIBLE and GONE.
        assertFalse(share.visibility == View.VISIBLE)

        // The interface is registered under the name "welverex"; calling it directly plays the
        // part of the page's JavaScript.
        val js = shadowOf(activity.findViewById<WebView>(R.id.pwvWeb)).getJavascriptInterface("welverex") as JsInterface
        js.setTitleBar("""{"title":"园区活动","showClose":true,"actions":[{"action":"share","data":"https://app.example/act.html"}]}""")
        // The looper is idled again so any title-bar changes posted to the main thread are applied
        // before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, close.visibility)
        assertEquals(View.VISIBLE, share.visibility)

        share.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The share dialog is found by its simple class name, used as the fragment tag.
        assertTrue(activity.supportFragmentManager.findFragmentByTag(ShareDialog::class.java.simpleName) is ShareDialog)
        close.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The close button finishes the activity.
        assertTrue(activity.isFinishing)
    }
}
