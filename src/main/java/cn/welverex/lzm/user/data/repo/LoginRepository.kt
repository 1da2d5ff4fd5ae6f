/*
 * Builds the LiveData streams for login, logout, registration, phone verification, account
 * withdrawal, the withdrawal check and password reset. Each method wraps one UserService call in
 * an anonymous NetworkBoundResource or NetworkBoundResource2, whose loadFromNet runs the call
 * through RetrofitManager.exec, and returns asLiveData. Login, logout and register also override
 * processResponse so they can record events, and login also stores the token and user, before the
 * data goes on to observers. Login and resetPassword return false from toastNetError, while the
 * other methods keep the base class's behaviour.
 */
package cn.welverex.lzm.user.data.repo

import androidx.lifecycle.LiveData
import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.user.dao.UserDbUtil
import cn.welverex.lzm.user.data.bean.LoginInfo
import cn.welverex.lzm.user.data.bean.LoginResp
import cn.welverex.lzm.user.data.bean.LoginedUser
import cn.welverex.lzm.user.data.service.UserService
import com.google.gson.Gson
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.essentials.StringUtils

class LoginRepository {
    private val gson: Gson by lazy { Gson() }

    /**
     * Created as soon as the repository is constructed and shared by every method below.
     */
    val service: UserService = RetrofitManager.create(UserService::class.java)

    fun login(loginInfo: LoginInfo) : LiveData<Resource<LoginResp>> {

        val localPwd = loginInfo.localPwd
        // The plain local password is taken out of loginInfo before the request is built; the kept
        // copy is used only by the debug record further down.
        loginInfo.localPwd = ""
        return object : NetworkBoundResource<LoginResp, LoginInfo>() {
            override fun loadFromNet(): LiveData<NetResp<LoginResp>> {
                return RetrofitManager.exec(service.login(loginInfo))
            }

            override fun toastNetError(): Boolean {
                return false
            }

            override fun processResponse(response: NetResp<LoginResp>): LoginResp? {
                val loginResp = response.data
                val token = loginResp?.token

                // Nothing is saved or logged unless both the response data and its token are
                // present; otherwise the response is passed through as it is.
                if (loginResp != null && token != null) {
                    ITokenProviderHelper.saveToken(token)

                    val user = loginResp.user
                    if (user != null) {
                        val phone = user.phone
                        val userId = user.userId
                        // A missing userId is reported as an empty string rather than null.
                        EventCollectUtil.login(phone, userId?.toString() ?: "")
                    }


                    // The user object is stored as JSON under "user_info"; if user is null, Gson
                    // writes the text "null".
                    SpAccessor.put("user_info", gson.toJson(loginResp.user))

                    // 调试包中记录登录过的手机号和密码
                    if (AppUtils.isDebug()){
                        // Runs in a GlobalScope coroutine that does not wait for, or belong to,
                        // the caller, so the database work does not hold up processResponse.
                        GlobalScope.launch {
                            // A null result from the query is treated as an empty list.
                            val users = UserDbUtil.queryLoginUsers()?: emptyList()

                            val mutableList = users.toMutableList()
                            // Entries are matched by phone: a match is updated in place with the
                            // new password and time, otherwise a new entry is appended, and the
                            // whole list is saved back afterwards.
                            var loginedUser = mutableList.find { it.phone == loginInfo.phone }
                            if (loginedUser == null) {
                                loginedUser = LoginedUser(
                                    phone = loginInfo.phone,
                                    password = localPwd,
                                    time = System.currentTimeMillis()
                                )
                                mutableList.add(loginedUser)
                            } else {
                                loginedUser.password = localPwd
                                loginedUser.time = System.currentTimeMillis()
                            }
                            UserDbUtil.saveLoginUsers(mutableList)
                        }
                    }
                }
                return loginResp
            }
        }.asLiveData()
    }

    /**
     * 退出登录
     */
    fun logout(): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(service.logout())
            }

            override fun processResponse(response: NetResp<Map<String, Any>>): Map<String, Any> {
                // 事件收集
                EventCollectUtil.logout()
                // The logout event is recorded first, then the base class's default result is
                // returned unchanged.
                return super.processResponse(response)
            }
        }.asLiveData()
    }

    /**
     * 注册
     */
    fun register(phone: String, password: String, deviceType: Int, deviceId: String, nickname: String,captcha: String, gender: Int): LiveData<Resource<Map<String, Any>>> {
        // The password is hashed with SHA-256 over its UTF-8 bytes and lower-cased before it goes
        // into the body, so the plain password is not sent.
        val newPassword = StringUtils.digest(password, "SHA-256", "UTF-8").toLowerCase(Locale.getDefault())
        val body = BodyBuilder().put("phone", phone).put("password", newPassword).put("nickname", nickname).put("gender", gender)
            .put("deviceId", deviceId).put("captcha", captcha).put("deviceType", deviceType).build()
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(service.register(body))
            }

            override fun processResponse(response: NetResp<Map<String, Any>>): Map<String, Any> {
                // 事件收集
                EventCollectUtil.userRegister(phone)
                return super.processResponse(response)
            }
        }.asLiveData()
    }


    /**
     * 验证手机号，获得验证码
     */
    fun verify(phone: String,type: Int): LiveData<Resource<Map<String, Any>>> {
        val body = BodyBuilder().put("phone", phone).put("type", type).build()
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(service.verify(body))
            }
        }.asLiveData()
    }

    /**
     * 注销
     */
    fun userWithdraw(captcha: String): LiveData<Resource<Map<String, Any>>> {
        val body = BodyBuilder().put("captcha", captcha).build()
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(service.userWithdraw(body))
            }
        }.asLiveData()
    }

    /**
     * 检查注销申请
     */
    fun checkWithdraw(): LiveData<Resource<List<String>>> {
        return object : NetworkBoundResource2<List<String>>() {
            override fun loadFromNet(): LiveData<NetResp<List<String>>> {
                return RetrofitManager.exec(service.checkWithdraw())
            }
        }.asLiveData()
    }

    /**
     * 重置密码
     */
    fun resetPassword(phone: String, password: String, deviceId: String, deviceType: Int, captcha: String): LiveData<Resource<Map<String, Any>>> {
        // Hashed the same way as in register, so a reset password reaches the server in the same
        // form as one set at registration.
        val newPassword = StringUtils.digest(password, "SHA-256", "UTF-8").toLowerCase(Locale.getDefault())
        val body = BodyBuilder().put("phone", phone).put("password", newPassword).put("deviceId", deviceId)
            .put("captcha", captcha).put("deviceType", deviceType).build()
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(service.resetPassword(body))
            }

            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }
}
