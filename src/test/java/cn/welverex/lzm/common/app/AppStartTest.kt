/*
 * Robolectric tests of application start-up. They check that the manifest application is BaseApp
 * and is its own instance, that values written during start-up can be read through SpAccessor,
 * that ARouter resolves providers, and that UrlManager.baseUrl follows a system property override.
 */
package cn.welverex.lzm.common.app

import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.connector.IServerAddressProvider
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.yunlihui.connector.ServerAddressProvider

import com.alibaba.android.arouter.launcher.ARouter

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun baseAppStartsFromTheManifestAndRunsTheModuleInjectors() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is BaseApp)
        assertSame(app, BaseApp.instance())
        // cn.welverex.yunlihui.LifeCycleInjector, run by AppProxy from attachBaseContext
        assertEquals("首页", SpAccessor.getString("tabbar_first_text", ""))
        assertEquals("#4191f1", SpAccessor.getString("title_act_color", ""))
    }

    @Test
    fun routedProvidersResolveByInterfaceAndByPath() {
        val byInterface = ARouter.getInstance().navigation(IServerAddressProvider::class.java)
        // Looking the provider up by its interface type must yield the concrete
        // ServerAddressProvider.
        assertTrue(byInterface is ServerAddressProvider)
        // /common_service/app_version_service, the path AppUtils asks for
        assertEquals("cn.welverex.yunlihui", AppUtils.getAppModuleInfo()?.applicationId)
    }

    @Test
    fun serverAddressIsTheActiveOneUnlessTheSettingPointsElsewhere() {
        // Clearing the property first keeps a value left by another test from changing the default
        // URL.
        System.clearProperty(UrlManager.SERVER_URL_PROPERTY)
        assertEquals("https://app.example", UrlManager.baseUrl)
        System.setProperty(UrlManager.SERVER_URL_PROPERTY, "http://127.0.0.1:1234/")
        try {
            // The trailing slash of the override is expected to be gone from baseUrl.
            assertEquals("http://127.0.0.1:1234", UrlManager.baseUrl)
        } finally {
            // Cleared in finally so that a failed assertion does not leak the override into later
            // tests in the same JVM.
            System.clearProperty(UrlManager.SERVER_URL_PROPERTY)
        }
    }
}
