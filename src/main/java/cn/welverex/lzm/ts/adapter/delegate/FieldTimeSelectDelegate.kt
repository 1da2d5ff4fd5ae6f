/*
 * Binds date and time fields. Each click opens a DatePickerDialog, a TimePickerDialog, or both in
 * sequence, and the final text is written into the entity and shown in the row. Both pickers start
 * at the current clock time, not at the stored value.
 */
package cn.welverex.lzm.ts.adapter.delegate

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.adapter.setFormTitle
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.util.Calendar
import java.util.Locale

/**
 * 日期（104，yyyy-MM-dd）、日期时间（105，yyyy-MM-dd HH:mm）、时间（106，HH:mm）选择，结果写回 value
 */
class FieldTimeSelectDelegate(val context: Context, @ColorInt private val color: Int) :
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
            val ctx = holder.convertView.context
            val now = Calendar.getInstance()
            val setValue = { value: String ->
                t.value = value
                t.notEmpty = true
                tvValue.text = value
            }
            // Takes the date picked first, or an empty string for time-only fields. Hours and
            // minutes are zero-padded, so 9 and 5 become 09:05.
            val pickTime = { date: String ->
                TimePickerDialog(ctx, { _, hour, minute ->
                    val time = String.format(Locale.CHINA, "%02d:%02d", hour, minute)
                    // A non-empty date is joined to the time with a space, giving the yyyy-MM-dd
                    // HH:mm form.
                    setValue(if (date.isEmpty()) time else "$date $time")
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show()
            }
            if (t.fieldElementCode == 106) {
                pickTime("")
            } else {
                // The picker month is zero-based, hence month + 1: month 0 is written as 01.
                DatePickerDialog(ctx, { _, year, month, day ->
                    val date = String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day)
                    // Code 105 chains into the time picker with the date; code 104 stores the date
                    // alone.
                    if (t.fieldElementCode == 105) pickTime(date) else setValue(date)
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show()
            }
        }
    }

    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean {
        // The range is inclusive, so it matches exactly codes 104, 105 and 106.
        return item.fieldElementCode in 104..106
    }
}
