package cn.welverex.lzm.web.bean

/**
 * 网页通过 JS 设置的标题栏
 */
class WebTitleBean {
    /**
     * 分享用的标题
     */
    var title: String? = null

    /**
     * 是否显示关闭按钮
     */
    var showClose: Boolean = false

    /**
     * 右侧按钮，为 null 时不改变右侧按钮
     */
    var actions: List<WebTitleAction>? = null
}
