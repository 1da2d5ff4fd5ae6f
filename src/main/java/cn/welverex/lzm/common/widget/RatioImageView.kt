/*
 * An ImageView whose size follows a ratio, read from the ratio and reference XML attributes or set
 * through setRatioInfo. With reference 0, the width comes from the parent and the height is
 * derived as width × ratio; with reference 1, the height comes from the parent and the width is
 * derived as height ÷ ratio. Any other reference value uses normal ImageView measuring.
 */
package cn.welverex.lzm.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import cn.welverex.lzm.common.R

/**
 * 高度或宽度自适应图程控件
 */
class RatioImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * With the default ratio of 0 and the width reference, the derived height is 0.
     */
    private var ratio = 0F

    private var reference = REF_WIDTH

    init {
        context.obtainStyledAttributes(attrs, R.styleable.RatioImageView).run {
            ratio = getFloat(R.styleable.RatioImageView_ratio, 0F)
            reference = getInt(R.styleable.RatioImageView_reference, REF_WIDTH)
            recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        when (reference) {
            REF_WIDTH -> {
                val width = widthMeasureSpec
                val height = MeasureSpec.makeMeasureSpec(
                        (widthSize * ratio + 0.5f).toInt(),
                        MeasureSpec.EXACTLY
                )
                setMeasuredDimension(width, height)
            }
            REF_HEIGHT -> {
                val width = MeasureSpec.makeMeasureSpec(
                        (heightSize / ratio + 0.5F).toInt(),
                        MeasureSpec.EXACTLY)
                val height = heightMeasureSpec
                setMeasuredDimension(width, height)
            }
            else -> super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * The new values are only stored and take effect on the next measure pass.
     */
    fun setRatioInfo(ratio: Float, reference: Int) {
        this.ratio = ratio
        this.reference = reference
    }

    companion object {
        /**
         * Compared against the integer read from the reference attribute.
         */
        private const val REF_WIDTH = 0
        private const val REF_HEIGHT = 1
    }
}
