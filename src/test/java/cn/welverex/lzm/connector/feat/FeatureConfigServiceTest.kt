/*
 * Checks that calling FeatureConfigService() returns the host's implementation, and that each
 * feature the host does not override gives the same answer as a fresh scaffold default instance.
 */
package cn.welverex.lzm.connector.feat

import cn.welverex.lzm.scaffold.config.FeatureConfigServiceDefaultImpl
import cn.welverex.yunlihui.connector.FeatureConfigServiceImpl

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeatureConfigServiceTest {

    @Test
    fun theHostsConfigIsFoundAndWhatItLeavesOutFollowsTheScaffoldDefault() {
        // what the modules call: the host's HostHelper supplies it
        val config = FeatureConfigService()
        // The returned object must be the host's class, not the scaffold default.
        assertTrue(config is FeatureConfigServiceImpl)
        assertTrue(config.isYlh())

        val default = FeatureConfigServiceDefaultImpl()
        // The test compares against a live default instance rather than fixed values, so it keeps
        // passing if the defaults change.
        assertEquals(default.hasChooseBuild(), config.hasChooseBuild())
        assertEquals(default.hasGoodsRentAndGoodsRelease(), config.hasGoodsRentAndGoodsRelease())
        assertEquals(default.hasMessageEntranceIndex(), config.hasMessageEntranceIndex())
        // what the host changes
        assertEquals(false, config.showParkingInvoice())
    }
}
