/*
 * Checks, under Robolectric, which screen RouterJumpUtil and the jump test screen open, by reading
 * the intents the application records as started. Each step triggers one jump and then takes the
 * next started intent through started(), which waits for it and removes it from the queue, so each
 * assertion uses up exactly one started screen, in order. webUrl also requires that intent to
 * target WebViewActivity before it reads the URL from the web_param extra.
 */
package cn.welverex.lzm.connector.route

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import android.widget.Button

import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.common.lab.JumpTestActivity
import cn.welverex.lzm.connector.menu.bean.MenuItem
import cn.welverex.lzm.connector.qrCode.ScanCodeActivity
import cn.welverex.lzm.scaffold.ui.UpdateRemindActivity
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.web.ui.WebViewActivity

import com.google.android.material.textfield.TextInputEditText

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RouterJumpUtilTest {

    /**
     * Read on each access rather than cached, so it returns the application of the current
     * Robolectric test environment.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    private fun started(): Intent {
        // A jump may start its screen after the call returns, so this polls until one is queued;
        // reading nextStartedActivity below then removes it, which leaves the queue clear for the
        // next step.
        waitUntil("a started screen") { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    private fun webUrl(intent: Intent): String? {
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)
        // If the extra is absent, the cast throws and the test fails.
        return (intent.getSerializableExtra("web_param") as WebParam).url
    }

    @Test
    fun jumpTesterOpensTheScreenItsJumpTypeNames() {
        val screen = Robolectric.buildActivity(JumpTestActivity::class.java).setup().get()
        val button = screen.findViewById<Button>(R.id.btnLabJump)

        button.performClick()
        // Runs pending main-thread work so the toast posted by the click exists before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("跳转码不能为空", ShadowToast.getLatestToast().view!!
            .findViewById<TextView>(cn.welverex.lzm.common.R.id.tvContent).text.toString())
        // nextStartedActivity is null when nothing was started, so an empty jump code must open no
        // screen at all.
        assertNull(shadowOf(app).nextStartedActivity)

        screen.findViewById<TextInputEditText>(R.id.etJumpType).setText("1101")
        button.performClick()
        assertEquals(ScanCodeActivity::class.java.name, started().component?.className)

        screen.findViewById<TextInputEditText>(R.id.etJumpType).setText("1003")
        screen.findViewById<TextInputEditText>(R.id.enJumpUrl).setText("https://park.example/a")
        button.performClick()
        assertEquals("https://park.example/a", webUrl(started()))
    }

    @Test
    fun bannerMenuAndShareJumpsFallBackToTheWebPageOrTheUpdatePage() {
        // A jumpType of 0 with an infoUrl is expected to open that URL in the web screen.
        val banner = BannerInfoEntity().apply { jumpType = 0; infoUrl = "https://park.example/banner" }
        RouterJumpUtil.onBannerJump(app, banner)
        assertEquals("https://park.example/banner", webUrl(started()))

        val menu = MenuItem().apply { jumpType = 1101 }
        RouterJumpUtil.onMenuItemJump(app, menu)
        assertEquals(ScanCodeActivity::class.java.name, started().component?.className)

        // With these arguments the share jump is expected to open its last argument, the URL, in
        // the web screen.
        RouterJumpUtil.onShareJump(app, "", "5", null, "https://park.example/share")
        assertEquals("https://park.example/share", webUrl(started()))

        // a code that no screen carries (2911), without a link, asks the user to update
        RouterJumpUtil.onJump(app, 2911, JumpEntity(2911))
        assertEquals(UpdateRemindActivity::class.java.name, started().component?.className)
    }
}
