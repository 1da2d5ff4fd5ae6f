/*
 * Sets a form row's title, prefixing the field name with an asterisk when isRequired equals 1; a
 * Java-callable static form delegates to the extension.
 */
@file:JvmName("FormAdapterKt")

package cn.welverex.lzm.ts.adapter

import android.widget.TextView
import cn.welverex.lzm.connector.form.FormTemplateEntity

fun TextView.setFormTitle(entity: FormTemplateEntity) {
    text = if (entity.isRequired == 1) "*" + entity.fieldName else entity.fieldName
}

@JvmName("setFormTitleOf")
fun setFormTitle(tv: TextView, entity: FormTemplateEntity) = tv.setFormTitle(entity)
