package cn.welverex.lzm.testing

import android.os.Looper

import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.stub.server.BackendServer

import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Starts the backend stand-in and points the app at it, as the start command does.
 */
fun startBackend(): BackendServer {
    val server = BackendServer().start()
    System.setProperty(UrlManager.SERVER_URL_PROPERTY, server.baseUrl())
    return server
}

fun stopBackend(server: BackendServer) {
    server.stop()
    System.clearProperty(UrlManager.SERVER_URL_PROPERTY)
}

/**
 * Runs the main looper until [done] holds: replies arrive on OkHttp's threads and are posted back.
 */
fun waitUntil(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}
