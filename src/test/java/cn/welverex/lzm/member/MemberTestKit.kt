package cn.welverex.lzm.member

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.ARouterUtil

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.time.Duration

/** Starts the screen at [path] the way a caller does (ARouter), and returns it built and resumed. */
fun <T : Activity> openByPath(path: String, type: Class<T>, vararg extras: Pair<String, Any>): T {
    ARouterUtil.navigation(RuntimeEnvironment.getApplication(), path, *extras.flatMap { listOf(it.first, it.second) }.toTypedArray())
    return next(type)
}

/** Builds the activity the app started last, with the intent the app built. */
fun <T : Activity> next(type: Class<T>): T {
    val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    check(intent.component?.className == type.name) { "started ${intent.component?.className}, not ${type.name}" }
    return Robolectric.buildActivity(type, intent).setup().get()
}

fun RecyclerView.count(): Int = adapter?.itemCount ?: 0

/**
 * Taps a view whose listener is QMUI's `onClick`: it ignores a tap within 200 ms of the last one
 * (counted from start-up too), so that time is let pass first.
 */
fun View.throttledClick() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
    performClick()
}
