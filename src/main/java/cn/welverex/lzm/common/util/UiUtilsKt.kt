/*
 * Builds title bars on a QMUITopBarLayout for BaseActivity screens, converts screen, status bar
 * and dp/sp/px sizes through QMUI helpers, starts Banner carousels, and loads images into
 * ImageView through a Coil ImageLoader. The three title bar builders run the same sequence: a bold
 * centered title capped at half the screen width, a 40dp back button that finishes the activity,
 * and a right text button that forwards clicks. They then set the bar and status bar color,
 * optionally add status bar padding, and set the status bar font mode, returning a
 * QMUITopBarWrapper with the created views and the bar. Top-level functions whose JvmName ends in
 * "Of" give Java callers static forms of the extensions, and some of them fall back to
 * BaseApp.instance() when the context is null. The image loaders show a placeholder resource at
 * once for a null or empty path, load a File for local paths, and pass any other string to Coil.
 */
@file:JvmName("UiUtilsKt")

package cn.welverex.lzm.common.util

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.adapter.CommonStringBannerAdapter
import cn.welverex.lzm.common.ui.BaseActivity

import coil.ImageLoader
import coil.request.Disposable
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.kotlin.throttleClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener

import java.io.File

/**
 * 说明:kotlin 的UiUtils
 */

/**
 * 初始化标题工具栏1
 * 左返回 中title  右按钮
 */
fun BaseActivity.initTitleBar(
    topBar: QMUITopBarLayout,
    centerTextRes: Int? = null,
    centerTextColor: Int? = null,
    leftImageRes: Int = R.mipmap.navigation_back_black,
    rightTextRes: Int? = null,
    rightTextColor: Int = R.color.c1,
    bgColorRes: Int = R.color.c11,
    isStatusFontDark: Boolean = true,
    useMultipleStatusLayout: Boolean = false, //是否给toolbar增加状态栏高度的顶部padding并设置状态栏透明
    rightTextClick: (View) -> Unit = {} //右按钮 点击事件
): QMUITopBarWrapper {
    //中间 标题
    val topBarTv = TextView(this).apply {
        // The setter takes sp units, so the title is 18sp and bold.
        textSize = 18f
        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        // With a null centerTextRes the view is still created, added and returned in the wrapper,
        // but it is GONE with empty text.
        text = if (centerTextRes != null) {
            visibility = View.VISIBLE
            getString(centerTextRes)
        } else {
            visibility = View.GONE
            ""
        }
        // The title is limited to half the screen width. For example, a 1080px screen gives 540px,
        // and longer titles are cut to one line ending in an ellipsis.
        maxWidth = this@initTitleBar.getScreenWidth() / 2
        ellipsize = TextUtils.TruncateAt.END
        maxLines = 1 //设置显示为1行
        centerTextColor?.let {
            setTextColor(ContextCompat.getColor(this@initTitleBar, it))
        }
    }
    topBar.setCenterView(topBarTv)

    //关闭 图标按钮
    val closeImg = QMUIAlphaImageButton(this).apply {
        // The back button is 40dp square and vertically centered. With 10dp padding on every side,
        // the icon is drawn into a 20dp area, stretched by FIT_XY regardless of its aspect ratio.
        layoutParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40)).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        scaleType = ImageView.ScaleType.FIT_XY
        setImageResource(leftImageRes)
        // Pressing back always finishes the hosting activity; there is no parameter to change this
        // action.
        setOnClickListener {
            finish()
        }
        val padding = dp2px(10)
        setPadding(padding, padding, padding, padding)
    }
    topBar.addLeftView(closeImg, R.id.left_back_icon)

    //右内容
    val rightTextBtn = QMUIAlphaTextView(this).apply {
        // rightTextColor is a color resource id resolved here, not an ARGB value. This call is
        // outside the try block below, so a bad id throws from this function.
        setTextColor(ContextCompat.getColor(context, rightTextColor))
        // The right button stays GONE with empty text unless rightTextRes is given.
        text = if (rightTextRes != null) {
            visibility = View.VISIBLE
            getString(rightTextRes)
        } else {
            visibility = View.GONE
            ""
        }
        // The padding is 20dp on the left, 15dp on the right and 0 vertically; the height comes
        // from the MATCH_PARENT layout params below.
        setPadding(
            QMUIDisplayHelper.dp2px(this@initTitleBar, 20),
            0,
            QMUIDisplayHelper.dp2px(this@initTitleBar, 15),
            0
        )
    }

    //右按钮布局参
    val rightLp = RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    ).apply {
        addRule(RelativeLayout.CENTER_VERTICAL)
    }
    //右按钮 点击事件
    rightTextBtn.gravity = Gravity.CENTER_VERTICAL
    // Clicks are forwarded to rightTextClick, whose default does nothing.
    rightTextBtn.setOnClickListener {
        rightTextClick(it)
    }
    topBar.addRightView(rightTextBtn, R.id.top_bar_right_text, rightLp)

    //状态栏
    try {
        //设置工具栏背景色
        topBar.setBackgroundColor(ContextCompat.getColor(this, bgColorRes))
        //设置状态栏背景色
        QMUIStatusBarHelper.translucent(
            this,ContextCompat.getColor(this, bgColorRes))
    } catch (e: Exception) {
        // A failure while resolving bgColorRes or applying the colored status bar is printed and
        // ignored, so the padding and font mode steps below still run.
        e.printStackTrace()
    }
    // This runs after the colored translucent call, so its settings are applied last.
    // addStatusBarTopPadding adds to the bar's existing top padding, so building twice on one bar
    // stacks the status bar height twice.
    if (useMultipleStatusLayout) {
        //给toolbar增加状态栏高度的顶部padding
        topBar.addStatusBarTopPadding()
        //设置状态栏透明
        QMUIStatusBarHelper.translucent(this)
    }
    //状态栏字体是否深色
    if (isStatusFontDark) {
        // QMUI light mode pairs with isStatusFontDark = true, and dark mode with false.
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    } else {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
    }

    return QMUITopBarWrapper(closeImg, topBarTv, rightTextBtn, topBar)
}

