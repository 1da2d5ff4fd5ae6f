/*
 * Contract for a listener resolved through ARouter: implementers supply onAuth, and the default
 * onUserAuthSubmit turns a finished Resource result into one onAuth call.
 */
package cn.welverex.lzm.connector.user

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 身份认证结果的监听（路由 "/discovery/UserAuthListener"）
 */
interface OnUserAuthListener : IProvider {
    fun onAuth(success: Boolean)

    /**
     * 认证资料已提交，result 为提交接口的结果（user 的 BaseAuthentionFragment 调用）；
     * 成功转为 onAuth(true)，失败转为 onAuth(false)，加载中不处理
     */
    fun onUserAuthSubmit(result: Resource<Map<String, Any>>) {
        // The when has no else branch, so any state not listed here leads to no call at all.
        when (result.state) {
            ResourceState.Success -> onAuth(true)
            ResourceState.Failure, ResourceState.Error -> onAuth(false)
        }
    }
}
