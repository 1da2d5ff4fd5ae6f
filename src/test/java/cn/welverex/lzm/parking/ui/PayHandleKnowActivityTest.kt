/*
 * Checks that this flavour's parking home shows the payment tips link, and that tapping it opens
 * PayHandleKnowActivity with its image visible.
 */
package cn.welverex.lzm.parking.ui

import android.view.View

import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.open
import cn.welverex.lzm.parking.tap
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.stub.server.BackendServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PayHandleKnowActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    @Test
    fun theParkingHomeOpensThePaymentTips() {
        // The home is built directly, not through a route, so only the tips view and the screen it
        // starts are under test.
        val home = Robolectric.buildActivity(PayCarFareActivity::class.java).setup().get()
        val tips = home.findViewById<View>(R.id.tvHandleTip)
        assertEquals(View.VISIBLE, tips.visibility) // this flavour shows the tips
        tips.tap()
        val screen = open(PayHandleKnowActivity::class.java)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.iv).visibility)
    }
}
