/*
 * Exercises HtmlWebView through Robolectric's WebView shadow. It checks the HTML passed to
 * loadDataWithBaseURL, calls the JavaScript bridge registered as imageListener by reflection, and
 * feeds URLs to the view's WebViewClient. Each action that opens a screen is checked by taking the
 * next started intent with started().
 */
package cn.welverex.lzm.connector.webview

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.webkit.WebView

import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.web.ui.WebViewActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HtmlWebViewTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    private fun started(): Intent {
        waitUntil("a started screen") { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    /** What the page's script calls on window.imageListener. */
    private fun js(view: WebView, method: String, vararg args: String?) {
        val bridge = shadowOf(view).getJavascriptInterface("imageListener")
        // Matches the bridge method by name alone and takes the first match; isAccessible lets it
        // be invoked even if it is not public. The vararg strings become its arguments.
        bridge.javaClass.declaredMethods.first { it.name == method }.apply { isAccessible = true }.invoke(bridge, *args)
    }

    @Test
    fun loadsHtmlWithTheCssAndHandlesImageTelAndBridgeLinks() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = HtmlWebView(screen, null)

        view.loadHtml("<p>园区通知</p><img src=\"https://img.example/a.png\"/>")
        val loaded = shadowOf(view).lastLoadDataWithBaseURL
        // A stylesheet link is put before the given HTML, and the HTML itself is kept unchanged at
        // the end.
        assertTrue(loaded.data, loaded.data.startsWith("<link rel=\"stylesheet\" href=\"file://"))
        assertTrue(loaded.data.contains(HtmlWebView.CACHE_CSS_NAME) && loaded.data.endsWith("<p>园区通知</p><img src=\"https://img.example/a.png\"/>"))

        js(view, "saveImageUrl", "https://img.example/a.png")
        js(view, "saveImageUrl", "https://img.example/b.png")
        // The image list follows the order of the saveImageUrl calls, so clicking the second saved
        // URL opens the image browser at position 1.
        js(view, "clickImage", "https://img.example/b.png", "undefined")
        var intent = started()
        assertEquals(ImageBrowseActivity::class.java.name, intent.component?.className)
        assertEquals(listOf("https://img.example/a.png", "https://img.example/b.png"), intent.getStringArrayListExtra("image_urls"))
        assertEquals(1, intent.getIntExtra("position", -1))

        val client = shadowOf(view).webViewClient
        // Returning true means the view handles the tel: link itself by starting a dial intent
        // instead of loading it.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:010-12345678"))
        intent = started()
        assertEquals(Intent.ACTION_DIAL, intent.action)
        assertEquals("tel:010-12345678", intent.dataString)

        // A welverex: link carries a JSON action; a jump with jumpType 1003 and an infoUrl ends in
        // the web screen for that URL, as the 1003 case does in RouterJumpUtilTest.
        assertTrue(client.shouldOverrideUrlLoading(view,
            "welverex://{\"action\":\"jump\",\"params\":{\"jumpType\":1003,\"jumpId\":0,\"infoUrl\":\"https://park.example/x\"}}"))
        intent = started()
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)
        assertEquals("https://park.example/x", (intent.getSerializableExtra("web_param") as WebParam).url)
    }
}