/**
 * 初始化标题工具栏21 title 文字颜色，关闭图片背景，背景色，状态栏字体色
 * 左返回 中title  右按钮
 */
fun BaseActivity.initStrTitleBar(
    topBar: QMUITopBarLayout,
    centerTextRes: Int? = null,
    centerTextColor: Int? = null,
    leftImageRes: Int = R.mipmap.navigation_back_black,
    rightImageRes: Int? = null,
    rightTextRes: String? = null,
    rightTextColor: Int = R.color.c11,
    bgColorRes: Int = R.color.c11,
    isStatusFontDark: Boolean = true,
    useMultipleStatusLayout: Boolean = false, //是否给toolbar增加状态栏高度的顶部padding并设置状态栏透明
    rightTextClick: (View) -> Unit = {} //右按钮 点击事件
): QMUITopBarWrapper {
    //中间 标题
    val topBarTv = TextView(this).apply {
        textSize = 18f
        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        text = if (centerTextRes != null) {
            visibility = View.VISIBLE
            getString(centerTextRes)
        } else {
            visibility = View.GONE
            ""
        }
        maxWidth = this@initStrTitleBar.getScreenWidth() / 2
        ellipsize = TextUtils.TruncateAt.END
        maxLines = 1 //设置显示为1行
        centerTextColor?.let {
            setTextColor(ContextCompat.getColor(this@initStrTitleBar, it))
        }
    }
    topBar.setCenterView(topBarTv)

    //关闭 图标按钮
    val closeImg = QMUIAlphaImageButton(this).apply {
        layoutParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40)).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        scaleType = ImageView.ScaleType.FIT_XY
        setImageResource(leftImageRes)
        setOnClickListener {
            finish()
        }
        val padding = dp2px(10)
        setPadding(padding, padding, padding, padding)
    }
    topBar.addLeftView(closeImg, R.id.left_back_icon)

    //右内容
    val rightTextBtn = QMUIAlphaTextView(this).apply {
        setTextColor(ContextCompat.getColor(context, rightTextColor))
        // rightImageRes is applied as the background only when rightTextRes is non-null. An image
        // with null text leaves the button GONE and without a background.
        text = if (rightTextRes != null) {
            visibility = View.VISIBLE
            rightImageRes?.let {
                //设置背景
                setBackgroundResource(rightImageRes)
            }
            rightTextRes
        } else {
            visibility = View.GONE
            ""
        }
        // There are 8dp of padding on each side and 2dp above and below, so any background reaches
        // just past the text.
        val horizontalPadding = 8
        setPadding(
            QMUIDisplayHelper.dp2px(this@initStrTitleBar, horizontalPadding),
            QMUIDisplayHelper.dp2px(this@initStrTitleBar, 2),
            QMUIDisplayHelper.dp2px(this@initStrTitleBar, horizontalPadding),
            QMUIDisplayHelper.dp2px(this@initStrTitleBar, 2)
        )
    }

    //右按钮布局参
    val rightLp = RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ).apply {
        // Unlike the other builders, the right button's height is WRAP_CONTENT, so its background
        // matches the text height and is centered vertically in the bar.
        addRule(RelativeLayout.CENTER_VERTICAL)
    }
    //右按钮 点击事件
    rightTextBtn.gravity = Gravity.CENTER_VERTICAL
    rightTextBtn.setOnClickListener {
        rightTextClick(it)
    }
    topBar.addRightView(rightTextBtn, R.id.top_bar_right_text, rightLp)

    //状态栏
    try {
        //设置工具栏背景色
        topBar.setBackgroundColor(ContextCompat.getColor(this, bgColorRes))
        //设置状态栏背景色
        QMUIStatusBarHelper.translucent(
            this,ContextCompat.getColor(this, bgColorRes))
    } catch (e: Exception) {
        e.printStackTrace()
    }
    if (useMultipleStatusLayout) {
        //给toolbar增加状态栏高度的顶部padding
        topBar.addStatusBarTopPadding()
        //设置状态栏透明
        QMUIStatusBarHelper.translucent(this)
    }
    //状态栏字体是否深色
    if (isStatusFontDark) {
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    } else {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
    }

    return QMUITopBarWrapper(closeImg, topBarTv, rightTextBtn, topBar)
}

