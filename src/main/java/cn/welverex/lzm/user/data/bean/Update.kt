/*
 * Upgrade-check result; Serializable, so it can be passed as an Intent or Bundle extra.
 */
package cn.welverex.lzm.user.data.bean

import java.io.Serializable

/**
 * 版本升级信息；url 为空表示没有新版本
 */
class Update : Serializable {
    /**
     * 安装包下载地址
     */
    var url: String? = null
    var hash: String? = null
    /**
     * 1 强制升级
     */
    var isForce: Int = 0
    var targetVersion: String? = null
    /**
     * 更新说明
     */
    var message: String? = null
}
