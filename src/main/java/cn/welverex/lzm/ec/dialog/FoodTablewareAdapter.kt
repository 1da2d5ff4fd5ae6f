/*
 * Lists plain strings as centred, tappable text rows and reports the tapped string through
 * listener. onCreateViewHolder builds each row in code as a text view. Each holder keeps the
 * string last bound to it, so a click on a recycled row sends its current item rather than an
 * earlier one.
 */
package cn.welverex.lzm.ec.dialog

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.ec.R

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

internal class FoodTablewareAdapter(
        private val context: Context,
        private val dataList: List<String>,
        private val listener: (data: String) -> Unit
) : RecyclerView.Adapter<FoodTablewareAdapter.FoodTablewareViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FoodTablewareViewHolder {
        return FoodTablewareViewHolder(QMUIAlphaTextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER
            // Only top padding is set, so the 24dp gap sits above each row's text.
            setPadding(0, dp2px(context, 24), 0, 0)
            setTextColor(ContextCompat.getColor(context, R.color.c4))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }, listener)
    }

    /**
     * The list is read directly, so changes to dataList appear only after a notify call.
     */
    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: FoodTablewareViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    class FoodTablewareViewHolder(private val textView: TextView,
                                  listener: (data: String) -> Unit
    ) : RecyclerView.ViewHolder(textView) {

        private var data: String? = null

        init {
            textView.setOnClickListener {
                // data stays null until the first bind, so a click before binding sends nothing.
                data?.let { listener(it) }
            }
        }

        fun bind(data: String) {
            this.data = data
            textView.text = data
        }
    }
}
