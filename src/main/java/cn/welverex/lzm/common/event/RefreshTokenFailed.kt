package cn.welverex.lzm.common.event

/**
 * token 刷新失败事件，[message] 为提示给用户的文字（可为空字符串）
 */
class RefreshTokenFailed(val message: String)
