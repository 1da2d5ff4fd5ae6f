package cn.welverex.lzm.common.data.bean

/**
 * OSS 服务信息
 *
 * @param domain 文件访问域名（以 / 结尾），保存为 [cn.welverex.lzm.common.data.SpAccessor.OSS_DOMAIN]
 */
data class OssToken(var domain: String? = null)
