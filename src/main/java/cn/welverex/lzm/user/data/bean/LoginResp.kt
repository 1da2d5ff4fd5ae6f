package cn.welverex.lzm.user.data.bean

import cn.welverex.lzm.common.data.bean.CurrentUserInfo

/**
 * 登录结果：token 与当前用户（保存为 SpAccessor 的 "user_info"）
 */
class LoginResp {
    var token: String? = null
    var user: CurrentUserInfo? = null
}
