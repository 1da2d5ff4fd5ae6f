/*
 * Fits a name into maxWidth by estimating how many characters fit from the average measured
 * character width, then cutting the name and adding an ellipsis when it is too long.
 */
package cn.welverex.lzm.connector.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class NickNameTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    fun setName(name: String) {
        val maxEms = getLineMaxNum(name)
        // Example: a maxWidth of 100 and a ten-character name measuring 200 give 5, so the first
        // three characters plus "..." are shown; an empty name gives 0 and shows only "...".
        setText(if (maxEms > name.length) name else if (maxEms > 2) name.substring(
            0,
            maxEms - 2
        ) + "..." else "...")
    }

    /**
     * 计算字符宽度
     *
     * @param text
     */
    private fun getLineMaxNum(text: String?): Int {
        return if (text == null || "" == text) {
            0
        } else {
            val sourceWidth =
                paint.measureText(text)
            val textEllipsisWidth = sourceWidth / text.length
            (maxWidth / textEllipsisWidth).toInt()
        }
    }
}
