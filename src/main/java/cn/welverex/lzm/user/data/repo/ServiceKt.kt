/*
 * Two reified helpers: createService builds a Retrofit interface through RetrofitManager, and
 * getService looks up an ARouter provider by type.
 */
package cn.welverex.lzm.user.data.repo

import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.util.ARouterUtil

/**
 * 本模块的 Retrofit 接口
 */
inline fun <reified T> createService(): T = RetrofitManager.create(T::class.java)

/**
 * 按类型取 ARouter 服务（IProvider）；没有实现时为 null
 */
inline fun <reified T> getService(): T? = try {
    ARouterUtil.navigationService<T>()
} catch (e: Exception) {
    // Any exception during the lookup becomes null instead of propagating.
    null
}
