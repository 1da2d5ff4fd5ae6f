/*
 * Keeps the auth token in SpAccessor under "token" and renews it through UserService. refreshToken
 * returns a Triple of code, token and message. It gives -1 when no token is stored, and 200 with
 * the old token when offline or when the call throws. On success it gives the server's code with
 * the new token. When the reply lacks a usable refreshToken, it gives 0 after clearing the stored
 * token.
 */
package cn.welverex.lzm.user.connector

import android.content.Context

import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.connector.ITokenProvider
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.user.data.service.UserService

import com.orhanobut.logger.Logger
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/token_service")
class TokenProviderImpl : ITokenProvider {

    override fun getToken(): String {

        return SpAccessor.getString("token", "")
    }

    @Synchronized
    override fun refreshToken(): Triple<Int, String, String?> {
        val oldToken = getToken()
        if(oldToken.isEmpty()) return Triple(-1, "", null)
        if (!AppUtils.isNetworkConnected(BaseApp.instance() )) {
            return Triple(200,oldToken,"")//网络不可用时，不破坏现有的token
        }
        Logger.d("当前token已过期")
        try {
            val body = mapOf("token" to oldToken)
            val service = RetrofitManager.create(UserService::class.java)
            // execute() runs the request synchronously, blocking the calling thread until the
            // reply arrives or an exception is thrown.
            val response = service.refreshToken(body).execute()
            if (response.isSuccessful) {
                val data = response.body()?.data
                val token = data?.get("refreshToken")
                if (token != null && token.isNotEmpty()) {
                    Logger.d("获取到新token")
                    saveToken(token)
                    return Triple(response.body()!!.code ,token ,response.body()!!.message)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return Triple(200,oldToken,"")// 请求异常时,不破坏现有的token
        }

        // Reached on an unsuccessful reply, a null body or data, or a missing or empty
        // refreshToken; the stored token is cleared.
        saveToken("")
        Logger.e("刷新token失败")
        return Triple(0, "", null)
    }

    override fun ignoreUrls(): Array<String>? {
        return arrayOf(
                "business/v2/auth/login",
                "business/v1/auth/logout",
                "business/v1/user/registers",
                "business/v1/user/passwords",
                "business/v1/config/messages",
                "business/v1/auth/tokens/reset"
        )
    }

    override fun saveToken(token: String) {
        SpAccessor.put("token", token)
    }

    override fun clientType(): String {
        return "app"
    }

    override fun init(context: Context) {

    }


}
