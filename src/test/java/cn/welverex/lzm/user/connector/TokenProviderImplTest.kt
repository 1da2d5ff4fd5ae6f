/*
 * Checks the token refresh done by TokenProviderImpl through a real Retrofit call to the stub
 * backend with ParkBackend installed. The test object registers on the default EventBus, so
 * RefreshTokenFailed events land in failures, and it unregisters before the backend stops. The
 * test marks the stored user's token expired and renames the user. An expired token should cost
 * one reset and one retry. A token the backend no longer accepts should end in a 401, an empty
 * token and one failure event.
 */
package cn.welverex.lzm.user.connector

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.event.RefreshTokenFailed
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.user.data.service.UserService
import cn.welverex.stub.server.BackendServer
import cn.welverex.stub.server.ParkBackend

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenProviderImplTest {

    private lateinit var server: BackendServer
    /**
     * Messages of the RefreshTokenFailed events received, in the order they arrive.
     */
    private val failures = mutableListOf<String>()

    @Subscribe
    fun onRefreshTokenFailed(event: RefreshTokenFailed) {
        failures.add(event.message)
    }

    @Before
    fun setUp() {
        server = ParkBackend.install(startBackend())
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        stopBackend(server)
    }

    /**
     * Each call sends a real PUT through the app's Retrofit setup, so the token interceptor runs
     * on it.
     */
    private fun rename() = RetrofitManager.create(UserService::class.java)
        .updateUserInfo(BodyBuilder().put("nickname", "李雷").build()).execute()

    @Test
    fun anExpiredTokenIsRefreshedOnceAndAFailedRefreshLogsOut() {
        assertTrue(ITokenProviderHelper.provider is TokenProviderImpl) // /user/token_service
        ITokenProviderHelper.saveToken("token-13800000000")
        // The stub then refuses the saved token once, which should make the client refresh it.
        server.data("/users").asJsonArray[0].asJsonObject.addProperty("tokenExpired", true)

        assertEquals(0, rename().body()!!.code)
        // A refresh is expected to append "-r1" to the token, and the client must save the new
        // one.
        assertEquals("token-13800000000-r1", ITokenProviderHelper.getToken())
        // The first PUT is rejected, one reset follows, and the PUT is retried once with the new
        // token.
        assertEquals(listOf("PUT /business/v1/user/app/users", "GET /business/v1/auth/tokens/reset",
            "PUT /business/v1/user/app/users"), server.log)
        assertEquals("李雷", server.data("/users").asJsonArray[0].asJsonObject["nickname"].asString)
        assertTrue(failures.isEmpty())

        // a token the backend no longer knows can't be refreshed
        ITokenProviderHelper.saveToken("token-13800000000")
        server.log.clear()
        // The refresh is tried only once, and its failure reaches the caller as a 401 instead of a
        // loop.
        assertEquals(401, rename().code())
        assertEquals(1, server.log.count { it == "GET /business/v1/auth/tokens/reset" })
        // A failed refresh clears the stored token to the empty string, which is what logs the
        // user out.
        assertEquals("", ITokenProviderHelper.getToken())
        assertEquals(1, failures.size)
    }
}
