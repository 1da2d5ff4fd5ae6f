/*
 * Drives PublishDialogLauncher from a topic page's add-post button against the local stub backend,
 * which is started and logged into before each test. topicPage builds the page for topic 61 and
 * waits for its title, and addPostDialog looks up the publish dialog by its tag. The tests put
 * different permission answers on the stub and follow three paths: writing and publishing a post,
 * a forbidden user getting a toast, and a user without permits being sent to identity check and
 * returned to the dialog once verified. tearDown resets the launcher's static params, because a
 * test that leaves them set would carry into the next.
 */
package cn.welverex.lzm.ugc.util

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.logIn
import cn.welverex.lzm.ugc.shows
import cn.welverex.lzm.ugc.ui.TopicIndexActivity
import cn.welverex.lzm.ugc.ui.dialog.AddCommentDialog
import cn.welverex.lzm.user.pickPicture
import cn.welverex.lzm.user.ui.IdentifyUnauthenActivity
import cn.welverex.stub.server.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PublishDialogLauncherTest {

    private lateinit var server: BackendServer
    /**
     * Path of the stub's permission answer, which the tests overwrite with server.put before
     * tapping.
     */
    private val permissions = "/business/ugc/v1/users/permissions"

    @Before
    fun setUp() {
        server = startBackend()
        logIn()
    }

    @After
    fun tearDown() {
        // params is static and outlives the activity, so it is cleared before the next test's
        // setup.
        PublishDialogLauncher.params = null
        stopBackend(server)
    }

    private fun topicPage(): TopicIndexActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), TopicIndexActivity::class.java).putExtra("topic_id", 61)
        val page = Robolectric.buildActivity(TopicIndexActivity::class.java, intent).setup().get()
        // The add-post button is only tapped after the title shows, that is, after the topic has
        // loaded.
        waitUntil("the topic") { page.findViewById<TextView>(R.id.tvTitle).text.toString() == "#园区随手拍" }
        return page
    }

    /**
     * Returns null when no fragment has the tag "addComment", which the tests use to tell that no
     * publish dialog is open.
     */
    private fun addPostDialog(page: TopicIndexActivity): AddCommentDialog? =
        page.supportFragmentManager.findFragmentByTag("addComment") as AddCommentDialog?

    @Test
    fun aPostWrittenInTheDialogIsPublishedUnderTheTopicAndListed() {
        val page = topicPage()
        page.findViewById<TextView>(R.id.tvAddPost).performClick()
        waitUntil("the publish dialog") { addPostDialog(page)?.dialog?.isShowing == true }
        val dialog = addPostDialog(page)!!.contentDialog
        dialog.findViewById<EditText>(R.id.etContent).setText("周末一起去爬白云山吧")
        // The counter shows typed length over the limit of 300; "周末一起去爬白云山吧" is 10 characters,
        // hence "10/300".
        assertEquals("10/300", dialog.findViewById<TextView>(R.id.tvCount).text.toString())
        dialog.findViewById<TextView>(R.id.tvPublish).performClick()

        // The dialog's fragment must be gone and the new post listed, so both the close and the
        // refresh after publishing are checked.
        waitUntil("the post listed under the topic") { addPostDialog(page) == null && shows(page.window.decorView, "周末一起去爬白云山吧") }
        // The newest post is expected first in the stored list, at index 0.
        val post = server.data("/business/ugc/v1/articles").asJsonObject["list"].asJsonArray[0].asJsonObject
        assertEquals("周末一起去爬白云山吧", post["content"].asString)
        // sourceId carries the topic the page was opened with, 61.
        assertEquals(61, post["sourceId"].asInt)
        // A post with text only is expected to be stored with mediaType 1.
        assertEquals(1, post["mediaType"].asInt)
    }

    @Test
    fun aForbiddenUserGetsANoticeInsteadOfTheDialog() {
        // isForbiddenUser is 1 while both permits are 1, so the forbidden flag alone must block
        // the dialog.
        server.put(permissions, """{"hasPublishContentPermit":1,"hasPublishVideoPermit":1,"isForbiddenUser":1,"hasEnterpriseEmployee":1}""")
        val page = topicPage()
        page.findViewById<TextView>(R.id.tvAddPost).performClick()
        waitUntil("the notice") { ShadowToast.getLatestToast() != null }
        // The toast uses a custom view, so its text is read from tvContent in the common module's
        // layout.
        val notice = ShadowToast.getLatestToast().view!!.findViewById<TextView>(cn.welverex.lzm.common.R.id.tvContent)
        assertEquals("服务升级中，敬请期待！", notice.text.toString())
        assertNull(addPostDialog(page))
    }

    @Test
    fun withoutPermitsTheUserIsSentToIdentityCheckAndTheDialogOpensOnceVerified() {
        val app = RuntimeEnvironment.getApplication()
        // Both permits are 0 and the user is not forbidden, so the launcher asks for identity
        // check instead of opening the dialog.
        server.put(permissions, """{"hasPublishContentPermit":0,"hasPublishVideoPermit":0,"isForbiddenUser":0,"hasEnterpriseEmployee":1}""")
        val page = topicPage()
        page.findViewById<TextView>(R.id.tvAddPost).performClick()
        waitUntil("the identity prompt") { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle() // the dialog hands the tap on through its handler
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(IdentifyUnauthenActivity::class.java.name, opened.component!!.className)
        // The dialog must not open before verification.
        assertNull(addPostDialog(page))

        // both sides of the ID card sent on the identity screen; its success resumes the post
        server.put(permissions, """{"hasPublishContentPermit":1,"hasPublishVideoPermit":0,"isForbiddenUser":0,"hasEnterpriseEmployee":1}""")
        val identify = Robolectric.buildActivity(IdentifyUnauthenActivity::class.java, opened).setup().get()
        identify.findViewById<View>(cn.welverex.lzm.user.R.id.rl_authention_idcard_forward).performClick()
        pickPicture(identify, "front.png")
        identify.findViewById<View>(cn.welverex.lzm.user.R.id.rl_authention_idcard_back).performClick()
        pickPicture(identify, "back.png")
        identify.findViewById<View>(cn.welverex.lzm.user.R.id.btn_authention_submit).performClick()
        // The publish dialog on the topic page, which is still alive behind, is expected to open
        // by itself once identity check succeeds.
        waitUntil("the publish dialog") { addPostDialog(page)?.dialog?.isShowing == true }
        assertTrue(identify.isFinishing)
        // Once the post resumes, the saved launch parameters are expected to be cleared so they
        // cannot fire a second time.
        assertNull(PublishDialogLauncher.params)
    }
}
