/*
 * Binds a multi-select form item whose fieldElementCode is 110. The title and background are set,
 * and the stored value is shown in a text view. Tapping the row opens MultiSelectDialog, whose
 * result is written back into the same FormTemplateEntity and its text view.
 */
package cn.welverex.lzm.ts.adapter.delegate

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.adapter.setFormTitle
import cn.welverex.lzm.ts.dialog.MultiSelectDialog
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class FieldMultiSelectDelegate(val context: Context, private val color: Int) :
    ItemViewDelegate<FormTemplateEntity> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.ts_item_field_select
    }

    override fun convert(holder: ViewHolder, t: FormTemplateEntity, position: Int) {
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        setFormTitle(tvTitle, t)
        val llContent = holder.getView<LinearLayout>(R.id.llContent)
        llContent.setBackgroundColor(color)

        val tvValue = holder.getView<TextView>(R.id.tvValue)
        tvValue.hint = t.fieldTip
        // The else branch clears text left over from a previously bound item, because ViewHolder
        // views are reused.
        if (!t.value.isNullOrEmpty()) {
            tvValue.text = t.value
        } else {
            tvValue.text = ""
        }

        // The dialog is seeded with fieldValue (an empty string if null) and the text currently
        // shown. Its callback stores the picked string, sets notEmpty to false only for an empty
        // pick, and updates the display.
        holder.convertView.setOnClickListener {
            val dialog = MultiSelectDialog(
                holder.convertView.context,
                t.fieldValue ?: "",
                tvValue.text.toString()
            ) {
                t.value = it
                t.notEmpty = t.value?.isNotEmpty() ?: false
                tvValue.text = it

            }
            dialog.show()
        }

    }

    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean {
        return item.fieldElementCode == 110
    }
}
