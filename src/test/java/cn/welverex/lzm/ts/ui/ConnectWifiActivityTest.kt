/*
 * Opens ConnectWifiActivity through RouterJumpUtil with jump code 2912, then checks that the
 * connect button switches its label and the tip as the connection is made and then dropped. setUp
 * starts the backend, logs in and grants fine location permission, all before any screen starts.
 */
package cn.welverex.lzm.ts.ui

import android.Manifest
import android.widget.TextView

import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.logIn
import cn.welverex.lzm.ts.started
import cn.welverex.stub.server.BackendServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConnectWifiActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
        logIn()
        // Granted in setUp, so the permission already holds when the screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    @Test
    fun oneKeyConnectsThroughTheSdkAndDisconnectsAgain() {
        // the home menu's jump code 2912
        RouterJumpUtil.onJump(RuntimeEnvironment.getApplication(), 2912, null)
        // Builds the activity from the intent that the jump recorded, so the route itself is
        // checked too.
        val screen = started(ConnectWifiActivity::class.java)
        val button = screen.findViewById<TextView>(R.id.tvConnect)
        val tip = screen.findViewById<TextView>(R.id.tvTip)
        assertEquals("一键连接", button.text.toString())

        button.performClick()
        // The label changes only after an asynchronous answer, so the test polls. The tip is then
        // read once the label has changed.
        waitUntil("logged on to the park Wi-Fi") { button.text.toString() == "一键断开" }
        assertEquals("已连接园区Wi-Fi", tip.text.toString())

        button.performClick()
        waitUntil("logged off") { button.text.toString() == "一键连接" }
        assertEquals("当前未连接园区Wi-Fi", tip.text.toString())
    }
}
