package cn.welverex.lzm.web.service

import cn.welverex.lzm.web.bean.SdwShareBean

/**
 * 闪电玩分享的回调
 */
interface SdwListener {
    /**
     * 分享结束，[success] 是否分享成功
     */
    fun sdwShare(success: Boolean)

    /**
     * 保存页面给出的分享内容
     */
    fun setSdwShareBean(bean: SdwShareBean)
}
