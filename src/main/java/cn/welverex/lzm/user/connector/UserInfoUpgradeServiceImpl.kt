/*
 * Re-fetches the current user by logging in again with phone and password through UserService.
 * refreshUserInfo runs the blocking login call in a GlobalScope IO coroutine. That coroutine saves
 * the returned token to SpAccessor and converts the reply's user map into CurrentUserInfo, while
 * the caller suspends on join until the work ends.
 */
package cn.welverex.lzm.user.connector

import android.content.Context

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.CurrentUserInfo
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.util.gson
import cn.welverex.lzm.connector.user.UserInfoUpgradeService
import cn.welverex.lzm.user.data.bean.LoginInfo
import cn.welverex.lzm.user.data.service.UserService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/UserInfoUpgradeServiceImpl")
class UserInfoUpgradeServiceImpl : UserInfoUpgradeService {

    /**
     * Created once per instance and shared by every refreshUserInfo call.
     */
    val service: UserService = RetrofitManager.create(UserService::class.java)
    override fun init(context: Context) {

    }

    override suspend fun refreshUserInfo(phone: String?, password: String?): CurrentUserInfo? {
        val loginJob: Job
        val loginBody = LoginInfo()
        // A null phone or password is sent as an empty string rather than failing early.
        loginBody.phone = phone ?: ""
        loginBody.password = password ?: ""

        var currentUserInfoCache: CurrentUserInfo? = null

        // Any exception or unsuccessful reply is swallowed, leaving currentUserInfoCache null,
        // which is then returned.
        loginJob = GlobalScope.launch(Dispatchers.IO) {
            try {
                val response = service.login(loginBody).execute()
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    if (body.data != null) {
                        SpAccessor.put("token", body.data!!.token)
                        val userMap = body.data!!.user
                        if (userMap != null) {
                            // The user map is serialized back to JSON and parsed again to map its
                            // keys onto CurrentUserInfo fields.
                            val json = gson.toJson(userMap)
                            currentUserInfoCache = gson.fromJson(json, CurrentUserInfo::class.java)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }

        // join suspends the caller until the launched job completes, so the captured variable is
        // fully set before it is returned.
        loginJob.join()
        return currentUserInfoCache
    }

}
