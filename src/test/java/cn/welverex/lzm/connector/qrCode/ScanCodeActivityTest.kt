/*
 * Passes decoded text to ScanCodeActivity through onScanQRCodeSuccess and checks where each kind
 * of text leads. Text with the lzmqrc prefix and a params value is looked up on the backend's
 * qrcode path and turned into a jump. A plain web address opens the web view, and any other text
 * opens the invalid-scan screen with the text attached. When the direct-receiver config is swapped
 * in by reflection, the screen instead returns the raw text as its result and starts nothing.
 * Permission-request intents recorded by the camera screen are skipped whenever started screens
 * are read.
 */
package cn.welverex.lzm.connector.qrCode

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent

import cn.welverex.lzm.common.connector.StartUpConfig
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.ui.ScanInvalidActivity
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.web.ui.WebViewActivity
import cn.welverex.stub.server.BackendServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanCodeActivityTest {

    /**
     * The action of the intent Robolectric records when an activity asks for runtime permissions;
     * such intents are skipped.
     */
    private val PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS"
    private lateinit var server: BackendServer
    /**
     * A getter, so every access reads the current test's application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = startBackend()
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    private fun scan(text: String, direct: Boolean = false): ScanCodeActivity {
        val screen = Robolectric.buildActivity(ScanCodeActivity::class.java).setup().get()
        if (direct) {
            // The project's StartUpConfig provider answers qrCodeDirectReceiver(); a host that sets it
            val config = object : StartUpConfig() {
                override fun qrCodeDirectReceiver() = true
                override fun init(context: Context?) {}
            }
            // A Kotlin "by lazy" property keeps its delegate in a field named after the property
            // plus "$delegate"; replacing it with lazyOf(config) makes the screen read this
            // config. This only works while the property is named startUpConfig and is declared by
            // lazy.
            ScanCodeActivity::class.java.getDeclaredField("startUpConfig\$delegate").apply {
                isAccessible = true
                set(screen, lazyOf(config))
            }
        }
        // Called directly, so no camera or decoding is involved.
        screen.onScanQRCodeSuccess(text)
        return screen
    }

    /** The next screen started, past the camera permission request. */
    private fun started(): Intent? {
        // Each poll drains permission-request intents and stops at the first other intent;
        // nextStartedActivity removes each intent it returns.
        var next: Intent? = null
        waitUntil("a started screen") {
            next = shadowOf(app).nextStartedActivity
            while (next?.action == PERMISSION_REQUEST) next = shadowOf(app).nextStartedActivity
            next != null
        }
        return next
    }

    @Test
    fun decodedTextOpensTheJumpTheWebPageOrTheInvalidScreen() {
        // The value after "params=" in the scanned text, k42, selects this path.
        server.put("/business/v1/qrcode/k42",
            """{"jumpType":1003,"infoUrl":"https://park.example/act","bizType":"jumpDirect","project":"yunlihui"}""")
        val jumped = scan("lzmqrc?params=k42")
        // The screen finishes once the jump has been resolved, which includes the backend round
        // trip.
        waitUntil("the jump") { jumped.isFinishing }
        var started = started()
        assertEquals(WebViewActivity::class.java.name, started!!.component?.className)
        assertEquals("https://park.example/act", (started!!.getSerializableExtra("web_param") as WebParam).url)

        // A plain web address needs no backend call.
        val web = scan("https://park.example/page")
        started = started()
        assertEquals(WebViewActivity::class.java.name, started!!.component?.className)
        assertEquals("https://park.example/page", (started!!.getSerializableExtra("web_param") as WebParam).url)
        assertTrue(web.isFinishing)

        // "hello" is not a web address, and the second text has the prefix but no params value, so
        // each opens the invalid screen with the raw text in its "url" extra.
        for (text in listOf("hello", "lzmqrc?nothing")) {
            scan(text)
            started = started()
            assertEquals(ScanInvalidActivity::class.java.name, started!!.component?.className)
            assertEquals(text, started!!.getStringExtra("url"))
        }
    }

    @Test
    fun directReceiverReturnsTheRawText() {
        val screen = scan("https://park.example/page", direct = true)
        assertTrue(screen.isFinishing)
        // The result is RESULT_OK, with the text under QR_RESULT_KEY.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("https://park.example/page",
            shadowOf(screen).resultIntent.getStringExtra(ScanCodeActivity.QR_RESULT_KEY))
        // After permission requests are drained, no other screen may have been started, so the
        // loop must end on null.
        var next = shadowOf(app).nextStartedActivity
        while (next?.action == PERMISSION_REQUEST) next = shadowOf(app).nextStartedActivity
        assertEquals(null, next)
    }
}
