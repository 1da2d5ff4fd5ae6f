/*
 * Walks the face registration flow. With no cached company, the screen first asks for company
 * certification; after that come an agreement page, a capture page, a checked-face page and a
 * pending status. setUp saves a token, a user profile in SpAccessor and the camera permission, so
 * the flow can reach capture. Pages are ViewStubs, so shown() checks a page's button for presence
 * and visibility instead of assuming it exists. The company screen must cache a default company,
 * and the face screen must be paused and resumed, before the agreement page appears.
 */
package cn.welverex.lzm.user.ui

import android.Manifest
import android.os.Looper
import android.view.View

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.dao.UserDbUtil
import cn.welverex.stub.server.BackendServer
import cn.welverex.stub.server.ParkBackend


import java.time.Duration

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FaceRecordActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = ParkBackend.install(startBackend())
        ITokenProviderHelper.saveToken("token-13800000000")
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    private fun tap(screen: FaceRecordActivity, id: Int) {
        // Advances the main looper by one second of simulated time before each tap, so delayed
        // work queued by the previous step runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen.findViewById<View>(id).performClick()
    }

    /** Each page is a ViewStub inflated when first shown: a page is up when its button is shown. */
    private fun shown(screen: FaceRecordActivity, id: Int) = screen.findViewById<View>(id)?.isShown == true

    @Test
    fun withADefaultCompanyTheFaceIsTakenCheckedAndRegistered() {
        val app = RuntimeEnvironment.getApplication()
        // Companies cached by an earlier test would otherwise skip the certification page asserted
        // below.
        UserDbUtil.clearCompanies() // the user's database outlives a test
        val controller = Robolectric.buildActivity(FaceRecordActivity::class.java).setup()
        val screen = controller.get()
        assertTrue(shown(screen, R.id.btnCertified)) // no company known yet
        tap(screen, R.id.btnCertified)
        val companies = Robolectric.buildActivity(CompanyIdentifyActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // The company screen fills the cache; waiting for a default entry gives the face flow a
        // company to register under.
        waitUntil("the companies cached") { UserDbUtil.loadCompanies().any { it.isDefault } }
        // The company screen is torn down and the face screen paused and resumed, as when
        // returning to it; the agreement page is only awaited after this.
        companies.pause().stop().destroy()
        controller.pause().resume()

        waitUntil("the agreement page") { shown(screen, R.id.btnKnow) }
        tap(screen, R.id.btnKnow)
        // Tapping on without ticking ivCheck leaves the agreement page in place.
        assertTrue(shown(screen, R.id.btnKnow)) // not agreed yet
        tap(screen, R.id.ivCheck)
        tap(screen, R.id.btnKnow)
        assertTrue(shown(screen, R.id.flTakePic))

        tap(screen, R.id.flTakePic)
        waitUntil("the checked face") { shown(screen, R.id.btnSubmit) }
        // Taking the picture sends it to the face detect endpoint before the submit page shows.
        assertTrue(server.log.contains("POST /business/face/v1/detect"))
        tap(screen, R.id.btnSubmit)
        waitUntil("the pending status") { shown(screen, R.id.btnPending) }
        val face = server.data("/business/face/v1/register/status").asJsonObject
        // The registered face must be a URL under the OSS domain, so the photo was uploaded before
        // registration.
        assertTrue(face["verifyFace"].asString.startsWith(UrlManager.ossDomain))
        // Expected to be the default company cached above.
        assertEquals(1, face["companyId"].asInt)
    }
}
