package cn.welverex.lzm.connector.user

import cn.welverex.lzm.common.data.bean.CurrentUserInfo

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 用户信息升级：用手机号和密码重新登录，保存新的 token
 */
interface UserInfoUpgradeService : IProvider {
    /**
     * @return 登录后的用户信息，失败时为 null
     */
    suspend fun refreshUserInfo(phone: String?, password: String?): CurrentUserInfo?
}
