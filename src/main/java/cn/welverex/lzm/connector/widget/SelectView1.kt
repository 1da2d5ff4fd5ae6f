/*
 * Shows the same signed vector tinted with color c1 when selected and c7 when not, swapping the
 * drawables whenever setSelected runs.
 */
package cn.welverex.lzm.connector.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.connector.R

class SelectView1 @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null
) : AppCompatImageView(context, attr) {

    /**
     * Both tinted drawables are built once at construction and reused on every selection change.
     */
    private val select =
        R.drawable.connector_svg_signed.toDrawable(
            context,
            R.color.c1
        )

    private val unSelect =
        R.drawable.connector_svg_signed.toDrawable(
            context,
            R.color.c7
        )

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            setImageDrawable(select)
        } else {
            setImageDrawable(unSelect)
        }
    }
}
