package cn.welverex.lzm.common.connector

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.ARouterUtil

/**
 * 访问 [ITokenProvider] 的入口。
 *
 * The provider comes from [StartUpConfig.getITokenProvider], or from the "/user/token_service" route
 * when there is no StartUpConfig. Without any provider the token is read from and written to
 * [SpAccessor.TOKEN].
 */
object ITokenProviderHelper {

    /**
     * Kept once found; a failed lookup is tried again on the next call.
     */
    @Volatile
    private var cachedProvider: ITokenProvider? = null

    val provider: ITokenProvider?
        get() {
            cachedProvider?.let { return it }
            val found = try {
                StartUpConfig.impl.getITokenProvider()
            } catch (e: Exception) {
                try {
                    ARouterUtil.navigation("/user/token_service") as? ITokenProvider
                } catch (e: Exception) {
                    null
                }
            }
            cachedProvider = found
            return found
        }

    fun getToken(): String {
        return provider?.getToken() ?: SpAccessor.getString(SpAccessor.TOKEN, "")
    }

    fun saveToken(token: String) {
        val tokenProvider = provider
        if (tokenProvider != null) {
            tokenProvider.saveToken(token)
        } else {
            SpAccessor.put(SpAccessor.TOKEN, token)
        }
    }
}