/**
 * 初始化标题工具栏22 （title 为 string）文字颜色，关闭图片背景，背景色，状态栏字体色
 * 左返回 中title  右按钮
 */
fun BaseActivity.initTitleStrBar(
    topBar: QMUITopBarLayout,
    centerTextRes: String? = "",
    centerTextColor: Int? = null,
    leftImageRes: Int = R.mipmap.navigation_back_black,
    rightTextRes: Int? = null,
    rightTextColor: Int = R.color.c1,
    bgColorRes: Int = R.color.c11,
    isStatusFontDark: Boolean = true,
    useMultipleStatusLayout: Boolean = false, //是否给toolbar增加状态栏高度的顶部padding并设置状态栏透明
    rightTextClick: (View) -> Unit = {} //右按钮 点击事件
): QMUITopBarWrapper {
    //中间 标题
    val topBarTv = TextView(this).apply {
        textSize = 18f
        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        // centerTextRes defaults to "", which is non-null. Omitting it therefore gives a VISIBLE
        // title with empty text, and only an explicit null hides the title.
        text = if (centerTextRes != null) {
            visibility = View.VISIBLE
           centerTextRes
        } else {
            visibility = View.GONE
            ""
        }
        maxWidth = this@initTitleStrBar.getScreenWidth() / 2
        ellipsize = TextUtils.TruncateAt.END
        maxLines = 1 //设置显示为1行
        centerTextColor?.let {
            setTextColor(ContextCompat.getColor(this@initTitleStrBar, it))
        }
    }
    topBar.setCenterView(topBarTv)

    //关闭 图标按钮
    val closeImg = QMUIAlphaImageButton(this).apply {
        layoutParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40)).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        scaleType = ImageView.ScaleType.FIT_XY
        setImageResource(leftImageRes)
        setOnClickListener {
            finish()
        }
        val padding = dp2px(10)
        setPadding(padding, padding, padding, padding)
    }
    topBar.addLeftView(closeImg, R.id.left_back_icon)

    //右内容
    val rightTextBtn = QMUIAlphaTextView(this).apply {
        setTextColor(ContextCompat.getColor(context, rightTextColor))
        text = if (rightTextRes != null) {
            visibility = View.VISIBLE
            getString(rightTextRes)
        } else {
            visibility = View.GONE
            ""
        }
        setPadding(
            QMUIDisplayHelper.dp2px(this@initTitleStrBar, 20),
            0,
            QMUIDisplayHelper.dp2px(this@initTitleStrBar, 15),
            0
        )
    }

    //右按钮布局参
    val rightLp = RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    ).apply {
        addRule(RelativeLayout.CENTER_VERTICAL)
    }
    //右按钮 点击事件
    rightTextBtn.gravity = Gravity.CENTER_VERTICAL
    rightTextBtn.setOnClickListener {
        rightTextClick(it)
    }
    topBar.addRightView(rightTextBtn, R.id.top_bar_right_text, rightLp)

    //状态栏
    try {
        //设置工具栏背景色
        topBar.setBackgroundColor(ContextCompat.getColor(this, bgColorRes))
        //设置状态栏背景色
        QMUIStatusBarHelper.translucent(
            this,ContextCompat.getColor(this, bgColorRes))
    } catch (e: Exception) {
        e.printStackTrace()
    }
    if (useMultipleStatusLayout) {
        //给toolbar增加状态栏高度的顶部padding
        topBar.addStatusBarTopPadding()
        //设置状态栏透明
        QMUIStatusBarHelper.translucent(this)
    }
    //状态栏字体是否深色
    if (isStatusFontDark) {
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    } else {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
    }

    return QMUITopBarWrapper(closeImg, topBarTv, rightTextBtn, topBar)
}

