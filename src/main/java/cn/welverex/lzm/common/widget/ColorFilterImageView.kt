package cn.welverex.lzm.common.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

/**
 * 按下时图片变暗的 ImageView，作为可点击图片的按压反馈。
 */
class ColorFilterImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        if (isPressed) {
            setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY)
        } else {
            clearColorFilter()
        }
    }
}
