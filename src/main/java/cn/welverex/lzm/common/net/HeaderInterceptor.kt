package cn.welverex.lzm.common.net

import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.event.RefreshTokenFailed

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import org.greenrobot.eventbus.EventBus

/**
 * 添加请求头：
 * * `token`: the login token from [ITokenProviderHelper] (left out when empty);
 * * `clientType`: the provider's client type (e.g. "app").
 *
 * Urls containing one of the provider's `ignoreUrls()` are sent without the token. When the server
 * answers HTTP 401 the token is refreshed once through the provider and the request is sent again
 * with the new token; when the refresh gives no token a [RefreshTokenFailed] event is posted (the
 * launcher logs out) and the 401 reply is returned.
 */
class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val provider = ITokenProviderHelper.provider
        val url = request.url.toString()
        val ignored = provider?.ignoreUrls()?.any { url.contains(it) } == true
        val clientType = try {
            provider?.clientType()
        } catch (e: Exception) {
            null
        }
        if (ignored) {
            return chain.proceed(request.withHeaders(null, clientType))
        }

        val response = chain.proceed(request.withHeaders(ITokenProviderHelper.getToken(), clientType))
        if (response.code != 401 || provider == null) {
            return response
        }

        val (_, newToken, message) = try {
            provider.refreshToken()
        } catch (e: Exception) {
            Triple(0, "", null)
        }
        if (newToken.isEmpty()) {
            val tip = if (message.isNullOrEmpty()) {
                BaseApp.instance().getString(R.string.common_core_login_expired)
            } else {
                message
            }
            EventBus.getDefault().post(RefreshTokenFailed(tip))
            return response
        }
        response.close()
        return chain.proceed(request.withHeaders(newToken, clientType))
    }

    private fun Request.withHeaders(token: String?, clientType: String?): Request {
        val builder = newBuilder()
        if (!token.isNullOrEmpty()) {
            builder.header("token", token)
        }
        if (!clientType.isNullOrEmpty()) {
            builder.header("clientType", clientType)
        }
        return builder.build()
    }
}