/**
 * 屏幕宽度
 */
fun Context.getScreenWidth() = QMUIDisplayHelper.getScreenWidth(this)

/**
 * Java-style form of [Context.getScreenWidth]; a null context uses the application.
 */
@JvmName("getScreenWidthOf")
fun getScreenWidth(context: Context?) = (context ?: BaseApp.instance()).getScreenWidth()

/**
 * 屏幕高度
 */
fun Context.getScreenHeight() = QMUIDisplayHelper.getScreenHeight(this)

/**
 * Java-style form of Context.getScreenHeight; a null context uses the application.
 */
@JvmName("getScreenHeightOf")
fun getScreenHeight(context: Context?) = (context ?: BaseApp.instance()).getScreenHeight()

/**
 * 状态栏高度
 */
fun Context.getStatusBarHeight() = QMUIStatusBarHelper.getStatusbarHeight(this)

/**
 * 未显示View 大小
 */
fun View.unDisplayViewSize(): IntArray {
    // An UNSPECIFIED spec with size 0 puts no limit on the view, so it reports its desired size
    // even before it is attached or laid out.
    val width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    val height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    // This overwrites the view's measured size until the next layout pass measures it again.
    measure(width, height)
    // The result is {width, height} in pixels.
    return intArrayOf(measuredWidth, measuredHeight)
}

/**
 * Java-style form of View.unDisplayViewSize.
 */
@JvmName("unDisplayViewSizeOf")
fun unDisplayViewSize(view: View): IntArray = view.unDisplayViewSize()

/**
 * 加状态栏的margin
 */
fun View.addStatusBarTopMargin() {
    // Only MarginLayoutParams are changed. A view whose layoutParams are null or lack margins is
    // left as it is.
    val lp = layoutParams
    if (lp is ViewGroup.MarginLayoutParams) {
        // This replaces the top margin with the status bar height rather than adding to it, so
        // repeated calls give the same result.
        lp.topMargin = context.getStatusBarHeight()
        // Assigning layoutParams again requests a layout so the new margin takes effect.
        layoutParams=lp
    }
}

