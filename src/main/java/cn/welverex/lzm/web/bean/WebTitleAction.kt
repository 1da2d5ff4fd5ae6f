/*
 * Describes a title-bar button and loads its icon. A remote icon URL is preferred, and a local
 * resource found by name is the fallback.
 */
package cn.welverex.lzm.web.bean

import android.widget.ImageView

import coil.Coil
import coil.request.ImageRequest

/**
 * 标题栏右侧按钮
 */
class WebTitleAction {
    /**
     * "share" 分享，"phone" 拨打电话
     */
    var action: String? = null

    /**
     * 分享时为链接，拨打电话时为号码
     */
    var data: String? = null

    /**
     * 按钮图标地址，为空时用本地图标
     */
    var icon: String? = null
    var shareTitle: String? = null
    var shareDescription: String? = null
    var shareImage: String? = null
}

/**
 * 加载按钮图标：[WebTitleAction.icon] 为空时使用名为 [localIconName] 的本地图标（drawable 或 mipmap）
 */
fun WebTitleAction.loadIcon(iv: ImageView, localIconName: String) {
    val res = iv.resources
    val packageName = iv.context.packageName
    // getIdentifier returns 0 when no resource has that name. Drawable is tried before mipmap, and
    // a final 0 means there is no local icon.
    val resId = res.getIdentifier(localIconName, "drawable", packageName).let {
        if (it == 0) res.getIdentifier(localIconName, "mipmap", packageName) else it
    }
    val iconUrl = icon
    if (iconUrl.isNullOrEmpty()) {
        if (resId != 0) iv.setImageResource(resId)
        return
    }
    // When a URL is given, the local icon, if found, serves both as the placeholder and as the
    // image shown on failure. Coil loads the URL asynchronously into iv.
    val request = ImageRequest.Builder(iv.context)
        .data(iconUrl)
        .apply {
            if (resId != 0) {
                placeholder(resId)
                error(resId)
            }
        }
        .target(iv)
        .build()
    Coil.imageLoader(iv.context).enqueue(request)
}
