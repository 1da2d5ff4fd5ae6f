/*
 * Picks form fields whose element code is exactly 901 and shows them with a fixed divider layout.
 * Binding writes nothing into the row, so every such row looks the same.
 */
package cn.welverex.lzm.ts.adapter.delegate

import android.content.Context

import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.lzm.ts.R

import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class FieldDividingLineDelegate(
    val context: Context,
    private val color: Int
) : ItemViewDelegate<FormTemplateEntity> {
    override fun getItemViewLayoutId() = R.layout.ts_item_field_dividing_line

    override fun isForViewType(item: FormTemplateEntity, position: Int) = item.fieldElementCode == 901

    override fun convert(holder: ViewHolder, t: FormTemplateEntity, position: Int) {
    }
}