/**
 * 加状态栏高度的padding
 */
fun View.addStatusBarTopPadding() {
    // This adds to the current top padding, so each call stacks another status bar height. For
    // example, 0 becomes 24px after one call and 48px after two, on a 24px status bar.
    setPadding(paddingStart, paddingTop + context.getStatusBarHeight(), paddingEnd, paddingBottom)
}

/**
 * Java-style form of View.addStatusBarTopPadding.
 */
@JvmName("addStatusBarTopPaddingOf")
fun addStatusBarTopPadding(view: View) = view.addStatusBarTopPadding()

/**
 * This scales by the display density; for example, 10dp at density 3.0 gives 30px.
 */
fun Context.dp2px(dp: Int): Int {
    return QMUIDisplayHelper.dp2px(this, dp)
}

/**
 * Java-style form of [Context.dp2px], as in `dp2px(context, 10)`; a null context uses the
 * application.
 */
@JvmName("dp2pxOf")
fun dp2px(context: Context?, dp: Int): Int = (context ?: BaseApp.instance()).dp2px(dp)

/**
 * This scales by the font-scaled density, so the result follows the user's text size setting.
 */
fun Context.sp2px(sp: Int): Int {
    return QMUIDisplayHelper.sp2px(this, sp)
}

/**
 * This is the reverse of dp2px, dividing by the display density.
 */
fun Context.px2dp(px: Int): Int {
    return QMUIDisplayHelper.px2dp(this, px)
}

/**
 * 初始化轮播图
 */
fun Banner<*,*>.initData(
    imageUrls: List<String>,
    childClickAble: Boolean = false,
    clickListener: OnBannerListener<*>? = null
) {
    // Generic type arguments are erased at runtime, so this cast succeeds for any Banner. The
    // adapter receives a new mutable copy of imageUrls, so later changes to the caller's list do
    // not reach the banner.
    @Suppress("UNCHECKED_CAST")
    (this as Banner<String, CommonStringBannerAdapter>).setAdapter(CommonStringBannerAdapter(imageUrls.toMutableList(), childClickAble))
    // A null clickListener leaves any listener set earlier in place.
    @Suppress("UNCHECKED_CAST")
    clickListener?.let { (this as Banner<String, CommonStringBannerAdapter>).setOnBannerListener(it as OnBannerListener<String>) }
    // Autoplay starts on every call, after the adapter has been set.
    start()
}

/**
 * 加载路径 默认
 */
fun ImageView.loadPath(
    path: String?,
    imageLoader: ImageLoader = UiUtils.coilLoader,
    @DrawableRes emptyDrawableRes: Int = R.mipmap.placeholder_banner,
    builder: (ImageRequest.Builder.() -> Unit) = {}
): Disposable? {
    // With no path, the placeholder is set directly and null is returned because no request was
    // made. Errors from setImageResource are swallowed.
    return if (path.isNullOrEmpty()) {
        try {
            this.setImageResource(emptyDrawableRes)
        } catch (e: Exception) {
        }
        null
    } else if (FileUtl.isLocalPath(path)) {
        val file = File(path)
        // The builder lambda runs after data and target are set. Caller options are therefore
        // added on top, and the lambda can also replace those two values.
        val request = ImageRequest.Builder(context)
            .data(file)
            .target(this)
            .apply(builder)
            .build()
        // The load is asynchronous. The returned Disposable lets the caller cancel it, for example
        // when the view is recycled.
        imageLoader.enqueue(request)
    } else {
        val request = ImageRequest.Builder(context)
            .data(path)
            .target(this)
            .apply(builder)
            .build()
        imageLoader.enqueue(request)
    }
}

/**
 * 加载路径 圆角
 */
