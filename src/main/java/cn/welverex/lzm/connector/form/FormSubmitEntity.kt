package cn.welverex.lzm.connector.form

/**
 * description: 用于抽取表单提交的功能
 */
data class FormSubmitEntity(val templateId: Int, val templateKey: Int, val recordContent: String)
