/*
 * Shared intent and route extra keys, paging and UI constants, plus the on-disk directory for
 * cached HTTP responses. Only HTTP_CACHE_PATH is computed at runtime. Every other member is a
 * compile-time const that Kotlin inlines at each use site, so reading one of them does not run the
 * object's init block.
 */
package cn.welverex.lzm.common.const_

import cn.welverex.lzm.common.BaseApp
import java.io.File

object Const {
    /**
     * 登录结果返回码Key
     */
    const val LOGIN_RESULT_CODE = "login_result_code"
    /**
     * 登录请求码
     */
    const val LOGIN_REQ_CODE = 999

    /**
     * 每页加载的数量
     */
    const val PAGE_SIZE = 20

    /**
     * 网络请求缓存路径：cacheDir/responses/
     */
    val HTTP_CACHE_PATH: String

    /**
     * 主页主动发起退出应用事件
     */
    const val MAIN_PAGE_EXIT_APP_KEY = "exit"

    /**
     * 主页主动发起事件，跳转到【我的】
     */
    const val MAIN_PAGE_GO_MINE = "goMine"

    /**
     * 主页主动发起事件，跳转到【首页】
     */
    const val MAIN_PAGE_GO_HONE = "goHome"

    /**
     * 主页主动发起登出事件
     */
    const val MAIN_PAGE_LOGOUT_KEY = "logout"

    /**
     * 主页主动发起事件，显示主页内容
     */
    const val MAIN_PAGE_SHOW_CONTENT = "showContent"

    /**
     * 登录页面显示的登录失败信息KEY
     */
    const val LOGIN_PAGE_LOGOUT_TOAST_INFO_KEY = "logoutInfo"

    /**
     * 订单类型Key
     */
    const val ORDER_TYPE_KEY = "type"

    /**
     * 模块名字Key
     */
    const val MODULE_NAME = "MODULE_NAME"

    /**
     * 构建版本HASH码Key
     */
    const val BUILD_HASH = "BUILD_HASH"

    /**
     * These name where build information is stored (like MODULE_NAME and BUILD_HASH above); they
     * are key strings, not the build type, debug flag or version themselves.
     */
    const val BUILD_TYPE = "BUILD_TYPE"
    const val IS_DEBUG = "IS_DEBUG"

    const val VERSION_NAME = "VERSION_NAME"

    /**
     * 设备类型
     */
    const val DEVICE_TYPE = 1

    /**
     * 刷新头部高度
     */
    const val REFRESH_HEADER_HEIGHT = 110F

    /**
     * 网页参数Key
     */
    const val WEB_PARAM_KEY = "web_param"

    /**
     * 表单记录模板Key
     */
    const val FORM_RECORD_TEMPLATE_KEY = "templateKey"

    /**
     * 订单IDKey
     */
    const val ORDER_ID = "order_id"

    /**
     * 分组IDKey
     */
    const val GROUP_ID = "group_id"

    /**
     * 网页广告位组件名跳转传递信息的KEY
     */
    const val WEB_BANNER_INFO_KEY = "bannerInfo"
    const val KAN_BAN_GONG = "kan_ban_gong"
    const val KAN_BAN_XUNGENG = "kan_ban_xungeng"

    const val SBP_ORDER_USER = "sbp_order_user"
    const val WORK_FLAG = "work_flag"
    const val HIDE_BACK = "hide_back"
    const val CUSTOM_TITLE = "custom_title"

    /**
     * 商品详情页面参数
     */
    const val INDIANA_DETAIL_GOODS_ID_KEY = "goodsId"

    //首页接口刷新的
    const val HOME_ICON_REFRESH = "home_icon_refresh"

    /**
     * Runs once, on the first access to a non-const member, which here means HTTP_CACHE_PATH, so
     * BaseApp.instance() must already be available at that moment.
     */
    init {
        val cacheFileDir = File(BaseApp.instance().cacheDir,"responses")
        // mkdirs also creates any missing parent directories; when the folder already exists, the
        // existing one is reused.
        if (!cacheFileDir.exists()) {
            cacheFileDir.mkdirs()
        }
        // Assigned exactly once here, because the val has no initializer at its declaration; the
        // value is the absolute form of cacheDir/responses.
        HTTP_CACHE_PATH = cacheFileDir.absolutePath
    }
}
