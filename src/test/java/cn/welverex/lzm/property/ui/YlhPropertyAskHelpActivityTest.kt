/*
 * Sends a help request through the screen that jump code 1502 opens via RouterJumpUtil. Submit
 * starts disabled and becomes enabled once the text and two pictures are in. The request stored by
 * the stub is then checked for type 1, the text and two images.
 */
package cn.welverex.lzm.property.ui

import android.widget.EditText
import android.widget.GridView
import android.widget.TextView

import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.logIn
import cn.welverex.lzm.property.open
import cn.welverex.lzm.property.tapAdd
import cn.welverex.lzm.property.waitForText
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.user.pickPicture
import cn.welverex.stub.server.BackendServer


import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class YlhPropertyAskHelpActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
        logIn()
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    /** The home menu's 1502 (this app's feature config) opens the help request; text and photos are sent as type 1. */
    @Test
    fun aHelpRequestIsSentWithItsPhotos() {
        // The JumpEntity carries the title "物业求助", which is the text awaited next.
        RouterJumpUtil.onJump(RuntimeEnvironment.getApplication(), 1502, JumpEntity(1502, 0, null, "物业求助"))
        val screen = open(YlhPropertyAskHelpActivity::class.java)
        screen.waitForText("物业求助")
        val submit = screen.findViewById<TextView>(R.id.btnSubmit)
        // Disabled while the content is empty.
        assertFalse(submit.isEnabled)

        screen.findViewById<EditText>(R.id.etContent).setText("电梯困人，请尽快处理")
        // The text has 10 characters, counting the full-width comma, so the counter reads 10
        // against the limit of 300.
        assertEquals("10/300", screen.findViewById<TextView>(R.id.tvCount).text.toString())
        screen.findViewById<GridView>(R.id.gvImages).tapAdd()
        // Both pictures are picked in one call, after the add tile opens the picker.
        pickPicture(screen, "a.png", "b.png")
        assertTrue(submit.isEnabled)
        submit.performClick()
        // The screen finishing is the sign that the send completed.
        waitUntil("the request sent") { screen.isFinishing }

        val sent = server.data("/business/v2/prop/services").asJsonObject.getAsJsonArray("list")[0].asJsonObject
        assertEquals(1, sent.get("type").asInt)
        assertEquals("电梯困人，请尽快处理", sent.get("content").asString)
        // The image field is a comma-joined string, so two picks give two parts.
        assertEquals(2, sent.get("image").asString.split(",").size)
    }
}
