/*
 * Binds a rating form item whose fieldElementCode is 112. The stored value, read as an integer,
 * sets the LzmRatingBar. Each selection on the bar is written back to the item as a string.
 */
package cn.welverex.lzm.ts.adapter.delegate

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import cn.welverex.lzm.common.widget.LzmRatingBar
import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.adapter.setFormTitle
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 评分
 */
class FieldRatingBarDelegate(val context: Context, private val color: Int) :
    ItemViewDelegate<FormTemplateEntity> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.ts_item_field_ratting_bar
    }

    override fun convert(holder: ViewHolder, t: FormTemplateEntity, position: Int) {
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        setFormTitle(tvTitle, t)
        val llContent = holder.getView<LinearLayout>(R.id.llContent)
        llContent.setBackgroundColor(color)

        val lzmRatingBar = holder.getView<LzmRatingBar>(R.id.lzmRatingBar)
        // A value that toInt cannot parse is not applied; its stack trace is printed instead. A
        // null or empty value resets the bar to 0, so a reused view does not show the rating of a
        // previous item.
        if (!t.value.isNullOrEmpty()) {
            try {
                lzmRatingBar.setRating(t.value!!.toInt())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            lzmRatingBar.setRating(0)
        }
        lzmRatingBar.setOnRatingSelectListener(object : LzmRatingBar.OnRatingSelectListener {
            override fun onRatingSelect(rating: Int) {
                t.value = rating.toString()
                // rating.toString() is never empty, so any reported selection sets notEmpty to
                // true.
                t.notEmpty = t.value?.isNotEmpty() ?: false
            }

        })

    }

    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean {
        return item.fieldElementCode == 112
    }
}
