/*
 * Checks the consent dialog that the guide screen shows. Its agree button starts disabled and
 * becomes enabled after a countdown, and the protocol link in its text opens the in-app browser.
 * Agreeing stores consent and starts the main screen, while refusing stores nothing; the guide
 * finishes either way. The private guide builds the screen, idles the main looper so the dialog
 * fragment is attached, and returns both.
 */
package cn.welverex.lzm.scaffold.ui

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.scaffold.R
import cn.welverex.lzm.scaffold.ui.dialog.ProtocolAgreeDialog
import cn.welverex.lzm.web.ui.WebViewActivity

import java.time.Duration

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
class GuideActivityTest {

    /**
     * A getter, so each use takes the shadow of the current application.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    private fun guide(): Pair<GuideActivity, ProtocolAgreeDialog> {
        val context = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(GuideActivity::class.java, Intent(context, GuideActivity::class.java)).setup().get()
        // Idling runs the posted transaction that shows the dialog; without it the lookup by tag
        // would return null and the cast would throw.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag(ProtocolAgreeDialog.TAG) as ProtocolAgreeDialog
        return activity to dialog
    }

    @Test
    fun countdownThenAgreeingStoresConsentAndContinuesTheStart() {
        val (activity, dialog) = guide()
        val submit = dialog.requireView().findViewById<TextView>(R.id.tvSubmitTxt)
        // The agree button stays disabled until the countdown ends.
        assertFalse(submit.isEnabled)

        // the protocol link opens the in-app browser
        val content = dialog.requireView().findViewById<TextView>(R.id.tvContent)
        (content.text as Spanned).getSpans(0, content.text.length, ClickableSpan::class.java)[0].onClick(content)
        // The link's click starts the browser with a WebParam, whose url is checked below.
        val web = app.nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertEquals("https://app.example/oa/protocol/register.html?project=ylh",
            (web.getSerializableExtra("web_param") as WebParam).url)

        // Seven seconds of main-looper time are enough to let the countdown end; this checks only
        // that it has ended by then, not its exact length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        assertTrue(submit.isEnabled)
        assertEquals("同意并继续", submit.text.toString())

        submit.performClick()
        // The flag defaults to false, so it reads true only if agreeing stored it.
        assertTrue(SpAccessor.getBool(SpAccessor.USER_AGREE_ALL_PROTOCOL, false))
        // Agreeing starts the main screen and finishes the guide.
        assertEquals(MainActivity::class.java.name, app.nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refusingStoresNothingAndLeaves() {
        val (activity, dialog) = guide()
        dialog.requireView().findViewById<TextView>(R.id.tvRefuse).performClick()

        // Refusing leaves the consent flag at its default of false.
        assertFalse(SpAccessor.getBool(SpAccessor.USER_AGREE_ALL_PROTOCOL, false))
        assertTrue(activity.isFinishing)
    }
}
