/*
 * Binds a read-only paragraph row. It sets the background, the title from fieldName and the body
 * text, attaches no listeners and writes nothing back to the entity.
 */
package cn.welverex.lzm.ts.adapter.delegate

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.lzm.ts.R
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.adapter.recyclerview.base.ItemViewDelegate

/**
 * 段落文本（101）：只显示标题和说明文字，不需要输入
 */
class FieldTxtDelegate(val context: Context, @ColorInt private val color: Int) :
    ItemViewDelegate<FormTemplateEntity> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.ts_item_field_txt
    }

    override fun convert(holder: ViewHolder, t: FormTemplateEntity, position: Int) {
        holder.getView<LinearLayout>(R.id.llContent).setBackgroundColor(color)
        // Sets the title text directly from fieldName, not through setFormTitle as the input rows
        // do.
        holder.getView<TextView>(R.id.tvTitle).text = t.fieldName
        // 说明文字取 fieldValue，没有时用 fieldTip
        holder.getView<TextView>(R.id.tvValue).text =
            if (t.fieldValue.isNullOrEmpty()) t.fieldTip else t.fieldValue
    }

    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean {
        return item.fieldElementCode == 101
    }
}
