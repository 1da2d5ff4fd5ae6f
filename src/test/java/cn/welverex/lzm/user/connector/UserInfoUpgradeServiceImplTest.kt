/*
 * Checks the silent login of the service found at /user/UserInfoUpgradeServiceImpl against the
 * stub backend with ParkBackend installed. refreshUserInfo is a suspend function, so each call
 * runs inside runBlocking. A wrong password must return null and save no token. The right one must
 * return the user and save that user's token.
 */
package cn.welverex.lzm.user.connector

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.user.UserInfoUpgradeService
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.stub.server.BackendServer
import cn.welverex.stub.server.ParkBackend

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserInfoUpgradeServiceImplTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = ParkBackend.install(startBackend())
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    @Test
    fun logsInSilentlySavingTheTokenAndGivesNothingForAWrongPassword() {
        val service = ARouterUtil.navigation("/user/UserInfoUpgradeServiceImpl") as UserInfoUpgradeService

        assertNull(runBlocking { service.refreshUserInfo("13800000000", "654321") })
        // The stored token is still the empty string, so nothing from the failed attempt was kept.
        assertEquals("", ITokenProviderHelper.getToken())

        val user = runBlocking { service.refreshUserInfo("13800000000", "123456") }!!
        assertEquals("张三", user.nickname)
        // A successful login saves the token the stub issues, "token-" followed by the phone
        // number.
        assertEquals("token-13800000000", ITokenProviderHelper.getToken())
    }
}
