package cn.welverex.lzm.common.util

import cn.welverex.lzm.common.data.service.IConfigService

/**
 * 系统配置项，由 [IConfigService] 服务提供（如 1: 客服电话，2: 服务热线，3: 快递电话）
 */
object ConfigUtil {

    private val cache = mutableMapOf<Int, String>()

    /**
     * @param useCache 为 true 时重复读取同一项使用第一次的结果
     * @return 配置值，没有服务或没有该项时为 ""
     */
    fun getConfig(key: Int, useCache: Boolean = true): String {
        if (useCache) {
            cache[key]?.let { return it }
        }
        val value = try {
            ARouterUtil.aRouter.navigation(IConfigService::class.java)?.getConfig(key)
        } catch (e: Exception) {
            null
        } ?: return ""
        cache[key] = value
        return value
    }
}
