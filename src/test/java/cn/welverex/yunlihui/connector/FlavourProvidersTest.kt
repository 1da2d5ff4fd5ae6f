package cn.welverex.yunlihui.connector

import cn.welverex.lzm.common.connector.StartUpConfig
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.ConfigUtil
import cn.welverex.lzm.connector.HostHelper
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.login.LoginConfigUtil
import cn.welverex.yunlihui.address.YlhAddressHelperImpl
import cn.welverex.yunlihui.getui.YlhGetuiHelperImpl
import cn.welverex.yunlihui.menu.YlhIndexMenuViewHelper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlavourProvidersTest {

    @Test
    fun callersFindTheFlavoursProvidersByTheirLookups() {
        // the start asks the guide helper: this flavour shows no guide
        assertFalse(StartUpConfig.impl.showGuide())
        // the index page, the tab data and the tab bar get the flavour's feature switches via the host helper
        assertTrue(FeatureConfigService().isYlh())
        val host = ARouterUtil.navigation("/host/IndexMenuViewHolderFactory") as HostHelper
        assertTrue(host.indexMenuBaseViewHelper() is YlhIndexMenuViewHelper)
        assertEquals("/user/mine_ces", host.userCenterRouterPath())
        // the browser's call button and the help pages read the service phone
        assertEquals("13000000001", ConfigUtil.getConfig(1, false))
        assertFalse(LoginConfigUtil.showBottomLogo())
        assertTrue(ARouterUtil.navigation("/common_service/address_helper_impl") is YlhAddressHelperImpl)
        assertTrue(ARouterUtil.navigation("/common_service/ge_tui_helper_impl") is YlhGetuiHelperImpl)
    }
}
