/*
 * A title bar whose title text, weather text and the title's start compound drawable are recolored
 * together as the bar collapses. Setting titleAlpha stores the value and calls changeColor, which
 * picks one color and applies it to all three. The title property keeps no state of its own: it
 * reads from and writes to the inflated tvTitle view.
 */
package cn.welverex.lzm.scaffold.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.myColor
import cn.welverex.lzm.scaffold.R

/**
 * 首页标题栏
 */
class IndexTitleView constructor(context: Context, attr: AttributeSet? = null) : ConstraintLayout(context, attr) {

    private val expandedColor = ContextCompat.getColor(context, R.color.c11)
    private val collapsedColor = ContextCompat.getColor(context, R.color.c1)

    init {
        // Gives the bar a full-width, content-height default before any parent supplies its own
        // params.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // The top padding of 55 and bottom padding of 10 are converted by dp2px and leave space
        // around the inflated content.
        setPadding(0, context.dp2px(55), 0, context.dp2px(10))
        // With attachToRoot true, the layout's children become direct children of this
        // ConstraintLayout, which is what every findViewById call below relies on.
        LayoutInflater.from(context).inflate(R.layout.layout_index_title_bar, this, true)
    }

    /**
     * 标题文字
     */
    var title: String
        /**
         * The JvmName renames keep the generated setter from clashing on the JVM with the
         * setTitle(String) function declared below.
         */
        @JvmName("getTitleText") get() = findViewById<AppCompatTextView>(R.id.tvTitle).text.toString()
        @JvmName("setTitleText") set(value) = setTitle(value)

    /**
     * 标题栏折叠程度，0 展开（浅色文字）到 1 折叠（主题色文字）
     */
    var titleAlpha: Float = 0f
        set(value) {
            // The value is stored before recoloring, so a later read of titleAlpha matches what is
            // shown.
            field = value
            changeColor(value)
        }

    fun setWeather(weather : String) {
        findViewById<TextView>(R.id.tvWeather).text = weather
    }

    fun setTitle(title : String) {
        findViewById<AppCompatTextView>(R.id.tvTitle).text = title
    }

    /**
     * Exact 0f and 1f take the end colors directly; any other offset is blended by myColor between
     * expandedColor and collapsedColor.
     */
    fun changeColor(offset: Float) {
        val color = when (offset) {
        0.0f -> {
            expandedColor
        }
        1.0f -> {
            collapsedColor
        }
        else -> {
            myColor(offset, expandedColor, collapsedColor)
        }
    }
        findViewById<AppCompatTextView>(R.id.tvTitle).setTextColor(color)
         findViewById<TextView>(R.id.tvWeather).setTextColor(color)
        // Index 0 of compoundDrawablesRelative is the start drawable. mutate() gives it its own
        // state, so the tint does not spread to other users of the same drawable.
        val tvTitle = findViewById<AppCompatTextView>(R.id.tvTitle)
        val drawables = tvTitle.compoundDrawablesRelative
        if (drawables.isNotEmpty()) {
            drawables[0].mutate().apply {
                DrawableCompat.setTint(this, color)
            }
        }
    }
}
