/*
 * Wraps a built QMUITopBarLayout together with its left button, title and right text, so callers
 * change the bar through one object. The text and visibility methods act on those views directly.
 * The image button methods build QMUIAlphaImageButtons from QMUITopBarNewImageValue through
 * createImageView and layoutParams, turning its dp values into pixels, and add them to the bar's
 * left or right side. The alpha from setAlpha is kept in a field and applied again by
 * setBackgroundResource, so a new background takes the current alpha.
 */
package cn.welverex.lzm.common.util

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * 标题栏（左返回按钮、中间标题、右侧文字按钮）的操作封装，由 initTitleBar 等创建
 */
class QMUITopBarWrapper(
    val leftImageView: QMUIAlphaImageButton,
    val centerTextView: TextView,
    @get:JvmName("rightTextViewValue")
    val rightTextView: TextView,
    val topBar: QMUITopBarLayout
) {
    /**
     * Alpha of the bar's background and title; the buttons stay opaque.
     */
    private var barAlpha = 1f

    var centerTextVisibility: Int
        get() = centerTextView.visibility
        set(value) {
            centerTextView.visibility = value
        }

    var rightTextVisibility: Int
        get() = rightTextView.visibility
        /**
         * The JvmName keeps this setter apart from the setRightTextVisibility function below,
         * which has the same JVM signature.
         */
        @JvmName("rightTextVisibilityValue")
        set(value) {
            rightTextView.visibility = value
        }

    /**
     * Java callers get the view from this function, since the property getter is renamed to
     * rightTextViewValue.
     */
    fun getRightTextView(): TextView = rightTextView

    fun resetCenterText(text: String?) {
        centerTextView.text = text
        // Setting the text also shows the title, even if it was hidden before.
        centerTextView.visibility = View.VISIBLE
    }

    fun resetCenterText(@StringRes textRes: Int) {
        // Resolves the string and reuses the String overload, so this also shows the title.
        resetCenterText(centerTextView.context.getString(textRes))
    }

    fun resetRightText(@StringRes textRes: Int) {
        rightTextView.setText(textRes)
        rightTextView.visibility = View.VISIBLE
    }

    /**
     * Returns the wrapper so calls can be chained.
     */
    fun resetLeftImageOnClickListener(listener: View.OnClickListener): QMUITopBarWrapper {
        leftImageView.setOnClickListener(listener)
        return this
    }

    fun resetLeftDrawable(drawable: Drawable) {
        leftImageView.setImageDrawable(drawable)
    }

    /**
     * 隐藏右侧文字，换成图片按钮
     */
    fun replaceRightText2Image(ctx: Context, img: Drawable, listener: View.OnClickListener? = null) {
        // The right text is only hidden, and the button is added without removing earlier ones, so
        // each call adds one more button.
        rightTextView.visibility = View.GONE
        // Each call generates a new id, and the button keeps the default 40 dp size and 10 dp
        // padding.
        val value = QMUITopBarNewImageValue(View.generateViewId(), drawable = img, listener = listener)
        topBar.addRightView(createImageView(ctx, value), value.viewId, layoutParams(ctx, value))
    }

    fun replaceCenterView(view: View) {
        topBar.setCenterView(view)
    }

    fun resetRightTextColorState(ctx: Context, @ColorRes colorStateRes: Int) {
        // When no colour state list is returned, the current text colour is kept.
        ContextCompat.getColorStateList(ctx, colorStateRes)?.let { rightTextView.setTextColor(it) }
    }

    fun setLeftImageVisibility(visibility: Int) {
        leftImageView.visibility = visibility
    }

    fun setRightTextVisibility(visibility: Int) {
        rightTextView.visibility = visibility
    }

    fun setTopBarVisibility(visibility: Int) {
        topBar.visibility = visibility
    }

    fun setAlpha(alpha: Float) {
        // Clamped to 0..1, so 1.4 becomes 1 and −0.2 becomes 0.
        barAlpha = alpha.coerceIn(0f, 1f)
        applyAlpha()
    }

    fun setBackgroundResource(res: Int) {
        topBar.setBackgroundResource(res)
        // The saved alpha is applied again so the new background takes it too.
        applyAlpha()
    }

    private fun applyAlpha() {
        // mutate keeps the alpha from spreading to other users of the same drawable. For example,
        // barAlpha 0.5 gives alpha 127. The buttons and the right text are left at full alpha.
        topBar.background?.mutate()?.alpha = (barAlpha * 255).toInt()
        centerTextView.alpha = barAlpha
    }

    /**
     * 状态栏字体是否深色
     */
    fun statusBarDarkFont(activity: Activity, dark: Boolean) {
        // QMUI's light mode is the one with dark status bar text, so dark true maps to it.
        if (dark) {
            QMUIStatusBarHelper.setStatusBarLightMode(activity)
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(activity)
        }
    }

    /**
     * 在左侧已有按钮之后加一个图片按钮
     */
    fun addLeftImageView(ctx: Context, value: QMUITopBarNewImageValue) {
        topBar.addLeftView(createImageView(ctx, value), value.viewId, layoutParams(ctx, value))
    }

    /**
     * 加载圆角图片到 [viewId] 的图片按钮
     */
    fun resetImageViewRound(viewId: Int, url: String, radius: Int) {
        (findChildViewById(viewId) as? ImageView)?.loadRound(url, radius)
    }

    /**
     * 左侧换成 [values] 的图片按钮；没有点击事件的按钮点击时返回（Activity.onBackPressed）
     */
    fun replaceLeftView2Images(ctx: Context, values: List<QMUITopBarNewImageValue>) {
        // The old left views are removed first, so this replaces the left side rather than adding
        // to it.
        topBar.removeAllLeftViews()
        values.forEach { value ->
            val imageView = createImageView(ctx, value)
            // The back fallback needs an Activity context; with any other context, a button that
            // has no listener does nothing when clicked.
            if (value.listener == null && ctx is Activity) {
                imageView.setOnClickListener { ctx.onBackPressed() }
            }
            topBar.addLeftView(imageView, value.viewId, layoutParams(ctx, value))
        }
    }

    /**
     * 右侧换成 [values] 的图片按钮
     */
    fun replaceRightView2Images(ctx: Context, values: List<QMUITopBarNewImageValue>) {
        // Removes the current right views first, so only the given buttons remain.
        topBar.removeAllRightViews()
        values.forEach { value ->
            topBar.addRightView(createImageView(ctx, value), value.viewId, layoutParams(ctx, value))
        }
    }

    /**
     * The view is added without the size, margins or vertical centring that the image buttons get.
     */
    fun addLeftView(viewId: Int, view: View) = topBar.addLeftView(view, viewId)

    fun findChildViewById(id: Int): View? = topBar.findViewById(id)

    fun showChildViewById(id: Int, show: Boolean) {
        // A hidden view is set to GONE, so the bar lays out as if it were absent; an unknown id
        // does nothing.
        findChildViewById(id)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun createImageView(ctx: Context, value: QMUITopBarNewImageValue): ImageView {
        return QMUIAlphaImageButton(ctx).apply {
            scaleType = value.scaleType
            val padding = QMUIDisplayHelper.dp2px(ctx, value.padding)
            setPadding(padding, padding, padding, padding)
            // A drawable takes priority over imageRes; with neither, the button has no image.
            when {
                value.drawable != null -> setImageDrawable(value.drawable)
                value.imageRes != null -> setImageResource(value.imageRes)
            }
            visibility = value.visibility ?: View.VISIBLE
            value.listener?.let { setOnClickListener(it) }
        }
    }

    private fun layoutParams(ctx: Context, value: QMUITopBarNewImageValue): RelativeLayout.LayoutParams {
        return RelativeLayout.LayoutParams(
            QMUIDisplayHelper.dp2px(ctx, value.width),
            QMUIDisplayHelper.dp2px(ctx, value.height)
        ).apply {
            // The button is centred vertically. setMargins takes left, top, right, bottom, so
            // marginStart and marginEnd are applied as left and right even in right-to-left
            // layouts.
            addRule(RelativeLayout.CENTER_VERTICAL)
            setMargins(
                QMUIDisplayHelper.dp2px(ctx, value.marginStart),
                QMUIDisplayHelper.dp2px(ctx, value.marginTop),
                QMUIDisplayHelper.dp2px(ctx, value.marginEnd),
                QMUIDisplayHelper.dp2px(ctx, value.marginBottom)
            )
        }
    }
}
