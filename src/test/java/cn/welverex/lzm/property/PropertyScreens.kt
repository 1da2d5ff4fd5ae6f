package cn.welverex.lzm.property

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.time.Duration

/** Logs in the user the backend stand-in knows. */
fun logIn() {
    ITokenProviderHelper.saveToken("token-13800000000")
    SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
}

/** The next screen the app started, after waiting for it. */
fun nextStarted(): Intent {
    val app = RuntimeEnvironment.getApplication()
    waitUntil("a started screen") { shadowOf(app).peekNextStartedActivity() != null }
    return shadowOf(app).nextStartedActivity
}

/** Starts the screen the app asked for, after checking it is [screen]. */
fun <T : Activity> open(screen: Class<T>, intent: Intent = nextStarted()): T {
    assertEquals(screen.name, intent.component?.className)
    return Robolectric.buildActivity(screen, intent).setup().visible().get()
}

/** The first view under this one showing exactly [text], or null. */
fun View.findText(text: String): TextView? {
    if (this is TextView && this.text.toString() == text) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).findText(text)?.let { return it }
    return null
}

/** Waits until the screen shows [text], and returns that view. */
fun Activity.waitForText(text: String): TextView {
    var found: TextView? = null
    waitUntil("\"$text\" on ${javaClass.simpleName}") {
        found = window.decorView.findText(text)
        found != null && found!!.isShown
    }
    return found!!
}

/** Taps a view whose listener ignores taps within a moment of the last (QMUI's, the photo grid's), as a person would. */
fun View.tap() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    performClick()
}

/** Taps the row of a list that shows [text]. */
fun RecyclerView.tapRow(text: String) {
    var row: View? = null
    waitUntil("row \"$text\"") {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        row = (0 until childCount).map { getChildAt(it) }.firstOrNull { it.findText(text) != null }
        if (row == null) println("ROWS: " + (0 until childCount).map { getChildAt(it).texts() })
        row != null
    }
    row!!.tap()
}

private fun View.texts(): List<String> =
    if (this is TextView) listOf(text.toString()) else if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() } else emptyList()

/** Lays this (detached or dialog) view tree out at phone size, waits until it shows [text], and taps that text. */
fun View.tapText(text: String) {
    waitUntil("\"$text\"") {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1500)
        findText(text) != null
    }
    findText(text)!!.performClick()
}

/**
 * Picks building and floor in the ts address picker that [picker] (the /ts/SelectAddressDialog service) opened,
 * from its pages (the tab row above them shows the last choice, which the picker remembers).
 */
fun pickAddress(picker: Any, vararg names: String) {
    val window = picker.javaClass.getDeclaredField("addressWindow").apply { isAccessible = true }
    waitUntil("the address picker") { window.get(picker) != null }
    val content = (window.get(picker) as cn.welverex.lzm.common.widget.CustomPopWindow).popupWindow!!.contentView
    val pages = content.findViewById<View>(cn.welverex.lzm.ts.R.id.address_pager)
    names.forEach { name ->
        waitUntil("\"$name\" in the picker") {
            content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
            content.layout(0, 0, 1080, 1500)
            pages.findText(name) != null
        }
        pages.findText(name)!!.performClick()
    }
}

/** Taps the photo grid's add tile (its last cell). */
fun android.widget.GridView.tapAdd() {
    waitUntil("the add tile") { childCount > 0 }
    getChildAt(childCount - 1).tap()
}
