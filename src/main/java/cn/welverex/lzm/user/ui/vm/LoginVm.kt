/*
 * ViewModel that turns screen input into LoginRepository calls for login, registration, SMS codes,
 * password reset, logout and account deletion. Most methods pass their arguments straight through
 * and return the repository's LiveData for the screen to observe. logoutService instead observes
 * the deletion check itself and reports the outcome through callbacks.
 */
package cn.welverex.lzm.user.ui.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.user.data.bean.LoginInfo
import cn.welverex.lzm.user.data.bean.LoginResp
import cn.welverex.lzm.user.data.repo.LoginRepository

/**
 * 登录、注册、验证码、重置密码、退出登录与注销账号
 */
class LoginVm : ViewModel() {

    /**
     * Created on first use and kept for the ViewModel's lifetime.
     */
    private val repo: LoginRepository by lazy { LoginRepository() }

    /**
     * 手机号 + 密码登录；成功时 token 与用户信息已保存
     */
    fun login(phone: String, pwd: String, deviceId: String, deviceType: Int): LiveData<Resource<LoginResp>> {
        // Login packs its arguments into a LoginInfo body, while the other calls pass them to the
        // repository as separate parameters.
        val loginInfo = LoginInfo()
        loginInfo.phone = phone
        loginInfo.password = pwd
        loginInfo.deviceId = deviceId
        loginInfo.deviceType = deviceType
        return repo.login(loginInfo)
    }

    /**
     * 发送短信验证码
     * @param type 11 注册，12 找回密码，13 注销账号
     */
    fun verify(phone: String, type: Int): LiveData<Resource<Map<String, Any>>> = repo.verify(phone, type)

    fun resetPassword(phone: String, pwd: String, deviceId: String, deviceType: Int, captcha: String): LiveData<Resource<Map<String, Any>>> =
        repo.resetPassword(phone, pwd, deviceId, deviceType, captcha)

    fun register(
        phone: String, pwd: String, deviceType: Int, deviceId: String, nickname: String, captcha: String, gender: Int
    ): LiveData<Resource<Map<String, Any>>> = repo.register(phone, pwd, deviceType, deviceId, nickname, captcha, gender)

    /**
     * The repository's LiveData is cast to a type whose data may be null. The cast cannot be
     * checked at runtime, hence the suppression.
     */
    @Suppress("UNCHECKED_CAST")
    fun logout(): LiveData<Resource<Map<String, Any>?>> = repo.logout() as LiveData<Resource<Map<String, Any>?>>

    /**
     * 注销账号：提交验证码
     */
    fun userWithdraw(captcha: String): LiveData<Resource<Map<String, Any>>> = repo.userWithdraw(captcha)

    /**
     * 注销账号前的检查：没有未完成的业务时 onOk，否则 onError 带上未完成业务的列表；
     * onLoading(true/false) 在请求开始和结束时调用。
     */
    fun logoutService(onOk: () -> Unit, onError: (MutableList<String>) -> Unit, onLoading: (Boolean) -> Unit) {
        onLoading(true)
        val liveData = repo.checkWithdraw()
        // observeForever needs no LifecycleOwner, so the observer stays registered until it
        // removes itself on a final state.
        liveData.observeForever(object : Observer<Resource<List<String>>> {
            override fun onChanged(resource: Resource<List<String>>) {
                when (resource.state) {
                    ResourceState.Success -> {
                        liveData.removeObserver(this)
                        onLoading(false)
                        // A null list counts as empty, so the check passes. A non-empty list, for
                        // example two reasons, goes to onError as a new mutable copy.
                        val reasons = resource.data ?: emptyList()
                        if (reasons.isEmpty()) onOk() else onError(ArrayList(reasons))
                    }
                    // Failure and Error end loading without calling onOk or onError. Any other
                    // state, such as Loading, leaves the observer waiting for the next value.
                    ResourceState.Failure, ResourceState.Error -> {
                        liveData.removeObserver(this)
                        onLoading(false)
                    }
                    else -> {
                    }
                }
            }
        })
    }
}
