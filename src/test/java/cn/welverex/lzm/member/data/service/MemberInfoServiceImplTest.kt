/*
 * Checks that the member info service, found by its router path as the user centre finds it,
 * delivers VIP data through vipInfo. The test observes it and waits for a Success resource whose
 * level name and points match the stub.
 */
package cn.welverex.lzm.member.data.service

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.member.data.VipInfoEntity
import cn.welverex.lzm.connector.member.service.MemberInfoService
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MemberInfoServiceImplTest {

    @Test
    fun theUserCentreGetsTheVipLevelAndPointsByPath() {
        val server = startBackend()
        // as UserCenterFragment finds it
        val service = ARouterUtil.navigation("/member/MemberInfoServiceImpl") as MemberInfoService?
        var info: Resource<VipInfoEntity>? = null
        // observeForever needs no lifecycle owner. Each emission replaces info, so the wait ends
        // only when the latest state is Success.
        service!!.vipInfo.observeForever { info = it }
        waitUntil("the VIP info") { info?.state == ResourceState.Success }
        assertEquals("青铜会员", info!!.data!!.membershipLevelName)
        assertEquals(2360, info!!.data!!.points)
        stopBackend(server)
    }
}
