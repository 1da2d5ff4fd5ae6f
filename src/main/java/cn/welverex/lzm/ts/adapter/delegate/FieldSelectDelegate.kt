/*
 * Binds a choice field. The row shows the current value or the tip, and each click parses the
 * options from fieldValue and opens a single-choice dialog. The picked option is written into the
 * entity and shown in the row.
 */
package cn.welverex.lzm.ts.adapter.delegate

import android.app.AlertDialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.adapter.setFormTitle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 单项选择（108）和下拉选择（109）：fieldValue 是选项的 JSON 字符串数组，选中的一项写回 value
 */
class FieldSelectDelegate(val context: Context, @ColorInt private val color: Int) :
    ItemViewDelegate<FormTemplateEntity> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.ts_item_field_select
    }

    override fun convert(holder: ViewHolder, t: FormTemplateEntity, position: Int) {
        holder.getView<TextView>(R.id.tvTitle).setFormTitle(t)
        holder.getView<LinearLayout>(R.id.llContent).setBackgroundColor(color)
        val tvValue = holder.getView<TextView>(R.id.tvValue)
        tvValue.hint = t.fieldTip
        tvValue.text = t.value ?: ""

        holder.convertView.setOnClickListener {
            val options: List<String> = try {
                // Options are parsed on every click; a null fieldValue gives an empty dialog, and
                // a null Gson result is turned into an empty list.
                Gson().fromJson<List<String>>(t.fieldValue ?: "[]", object : TypeToken<List<String>>() {}.type)
                    ?: emptyList()
            } catch (e: Exception) {
                // Malformed JSON also yields no options instead of failing the click.
                emptyList()
            }
            // The dialog preselects the current value by its index; indexOf gives -1 when the
            // value is not among the options, which leaves nothing checked.
            AlertDialog.Builder(holder.convertView.context)
                .setTitle(t.fieldName)
                .setSingleChoiceItems(options.toTypedArray(), options.indexOf(t.value)) { dialog, which ->
                    t.value = options[which]
                    // Any pick sets notEmpty, since a chosen option is never blank.
                    t.notEmpty = true
                    tvValue.text = options[which]
                    dialog.dismiss()
                }
                .show()
        }
    }

    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean {
        return item.fieldElementCode == 108 || item.fieldElementCode == 109
    }
}
