/*
 * Shows the signed vector tinted with c1 when selected and a fixed mipmap image when not.
 */
package cn.welverex.lzm.connector.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.connector.R

class SelectView2 @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null
) : AppCompatImageView(context, attr) {

    private val select =
        R.drawable.connector_svg_signed.toDrawable(
            context,
            R.color.c1
        )

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // This class sets an image only here, so the shown image follows the last setSelected
        // call.
        if (selected) {
            setImageDrawable(select)
        } else {
            setImageResource(R.mipmap.user_info_identify_company_disable)
        }
    }
}
