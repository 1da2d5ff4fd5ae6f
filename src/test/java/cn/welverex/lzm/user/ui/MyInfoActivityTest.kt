/*
 * Checks the profile editor against a stub backend. Picking an avatar uploads a file and rewrites
 * the stored user info, and editing the nickname enables submit and saves it on both server and
 * device. setUp installs the park backend and counts POSTs to the file upload path. openAs seeds a
 * token and a user-info JSON with the chosen gender before routing to the screen, and changeAvatar
 * waits for that stored JSON to change. tearDown stops the server after each test.
 */
package cn.welverex.lzm.user.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.pickPicture
import cn.welverex.stub.server.BackendServer
import cn.welverex.stub.server.ParkBackend

import com.google.gson.JsonNull

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyInfoActivityTest {

    private lateinit var server: BackendServer
    /**
     * Counts upload requests the screen sends, so a test can assert that exactly one went out per
     * avatar change.
     */
    private var uploads = 0

    @Before
    fun setUp() {
        server = ParkBackend.install(startBackend())
        // The handler only counts, and its response body is JSON null.
        server.on("POST", "/business/v1/oss/files") { uploads++; JsonNull.INSTANCE }
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    /**
     * The gender goes straight into the seeded JSON. The tests expect 1 to show a label and 0 to
     * show an empty one.
     */
    private fun openAs(gender: Int): MyInfoActivity {
        ITokenProviderHelper.saveToken("token-13800000000")
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":$gender}""")
        ARouterUtil.navigation("/user/MyInfoActivity")
        return Robolectric.buildActivity(MyInfoActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
    }

    /**
     * Snapshots the stored user info first, because the only completion signal the test waits on
     * is that string changing after the upload and save.
     */
    private fun changeAvatar(screen: MyInfoActivity) {
        val before = SpAccessor.getString(SpAccessor.USER_INFO, "")
        screen.findViewById<View>(R.id.iv_avatar).performClick()
        pickPicture(screen, "avatar.png")
        waitUntil("the avatar saved") { SpAccessor.getString(SpAccessor.USER_INFO, "") != before }
    }

    @Test
    fun aNewAvatarIsUploadedAndAChangedNicknameIsSavedOnTheServerAndOnThePhone() {
        val screen = openAs(gender = 1)
        val submit = screen.findViewById<TextView>(cn.welverex.lzm.common.R.id.top_bar_right_text)
        // The phone is masked, keeping its first three and last four digits.
        assertEquals("138****0000", screen.findViewById<TextView>(R.id.tv_userinfo_phone).text.toString())
        assertEquals("男士", screen.findViewById<TextView>(R.id.tv_userinfo_sex).text.toString())
        assertFalse(submit.isEnabled) // nothing changed yet

        changeAvatar(screen)
        assertEquals(1, uploads)
        assertFalse(screen.isFinishing)

        val nickname = screen.findViewById<EditText>(R.id.edt_userinfo_nickname)
        // A nickname of only a space keeps submit disabled, so whitespace does not count as a
        // change.
        nickname.setText(" ")
        assertFalse(submit.isEnabled)
        nickname.setText("张三丰")
        assertTrue(submit.isEnabled)
        submit.performClick()
        // The screen finishes itself once the save succeeds, and the test uses that as the
        // completion signal.
        waitUntil("the profile saved") { screen.isFinishing }

        assertEquals("张三丰", SpAccessor.getUserInfo()!!.nickname)
        val user = server.data("/users").asJsonArray[0].asJsonObject
        assertEquals("张三丰", user["nickname"].asString)
        // The unchanged gender 1 must still be on the server record next to the new nickname.
        assertEquals(1, user["gender"].asInt)
    }

    @Test
    fun aNewAvatarLeavesAGenderThatWasNeverChosenUnchosen() {
        val screen = openAs(gender = 0)
        assertEquals("", screen.findViewById<TextView>(R.id.tv_userinfo_sex).text.toString())

        changeAvatar(screen)
        // With gender 0 seeded, saving the avatar must leave the server's gender at 0 rather than
        // fill in a value.
        assertEquals(0, server.data("/users").asJsonArray[0].asJsonObject["gender"].asInt)
    }
}
