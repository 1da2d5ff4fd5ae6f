package cn.welverex.lzm.common.data.bean

import java.io.Serializable

/**
 * 网页参数，通过 "web_param" 传给 /web/WebViewActivity 和 /web/WebViewFragment。
 *
 * The first eleven parameters keep the order of the positional calls, e.g.
 * `WebParam(url, null, true, null, true, true, false, null, 0, null, 6)` (scan result) and
 * `WebParam(url, "", true, "企业服务", false, true)`.
 *
 * @param url 网页地址，\$t 替换为 token，\$p 替换为手机号
 * @param htmlSeg 没有 url 时加载的 html 片段
 * @param showTitleBar 是否显示标题栏
 * @param title 标题
 * @param canReload 加载失败后可点击重新加载
 * @param cache 是否使用网页缓存
 * @param anim 打开页面时使用转场动画
 * @param expressOrderSn 快递单号，不为空时打开快递查询页
 * @param shareId 分享的内容 id（ScanCodeActivity 传 0）
 * @param rightAction 标题栏右侧按钮的动作
 * @param shareType 分享类型，0 为不显示分享按钮
 */
data class WebParam(
    var url: String? = null,
    var htmlSeg: String? = null,
    var showTitleBar: Boolean = true,
    var title: String? = null,
    var canReload: Boolean = false,
    var cache: Boolean = false,
    var anim: Boolean = false,
    var expressOrderSn: String? = null,
    var shareId: Int = 0,
    var rightAction: WebRightBtnAction? = null,
    var shareType: Int = 0,
    /**
     * 是否显示返回按钮
     */
    var showBack: Boolean = true,
    var sbpTitle: String? = null,
    var sbpTimer: String? = null,
    var isCacheModel: Boolean = false,
    var hideShare: Boolean = false,
    var hideLoadingView: Boolean = false,
    var save2ShareLocal: Boolean = false
) : Serializable {

    /**
     * 只指定地址、是否显示标题栏和标题
     */
    constructor(url: String?, sHaveTitle: Boolean, sTitle: String?) : this(
        url = url,
        showTitleBar = sHaveTitle,
        title = sTitle
    )
}
