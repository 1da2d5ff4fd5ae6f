/*
 * Top-level helpers compiled into class FormTemplateDetailEntityKt; checkNum calls checkNumber on
 * each field in list order.
 */
@file:JvmName("FormTemplateDetailEntityKt")

package cn.welverex.lzm.connector.form

import com.google.gson.Gson

private val gson: Gson by lazy { Gson() }

/**
 * 对每个字段做数字检测
 */
fun checkNum(entity: FormTemplateDetailEntity) {
    entity.fields.forEach { it.checkNumber() }
}
