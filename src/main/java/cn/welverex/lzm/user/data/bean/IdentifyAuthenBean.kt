package cn.welverex.lzm.user.data.bean

/**
 * 实名认证信息：已上传的证件照片（身份证正反面或名片）与是否已认证
 */
data class IdentifyAuthenBean(
    var images: List<String> = emptyList(),
    var isAuthenticated: Boolean = false
)
