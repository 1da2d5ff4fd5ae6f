package cn.welverex.lzm.common.data.bean

/**
 * 网页标题栏右侧按钮的动作
 */
enum class WebRightBtnAction {
    /**
     * 拨打客服电话
     */
    CallPhone
}