fun ImageView.loadRound(
    path: String?,
    cornerRadiusInDp: Int,
    builder: coil.request.ImageRequest.Builder.() -> Unit = {}
) {
    // The same radius is used for all four corners.
    loadRound(
        path,
        cornerRadiusInDp,
        cornerRadiusInDp,
        cornerRadiusInDp,
        cornerRadiusInDp,
        builder
    )
}

@JvmName("loadRoundOf")
fun loadRound(
    imageView: ImageView,
    path: String?,
    cornerRadiusInDp: Int,
    builder: coil.request.ImageRequest.Builder.() -> Unit = {}
) = imageView.loadRound(path, cornerRadiusInDp, builder)

/**
 * The radii are in dp and are given in the order top-left, top-right, bottom-left, bottom-right,
 * which is the order RoundedCornersTransformation takes.
 */
fun ImageView.loadRound(
    path: String?,
    topLeft: Int,
    topRight: Int,
    leftBottom: Int,
    rightBottom: Int,
    builder: coil.request.ImageRequest.Builder.() -> Unit = {}
) {
    // The loader and placeholder are fixed here, and no Disposable is returned, so callers cannot
    // cancel this load.
    val imageLoader = UiUtils.coilLoader
    val placeholderDrawableRes =
        R.mipmap.placeholder_banner
    // A null or empty path shows the placeholder without rounding.
    if (path.isNullOrEmpty()) {
        try {
            this.setImageResource(placeholderDrawableRes)
        } catch (e: Exception) {
        }
    } else if (FileUtl.isLocalPath(path)) {
        val file = File(path)
        // transformations() runs after the caller's builder and replaces its list. Any
        // transformation set in the lambda is therefore dropped in favor of the rounded corners.
        // Each radius is converted separately; for example, 8dp at density 2.0 gives 16px.
        val request = ImageRequest.Builder(context)
            .data(file)
            .target(this)
            .apply(builder)
            .transformations(
                RoundedCornersTransformation(
                    context.dp2px(topLeft).toFloat(),
                    context.dp2px(topRight).toFloat(),
                    context.dp2px(leftBottom).toFloat(),
                    context.dp2px(rightBottom).toFloat()
                )
            )
            .build()
        imageLoader.enqueue(request)
    } else {
        val request = ImageRequest.Builder(context)
            .data(path)
            .target(this)
            .apply(builder)
            .transformations(
                RoundedCornersTransformation(
                    context.dp2px(topLeft).toFloat(),
                    context.dp2px(topRight).toFloat(),
                    context.dp2px(leftBottom).toFloat(),
                    context.dp2px(rightBottom).toFloat()
                )
            )
            .build()
        imageLoader.enqueue(request)
    }
}

/**
 * 加载svg图片

 * @param drawableResId 图片id
 * @param colorResId 图片颜色
 */
fun ImageView.setSvgImage(@DrawableRes drawableResId: Int,@ColorRes  colorResId:Int = R.color.c1) {
    // A failure from an unknown drawable or color id is printed, and the image is left unchanged.
    try {
        context?.let {
            // The drawable is built by toDrawable from the context and colorResId.
            setImageDrawable(drawableResId.toDrawable(it, colorResId))
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Java-style form of [ImageView.setSvgImage], as in `setSvgImage(imageView, R.drawable.x)`.
 */
@JvmName("setSvgImageOf")
fun setSvgImage(imageView: ImageView, @DrawableRes drawableResId: Int, @ColorRes colorResId: Int = R.color.c1) {
    // Java callers must supply colorResId, because its Kotlin default is not visible to Java.
    imageView.setSvgImage(drawableResId, colorResId)
}

/**
 * 安全，防抖 点击事件
 * @receiver View
 * @param wait Long
 * @param block (View) -> Unit
 */
fun View.onSafeClick(wait: Long = 800, block: (View) -> Unit) {
    // This replaces any click listener already on the view with block, wrapped by QMUI
    // throttleClick using wait milliseconds, 800 by default.
    setOnClickListener(throttleClick(wait, block))
}
