package cn.welverex.lzm.user.const_

/**
 * Paths have no leading slash, and segments in braces such as {cid} must be filled in before a
 * request is sent. Several constants repeat another's path (register/REGISTER, logout/LOGOUT,
 * verify/VERIFY, resetPassword/RESET_PASSWORD), so a path change must be made in both.
 */
object ApiUrl {

    /**
     * post
     * 通过手机号+密码登录
     * 登录成功返回 [TokenBean]
     */
    const val login = "business/v2/auth/login"

    /**
     * post
     * 注册
     * 返回 [AppResponse] 的 result 无意义, 可忽略
     */
    const val register = "business/v1/user/registers"

    /**
     * get: 通过刷新token刷新登录状态
     * 请求参数: [AccessTokenBean]
     * 返回Java Bean类型: [RefreshTokenBean]
     */
    const val refreshToken = "business/v1/auth/tokens/reset"

    /**
     * post
     * 上传消息推送ID
     * 返回 [AppResponse] 的 result 无意义, 可忽略
     */
    const val repostCid = "business/v1/user/cids/{cid}"

    /**
     * post
     * 登出
     * 返回 [AppResponse] 的 result 无意义, 可忽略
     */
    const val logout = "business/v1/auth/logout"

    /**
     * 修改密码
     */
    const val resetPassword = "business/v1/user/passwords"

    /**
     * 发送短信验证码
     */
    const val verify = "business/v1/config/messages"

    /**
     * 查询菜单列表
     * 返回多个 [MenuBean] 列表
     */
    const val USER_CENTER_MENU = "business/v2/server/menus"

    /**
     * get
     * 切换公司
     * 返回 [TokenBean]
     */
    const val SWITCH_COMPANY = "business/v1/user/auth/companys/{companyId}/switch"

    /**
     * 根据账户查询属于哪些公司  POST
     */
    const val COMPANIES = "business/v2/user/auth/companys"

    /**
     * 添加关联公司
     */
    const val APPLY_COMPANIES = "business/v1/user/companys/apply"

    /**
     * 搜索公司
     */
    const val SEARCH_COMPANIES = "business/v1/user/companys/search"

    /**
     * 意见反馈
     */
    const val FEED_BACK = "business/v1/info/feedback"

    /**
     * 投诉记录
     */
    const val FEED_BACK_RECORD = "business/v1/info/feedback"

    /**
     * post
     * 联系我们
     */
    const val CONTACT = "business/v2/user/enterpriseContacts"

    /**
     * 注册
     */
    const val REGISTER = "business/v1/user/registers"

    /**
     * 修改密码
     */
    const val RESET_PASSWORD = "business/v1/user/passwords"

    /**
     * 发送短信验证码
     */
    const val VERIFY = "business/v1/config/messages"

    /**
     * 更新用户基本信息
     */
    const val UPDATE_USER_INFO = "business/v1/user/app/users"

    /**
     * APP会员中心版本更新接口
     */
    const val CHECK_UPGRADE = "business/v2/config/appVersions/appUpgrades"

    /**
     * 订单数量
     */
    const val ORDER_NUM_V2 = "ec/v2/transaction/orders/orderNum"

    /**
     * 订单数量
     */
    const val ORDER_NUM = "ec/v1/transaction/orders/orderNum"

    /**
     * 登出
     * 返回 [AppResponse] 的 result 无意义, 可忽略
     */
    const val LOGOUT = "business/v1/auth/logout"


    const val VISITOR_INVITE_DATA = "business/v1/user/companys/floor"

    const val VISITOR_INVITE_SUBMIT_V2 = "business/v2/visitor/invitation/records"

    /**
     * Despite the missing suffix, this targets v3, while VISITOR_INVITE_SUBMIT_V2 keeps the v2
     * path.
     */
    const val VISITOR_INVITE_SUBMIT = "business/v3/visitor/invitation/records"

    const val INVITE_RECORD_LIST = "business/v1/visitor/invitation/list"

    /**
     * {invitationId} has to be substituted with the record's id; sending the braces unchanged
     * reaches a different path.
     */
    const val INVITE_RECORD_DETAILS = "business/v1/visitor/invitation/detail/{invitationId}"

    // 人脸识别 相关 -------------------------------------------------------

    /**
     * 人员自助登记人脸
     */
    const val USER_FACE_REGISTER = "business/face/v1/register"
    /**
     * 人员自助登记人脸-查询已登记的人脸信息
     */
    const val USER_FACE_STATUS = "business/face/v1/register/status"
    /**
     * 人员自助登记人脸-人脸检测
     */
    const val USER_FACE_DETECT = "business/face/v1/detect"

    // 人脸识别  End

    // 用户 相关  -------------------------------------------------------
    /**
     * 用户实名认证
     */
    const val IDENTIFY_AUTH = "business/v1/user/users/authInfo"

    /**
     * 提现
     */
    const val USER_WITHDRAW = "business/v1/user/withdraw"

    /**
     * 校验提现额度
     */
    const val CHECK_WITHDRAW = "business/v1/user/check/withdraw"

    /**
     * AUTH 根据userId和companyId获取对应的token
     */
    const val USER_AUTH = "business/v1/auth/user/{userId}/companys/{companyId}"

    // 用户  END
}
