/*
 * Holds the user module's route path strings as compile-time constants, each starting with /user/.
 * Some values end in a short lower-case word such as login or mine, while others end in a
 * capitalised class-style name. Being const val, each string is copied into its callers at compile
 * time.
 */
package cn.welverex.lzm.common.route

object UserPath {
    // 登录
    const val LOGIN = "/user/login"
    // 设置
    const val SETTINGS = "/user/settings"
    // 外部调用登录页登录
    @Deprecated("仅可用于储能3.0.34以下版本升级到3.0.34版本时使用 或泰然1.6.14及以下版本升级__待定__")
    const val REQUEST_LOGIN = "/user/request_login"
    // 用户中心
    const val USER_CENTER = "/user/mine"// 公共样式
    /**
     * This value differs from USER_CENTER only by the suffix after "mine". A caller picks between
     * the two variants by choosing the constant, and the two strings stay unrelated values.
     */
    const val USER_CENTER_WITHOUT_POINTS = "/user/mine_without_points"// 无积分
    /**
     * This is a third variant of the "mine" path. Changing any one of the three leaves the other
     * two as they are, since each is an independent string literal.
     */
    const val USER_CENTER_CES = "/user/mine_ces"// CES样式
    //添加认证公司
    const val MINE_COMPANY_IDENTIFY = "/user/CompanyIdentifyActivity"
    // 更新APP
    const val UPDATE = "/user/update"
    // 关于
    const val ABOUT = "/user/about"
    //消息列表
    const val USER_MSG_LIST = "/user/MsgListActivity"
    //消息中心
    const val USER_MSG_CENTER = "/user/MsgCenterActivity"
    //忘记密码
    const val USER_FORGET_PASSWORD = "/user/ForgetPwActivity"
    //注册
    const val USER_REGISTER = "/user/RegisterActivity"
    //注册填写表单
    const val USER_REGISTER_NEXT = "/user/RegisterNextActivity"
    //更新APP
    const val USER_APP_UPDATE_SERVICE_IMPL = "/user/AppUpdateServiceImpl"
    //人脸记录
    const val USER_FACE_RECORD = "/user/FaceRecordActivity"

    // 加入公司
    const val USER_APPLY_JOIN_COMPANY = "/user/ApplyJoinCompanyActivity"

    // 选择加入公司
    const val USER_CHOOSE_COMPANY = "/user/ChooseCompanyActivity"

    // 管理员审核
    const val USER_ADMINISTRATOR_REVIEW = "/user/UserAuthActivity"

    // 访客邀请
    const val USER_VISITOR = "/user/VisitorInviteActivity"

    // 访问记录列表
    const val USER_INVITE_RECORD = "/user/VisitorInviteRecordActivity"

    //  通行记录详情
    const val USER_INVITE_DETAILS = "/user/VisitorInviteDetailsActivity"

    // 联系人列表 (通行记录详情中心)
    const val CONTACT_LIST = "/user/ContactListActivity"

    //身份认证已认证详情
    const val IDENTITY_CERTIFICATION = "/user/IdentifyAuthenActivity"
    //去认证
    const val IDENTITY_UN_CERTIFICATION = "/user/IdentifyUnauthenActivity"

    //查看大头照
    const val USER_IDENTITY_VIEW_PICTURE = "/user/ViewPictureActivity"

    //我的信息
    const val MY_INFO = "/user/MyInfoActivity"

    //认证公司
    const val AUTH_COMPANY_SERVICE = "/user/UserAuthServiceImpl"

    //注销服务信息
    const val LOGOUT_SERVICE = "/user/LogoutServiceActivity"

    //注销服务验证码
    const val LOGOUT_SERVICE_CODE = "/user/LoginServiceCodeActivity"

    //提交注销申请失败
    const val LOGOUT_SERVICE_ERROR = "/user/LogoutServiceErrorActivity"

    //提交注销申请成功
    const val LOGOUT_SERVICE_SUCCESS = "/user/LoginServiceSuccessActivity"

    //意见反馈
    const val FEED_BACK = "/user/FeedBackActivity"

    //意见反馈记录
    const val FEED_BACK_RECORD = "/user/FeedBackRecordActivity"
}
