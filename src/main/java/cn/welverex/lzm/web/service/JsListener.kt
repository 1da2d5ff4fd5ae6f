package cn.welverex.lzm.web.service

import cn.welverex.lzm.web.bean.WebTitleBean

/**
 * [JsInterface] 的回调，由网页容器实现；都在主线程调用
 */
interface JsListener {
    /**
     * 网页请求项目名，结果回传给 JS 函数 [callback]
     */
    fun onRequestProjectName(callback: String?)

    /**
     * 打开其他 App 的结果，[result] 是否已打开
     */
    fun onOpenAppResult(callback: String?, result: Boolean)

    /**
     * 刷新 token 的结果
     */
    fun onRefreshToken(success: Boolean, refreshCallback: String?, currentToken: String?)

    /**
     * 网页请求扫码，结果回传给 JS 函数 [callback]
     */
    fun onRequestScanQrCode(callback: String?)

    /**
     * 网页设置标题栏
     */
    fun setTitleBar(bean: WebTitleBean?)
}
