package cn.welverex.lzm.parking

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.welverex.lzm.parking.dialog.SelectProvinceDialog
import cn.welverex.lzm.testing.waitUntil

import com.google.android.flexbox.FlexboxLayout

import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.time.Duration

/** The next screen the app started, after waiting for it. */
fun nextStarted(): Intent {
    val app = RuntimeEnvironment.getApplication()
    waitUntil("a started screen") { shadowOf(app).peekNextStartedActivity() != null }
    return shadowOf(app).nextStartedActivity
}

/** Starts the screen the app asked for with [intent], after checking it is [screen]. */
fun <T : Activity> open(screen: Class<T>, intent: Intent = nextStarted()): T {
    assertEquals(screen.name, intent.component?.className)
    return Robolectric.buildActivity(screen, intent).setup().get()
}

/** Presses the key labelled [key] on the plate keyboard, once its row is built. */
fun SelectProvinceDialog.press(key: String) {
    val rows = listOf(R.id.flLine1, R.id.flLine2, R.id.flLine3, R.id.flLine4).map { findViewById<FlexboxLayout>(it) }
    var found: View? = null
    waitUntil("key $key") {
        found = rows.flatMap { row -> (0 until row.childCount).map { row.getChildAt(it) } }
            .firstOrNull { it.visibility == View.VISIBLE && it.isEnabled && ((it as ViewGroup).getChildAt(0) as TextView).text == key }
        found != null
    }
    found!!.performClick()
}

/** Taps a view whose listener ignores taps within 200 ms of the clock's start (QMUI's onClick), as a person would. */
fun View.tap() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    performClick()
}
