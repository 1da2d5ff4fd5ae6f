/*
 * Gives form fields whose element code lies strictly between 114 and 901 a fixed placeholder
 * layout and binds no data to it.
 */
package cn.welverex.lzm.ts.adapter.delegate

import android.content.Context

import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.lzm.ts.R

import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class FieldEmptyDelegate(context: Context, private val color: Int) :
    ItemViewDelegate<FormTemplateEntity> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.ts_item_field_empty
    }

    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean {
        val fieldElementCode = item.fieldElementCode
        // Both bounds are exclusive, so codes 115 through 900 match here. Code 114 goes to the
        // family address delegate and 901 to the dividing line delegate.
        return fieldElementCode > 114 && fieldElementCode < 901
    }

    override fun convert(holder: ViewHolder, t: FormTemplateEntity, position: Int) {
    }
}
