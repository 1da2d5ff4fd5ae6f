/*
 * Supplies layout and click listeners for home-menu image views. Layout listeners wait until the
 * view has a width, then fitHeight scales its height to the drawable's aspect ratio. Click
 * listeners pass the view's MenuItem tag or the factory's current banner to RouterJumpUtil. The
 * banner listener starts the Coil load itself and fits the height when the image arrives.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView

import cn.welverex.lzm.connector.menu.bean.MenuItem
import cn.welverex.lzm.connector.route.RouterJumpUtil

import coil.imageLoader
import coil.request.ImageRequest
import coil.target.ImageViewTarget

/**
 * 整图视图：布局后按图片宽高比设置视图高度，宽度不变（如 750x300 的图在 1080 宽的视图中高 432）。
 *
 * It stays registered, so a reused view that gets another image is fitted again; the height is
 * changed only when it differs, which ends the layout pass.
 */
open class GlobalLayoutListener(private val view: ImageView) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        fitHeight(view, view.drawable)
    }
}

/**
 * 企业圈图片（超出数量时隐藏复用的视图）：同 [GlobalLayoutListener]，只处理显示中的视图
 */
class BeyondViewGlobalLayoutListener(private val view: ImageView) : GlobalLayoutListener(view) {

    override fun onGlobalLayout() {
        // Hidden reused views are skipped, so their height stays as it was last set.
        if (view.visibility == View.VISIBLE) {
            super.onGlobalLayout()
        }
    }
}

/**
 * 企业圈图片的点击：跳转到视图 tag 中的菜单项
 */
class NewImageViewClickListener(private val view: View, private val context: Context) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Uses the clicked view before the constructor view; a null tag or one that is not a
        // MenuItem does nothing.
        val item = (v ?: view).tag as? MenuItem ?: return
        RouterJumpUtil.onMenuItemJump(context, item)
    }
}

/**
 * 菜单中广告图的点击：按广告位跳转
 */
class BannerClickListener(private val factory: BannerViewFactory) : View.OnClickListener {

    override fun onClick(v: View) {
        RouterJumpUtil.onBannerJump(v.context, factory.bannerInfoEntity)
    }
}

/**
 * 菜单中的广告图：布局后（宽度已知）加载当前广告的图片，并按图片宽高比设置高度。只执行一次。
 */
class BannerGlobalLayoutListener(
    private val imageView: ImageView,
    private val factory: BannerViewFactory
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Before the first measured layout the width is 0, and staying registered lets a later
        // pass try again.
        if (imageView.width <= 0) {
            return
        }
        // Removed before loading, so the request is enqueued only once even though later layouts
        // still happen.
        imageView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val imageUrl = factory.bannerInfoEntity?.imageUrl
        val request = ImageRequest.Builder(imageView.context)
            .data(imageUrl)
            .apply(BannerPlaceholderRequest)
            .target(object : ImageViewTarget(imageView) {
                override fun onSuccess(result: Drawable) {
                    super.onSuccess(result)
                    // Fits with the loaded drawable, not view.drawable, once the image has
                    // arrived.
                    fitHeight(imageView, result)
                }
            })
            .build()
        imageView.context.imageLoader.enqueue(request)
    }
}

/**
 * 按图片宽高比设置视图高度
 */
internal fun fitHeight(view: View, drawable: Drawable?) {
    val width = view.width
    drawable ?: return
    if (width <= 0 || drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
        return
    }
    // toInt truncates: a 1000-wide view with a 333x100 image gives 300.3, which is set as 300.
    val height = (width * (drawable.intrinsicHeight / drawable.intrinsicWidth.toFloat())).toInt()
    val params = view.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
    if (params.height != height) {
        params.height = height
        view.layoutParams = params
    }
}
