package cn.welverex.lzm.testing

import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.stub.server.BackendServer
import cn.welverex.stub.server.ParkBackend

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.time.Duration

private var shared: BackendServer? = null

/**
 * Points the app at the backend stand-in, as the start command does. One server serves the whole
 * run (services the app builds once keep its address); each test starts from its data files and
 * the handlers that ParkBackend registers.
 */
fun startBackend(): BackendServer {
    routeFromThisApplication()
    val server = ParkBackend.install((shared ?: BackendServer().start().also { shared = it }).reset())
    System.setProperty(UrlManager.SERVER_URL_PROPERTY, server.baseUrl())
    return server
}

/**
 * Robolectric makes a new Application for each test, while ARouter, started once a run, keeps the
 * first one to start screens from: point it at this test's.
 */
fun routeFromThisApplication() {
    val field = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
    field.isAccessible = true
    field.set(null, RuntimeEnvironment.getApplication())
}

/** Ends a test's use of the backend once [settle]d, so no late answer of this test lands in the next. */
fun stopBackend(server: BackendServer) {
    settle()
    server.reset()
    System.clearProperty(UrlManager.SERVER_URL_PROPERTY)
}

/**
 * Runs the main looper until [done] holds: replies arrive on OkHttp's threads and are posted back.
 */
fun waitUntil(what: String, timeoutMs: Long = 30_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

/**
 * Runs the main looper until no call to the backend stand-in is in flight and what their answers
 * posted has run: the app's HTTP client (which its services share) has no call queued or running
 * and no connection still in use (an answer still being read), and the looper has nothing due,
 * the whole holding over a few turns, since an answer read on a worker thread is posted after.
 */
fun settle() {
    val client = RetrofitManager.okHttpClient
    var quietTurns = 0
    waitUntil("the backend's calls to end") {
        val busy = client.dispatcher.runningCallsCount() + client.dispatcher.queuedCallsCount() > 0 ||
            client.connectionPool.connectionCount() > client.connectionPool.idleConnectionCount() ||
            !shadowOf(Looper.getMainLooper()).isIdle
        quietTurns = if (busy) 0 else quietTurns + 1
        quietTurns == 3
    }
}

/**
 * Taps this view as a user's finger does: only once it is laid out, shown and has a size, and,
 * scrolled to, is seen whole (nothing around it cuts it off); then a touch goes down and up at its
 * middle through its window, so a view lying over it takes the tap. Time passes first, since
 * QMUI's `onClick` ignores a tap within 200 ms of the last one.
 */
fun View.tapAsUser() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
    assertShownWithSize()
    requestRectangleOnScreen(Rect(0, 0, width, height), true)
    shadowOf(Looper.getMainLooper()).idle()
    val seen = Rect()
    assertTrue("$this is cut to $seen (${width}x$height)", getGlobalVisibleRect(seen) && seen.width() == width && seen.height() == height)
    val time = SystemClock.uptimeMillis()
    listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        val touch = MotionEvent.obtain(time, time, it, seen.exactCenterX(), seen.exactCenterY(), 0)
        rootView.dispatchTouchEvent(touch)
        touch.recycle()
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Taps this button, which shows a loading dialog, and waits until that dialog has closed again. */
fun View.tapThenAwaitTheLoadingDialog() {
    performClick()
    val loading = ShadowDialog.getLatestDialog()
    assertTrue(loading.isShowing)
    waitUntil("the loading dialog closed") { !loading.isShowing }
}

/** The title bar's share button: its image button other than back. */
fun View.shareButton(): View? = when {
    this is QMUIAlphaImageButton && id != cn.welverex.lzm.common.R.id.left_back_icon -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).shareButton() }
    else -> null
}

/** Asserts that each of these views is shown with a size and that none covers another on screen. */
fun assertApart(vararg views: View) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    val rects = views.map { v ->
        v.assertShownWithSize()
        IntArray(2).also { v.getLocationOnScreen(it) }.let { Rect(it[0], it[1], it[0] + v.width, it[1] + v.height) }
    }
    for (i in views.indices) for (j in i + 1 until views.size) {
        assertFalse("${views[i]} at ${rects[i]} covers ${views[j]} at ${rects[j]}", Rect.intersects(rects[i], rects[j]))
    }
}

private fun View.assertShownWithSize() =
    assertTrue("$this is not shown with a size (${width}x$height)", isShown && width > 0 && height > 0)
