/*
 * Shows each remark entry as a single-line, end-truncated, tappable text chip and passes the
 * tapped entry's note to the listener the caller supplies. onCreateViewHolder builds every chip in
 * code and gives it the listener. onBindViewHolder hands the holder the entry at that position,
 * and the holder keeps that entry so its one click handler reports whichever note is currently
 * bound.
 */
package cn.welverex.lzm.ec.ui

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.FoodRemarkEntity
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

/**
 * Item count and binding both read dataList directly by position. Nothing in this class calls a
 * notify method, so rows show whatever the list holds at the moment each row is bound.
 */
internal class FoodAddRemarkAdapter(
        private val context: Context,
        private val dataList: List<FoodRemarkEntity>,
        private val listener: (FoodRemark: String) -> Unit
) : RecyclerView.Adapter<FoodAddRemarkAdapter.FoodAddRemarkViewHolder>() {
    /**
     * viewType is ignored, so every row is the same code-built chip. WRAP_CONTENT in both
     * directions lets its width follow the note, cut to one line with an ellipsis at the end.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FoodAddRemarkViewHolder {
        val textView = QMUIAlphaTextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setTextColor(ContextCompat.getColor(context, R.color.c5))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
            setPadding(context.dp2px(10), context.dp2px(8), context.dp2px(10), context.dp2px(8))
            setBackgroundResource(R.drawable.ec_bg_food_add_remark)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
        return FoodAddRemarkViewHolder(textView, listener)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: FoodAddRemarkViewHolder, position: Int) {
        holder.bind(dataList[position])
    }


    class FoodAddRemarkViewHolder(
            private val textView: TextView,
            listener: (FoodRemark: String) -> Unit
    ) : RecyclerView.ViewHolder(textView) {
        /**
         * Starts null, so a tap on a holder that has never been bound sends nothing. bind
         * overwrites it each time the holder is recycled to a new position.
         */
        private var data: FoodRemarkEntity? = null

        /**
         * The click handler is set once per holder, not once per bind. It reads data when the tap
         * happens, so it always reports the entry bound most recently.
         */
        init {
            textView.setOnClickListener {
                data?.let { listener(it.note) }
            }
        }

        fun bind(data: FoodRemarkEntity) {
            this.data = data
            textView.text = data.note
        }
    }
}
