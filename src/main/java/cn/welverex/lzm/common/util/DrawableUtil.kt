package cn.welverex.lzm.common.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * 资源转 Drawable，[color] 不为空时着色（用于 svg 图标）。
 * The drawable is mutated, so tinting it does not change other users of the same resource.
 */
fun Int.toDrawable(context: Context, @ColorRes color: Int? = null): Drawable {
    val drawable = ContextCompat.getDrawable(context, this)!!.mutate()
    if (color != null) {
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, color))
    }
    return drawable
}

/**
 * Java-style form of [Int.toDrawable], as in `toDrawable(R.drawable.x, context, R.color.y)`.
 */
@JvmName("toDrawableOf")
fun toDrawable(@DrawableRes res: Int, context: Context, @ColorRes color: Int? = null): Drawable {
    return res.toDrawable(context, color)
}

/**
 * 修改 svg 图标颜色
 */
fun Drawable.changeSvgColor(context: Context, @ColorRes color: Int) {
    DrawableCompat.setTint(this, ContextCompat.getColor(context, color))
}

/**
 * 颜色资源加透明度
 *
 * @param alpha 0..255
 */
fun Context.covertColorAlpha(@ColorRes color: Int, alpha: Int): Int {
    val value = ContextCompat.getColor(this, color)
    return Color.argb(alpha.coerceIn(0, 255), Color.red(value), Color.green(value), Color.blue(value))
}

/**
 * Java-style form of [Context.covertColorAlpha].
 */
@JvmName("covertColorAlphaOf")
fun covertColorAlpha(context: Context, @ColorRes color: Int, alpha: Int): Int {
    return context.covertColorAlpha(color, alpha)
}

/**
 * 两个颜色之间的渐变色，[offset] 为 0 时是 [from]，为 1 时是 [to]（各通道线性插值）
 */
fun myColor(offset: Float, from: Int, to: Int): Int {
    val fraction = offset.coerceIn(0f, 1f)
    fun channel(a: Int, b: Int) = (a + (b - a) * fraction).toInt()
    return Color.argb(
        channel(Color.alpha(from), Color.alpha(to)),
        channel(Color.red(from), Color.red(to)),
        channel(Color.green(from), Color.green(to)),
        channel(Color.blue(from), Color.blue(to))
    )
}
