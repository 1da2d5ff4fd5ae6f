/*
 * Carries no data, so the receiver learns only that a share went through.
 */
package cn.welverex.lzm.connector.common.dialog

/**
 * 分享结果：只在分享成功时回调
 */
interface ShareResultListener {
    fun success()
}
