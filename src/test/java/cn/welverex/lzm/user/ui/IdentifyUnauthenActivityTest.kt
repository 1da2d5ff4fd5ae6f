/*
 * Covers identity verification with pictures. An ID card needs a front and a back, a business card
 * needs one side, and each picture is uploaded before the verification record is posted. setUp
 * counts uploads through a handler on the stub's upload route, and saves a token and a user
 * profile. openBusinessCardForm builds the screen from its routed intent and switches to the
 * business-card tab. The tests also check that deleting a picture in the viewer disables submit
 * again, and that a failed upload leaves submit usable and posts nothing.
 */
package cn.welverex.lzm.user.ui

import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.tapThenAwaitTheLoadingDialog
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
class IdentifyUnauthenActivityTest {

    private lateinit var server: BackendServer
    /**
     * Bumped by the upload handler below; a fresh test instance starts it at 0.
     */
    private var uploads = 0

    @Before
    fun setUp() {
        server = ParkBackend.install(startBackend())
        // Answers every upload with JSON null while counting it.
        server.on("POST", "/business/v1/oss/files") { uploads++; JsonNull.INSTANCE }
        ITokenProviderHelper.saveToken("token-13800000000")
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    @Test
    fun bothSidesOfTheIdCardAreUploadedAndTheResultScreenShowsThem() {
        val app = RuntimeEnvironment.getApplication()
        ARouterUtil.navigation("/user/IdentifyUnauthenActivity")
        val screen: FragmentActivity = Robolectric.buildActivity(IdentifyUnauthenActivity::class.java,
            shadowOf(app).nextStartedActivity).setup().get()
        val submit = screen.findViewById<View>(R.id.btn_authention_submit)

        screen.findViewById<View>(R.id.rl_authention_idcard_forward).performClick()
        pickPicture(screen, "front.png")
        assertFalse(submit.isEnabled) // the back is still missing
        screen.findViewById<View>(R.id.rl_authention_idcard_back).performClick()
        pickPicture(screen, "back.png")
        // With both sides picked, submit becomes enabled.
        assertTrue(submit.isEnabled)

        submit.performClick()
        waitUntil("the verification sent") { server.log.contains("POST /business/v1/user/users/authInfo") }
        // One upload per side.
        assertEquals(2, uploads)
        val sent = server.data("/business/v1/user/users/authInfo").asJsonObject
        assertEquals("1", sent["authType"].asString) // ID card
        // Both sides' images are sent in one request.
        assertEquals(2, sent["images"].asJsonArray.size())

        ARouterUtil.navigation("/user/IdentifyAuthenActivity")
        val result = Robolectric.buildActivity(IdentifyAuthenActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The tip is filled in after loading, so it is waited for rather than read at once.
        waitUntil("the result") { result.findViewById<TextView>(R.id.tv_tip).text.startsWith("拍摄/上传您的二代身份证照") }
        // The back-side slot is shown, matching the ID-card record sent above.
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.rl_authention_idcard_back).visibility)
    }

    /** The verification screen with its business card tab chosen. */
    private fun openBusinessCardForm(): FragmentActivity {
        ARouterUtil.navigation("/user/IdentifyUnauthenActivity")
        val screen: FragmentActivity = Robolectric.buildActivity(IdentifyUnauthenActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        screen.findViewById<View>(R.id.tvIdentifyUnauthenBizcard).performClick()
        // Runs pending main-looper work so the tab switch has taken effect before the caller looks
        // up views.
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    @Test
    fun aBusinessCardPictureIsViewedDeletedAndPickedAgainBeforeItIsSent() {
        val app = RuntimeEnvironment.getApplication()
        val screen = openBusinessCardForm()
        val submit = screen.findViewById<View>(R.id.btn_authention_submit)
        val card = screen.findViewById<View>(R.id.rl_authention_idcard_forward)
        assertFalse(submit.isEnabled)
        card.performClick()
        pickPicture(screen, "card.png")
        assertTrue(submit.isEnabled) // one side is all a business card needs

        card.performClick() // the picture opens in the viewer, where it is deleted
        val viewer = Robolectric.buildActivity(ViewPictureActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        viewer.findViewById<View>(cn.welverex.lzm.common.R.id.top_bar_right_text).performClick()
        // Idling lets the deletion reach the form, where submit must turn disabled again.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(viewer.isFinishing)
        assertFalse(submit.isEnabled)

        card.performClick()
        pickPicture(screen, "card2.png")
        submit.performClick()
        waitUntil("the verification sent") { server.log.contains("POST /business/v1/user/users/authInfo") }
        // Only the replacement picture is uploaded, not the deleted one.
        assertEquals(1, uploads)
        val sent = server.data("/business/v1/user/users/authInfo").asJsonObject
        assertEquals("2", sent["authType"].asString) // business card
        // A business card sends a single image.
        assertEquals(1, sent["images"].asJsonArray.size())
    }

    @Test
    fun aFailedUploadClosesTheLoadingDialogAndLetsTheCardBeSentAgain() {
        // The upload route now answers HTTP 500 with that message.
        server.fail("/business/v1/oss/files", 500, "上传失败")
        val screen = openBusinessCardForm()
        screen.findViewById<View>(R.id.rl_authention_idcard_forward).performClick()
        pickPicture(screen, "card.png")

        val submit = screen.findViewById<View>(R.id.btn_authention_submit)
        submit.tapThenAwaitTheLoadingDialog()
        // Submit stays enabled after the failure, so the card can be sent again.
        assertTrue(submit.isEnabled)
        // The verification record is never posted when its upload fails.
        assertFalse(server.log.contains("POST /business/v1/user/users/authInfo"))
    }
}
