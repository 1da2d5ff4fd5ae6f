package cn.welverex.lzm.common.event

/**
 * 网页返回事件，[directFinish] 为 true 时直接关闭页面
 */
class WebFragmentBackEvent(val directFinish: Boolean)
