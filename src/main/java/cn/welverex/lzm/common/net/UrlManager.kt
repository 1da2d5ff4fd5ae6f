package cn.welverex.lzm.common.net

import cn.welverex.lzm.common.connector.IServerAddressProvider
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.ARouterUtil

/**
 * 服务器地址。
 *
 * [baseUrl] (no trailing "/") is chosen in this order:
 * 1. the JVM system property [SERVER_URL_PROPERTY] (`lzm.server.url`), e.g.
 *    `System.setProperty("lzm.server.url", "http://127.0.0.1:8080")` — the tests and the start
 *    command set it to reach the backend stand-in; the addresses in the code stay as they are;
 * 2. the [cn.welverex.lzm.common.data.entity.ServerAddress] marked active by the
 *    [IServerAddressProvider] service (looked up by type through ARouter);
 * 3. the first address of that provider, else "".
 *
 * It is read on every access, so services created after the property is set use it.
 */
object UrlManager {

    const val SERVER_URL_PROPERTY = "lzm.server.url"

    @get:JvmName("baseUrl")
    val baseUrl: String
        get() = getBaseUrl()

    @JvmStatic
    fun getBaseUrl(): String {
        val override = System.getProperty(SERVER_URL_PROPERTY)
        if (!override.isNullOrBlank()) {
            return override.trim().trimEnd('/')
        }
        val addresses = try {
            ARouterUtil.aRouter.navigation(IServerAddressProvider::class.java)?.addresses()
        } catch (e: Exception) {
            null
        } ?: emptyList()
        val address = addresses.firstOrNull { it.active } ?: addresses.firstOrNull()
        return address?.url?.trimEnd('/') ?: ""
    }

    /**
     * 文件访问域名（以 / 结尾）：the domain saved from the OSS token, else "[baseUrl]/".
     */
    val ossDomain: String
        get() {
            val domain = SpAccessor.getString(SpAccessor.OSS_DOMAIN, "")
            return if (domain.isNotEmpty()) domain else "${getBaseUrl()}/"
        }

    /**
     * 企业采购（管理商城）页面地址
     */
    fun adminShopUrl(): String {
        return "${getBaseUrl()}/as/"
    }
}
