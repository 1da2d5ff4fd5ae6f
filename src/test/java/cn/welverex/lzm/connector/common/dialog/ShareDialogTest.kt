/*
 * Checks the links the share dialog builds and what happens when a share is tried, against a local
 * backend that is started and stopped around each test. open builds the dialog through its
 * Builder, runs the main looper so the fragment is added, and fetches it by its tag. copiedLink
 * taps the link view on that dialog and reads back the clipboard. Each assertion pairs a share
 * type, an id and a shop type with the page and query the dialog must produce.
 */
package cn.welverex.lzm.connector.common.dialog

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.stub.server.BackendServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareDialogTest {

    /**
     * Set in setUp and stopped in tearDown, so each test gets its own backend.
     */
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    /**
     * The listener forwards success to onSuccess; the cast at the end throws if no fragment was
     * added under the tag "ShareDialog".
     */
    private fun open(screen: FragmentActivity, type: Int, id: Int, shopType: Int = 0, onSuccess: () -> Unit = {}): ShareDialog {
        ShareDialog.Builder(screen).setTitle("好物").setShareType(type).setId(id).setShopType(shopType)
            .setShareListener(object : ShareResultListener { override fun success() = onSuccess() }).show()
        // show adds the fragment through a transaction that has not run yet; without running the
        // looper, findFragmentByTag would return null.
        shadowOf(Looper.getMainLooper()).idle()
        return screen.supportFragmentManager.findFragmentByTag("ShareDialog") as ShareDialog
    }

    private fun copiedLink(screen: FragmentActivity, type: Int, id: Int, shopType: Int = 0): String {
        // view!! relies on open having run the looper, which creates the dialog's view.
        open(screen, type, id, shopType).view!!.findViewById<TextView>(R.id.link_tv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val clipboard = screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The first item of the primary clip holds the copied link.
        return clipboard.primaryClip!!.getItemAt(0).text.toString()
    }

    @Test
    fun buildsTheLinkForEachShareTypeAndSharesThroughUmeng() {
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The trailing slash is removed so that "$base/oa/..." has no double slash.
        val base = UrlManager.baseUrl.trimEnd('/')
        // Type 2 picks its page by shop type: 11 gives qualityStore.html and 1 gives shop.html.
        // Type 1 gives goods.html, and types 3 and 10 give information.html and treasureGoods.html
        // with no shopType parameter.
        assertEquals("$base/oa/shareBlock/qualityStore.html?id=5&project=yunlihui&shopType=11", copiedLink(screen, 2, 5, 11))
        assertEquals("$base/oa/shareBlock/shop.html?id=5&project=yunlihui&shopType=1", copiedLink(screen, 2, 5, 1))
        assertEquals("$base/oa/shareBlock/goods.html?id=8&project=yunlihui&shopType=1", copiedLink(screen, 1, 8, 1))
        assertEquals("$base/oa/shareBlock/information.html?id=3&project=yunlihui", copiedLink(screen, 3, 3))
        assertEquals("$base/oa/shareBlock/treasureGoods.html?id=9&project=yunlihui", copiedLink(screen, 10, 9))

        // the Umeng stand-in has no platform: the share reports an error and no success
        var succeeded = false
        // Type 4 is shared through the wx_tv view, with onSuccess setting the flag.
        val dialog = open(screen, 4, 2) { succeeded = true }
        dialog.view!!.findViewById<TextView>(R.id.wx_tv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(succeeded)
        // Success was never reported, yet the dialog has still been removed from the fragment
        // manager.
        assertNull(screen.supportFragmentManager.findFragmentByTag("ShareDialog"))
    }
}
