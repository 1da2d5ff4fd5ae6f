/*
 * RecyclerView whose height can be changed at runtime; setHeight needs layoutParams to be assigned
 * already, then requests a relayout.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

class ChangeHeightRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    //设置高度
    fun setHeight(height: Int) {
        layoutParams.height = height
        requestLayout()
    }
}
