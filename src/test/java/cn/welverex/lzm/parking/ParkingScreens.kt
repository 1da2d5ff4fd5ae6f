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

/**
 * Presses the key labelled [key] on the plate keyboard, once every row holds its whole set of keys in the mode that
 * shows (10, 10, 10 and 7 provinces, or 10, 10, 9 and 7 digits and letters) and the key is enabled, as a person
 * presses only keys of a keyboard that is built.
 */
fun SelectProvinceDialog.press(key: String) {
    val rows = listOf(R.id.flLine1, R.id.flLine2, R.id.flLine3, R.id.flLine4).map { findViewById<FlexboxLayout>(it) }
    fun ViewGroup.label() = (getChildAt(0) as TextView).text.toString()
    var found: View? = null
    waitUntil("key $key on a built keyboard") {
        val letters = findViewById<TextView>(R.id.tvSwitch).text != "ABC"
        val keys = rows.map { row -> (0 until row.childCount).map { row.getChildAt(it) as ViewGroup }.filter { it.visibility == View.VISIBLE } }
        found = keys.flatten().firstOrNull { it.isEnabled && it.label() == key }
        keys.map { it.size } == (if (letters) listOf(10, 10, 9, 7) else listOf(10, 10, 10, 7)) && found != null &&
            keys.flatten().all { k -> k.label().all { it in '0'..'9' || it in 'A'..'Z' } == letters }
    }
    found!!.performClick()
}

/** Taps a view whose listener ignores taps within 200 ms of the clock's start (QMUI's onClick), as a person would. */
fun View.tap() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    performClick()
}
